/*
 * Runs the startup guide: a ViewPager of boot images from Constant.boots, a skip box showing the
 * seconds left, and a one-second Timer countdown that turns the pages and then opens MainActivity.
 * The total is the sum of every page's residence time, and each page's own time decides when the
 * pager moves on. The countdown starts only once page 0's image has loaded. onPause cancels the
 * task and onResume schedules a simpler one that only counts the total down. Tapping the skip box,
 * the count reaching zero, or a result for request code 1 each start MainActivity and finish.
 */
package com.veldato.yinjiang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.veldato.module.common.Model.BootModel;
import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.base.BaseActivity;
import com.veldato.module.common.lib.CirclePageIndicator;
import com.veldato.yinjiang.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GuideActivity extends BaseActivity {

    private ViewPager bootPager;
    private CirclePageIndicator indicator;
    private BootPagerAdapter bootAdapter;
    private LinearLayout overrideLayout;
    private TextView overrideTimeText;
    private boolean shouldEnterMain;

    /**
     * Total seconds left for the whole guide, filled in by initData.
     */
    private int count = 0;
    /**
     * Seconds left on the current page; this initializer needs Constant.boots to hold at least one
     * entry when the activity is constructed.
     */
    private int time = Constant.boots.get(0).getResidence_time();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideSystemBars(this, true);
        setContentView(R.layout.activity_guide1);
        setTitlelayoutVisible(false);

        overrideLayout = (LinearLayout)$(R.id.override_layout);
        overrideTimeText = (TextView)$(R.id.override_time) ;
        // Shows "(0s)" because initData has not run yet; the first tick replaces it.
        overrideTimeText.setText("("+count+"s)");
        overrideLayout.bringToFront();
        bootPager = (ViewPager) $(R.id.bootviewpager);
        indicator = (CirclePageIndicator) $(R.id.topicindicator);
        indicator.bringToFront();

        bootAdapter = new BootPagerAdapter(this, Constant.boots);
        bootPager.setAdapter(bootAdapter);

        // 计算总时长，该时长后可离开启动页
        initData();
        time = Constant.boots.get(0).getResidence_time();
        overrideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skipped = true;
                startActivity(new Intent(GuideActivity.this, MainActivity.class));
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The pending task is cancelled and cleared here; onResume creates and schedules a replacement.
        countdownTask.cancel();
        countdownTask = null;
    }

    /**
     * Adds to count rather than resetting it, so it relies on running once.
     */
    private void initData() {
        for (BootModel boot : Constant.boots) {
            count += boot.getResidence_time();
        }
    }

    boolean skipped = false;

    private int position = 0;
    /**
     * One Timer serves both the first task and the onResume replacement; it is cancelled when the
     * count reaches zero.
     */
    Timer timer = new Timer();
    /**
     * Runs on the UI thread. With times [3, 2] the ticks show 5, 4, 3; on the 4th tick page 0's
     * time is used up, so the pager moves to page 1 and time becomes 2; ticks show 2 and 1, and
     * then count hits 0 and MainActivity opens.
     */
    TimerTask countdownTask = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (position < Constant.boots.size() && time <= 0) {
                        position++;
                        // If the last page's time runs out first, this tick returns without
                        // counting down; position then equals the page count, the check above
                        // stops matching, and later ticks go on counting.
                        if(position>=Constant.boots.size())
                        {
                            return;
                        }
                        bootPager.setCurrentItem(position);
                        time = Constant.boots.get(position).getResidence_time();
                    }

                    overrideTimeText.setText("("+count+"s)");
                    count--;
                    time--;
                    if (count <= 0)
                    {
                        timer.cancel();
                        startActivity(new Intent(GuideActivity.this, MainActivity.class));
                        finish();
                    }
                }
            });
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // Removes the cancelled task left by onPause from the timer's queue.
        timer.purge();
        if (countdownTask == null) {
            // Unlike the first task, this one decrements before showing and never turns the page:
            // a count of 3 is shown as "(2s)".
            countdownTask = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            count--;
                            overrideTimeText.setText("("+count+"s)");
                            if (count <= 0)
                            {
                                timer.cancel();
                                startActivity(new Intent(GuideActivity.this, MainActivity.class));
                                finish();
                            }
                        }
                    });
                }
            };
            // The countdown had started (the skip box shows), so it goes on from where it stopped;
            // otherwise page 0's image schedules this task when it is ready.
            if (overrideLayout.getVisibility() == View.VISIBLE) {
                timer.schedule(countdownTask, 1000L, 1000L);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Once the flag is set, this and any later result open MainActivity.
        if (requestCode == 1) {
            shouldEnterMain = true;
        }

        if (shouldEnterMain) {
            startActivity(new Intent(GuideActivity.this, MainActivity.class));
            finish();
        }
    }

    class BootPagerAdapter extends PagerAdapter {
        private Context context;
        private List<BootModel> boots;

        public BootPagerAdapter(Context context, final List<BootModel> boots) {
            this.context = context;
            this.boots = boots;
        }

        @Override
        public int getCount() {
            // Reads Constant.boots, the same list the constructor receives from onCreate.
            return Constant.boots == null ? 0 : Constant.boots.size();
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            view.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {
            LayoutInflater inflater = LayoutInflater.from(GuideActivity.this);
            View imageLayout = inflater.inflate(R.layout.guide_image, view, false);

            final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.banner_img);

            // A failed load shows the launcher icon instead.
            Glide.with(context).load(this.boots.get(position).getImg_url())
                    .error(R.mipmap.ic_launcher)
                    .into(new GlideDrawableImageViewTarget(imageView) {
                        @Override
                        public void onResourceReady(GlideDrawable
                                              resource,
                                      GlideAnimation<? super GlideDrawable> glideAnimation) {
                            super.onResourceReady(resource, glideAnimation);
                            // 首页图片加载完成后开始倒计时
                            if (position == 0) {
                                overrideLayout.setVisibility(View.VISIBLE);
                                // While paused there is no task; onResume schedules one, as the
                                // skip box now shows.
                                if (countdownTask != null) {
                                    timer.schedule(countdownTask, 100L, 1000L);
                                }
                            }
                            imageView.setImageDrawable(resource);
                        }
                    });

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Pages without a jump URL ignore taps; otherwise the URL opens in
                    // WebViewActivity with request code 0.
                    if (TextUtils.isEmpty(BootPagerAdapter.this.boots.get(position).getJump_url())) {
                        return;
                    }
                    Intent intent = new Intent(GuideActivity.this, WebViewActivity.class);
                    intent.putExtra("url", BootPagerAdapter.this.boots.get(position).getJump_url());
                    intent.putExtra("title", "");
                    startActivityForResult(intent, 0);
                }
            });

            view.addView(imageView);
            return imageView;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
