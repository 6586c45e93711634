/*
 * Runs the app's home screen: a swipeable pager of fragment pages with up to five bottom tab
 * buttons. When Constant holds a loaded configuration, its enabled menu items decide which tabs
 * appear, their names and icons, and which fragment each page holds; otherwise four fixed pages
 * and tabs are used. While the pages are built, positionByKey and menuItemsByPosition link tab
 * slots to pager indexes and config items, and onClick, loadMenuIcon and updateTextColor read them
 * later to switch pages and restyle tabs. The activity also listens on EventBus for network
 * failures and article actions, showing toasts, and finishes only on a second back press within
 * two seconds.
 */
package com.veldato.yinjiang.activity;

import android.Manifest;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.Model.MenuItemNew;
import com.veldato.module.common.Model.MenuTemplate;
import com.veldato.module.common.Model.MenuType;
import com.veldato.module.common.event.ArticleActionEvent;
import com.veldato.module.common.event.RequestFailedEvent;
import com.veldato.module.common.base.BaseActivity;
import com.veldato.module.common.widget.CustomViewPager;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.fragment.BlankFragment;
import com.veldato.yinjiang.fragment.ConveniceServiceFragment;
import com.veldato.yinjiang.fragment.DemandFragment;
import com.veldato.yinjiang.fragment.HomeCombineFragment;
import com.veldato.yinjiang.fragment.HomeListLikeFragment;
import com.veldato.yinjiang.fragment.HomeMatrixFragment;
import com.veldato.yinjiang.fragment.HomeXiuwenFragment;
import com.veldato.yinjiang.fragment.InteractiveTabFragment;
import com.veldato.yinjiang.fragment.LiveFragment;
import com.veldato.yinjiang.fragment.MineFragment;
import com.veldato.yinjiang.fragment.OutLinkFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout firstLayout;
    private LinearLayout secondLayout;
    private LinearLayout thirdLayout;
    private LinearLayout fourthLayout;
    private LinearLayout fifthLayout;

    private ImageView firstMenuIcon;
    private TextView firstMenuText;
    private ImageView secondMenuIcon;
    private TextView secondMenuText;

    private ImageView thirdMenuIcon;
    private TextView thirdMenuText;

    private ImageView fourthMenuIcon;
    private TextView fourthMenuText;

    private ImageView fifthMenuIcon;
    private TextView fifthMenuText;

    /**
     * Pages in pager order, so a page's list index is its pager position; filled once during
     * setupPager before the adapter is made, and the adapter keeps this same list.
     */
    List<Fragment> fragments;
    private CustomViewPager viewPager;
    private MainPagerAdapter pagerAdapter;
    /**
     * Maps a tab slot key ("first" to "fifth") to the pager index it opens; a missing key means
     * that slot has no page, and onClick skips it.
     */
    private Map<String, Integer> positionByKey = new HashMap<>();
    /**
     * Maps pager index to the config item shown there; it stays empty in default mode, which makes
     * loadMenuIcon return early.
     */
    private Map<Integer, MenuItemNew> menuItemsByPosition = new HashMap<>();
    private List<MenuItemNew> menuItems;
    /**
     * Starts at 0, so the first back press is always far more than two seconds after it and only
     * shows the hint.
     */
    private long lastBackPressTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity_main);
        setTitlelayoutVisible(false);

        //申请相机权限
        requestPermission(1, Manifest.permission.CAMERA, new Runnable() {
            @Override
            public void run() {
            }
        }, new Runnable() {
            @Override
            public void run() {
            }
        });

        // EventBus throws if the same subscriber registers twice, so registration happens only
        // when it has not happened yet.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The list must exist before setupPager adds pages to it.
        fragments = new ArrayList<>();
        firstLayout = (LinearLayout) $(R.id.firstlayout);
        firstLayout.setOnClickListener(this);
        secondLayout = (LinearLayout) $(R.id.secondlayout);
        secondLayout.setOnClickListener(this);
        thirdLayout = (LinearLayout) $(R.id.thirdlayout);
        thirdLayout.setOnClickListener(this);
        fourthLayout = (LinearLayout) $(R.id.fourthlayout);
        fourthLayout.setOnClickListener(this);
        fifthLayout = (LinearLayout) $(R.id.fifth_layout);
        fifthLayout.setOnClickListener(this);

        firstMenuIcon = (ImageView) $(R.id.first_menu);
        firstMenuText = (TextView) $(R.id.first_menu_txt);

        secondMenuIcon = (ImageView) $(R.id.second_menu);
        secondMenuText = (TextView) $(R.id.second_menu_txt);

        thirdMenuIcon = (ImageView) $(R.id.third_menu);
        thirdMenuText = (TextView) $(R.id.third_menu_txt);

        fourthMenuIcon = (ImageView) $(R.id.fourth_menu);
        fourthMenuText = (TextView) $(R.id.fourth_menu_txt);

        fifthMenuIcon = (ImageView) $(R.id.fifth_menu);
        fifthMenuText = (TextView) $(R.id.fifth_menu_txt);

        viewPager = (CustomViewPager) $(R.id.viewpager);

        // Runs last because building the tabs uses every view looked up above.
        setupPager();
    }

    //选中第一个选项卡
    public void selectFirstItem() {
        firstMenuIcon.setSelected(true);
        // Reads the item bound at position 0, so it needs buildMenuFromConfig to have bound at
        // least one tab first; Glide loads the selected icon in the background.
        Glide.with(MainActivity.this).load(menuItemsByPosition.get(0).getIcon_select()).into(firstMenuIcon);
        firstMenuText.setSelected(true);
        updateTextColor(firstMenuText);
    }

    public void setupPager() {
        // Both the flag and a non-null config are needed; loadMenuIcon and updateTextColor make
        // the same check, so default mode never touches config icons or colors.
        if (Constant.isConfiguration && Constant.config != null) {
            buildMenuFromConfig();
            // Called after the build because it reads menuItemsByPosition.get(0).
            selectFirstItem();
        } else {
            addDefaultFragments();
        }

        // The adapter is made only after the list is complete, as it reads the list's size for its
        // page count.
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // Keeping four pages on each side of the current one means that with five or fewer pages
        // all stay alive and none is recreated on a tab switch.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setCurrentItem(0);
    }

    //未初始化的fragment界面
    public void addDefaultFragments() {
        firstLayout.setVisibility(View.VISIBLE);
        fragments.add(HomeListLikeFragment.newInstance(null));
        positionByKey.put("first", 0);

        secondLayout.setVisibility(View.VISIBLE);
        fragments.add(LiveFragment.newInstance(null));
        positionByKey.put("second", 1);

        thirdLayout.setVisibility(View.VISIBLE);
        fragments.add(DemandFragment.newInstance(null));
        positionByKey.put("third", 2);

        // The fourth slot is left as the layout sets it, so here the fifth tab opens pager index 3
        // and slot order no longer matches page index.
        fifthLayout.setVisibility(View.VISIBLE);
        fragments.add(MineFragment.newInstance(null));
        positionByKey.put("fifth", 3);


        // Only the selected state is set; no icon or color is loaded, because those steps run only
        // with a configuration.
        firstMenuText.setSelected(true);
        firstMenuIcon.setSelected(true);
    }

    /**
     * Callers set the selected state first, and the icon follows it: selected state loads
     * icon_select, otherwise icon; a null item (every call in default mode) does nothing.
     */
    public void loadMenuIcon(MenuItemNew menuItemNew, ImageView imageView) {
        if (menuItemNew == null) {
            return;
        }

        if (Constant.isConfiguration && Constant.config != null) {
            if (imageView.isSelected()) {
                Glide.with(MainActivity.this).load(menuItemNew.getIcon_select()).into(imageView);
            } else {
                Glide.with(MainActivity.this).load(menuItemNew.getIcon()).into(imageView);
            }
        }
    }

    public void updateTextColor(TextView textView) {
        if (Constant.isConfiguration && Constant.config != null) {
            if (textView.isSelected()) {
                // Color.parseColor throws IllegalArgumentException if the configured color string
                // can't be parsed; unselected text always uses the fixed grey.
                textView.setTextColor(Color.parseColor(Constant.config.getBaseConfiguration().getFrame().getChannel_select_color()));
            } else {
                textView.setTextColor(Color.parseColor("#333333"));
            }
        }
    }

    /**
     * 断网事件，需在主线程中主动更新UI
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showNetError(RequestFailedEvent event) {
        toast("互联网连接似乎已经断开");
    }

    /**
     * First every tab that has a page (the default tabs too) is set back to unselected, then only
     * the clicked tab is selected. Text colors are recomputed at the end, because they depend on the selected state set above.
     */
    @Override
    public void onClick(View view) {
        if (positionByKey.get("first") != null) {
            firstMenuIcon.setSelected(false);
            loadMenuIcon(menuItemsByPosition.get(0), firstMenuIcon);
            firstMenuText.setSelected(false);
            updateTextColor(firstMenuText);
        }

        if (positionByKey.get("second") != null) {
            secondMenuIcon.setSelected(false);
            loadMenuIcon(menuItemsByPosition.get(1), secondMenuIcon);
            secondMenuText.setSelected(false);
            updateTextColor(secondMenuText);
        }

        if (positionByKey.get("third") != null) {
            thirdMenuIcon.setSelected(false);
            loadMenuIcon(menuItemsByPosition.get(2), thirdMenuIcon);
            thirdMenuText.setSelected(false);
            updateTextColor(thirdMenuText);
        }

        if (positionByKey.get("fourth") != null) {
            fourthMenuIcon.setSelected(false);
            loadMenuIcon(menuItemsByPosition.get(3), fourthMenuIcon);
            fourthMenuText.setSelected(false);
            updateTextColor(fourthMenuText);
        }

        if (positionByKey.get("fifth") != null) {
            fifthMenuIcon.setSelected(false);
            loadMenuIcon(menuItemsByPosition.get(4), fifthMenuIcon);
            fifthMenuText.setSelected(false);
            updateTextColor(fifthMenuText);
        }

        // Example in default mode: tapping the fifth layout finds "fifth" mapped to 3 and shows
        // page 3, the MineFragment.
        if (view == firstLayout) {
            // A slot with no page is ignored, and the current page stays as it is.
            if (positionByKey.get("first") == null) return;
            viewPager.setCurrentItem(positionByKey.get("first"));
            firstMenuIcon.setSelected(true);
            // Called after setSelected(true), so loadMenuIcon picks the selected icon.
            loadMenuIcon(menuItemsByPosition.get(0), firstMenuIcon);
            firstMenuText.setSelected(true);
        } else if (view == secondLayout) {
            if (positionByKey.get("second") == null) return;
            secondMenuIcon.setSelected(true);
            loadMenuIcon(menuItemsByPosition.get(1), secondMenuIcon);
            secondMenuText.setSelected(true);
            viewPager.setCurrentItem(positionByKey.get("second"));
        } else if (view == thirdLayout) {
            if (positionByKey.get("third") == null) return;
            thirdMenuIcon.setSelected(true);
            loadMenuIcon(menuItemsByPosition.get(2), thirdMenuIcon);
            thirdMenuText.setSelected(true);
            viewPager.setCurrentItem(positionByKey.get("third"));
        } else if (view == fourthLayout) {
            if (positionByKey.get("fourth") == null) return;
            fourthMenuIcon.setSelected(true);
            loadMenuIcon(menuItemsByPosition.get(3), fourthMenuIcon);
            fourthMenuText.setSelected(true);
            viewPager.setCurrentItem(positionByKey.get("fourth"));
        } else if (view == fifthLayout) {
            if (positionByKey.get("fifth") == null) return;
            fifthMenuIcon.setSelected(true);
            loadMenuIcon(menuItemsByPosition.get(4), fifthMenuIcon);
            fifthMenuText.setSelected(true);
            viewPager.setCurrentItem(positionByKey.get("fifth"));
        }

        updateTextColor(firstMenuText);
        updateTextColor(secondMenuText);
        updateTextColor(thirdMenuText);
        updateTextColor(fourthMenuText);
        updateTextColor(fifthMenuText);
    }

    /**
     * The position is both the tab slot and the pager index; positions above 4 reach the default
     * branch, so such an item gets a page but no tab or key. Only the unselected icon is loaded
     * here; selectFirstItem or onClick loads the selected one later.
     */
    public void bindMenuItem(int position, MenuItemNew menuItemNew) {
        switch (position) {
            case 0:
                firstLayout.setVisibility(View.VISIBLE);
                Glide.with(MainActivity.this).load(menuItemNew.getIcon()).into(firstMenuIcon);
                firstMenuText.setText(menuItemNew.getName());
                positionByKey.put("first", position);
                break;
            case 1:
                secondLayout.setVisibility(View.VISIBLE);
                Glide.with(MainActivity.this).load(menuItemNew.getIcon()).into(secondMenuIcon);
                secondMenuText.setText(menuItemNew.getName());
                positionByKey.put("second", position);
                break;
            case 2:
                thirdLayout.setVisibility(View.VISIBLE);
                Glide.with(MainActivity.this).load(menuItemNew.getIcon()).into(thirdMenuIcon);
                thirdMenuText.setText(menuItemNew.getName());
                positionByKey.put("third", position);
                break;
            case 3:
                fourthLayout.setVisibility(View.VISIBLE);
                Glide.with(MainActivity.this).load(menuItemNew.getIcon()).into(fourthMenuIcon);
                fourthMenuText.setText(menuItemNew.getName());
                positionByKey.put("fourth", position);
                break;
            case 4:
                fifthLayout.setVisibility(View.VISIBLE);
                Glide.with(MainActivity.this).load(menuItemNew.getIcon()).into(fifthMenuIcon);
                fifthMenuText.setText(menuItemNew.getName());
                positionByKey.put("fifth", position);
                break;
            default:
                break;
        }
    }

    /**
     * Makes two passes: first it keeps the enabled menu items, then it gives each handled type a
     * tab, a map entry and exactly one page, all under the same position.
     */
    public void buildMenuFromConfig() {
        menuItems = new ArrayList<>();

        for (MenuItemNew menuItemNew : Constant.config.getBaseConfiguration().getMenu()) {
            if (menuItemNew.isIsuse()) {
                menuItems.add(menuItemNew);
            }
        }

        // Counts only items that got a tab and page. Example: enabled items [NEWS, unknown type,
        // MINE] give NEWS position 0 and MINE position 1, so MINE sits on the second tab and page
        // 1.
        int position = 0;

        for (MenuItemNew menuItemNew : menuItems) {

            // Every handled branch binds, records and increments before adding one fragment, which
            // keeps the list index equal to the position; an item of any other type is skipped
            // without using a position.
            if (menuItemNew.getType() == MenuType.NEWS) {
                bindMenuItem(position, menuItemNew);
                menuItemsByPosition.put(position, menuItemNew);
                position++;

                // List-like channels are also recorded in the shared static Constant state: the
                // menu id, plus an empty channel list under that id.
                if (MenuTemplate.Listlike.equals(menuItemNew.getMenu_templateid())) {
                    Constant.menuids.add(menuItemNew.getMenuid());
                    Constant.listLikeChannels.put(menuItemNew.getMenuid(), new ArrayList<>());
                    fragments.add(HomeListLikeFragment.newInstance(menuItemNew));
                } else if (MenuTemplate.Matrix.equals(menuItemNew.getMenu_templateid())) {
                    fragments.add(HomeMatrixFragment.newInstance(menuItemNew));
                } else if (MenuTemplate.Combine.equals(menuItemNew.getMenu_templateid())) {
                    fragments.add(HomeCombineFragment.newInstance(true, menuItemNew.getName(), menuItemNew.getMenuid()));
                } else if (MenuTemplate.Xiuwenlike.equals(menuItemNew.getMenu_templateid())) {
                    fragments.add(HomeXiuwenFragment.newInstance(menuItemNew));
                } else {
                    // a news template this app doesn't know still gets a page at its tab's index
                    fragments.add(BlankFragment.newInstance());
                }

            } else if (menuItemNew.getType() == MenuType.INTERACTIVE) {
                bindMenuItem(position, menuItemNew);
                menuItemsByPosition.put(position, menuItemNew);
                position++;
                fragments.add(InteractiveTabFragment.newInstance(menuItemNew));

            } else if (menuItemNew.getType() == MenuType.SERVICE) {
                bindMenuItem(position, menuItemNew);
                menuItemsByPosition.put(position, menuItemNew);
                position++;
                fragments.add(ConveniceServiceFragment.newInstance(menuItemNew));

            } else if (menuItemNew.getType() == MenuType.OUTLINK) {
                bindMenuItem(position, menuItemNew);
                menuItemsByPosition.put(position, menuItemNew);
                position++;
                fragments.add(OutLinkFragment.newInstance(menuItemNew.getName(), menuItemNew.getOutside_url()));
            } else if (menuItemNew.getType() == MenuType.MINE) {
                bindMenuItem(position, menuItemNew);
                menuItemsByPosition.put(position, menuItemNew);
                position++;
                fragments.add(MineFragment.newInstance(menuItemNew.getName()));
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Checking ACTION_DOWN makes one key press count once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            long currentTime = System.currentTimeMillis();
            // Example: a press at t shows the hint and stores t; a press at t+1500 finishes the
            // activity, while one at t+2500 shows the hint again and stores the new time.
            if (currentTime - lastBackPressTime > 2000) {
                toast("再按一次退出程序");
                lastBackPressTime = System.currentTimeMillis();
            } else {
                this.finish();
            }
            // Returning true consumes the back key, so the default handling never closes the
            // screen on the first press.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so events stop reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Serves pages straight from the list it is given; FragmentPagerAdapter keeps each fragment
     * once created instead of destroying it.
     */
    class MainPagerAdapter extends FragmentPagerAdapter {
        List<Fragment> fragments;

        public MainPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            // Stores the activity's own list, not a copy, so both refer to the same pages.
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onArticleAction(ArticleActionEvent event) {
        // The action is lowercased before comparing, so "Like" matches "like"; any other action
        // shows no toast.
        if ("like".equals(event.getAction().toLowerCase())) {
            Toast.makeText(this, "点赞成功", Toast.LENGTH_SHORT).show();
        } else if ("unlike".equals(event.getAction().toLowerCase())) {
            Toast.makeText(this, "取消点赞成功", Toast.LENGTH_SHORT).show();
        } else if ("collect".equals(event.getAction().toLowerCase())) {
            Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
        } else if ("uncollect".equals(event.getAction().toLowerCase())) {
            Toast.makeText(this, "取消收藏成功", Toast.LENGTH_SHORT).show();
        }
    }
}
