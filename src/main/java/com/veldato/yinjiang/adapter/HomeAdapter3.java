/*
 * Builds a home feed of up to three rows: a banner carousel, a special-topic block, and one row
 * that holds a nested list of all articles. getItemCount and getItemViewType both work out this
 * layout from homeData's banner and special lists, so those lists and the articles reference have
 * to stay unchanged between RecyclerView's calls. Tapping a banner opens an article or topic
 * screen. The topic row shows a sliding pager, a single card or a nested list, depending on the
 * channel's special template. The article row hands the whole list to ArticleListAdapter2. Each
 * topic holder owns a Handler that drives pager rotation: binding and attaching start it, and
 * detaching stops it.
 */
package com.veldato.yinjiang.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldato.module.common.Model.Article;
import com.veldato.module.common.Model.Banner;
import com.veldato.module.common.Model.ChannelItem;
import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.Model.HomeData;
import com.veldato.module.common.Model.SpecialTopic;
import com.veldato.module.common.Model.TopicTemplate;
import com.veldato.module.common.ui.GlideImageLoader;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.activity.ArticleDetailActivity;
import com.veldato.yinjiang.activity.SpecialTopicActivity;
import com.veldato.yinjiang.fragment.SpecialTopicFragment;
import com.veldato.yinjiang.widget.SpecialTopicPagerAdapter;
import com.youth.banner.BannerConfig;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Fragment fragment;
    private List<Article> articles;
    private final int TYPE_BANNER = 0;
    private final int TYPE_TOPIC = 1;
    private final int ARTICLE = 2;
    private Context context;
    /**
     * Overwritten on every getItemCount call; it holds the number of header rows (0, 1 or 2) from
     * the most recent call.
     */
    private int count;
    private boolean loaded = false;
    private ChannelItem channel;

    /**
     * Replaces the data that row counting, row types and binding read from; nothing is notified
     * here.
     */
    public void setHomeData(HomeData homeData) {
        this.homeData = homeData;
    }

    HomeData homeData;

    public HomeAdapter3(List<Article> articles, Fragment fragment, HomeData homeData, Context context, ChannelItem channel) {
        this.articles = articles;
        this.fragment = fragment;
        this.homeData = homeData;
        this.context = context;
        this.channel = channel;
    }

    public void setArticles(List<Article> articles) {
        this.articles = articles;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Any unknown view type falls back to the article layout, the same as ARTICLE.
        if (viewType == TYPE_BANNER) {
            return new BannerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.news_banner_item, parent, false));
        } else if (viewType == TYPE_TOPIC) {
            return new TopicSlideViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.news_topic_item, parent, false));
        } else if (viewType == ARTICLE) {
            return new ArticleListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_article_item_comon, parent, false));
        } else {
            return new ArticleListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_article_item_comon, parent, false));
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BannerViewHolder) {

            // This branch only runs for TYPE_BANNER, which getItemViewType returns only when the
            // banner list is non-null and non-empty.
            final List<Banner> banners = homeData.getBanner_list();
            List<String> images = new ArrayList<>();
            List<String> titles = new ArrayList<>();
            // Images and titles are built in step, so index i in each list refers to the same
            // banner and the carousel pairs each title with its picture.
            for (Banner banner : banners) {
                images.add(banner.getChart_head_url());
                titles.add(banner.getChart_name());
            }
            BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
            bannerViewHolder.bannerView.setVisibility(View.VISIBLE);

            //设置BannerStyle
            bannerViewHolder.bannerView.setBannerStyle(BannerConfig.CIRCLE_INDICATOR_TITLE_INSIDE);
            //设置图片加载器
            bannerViewHolder.bannerView.setImageLoader(new GlideImageLoader());

            //设置图片链接地址
            bannerViewHolder.bannerView.setImages(images);

            //设置轮播间隔时间
            bannerViewHolder.bannerView.setDelayTime(3000);
            //设置是否为自动轮播
            bannerViewHolder.bannerView.isAutoPlay(true);
            //设置放在集合中的标题
            bannerViewHolder.bannerView.setBannerTitles(titles);
            //启动轮播图
            bannerViewHolder.bannerView.setIndicatorGravity(BannerConfig.RIGHT).start();

            //轮播图片的监听
            bannerViewHolder.bannerView.setOnBannerListener(new com.youth.banner.listener.OnBannerListener() {
                // This position is the carousel's page index and shadows the outer bind position;
                // it indexes the banners list captured at bind time.
                @Override
                public void OnBannerClick(int position) {
                    // Jump type 1 opens the article detail screen with the banner's article id.
                    // Type 2 builds a SpecialTopic from the banner's picture, name and special id
                    // and opens the topic screen. Any other type does nothing.
                    if (1 == banners.get(position).getJump_type()) {
                        Intent intent = new Intent(context, ArticleDetailActivity.class);
                        intent.putExtra("article", banners.get(position).getArticleid());
                        context.startActivity(intent);
                    } else if (2 == banners.get(position).getJump_type()) {
                        SpecialTopic specialTopic = new SpecialTopic();
                        specialTopic.setSpecial_head_url(banners.get(position).getChart_head_url());
                        specialTopic.setSpecial_name(banners.get(position).getChart_name());
                        specialTopic.setSpecialid(banners.get(position).getSpecialid());
                        Intent intent = new Intent(context, SpecialTopicActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(Constant.topickey, specialTopic);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                }
            });

        } else if (holder instanceof TopicSlideViewHolder) {

            TopicSlideViewHolder holderTopic = (TopicSlideViewHolder) holder;

            // For the fixed-position slide template the block shows either a pager or a single
            // card. Any other template shows every topic in a nested vertical list laid out by
            // that template id. equals is called on the template id, so the channel and its
            // template id must be non-null.
            if (channel.getTemplateid_special().equals(TopicTemplate.FIXPOSITONSLIDELEFT)) {

                List<Fragment> fragmentList = new ArrayList<>();

                // With no topics the row is left as inflated or as last bound, including any
                // rotation already posted.
                if (homeData.getSpecial_list() == null || homeData.getSpecial_list().size() == 0) {
                    return;
                }

                if (homeData.getSpecial_list().size() > 1) {// 有多个话题，轮播显示
                    holderTopic.viewPager.setVisibility(View.VISIBLE);
                    holderTopic.topLayout.setVisibility(View.GONE);
                    holderTopic.topicRecyclerView.setVisibility(View.GONE);

                    // Page numbers given to the fragments start at 1; for example, three topics
                    // give fragments numbered 1, 2 and 3.
                    for (int i = 0; i < homeData.getSpecial_list().size(); i++) {
                        fragmentList.add(SpecialTopicFragment.newInstance(homeData.getSpecial_list().get(i), i + 1));
                    }
                    SpecialTopicPagerAdapter specialTopicPagerAdapter = new SpecialTopicPagerAdapter(fragment.getChildFragmentManager(), fragmentList);
                    holderTopic.viewPager.setAdapter(specialTopicPagerAdapter);
                    // mCount has to be set before the runnable runs, because the runnable divides
                    // by it. Removing any pending post first keeps a rebind from stacking two
                    // rotation loops on the same handler.
                    holderTopic.mCount = fragmentList.size();
                    holderTopic.mHandler.removeCallbacks(holderTopic.autoScrollRunnable);
                    holderTopic.mHandler.postDelayed(holderTopic.autoScrollRunnable, 3000);
                } else {// 只有一个话题
                    // Stops any rotation left over from an earlier multi-topic bind of this
                    // recycled holder.
                    holderTopic.mHandler.removeCallbacks(holderTopic.autoScrollRunnable);
                    holderTopic.viewPager.setVisibility(View.GONE);
                    holderTopic.topLayout.setVisibility(View.VISIBLE);
                    holderTopic.topicRecyclerView.setVisibility(View.GONE);
                    holderTopic.titleView.setText(homeData.getSpecial_list().get(0).getSpecial_name());

                    // Tints the badge background with the configured colour only when
                    // configuration is on. The cast needs a GradientDrawable background, and
                    // Color.parseColor throws IllegalArgumentException for a colour string it
                    // cannot parse.
                    if (Constant.isConfiguration && Constant.config != null) {
                        GradientDrawable drawable = (GradientDrawable) holderTopic.topicBackground.getBackground();
                        drawable.setColor(Color.parseColor((Constant.content.getSpecial_icon_color())));
                    }
                    // Shows the topic's article count; for example, 12 gives "共12条".
                    holderTopic.rankView.setText("共" + homeData.getSpecial_list().get(0).getArticle_number() + "条");
                    // A null or empty URL hides the picture; otherwise Glide loads the image into
                    // the view.
                    if (homeData.getSpecial_list().get(0).getSpecial_head_url() != null && !"".equals(homeData.getSpecial_list().get(0).getSpecial_head_url())) {
                        holderTopic.imageView.setVisibility(View.VISIBLE);
                        com.bumptech.glide.Glide.with(context).load(homeData.getSpecial_list().get(0).getSpecial_head_url()).into(holderTopic.imageView);
                    } else {
                        holderTopic.imageView.setVisibility(View.GONE);
                    }

                    holderTopic.topLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, SpecialTopicActivity.class);
                            Bundle bundle = new Bundle();
                            // The topic is read from homeData at tap time, so if homeData is
                            // replaced after binding, the tap opens the new first topic.
                            bundle.putSerializable(Constant.topickey, homeData.getSpecial_list().get(0));
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }
                    });
                }
            } else {

                // A null list changes nothing. Otherwise a new LayoutManager and
                // SpecialTopicAdapter are created on every bind, and the template id picks the
                // item layout.
                if (homeData.getSpecial_list() != null) {
                    holderTopic.mHandler.removeCallbacks(holderTopic.autoScrollRunnable);
                    holderTopic.viewPager.setVisibility(View.GONE);
                    holderTopic.topLayout.setVisibility(View.GONE);
                    holderTopic.topicRecyclerView.setVisibility(View.VISIBLE);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                    holderTopic.topicRecyclerView.setLayoutManager(linearLayoutManager);
                    holderTopic.topicRecyclerView.setAdapter(new SpecialTopicAdapter(homeData.getSpecial_list(), context, channel.getTemplateid_special()));
                }
            }

        } else if (holder instanceof ArticleListViewHolder) {

            ArticleListViewHolder articleListViewHolder = (ArticleListViewHolder) holder;
            // A new LayoutManager and ArticleListAdapter2 are created on every bind, so the nested
            // list reflects the current articles and channel each time the row is bound.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            articleListViewHolder.articleRecycler.setLayoutManager(linearLayoutManager);
            ArticleListAdapter2 articleListAdapter = new ArticleListAdapter2(articles, context, channel);
            articleListViewHolder.articleRecycler.setAdapter(articleListAdapter);
        }
    }

    @Override
    public int getItemCount() {
        // Counts header rows: 2 when both the banner and special lists are non-empty, 1 when
        // exactly one is, and 0 otherwise. One article row is added whenever the articles
        // reference is non-null, even if the list is empty. Example: 3 banners, no specials and a
        // non-null articles list give 1 + 1 = 2.
        if (homeData.getBanner_list() != null && homeData.getBanner_list().size() > 0 &&
                homeData.getSpecial_list() != null && homeData.getSpecial_list().size() > 0) {
            count = 2;
        } else if ((homeData.getBanner_list() != null && homeData.getBanner_list().size() != 0) ||
                (homeData.getSpecial_list() != null && homeData.getSpecial_list().size() != 0)) {
            count = 1;
        } else {
            count = 0;
        }
        int addCount = 0;
        if (articles != null) {
            addCount = 1;
        }
        return count + addCount;
    }

    @Override
    public int getItemViewType(int position) {

        // Maps positions to row types in the same order getItemCount counts them: banner first if
        // there are banners, then topics, then articles. Example: with no banners and two topics,
        // position 0 is TYPE_TOPIC and position 1 is ARTICLE; with both banners and topics,
        // positions 0, 1 and 2 are banner, topic and article.
        if (position == 0 && homeData.getBanner_list() != null && homeData.getBanner_list().size() > 0) {
            return TYPE_BANNER;
        } else if (homeData.getSpecial_list() != null && homeData.getSpecial_list().size() > 0) {
            if (homeData.getBanner_list() != null && homeData.getBanner_list().size() > 0) {
                if (position == 1) {
                    return TYPE_TOPIC;
                } else {
                    return ARTICLE;
                }
            } else {
                if (position == 0) {
                    return TYPE_TOPIC;
                } else {
                    return ARTICLE;
                }
            }

        } else {
            return ARTICLE;
        }
    }

    class BannerViewHolder extends RecyclerView.ViewHolder {
        com.youth.banner.Banner bannerView;

        public BannerViewHolder(View itemView) {
            super(itemView);
            bannerView = itemView.findViewById(R.id.home_banner);
        }
    }

    /**
     * Holds three alternative topic views (pager, single card, nested list), of which binding
     * makes just one visible, plus the pager's auto-rotation state.
     */
    class TopicSlideViewHolder extends RecyclerView.ViewHolder {
        ViewPager viewPager;
        RelativeLayout topLayout;
        RecyclerView topicRecyclerView;
        private TextView titleView;
        private TextView rankView;
        ImageView imageView;
        private TextView topicBackground;
        /**
         * Number of pager pages. It is set only by a multi-topic bind and stays 0 until then,
         * which keeps the attach listener from starting rotation.
         */
        private int mCount;
        /**
         * Grows by one on each run and is reduced modulo mCount to get the page; it is not reset
         * on rebind, so rotation picks up from the last count.
         */
        private int currentPage;
        private long TIME = 3000;
        /**
         * new Handler() binds to the Looper of the thread that builds the holder, so posted runs
         * happen on that thread.
         */
        private Handler mHandler = new Handler();
        /**
         * Each run moves forward one page and posts itself again after TIME milliseconds, so a
         * single post starts a loop that lasts until removeCallbacks. With mCount 3, currentPage
         * 1, 2, 3, 4 shows pages 1, 2, 0, 1. The repost happens before the page change, so an
         * exception from the page change is caught and printed and the loop keeps going.
         */
        Runnable autoScrollRunnable = new Runnable() {
            @Override
            public void run() {

                try {
                    currentPage += 1;
                    mHandler.postDelayed(this, TIME);
                    viewPager.setCurrentItem(currentPage % mCount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        public TopicSlideViewHolder(View itemView) {
            super(itemView);
            viewPager = itemView.findViewById(R.id.specialTopicViewPager);
            topLayout = itemView.findViewById(R.id.layout_top);
            titleView = itemView.findViewById(R.id.topic_title);
            rankView = itemView.findViewById(R.id.topic_rank);
            imageView = itemView.findViewById(R.id.topic_img);
            topicBackground = itemView.findViewById(R.id.topic);
            topicRecyclerView = itemView.findViewById(R.id.topic_recycle);
            // The rotation runs while the row is on screen: it stops when the row or its screen
            // goes away and goes on when the row shows again.
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    // Removing any pending post first means repeated attaches never run two loops.
                    // Rotation restarts only for a visible pager that has pages.
                    mHandler.removeCallbacks(autoScrollRunnable);
                    if (viewPager.getVisibility() == View.VISIBLE && mCount > 0) {
                        mHandler.postDelayed(autoScrollRunnable, TIME);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    mHandler.removeCallbacks(autoScrollRunnable);
                }
            });
        }
    }


    class ArticleListViewHolder extends RecyclerView.ViewHolder {
        RecyclerView articleRecycler;

        public ArticleListViewHolder(View itemView) {
            super(itemView);
            articleRecycler = itemView.findViewById(R.id.comonarticle_recycleview);
        }
    }


}
