/*
 * Builds the home screen as up to four stacked rows in a fixed order: a banner carousel, a channel
 * menu, a special-topic block, and one row that nests the whole article list. getItemCount and
 * getItemViewType both work out the rows from the same shared fields (homeData, articles and the
 * channel lists), so the type at each position must stay in step with the count.
 * onCreateViewHolder inflates one layout per type, and onBindViewHolder fills it and wires clicks
 * that start article, channel or topic screens through the stored context. The topic holder runs
 * its own timed page rotation, which starts on bind and pauses while the row is detached.
 */
package com.veldato.yinjiang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldato.module.common.Model.Article;
import com.veldato.module.common.Model.Banner;
import com.veldato.module.common.Model.ChannelItem;
import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.Model.HomeData;
import com.veldato.module.common.Model.SpecialTopic;
import com.veldato.module.common.Model.TopicTemplate;
import com.veldato.module.common.listener.OnItemClickListener;
import com.veldato.module.common.ui.GlideImageLoader;
import com.veldato.module.common.widget.GridViewPager;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.activity.ArticleDetailActivity;
import com.veldato.yinjiang.activity.ChannelDetailActivity;
import com.veldato.yinjiang.activity.SpecialTopicActivity;
import com.veldato.yinjiang.fragment.SpecialTopicFragment;
import com.veldato.yinjiang.widget.SpecialTopicPagerAdapter;
import com.youth.banner.BannerConfig;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.circlenavigator.CircleNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; any other
     * code falls back to the article row.
     */
    private final int TYPE_BANNER = 0, TYPE_MENU = 1, ARTICLE = 2, TYPE_TOPIC = 3;
    private boolean isRefreshing=false;
    /**
     * Must be non-null before the first layout, because getItemCount and getItemViewType read its
     * banner and special lists without checking homeData itself for null.
     */
    HomeData homeData;
    /**
     * menuChannels fill the channel grid; featuredChannels back the three fixed menu buttons at
     * indexes 0, 1 and 2. Both are read again on each bind or click, so the latest values set are
     * the ones used.
     */
    List<ChannelItem> menuChannels, featuredChannels;
    private List<Article> articles;
    private Context context;
    /**
     * Host fragment whose child fragment manager owns the pages of the sliding topic pager.
     */
    private Fragment fragment;
    /**
     * Gives the template id that picks the topic layout, so it must be non-null whenever a topic
     * row exists; it is also passed on to the nested article list.
     */
    private ChannelItem topicChannel;

    /**
     * Keeps the given references as they are, without copying, so later changes to these lists
     * show up on the next bind.
     */
    public HomeAdapter(List<Article> articles, Fragment fragment, HomeData homeData, Context context, List<ChannelItem> featuredChannels,
                       List<ChannelItem> menuChannels, ChannelItem topicChannel) {
        this.articles = articles;
        this.fragment = fragment;
        this.homeData = homeData;
        this.context = context;
        this.menuChannels = menuChannels;
        this.topicChannel = topicChannel;
        this.featuredChannels = featuredChannels;
    }

    /**
     * Like the other setters below, this only replaces a reference; nothing is redrawn until the
     * caller calls one of the adapter's notify methods.
     */
    public void setArticles(List<Article> articles) {
        this.articles = articles;
    }

    public void setHomeData(HomeData homeData) {
        this.homeData = homeData;
    }

    public void setMenuChannels(List<ChannelItem> menuChannels) {
        this.menuChannels = menuChannels;
    }

    public void setTopicChannel(ChannelItem topicChannel) {
        this.topicChannel = topicChannel;
    }

    public void setFeaturedChannels(List<ChannelItem> featuredChannels) {
        this.featuredChannels = featuredChannels;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_BANNER) {
            return new BannerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.news_banner_item, parent, false));
        } else if (viewType == TYPE_MENU) {
            return new MenuViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_xiuwen_item, parent, false));
        } else if (viewType == ARTICLE) {
            return new ArticleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_article_item_comon, parent, false));
        } else if (viewType == TYPE_TOPIC) {
            return new TopicViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.news_topic_item, parent, false));
        }
        // Unknown view types fall back to the article row layout.
        return new ArticleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_article_item_comon, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BannerViewHolder) {
            // No null check is needed here, because the banner row exists only when getItemCount
            // saw a non-empty banner list.
            final List<Banner> bannerList = homeData.getBanner_list();
            List<String> images = new ArrayList<>();
            List<String> titles = new ArrayList<>();
            // Builds two parallel lists so that image i and title i come from the same banner; the
            // click position indexes back into bannerList in the same order.
            for (Banner banner : bannerList) {
                images.add(banner.getChart_head_url());
                titles.add(banner.getChart_name());
            }
            //设置图片加载器
            final BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
            bannerViewHolder.banner.setVisibility(View.VISIBLE);
            bannerViewHolder.banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR_TITLE_INSIDE);
            bannerViewHolder.banner.setImageLoader(new GlideImageLoader());
            bannerViewHolder.banner.setImages(images);
            // With auto play on, the carousel advances one slide every 3000 ms.
            bannerViewHolder.banner.setDelayTime(3000);
            bannerViewHolder.banner.isAutoPlay(true);
            bannerViewHolder.banner.setBannerTitles(titles);
            bannerViewHolder.banner.setIndicatorGravity(BannerConfig.RIGHT).start();
            bannerViewHolder.banner.setOnBannerListener(new com.youth.banner.listener.OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    // Jump type 1 opens the article screen with the banner's article id; type 2
                    // builds a SpecialTopic from the banner's image, name and special id and
                    // passes it serialized under Constant.topickey; any other type ignores the
                    // click.
                    if (1 == bannerList.get(position).getJump_type()) {
                        Intent intent = new Intent(context, ArticleDetailActivity.class);
                        intent.putExtra("article", bannerList.get(position).getArticleid());
                        context.startActivity(intent);
                    } else if (2 == bannerList.get(position).getJump_type()) {
                        SpecialTopic specialTopic = new SpecialTopic();
                        specialTopic.setSpecial_head_url(bannerList.get(position).getChart_head_url());
                        specialTopic.setSpecial_name(bannerList.get(position).getChart_name());
                        specialTopic.setSpecialid(bannerList.get(position).getSpecialid());
                        Intent intent = new Intent(context, SpecialTopicActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(Constant.topickey, specialTopic);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                }
            });
        } else if (holder instanceof MenuViewHolder) {
            // The handler posts to the main looper, so the delayed runnable below can change
            // views.
            Handler mainHandler = new Handler(context.getMainLooper());
            final MenuViewHolder menuHolder = (MenuViewHolder) holder;

            // Each fixed button reads featuredChannels at click time and needs an entry at its own
            // index; with too few entries, for example two channels and a tap on the third button,
            // it shows the update tip instead.
            menuHolder.firstMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (featuredChannels == null || featuredChannels.size() < 1) {
                        showUpdateTip();
                        return;
                    }
                    Intent intent = new Intent(context, ChannelDetailActivity.class);
                    intent.putExtra("channel", featuredChannels.get(0));
                    context.startActivity(intent);
                }
            });
            menuHolder.secondMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (featuredChannels == null || featuredChannels.size() < 2) {
                        showUpdateTip();
                        return;
                    }
                    Intent intent = new Intent(context, ChannelDetailActivity.class);
                    intent.putExtra("channel", featuredChannels.get(1));
                    context.startActivity(intent);
                }
            });
            menuHolder.thirdMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (featuredChannels == null || featuredChannels.size() < 3) {
                        showUpdateTip();
                        return;
                    }
                    Intent intent = new Intent(context, ChannelDetailActivity.class);
                    intent.putExtra("channel", featuredChannels.get(2));
                    context.startActivity(intent);
                }
            });

            // With no menu channels, only the fixed buttons are shown, after a 4000 ms delay, and
            // the grid views are left as they were; the return skips all grid setup below.
            if (menuChannels == null || menuChannels.size() == 0) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        menuHolder.topLayout.setVisibility(View.VISIBLE);
                        menuHolder.firstMenu.setVisibility(View.VISIBLE);
                        menuHolder.secondMenu.setVisibility(View.VISIBLE);
                        menuHolder.thirdMenu.setVisibility(View.VISIBLE);
                    }
                }, 4000);
                return;
            }

            // Up to 8 channels fit one static 4-column grid (6 channels give a row of 4 and a row
            // of 2); more than 8 switch to the paged grid with an indicator.
            if (menuChannels.size() <=8) {
                menuHolder.gridViewPager.setVisibility(View.GONE);
                menuHolder.indicator.setVisibility(View.GONE);
                menuHolder.matrixRecyclerView.setVisibility(View.VISIBLE);
                menuHolder.matrixRecyclerView.setLayoutManager(new GridLayoutManager(context, 4));
                ChannelAdapter channelAdapter = new ChannelAdapter(menuChannels, context);
                menuHolder.matrixRecyclerView.setAdapter(channelAdapter);
                menuHolder.topLayout.setVisibility(View.VISIBLE);
                menuHolder.firstMenu.setVisibility(View.VISIBLE);
                menuHolder.secondMenu.setVisibility(View.VISIBLE);
                menuHolder.thirdMenu.setVisibility(View.VISIBLE);
            } else {
                menuHolder.gridViewPager.setVisibility(View.VISIBLE);
                menuHolder.indicator.setVisibility(View.VISIBLE);
                menuHolder.matrixRecyclerView.setVisibility(View.GONE);
                // Tapping a grid cell opens the channel detail screen for the tapped ChannelItem.
                ChannelGridAdapter channelGridAdapter = new ChannelGridAdapter(context, R.layout.adpater_gridview_item, menuChannels);
                channelGridAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position, Object data) {
                        openChannel(view, position, ((ChannelItem) data));
                    }
                    public void openChannel(View view, int position, ChannelItem channel) {
                        Intent intent = new Intent(context, ChannelDetailActivity.class);
                        intent.putExtra("channel", channel);
                        context.startActivity(intent);
                    }
                });
                menuHolder.gridViewPager.setGVPAdapter(channelGridAdapter);

                CommonNavigator navigator = new CommonNavigator(context);
                navigator.setAdapter(new net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter() {
                    int pageCount;
                    @Override
                    public int getCount() {
                        // Each page holds 8 channels, rounded up: 19 channels give 19 / 8 = 2,
                        // plus 1 for the remainder, so 3 pages. The result is also stored in
                        // pageCount for getTitleView.
                        pageCount = menuChannels.size() / 8;
                        if ((menuChannels.size() % 8) > 0) {
                            pageCount++;
                        }
                        return menuChannels == null ? 0 : pageCount;
                    }
                    @Override
                    public net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView getTitleView(Context context, int index) {
                        // Returns an empty title view. Its real work is a side effect: it installs
                        // a CircleNavigator with pageCount dots on the same indicator, replacing
                        // this CommonNavigator, and binds it to the grid pager so the dots follow
                        // page changes and a dot tap jumps to its page. It relies on getCount
                        // having run first to set pageCount.
                        CommonPagerTitleView titleView = new CommonPagerTitleView(context);
                        CircleNavigator navigator = new CircleNavigator(context);
                        navigator.setCircleCount(pageCount);
                        navigator.setCircleColor(Color.RED);
                        navigator.setCircleClickListener(new CircleNavigator.OnCircleClickListener() {
                            @Override
                            public void onClick(int index) {
                                menuHolder.gridViewPager.setCurrentItem(index);
                            }
                        });
                        menuHolder.indicator.setNavigator(navigator);
                        net.lucode.hackware.magicindicator.ViewPagerHelper.bind(menuHolder.indicator, menuHolder.gridViewPager);
                        return titleView;
                    }

                    @Override
                    public net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator getIndicator(Context context) {
                        // No bar indicator is drawn under the titles.
                        return null;
                    }

                });
                menuHolder.indicator.setNavigator(navigator);
                net.lucode.hackware.magicindicator.ViewPagerHelper.bind(menuHolder.indicator, menuHolder.gridViewPager);
                // Refreshes the paged grid after its adapter and indicator are set, then shows the
                // fixed buttons as the small-grid branch does.
                menuHolder.gridViewPager.notifyDataSetChanged();
                menuHolder.topLayout.setVisibility(View.VISIBLE);
                menuHolder.firstMenu.setVisibility(View.VISIBLE);
                menuHolder.secondMenu.setVisibility(View.VISIBLE);
                menuHolder.thirdMenu.setVisibility(View.VISIBLE);
            }
        } else if (holder instanceof ArticleViewHolder) {
            ArticleViewHolder articleHolder = (ArticleViewHolder) holder;
            // The whole article list sits in one row that holds its own vertical list; a new
            // nested adapter is built on every bind, so it always uses the current articles field.
            LinearLayoutManager mgr = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            articleHolder.articleRecyclerView.setLayoutManager(mgr);
            ArticleListAdapter2 articleListAdapter = new ArticleListAdapter2(articles, context, topicChannel);

            articleHolder.articleRecyclerView.setAdapter(articleListAdapter);
        } else if (holder instanceof TopicViewHolder) {
            TopicViewHolder topicHolder = (TopicViewHolder) holder;
            // The topic template picks the layout: the sliding template shows a pager or a single
            // card, and any other template shows a vertical list.
            if (topicChannel.getTemplateid_special().equals(TopicTemplate.FIXPOSITONSLIDELEFT)) {//滑动专题
                List<Fragment> fragments = new ArrayList<>();
                if (homeData.getSpecial_list() == null || homeData.getSpecial_list().size() == 0) {
                    return;
                }
                // Two or more topics make a pager with one SpecialTopicFragment per topic,
                // numbered from 1; the fragments live in the host fragment's child fragment
                // manager.
                if (homeData.getSpecial_list().size() > 1) {//大于一个滑动效果
                    topicHolder.viewPager.setVisibility(View.VISIBLE);
                    topicHolder.topLayout.setVisibility(View.GONE);
                    topicHolder.recyclerView.setVisibility(View.GONE);

                    for (int i = 0; i < homeData.getSpecial_list().size(); i++) {
                        SpecialTopic specialTopic = homeData.getSpecial_list().get(i);
                        fragments.add(SpecialTopicFragment.newInstance(specialTopic, i + 1));
                    }
                    SpecialTopicPagerAdapter pagerAdapter = new SpecialTopicPagerAdapter(fragment.getChildFragmentManager(), fragments);
                    topicHolder.viewPager.setAdapter(pagerAdapter);

                    //设置自动轮播
                    topicHolder.mCount=fragments.size();
                    // Removing any pending task first keeps a rebind from queuing a second
                    // rotation loop beside the one already running.
                    topicHolder.mHandler.removeCallbacks(topicHolder.autoScrollTask);
                    topicHolder.mHandler.postDelayed(topicHolder.autoScrollTask, 3000);

                } else {
                    // A single topic shows a static card, so any rotation left from an earlier
                    // bind of this holder is stopped.
                    topicHolder.mHandler.removeCallbacks(topicHolder.autoScrollTask);
                    topicHolder.viewPager.setVisibility(View.GONE);
                    topicHolder.topLayout.setVisibility(View.VISIBLE);
                    topicHolder.recyclerView.setVisibility(View.GONE);

                    topicHolder.titleView.setText(homeData.getSpecial_list().get(0).getSpecial_name());
                    if(Constant.isConfiguration && Constant.config!=null) {//设置专题图标颜色
                        // These lines throw unless colorView's background is a GradientDrawable
                        // and the configured color string is one Color.parseColor accepts.
                        GradientDrawable myGrad = (GradientDrawable) topicHolder.colorView.getBackground();
                        myGrad.setColor(Color.parseColor(Constant.content.getSpecial_icon_color()));
                    }
                    topicHolder.rankView.setText("共" + homeData.getSpecial_list().get(0).getArticle_number() + "条");
                    // The header image is shown only for a non-null, non-empty URL; otherwise the
                    // image view is hidden.
                    if (homeData.getSpecial_list().get(0).getSpecial_head_url() != null && !"".equals(homeData.getSpecial_list().get(0).getSpecial_head_url())) {
                        topicHolder.imageView.setVisibility(View.VISIBLE);
                        com.bumptech.glide.Glide.with(context).load(homeData.getSpecial_list().get(0).getSpecial_head_url()).into(topicHolder.imageView);
                    } else {
                        topicHolder.imageView.setVisibility(View.GONE);
                    }
                    topicHolder.topLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, SpecialTopicActivity.class);
                            Bundle bundle = new Bundle();
                            // Reads the first topic from homeData at click time, so it follows any
                            // later setHomeData.
                            bundle.putSerializable(Constant.topickey, homeData.getSpecial_list().get(0));
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }
                    });
                }
            } else {//落地专题
                // Only null is rejected here; an empty list never reaches this point, because
                // getItemCount leaves out the topic row in that case.
                if (homeData.getSpecial_list() == null) {
                    return;
                }

                // The list layout never rotates, so any loop left from a sliding bind is stopped
                // before the pager is hidden.
                topicHolder.mHandler.removeCallbacks(topicHolder.autoScrollTask);
                topicHolder.viewPager.setVisibility(View.GONE);
                topicHolder.topLayout.setVisibility(View.GONE);
                topicHolder.recyclerView.setVisibility(View.VISIBLE);

                LinearLayoutManager mgr = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                topicHolder.recyclerView.setLayoutManager(mgr);
                SpecialTopicAdapter specialTopicAdapter = new SpecialTopicAdapter(homeData.getSpecial_list(), context, topicChannel.getTemplateid_special());
                topicHolder.recyclerView.setAdapter(specialTopicAdapter);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts rows in the same order getItemViewType assigns them: banner and topic rows only
        // for non-empty lists, and the article row only when articles is non-null.
        int count = 0;
        if (homeData.getBanner_list() != null && homeData.getBanner_list().size() > 0) {
            count++;
        }
        if (homeData.getSpecial_list() != null&& homeData.getSpecial_list().size() > 0) {
            count++;
        }
        // The menu row is always there: without menu channels it still shows the three fixed
        // buttons.
        count++;
        if (articles != null) {
            count = count + 1;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {

        // Rows follow the fixed order banner, menu, topic, articles, with absent rows removed.
        // Example: no banners but some topics give menu at 0, topic at 1 and articles at 2;
        // banners and no topics give banner, menu, articles.
        if (position == 0) {
            if (homeData.getBanner_list() == null || homeData.getBanner_list().size() == 0) {
                return TYPE_MENU;
            } else {
                return TYPE_BANNER;
            }
        } else if (position == 1) {
            if (homeData.getBanner_list() == null || homeData.getBanner_list().size() == 0) {
                if (homeData.getSpecial_list() != null && homeData.getSpecial_list().size() > 0) {
                    return TYPE_TOPIC;
                }
                return ARTICLE;
            } else {
                return TYPE_MENU;
            }
        } else if (position == 2) {
            if (homeData.getBanner_list() != null && homeData.getBanner_list().size() > 0) {
                if (homeData.getSpecial_list() != null && homeData.getSpecial_list().size() > 0) {
                    return TYPE_TOPIC;
                }
            }
            return ARTICLE;
        } else if (position == 3) {
            return ARTICLE;
        }
        return ARTICLE;
    }

    class BannerViewHolder extends RecyclerView.ViewHolder {

        /**
         * Carousel view from the banner library, reconfigured and restarted on every bind.
         */
        com.youth.banner.Banner banner;

        public BannerViewHolder(View itemView) {
            super(itemView);
            banner = (com.youth.banner.Banner) itemView.findViewById(R.id.home_banner);
        }
    }

    class MenuViewHolder extends RecyclerView.ViewHolder {

        /**
         * The three fixed buttons map to featuredChannels by index; the other views show
         * menuChannels either as a static grid or as pages with an indicator.
         */
        ImageView firstMenu, secondMenu, thirdMenu;
        GridViewPager gridViewPager;
        MagicIndicator indicator;
        LinearLayout topLayout;
        RecyclerView matrixRecyclerView;

        public MenuViewHolder(View itemView) {
            super(itemView);
            firstMenu = (ImageView) itemView.findViewById(R.id.first_menu);
            secondMenu = (ImageView) itemView.findViewById(R.id.second_menu);
            thirdMenu = (ImageView) itemView.findViewById(R.id.third_menu);
            gridViewPager = (GridViewPager) itemView.findViewById(R.id.grid_viewpager);
            indicator = (MagicIndicator) itemView.findViewById(R.id.indicator_container);
            topLayout = (LinearLayout) itemView.findViewById(R.id.toplayout);
            matrixRecyclerView = (RecyclerView) itemView.findViewById(R.id.matrixRecycle);
        }
    }

    class ArticleViewHolder extends RecyclerView.ViewHolder {

        RecyclerView articleRecyclerView;

        public ArticleViewHolder(View itemView) {
            super(itemView);
            articleRecyclerView = (RecyclerView) itemView.findViewById(R.id.comonarticle_recycleview);
        }
    }

    class TopicViewHolder extends RecyclerView.ViewHolder {

        ViewPager viewPager;
        RelativeLayout topLayout;
        RecyclerView recyclerView;
        private TextView titleView, rankView, colorView;
        ImageView imageView;

        //自动轮播
        private int currentPosition;
        /**
         * Delay between page changes, matching the 3000 ms used when a bind starts the rotation.
         */
        private long TIME = 3000;
        /**
         * Number of pages to rotate through; it is above zero whenever the task is posted, since
         * the bind requires at least two pages and the attach listener checks for a count above
         * zero.
         */
        private int mCount;
        /**
         * Bound to the looper of the thread that builds the holder, which is the UI thread where
         * RecyclerView creates holders.
         */
        private Handler mHandler = new Handler();

        public TopicViewHolder(View itemView) {
            super(itemView);
            viewPager = (ViewPager) itemView.findViewById(R.id.specialTopicViewPager);
            topLayout = (RelativeLayout) itemView.findViewById(R.id.layout_top);
            titleView = (TextView) itemView.findViewById(R.id.topic_title);
            rankView = (TextView) itemView.findViewById(R.id.topic_rank);
            imageView = (ImageView) itemView.findViewById(R.id.topic_img);
            colorView = (TextView)itemView.findViewById(R.id.topic);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.topic_recycle);
            // The rotation runs while the row is on screen: it stops when the row or its screen
            // goes away and goes on when the row shows again.
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    mHandler.removeCallbacks(autoScrollTask);
                    // Restarts only when the pager is visible and has pages, so the single-card
                    // and list layouts, which hide the pager, stay still; removing first keeps at
                    // most one loop.
                    if (viewPager.getVisibility() == View.VISIBLE && mCount > 0) {
                        mHandler.postDelayed(autoScrollTask, TIME);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    mHandler.removeCallbacks(autoScrollTask);
                }
            });
        }

        //专题自动轮播
        Runnable autoScrollTask =  new Runnable() {
            @Override
            public void run() {
                try {
                    // Reposts itself before moving the pager, so the loop continues even if
                    // setCurrentItem throws. With 3 pages, steps 1, 2, 3, 4 show pages 1, 2, 0, 1.
                    currentPosition++;
                    mHandler.postDelayed(this, TIME);
                    viewPager.setCurrentItem(currentPosition % mCount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Shows a modal tip dialog from a custom layout when a fixed menu button has no channel. Taps
     * outside are ignored, so only the close view dismisses it. The context must be an Activity,
     * because it is cast to read the screen width.
     */
    public void showUpdateTip() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_update_tip, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        TextView close = (TextView) view.findViewById(R.id.close);
        builder.create();
        // show() builds and displays a dialog from the builder; the dialog it returns is the one
        // the close view dismisses and whose window is sized below.
        final AlertDialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(false);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The width is set after show: 80% of the screen width, so 1080 px gives 864 px, while the
        // height wraps the content.
        DisplayMetrics display = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(display);
        int width = display.widthPixels;
        double w = (width * 0.8);
        Window mWindow = dialog.getWindow();
        mWindow.setLayout((int) w, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
