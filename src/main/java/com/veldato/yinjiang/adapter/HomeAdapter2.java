/*
 * Builds a home feed in a RecyclerView from up to four rows: an image carousel, a channel grid, a
 * special-topic block and one row that holds the whole article list in a nested RecyclerView.
 * getItemCount adds one row for each source that has content, and getItemViewType maps positions
 * to rows in the fixed order banner, grid, topic, articles, skipping any that are absent.
 * onBindViewHolder fills each row from the shared fields homeData, channels, channelItem and
 * articles, which the setters replace. Clicks open article, channel or topic screens through the
 * stored context.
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
import android.support.v7.widget.GridLayoutManager;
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

public class HomeAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Source of the banner list and the special-topic list; getItemCount, getItemViewType and
     * binding all dereference it, so it must be non-null before the RecyclerView asks for a count.
     */
    HomeData homeData;
    private Fragment fragment;
    /**
     * Row type codes; ARTICLE is 100 rather than 3, and onCreateViewHolder treats any unknown code
     * as an article row as well.
     */
    private final int TYPE_BANNER = 0;
    private final int TYPE_TOPIC = 1;
    private final int ARTICLE = 100;
    private final int TYPE_GRID = 2;
    private List<Article> articles;
    /**
     * Drives the grid row: null or empty means no grid row is counted.
     */
    List<ChannelItem> channels;
    /**
     * Chooses the topic template when a topic row is bound and is handed to the article list
     * adapter; it is dereferenced without a null check in the topic branch.
     */
    private ChannelItem channelItem;
    private Context context;
    private boolean isLoadingMore = false;

    /**
     * Stores the references as given, so the rows reflect whatever those objects hold when they
     * are next bound.
     */
    public HomeAdapter2(List<Article> articles, Fragment fragment, HomeData homeData, Context context, List<ChannelItem> channels, ChannelItem channelItem) {

        this.articles = articles;
        this.fragment = fragment;
        this.homeData = homeData;
        this.context = context;
        this.channels = channels;
        this.channelItem = channelItem;
    }

    /**
     * Like the other setters, this only swaps a reference; none of them calls
     * notifyDataSetChanged, so the caller has to trigger the redraw.
     */
    public void setArticles(List<Article> articles) {
        this.articles = articles;
    }

    public void setHomeData(HomeData homeData) {
        this.homeData = homeData;
    }

    public void setChannels(List<ChannelItem> channels) {
        this.channels = channels;
    }


    public void setChannelItem(ChannelItem channelItem) {
        this.channelItem = channelItem;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Each branch inflates with attachToRoot false because RecyclerView attaches the item view
        // itself.
        if (viewType == TYPE_BANNER) {
            return new BannerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.news_banner_item, parent, false));
        } else if (viewType == TYPE_TOPIC) {
            return new TopicHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.news_topic_item, parent, false));
        } else if (viewType == TYPE_GRID) {
            return new GridHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_gridview_item, parent, false));
        } else if (viewType == ARTICLE) {
            return new ArticleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_article_item_comon, parent, false));
        } else {
            return new ArticleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_article_item_comon, parent, false));
        }

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // The holder's class picks the branch, so binding follows the type chosen in
        // getItemViewType.
        if (holder instanceof BannerHolder) {

            // Banners are split into parallel URL and title lists; index i in both is banner i,
            // which is also the index the click listener gets back.
            final List<Banner> bannerList = homeData.getBanner_list();
            List<String> paths = new ArrayList<>();
            List<String> titles = new ArrayList<>();
            for (Banner banner : bannerList
                    ) {
                paths.add(banner.getChart_head_url());
                titles.add(banner.getChart_name());
            }
            BannerHolder bannerHolder = (BannerHolder) holder;
            bannerHolder.bannerView.setVisibility(View.VISIBLE);
            // All options are set before start() on the following lines so the carousel starts
            // with its images, titles and style in place.
            bannerHolder.bannerView.setBannerStyle(BannerConfig.CIRCLE_INDICATOR_TITLE_INSIDE);
            bannerHolder.bannerView.setImageLoader(new GlideImageLoader());
            bannerHolder.bannerView.setImages(paths);
            // Slides advance every 3000 ms.
            bannerHolder.bannerView.setDelayTime(3000);
            bannerHolder.bannerView.isAutoPlay(true);
            bannerHolder.bannerView.setBannerTitles(titles);
            bannerHolder.bannerView.setIndicatorGravity(BannerConfig.RIGHT).start();
            bannerHolder.bannerView.setOnBannerListener(new com.youth.banner.listener.OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    // jump_type 1 opens the article detail with the banner's article id; 2 builds
                    // a SpecialTopic from the banner's image, name and special id and opens the
                    // topic screen; any other value ignores the tap.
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
        } else if (holder instanceof GridHolder) {

            final GridHolder gridHolder = (GridHolder) holder;
            // With no channels all three views are hidden and binding stops here.
            if (channels == null || channels.size() == 0) {
                gridHolder.gridPager.setVisibility(View.GONE);
                gridHolder.indicator.setVisibility(View.GONE);
                gridHolder.matrixList.setVisibility(View.GONE);
                return;
            }
            // Up to eight channels fit a static four-column grid (two rows of four); more go into
            // the paged grid with an indicator. For example 8 channels use the grid, 9 use the
            // pager.
            if (channels.size() <= 8) {
                gridHolder.gridPager.setVisibility(View.GONE);
                gridHolder.indicator.setVisibility(View.GONE);
                gridHolder.matrixList.setVisibility(View.VISIBLE);
                gridHolder.matrixList.setLayoutManager(new GridLayoutManager(context, 4));
                gridHolder.matrixList.setAdapter(new ChannelAdapter(channels, context));
            } else {
                gridHolder.gridPager.setVisibility(View.VISIBLE);
                gridHolder.indicator.setVisibility(View.VISIBLE);
                gridHolder.matrixList.setVisibility(View.GONE);
                // The paged grid opens ChannelDetailActivity with the tapped channel under the
                // "channel" extra.
                ChannelGridAdapter adapter = new ChannelGridAdapter(context, R.layout.adpater_gridview_item, channels);
                adapter.setOnItemClickListener(new OnItemClickListener<ChannelItem>() {
                    @Override
                    public void onItemClick(View view, int position, ChannelItem item) {

                        Intent intent = new Intent(context, ChannelDetailActivity.class);
                        intent.putExtra("channel", item);
                        context.startActivity(intent);
                    }
                });
                gridHolder.gridPager.setGVPAdapter(adapter);

                CommonNavigator commonNavigator = new CommonNavigator(context);
                commonNavigator.setAdapter(new net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter() {
                    int pageCount;

                    @Override
                    public int getCount() {
                        // Page count is the channel count divided by 8, rounded up: 20 channels
                        // give 20 / 8 = 2 plus 1 for the remainder of 4, so 3 pages. The result is
                        // kept in pageCount for getTitleView.
                        pageCount = channels.size() / 8;
                        if (channels.size() % 8 > 0) {
                            pageCount++;
                        }
                        return channels == null ? 0 : pageCount;
                    }

                    @Override
                    public net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView getTitleView(Context context, int index) {
                        CommonPagerTitleView commonPagerTitleView = new CommonPagerTitleView(context);
                        CircleNavigator circleNavigator = new CircleNavigator(context);
                        circleNavigator.setCircleCount(pageCount);
                        circleNavigator.setCircleColor(Color.RED);
                        circleNavigator.setCircleClickListener(new CircleNavigator.OnCircleClickListener() {
                            @Override
                            public void onClick(int index) {
                                // Tapping dot N moves the grid pager to page N.
                                gridHolder.gridPager.setCurrentItem(index);
                            }
                        });
                        gridHolder.indicator.setNavigator(circleNavigator);
                        net.lucode.hackware.magicindicator.ViewPagerHelper.bind(gridHolder.indicator, gridHolder.gridPager);
                        return commonPagerTitleView;
                    }

                    @Override
                    public net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator getIndicator(Context context) {
                        return null;
                    }


                });
                // Order matters here: the navigator is installed, then bound to the pager so page
                // changes move the indicator, and only then is the pager refreshed with the new
                // adapter's pages.
                gridHolder.indicator.setNavigator(commonNavigator);
                net.lucode.hackware.magicindicator.ViewPagerHelper.bind(gridHolder.indicator, gridHolder.gridPager);
                gridHolder.gridPager.notifyDataSetChanged();
            }


        } else if (holder instanceof TopicHolder) {

            TopicHolder topicHolder = (TopicHolder) holder;

            // The FIXPOSITONSLIDELEFT template shows topics as a swiping pager, or as one card
            // when there is only one; any other template shows them as a vertical list. equals is
            // called on the template id, so it must be non-null.
            if (channelItem.getTemplateid_special().equals(TopicTemplate.FIXPOSITONSLIDELEFT)) {

                List<Fragment> fragmentList = new ArrayList<>();

                // No topics: returns without changing any of the row's views.
                if (homeData.getSpecial_list() == null || homeData.getSpecial_list().size() == 0) {
                    return;
                }
                // Several topics: one SpecialTopicFragment per topic, given its 1-based place (i +
                // 1), inside a pager.
                if (homeData.getSpecial_list().size() > 1) {
                    topicHolder.topicPager.setVisibility(View.VISIBLE);
                    topicHolder.topLayout.setVisibility(View.GONE);
                    topicHolder.topicList.setVisibility(View.GONE);


                    for (int i = 0; i < homeData.getSpecial_list().size(); i++) {
                        SpecialTopic specialTopic = homeData.getSpecial_list().get(i);
                        SpecialTopicFragment topicFragment = SpecialTopicFragment.newInstance(specialTopic, i + 1);

                        fragmentList.add(topicFragment);
                    }
                    // The page fragments live under the host fragment's child fragment manager.
                    SpecialTopicPagerAdapter pagerAdapter = new SpecialTopicPagerAdapter(fragment.getChildFragmentManager(), fragmentList);
                    topicHolder.topicPager.setAdapter(pagerAdapter);
                    // mCount is the divisor used by autoScrollTask; removing pending callbacks
                    // before posting keeps only one tick scheduled when the row is rebound, with
                    // the first move after 3000 ms.
                    topicHolder.mCount = fragmentList.size();
                    topicHolder.mHandler.removeCallbacks(topicHolder.autoScrollTask);
                    topicHolder.mHandler.postDelayed(topicHolder.autoScrollTask, 3000);

                } else {
                    // Exactly one topic: the rotation is stopped and a single card with title,
                    // count and image is shown.
                    topicHolder.mHandler.removeCallbacks(topicHolder.autoScrollTask);
                    topicHolder.topicPager.setVisibility(View.GONE);
                    topicHolder.topLayout.setVisibility(View.VISIBLE);
                    topicHolder.topicList.setVisibility(View.GONE);
                    topicHolder.topicTitle.setText(homeData.getSpecial_list().get(0).getSpecial_name());
                    if (Constant.isConfiguration && Constant.config != null) {
                        ((GradientDrawable) topicHolder.topicLabel.getBackground()).setColor(Color.parseColor(Constant.content.getSpecial_icon_color()));
                    }
                    // Shows the topic's article count in the pattern 共N条, e.g. 12 gives 共12条.
                    topicHolder.topicRank.setText("共" + homeData.getSpecial_list().get(0).getArticle_number() + "条");
                    // The cover image is shown only for a non-null, non-empty URL; otherwise the
                    // image view is hidden.
                    if (homeData.getSpecial_list().get(0).getSpecial_head_url() != null && !"".equals(homeData.getSpecial_list().get(0).getSpecial_head_url())) {
                        topicHolder.topicImage.setVisibility(View.VISIBLE);
                        com.bumptech.glide.Glide.with(context).load(homeData.getSpecial_list().get(0).getSpecial_head_url()).into(topicHolder.topicImage);
                    } else {
                        topicHolder.topicImage.setVisibility(View.GONE);
                    }


                    // Opens SpecialTopicActivity with the first topic serialized under
                    // Constant.topickey; homeData is read at tap time, so after setHomeData the
                    // tap uses the newer data.
                    topicHolder.topLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, SpecialTopicActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable(Constant.topickey, homeData.getSpecial_list().get(0));
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }
                    });

                }


            } else {
                // Other templates: a null list leaves the views untouched, while an empty list
                // still gets an (empty) list adapter.
                if (homeData.getSpecial_list() != null) {
                    topicHolder.mHandler.removeCallbacks(topicHolder.autoScrollTask);
                    topicHolder.topicPager.setVisibility(View.GONE);
                    topicHolder.topLayout.setVisibility(View.GONE);
                    topicHolder.topicList.setVisibility(View.VISIBLE);

                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                    topicHolder.topicList.setLayoutManager(linearLayoutManager);

                    // The template id is passed on so SpecialTopicAdapter can choose how each
                    // topic is drawn.
                    topicHolder.topicList.setAdapter(new SpecialTopicAdapter(homeData.getSpecial_list(), context, channelItem.getTemplateid_special()));


                }
            }


        } else if (holder instanceof ArticleHolder) {

            ArticleHolder articleHolder = (ArticleHolder) holder;

            // A new layout manager and a new ArticleListAdapter2 are built on every bind, so the
            // whole inner list is rebuilt each time this row is bound.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            articleHolder.articleList.setLayoutManager(linearLayoutManager);

            ArticleListAdapter2 articleListAdapter = new ArticleListAdapter2(articles, context, channelItem);
            articleHolder.articleList.setHasFixedSize(true);
            // Nested scrolling is off so scroll gestures are handled by the outer feed rather than
            // the inner list.
            articleHolder.articleList.setNestedScrollingEnabled(false);
            articleHolder.articleList.setAdapter(articleListAdapter);


        }

    }

    @Override
    public int getItemCount() {
        // One row each for a non-empty banner list, topic list and channel list, plus one article
        // row whenever articles is non-null, even if empty. Example: banners and articles only
        // give 2 rows.
        int size = 0;
        List<Banner> bannerList = homeData.getBanner_list();
        if (bannerList != null && homeData.getBanner_list().size() > 0) {
            size += 1;
        }
        if (homeData.getSpecial_list() != null && homeData.getSpecial_list().size() > 0) {
            size += 1;
        }
        if (channels != null && channels.size() > 0) {
            size += 1;
        }
        if (articles != null) {
            size += 1;
        }
        return size;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            if (homeData.getBanner_list() != null && homeData.getBanner_list().size() > 0) {
                return TYPE_BANNER;
            } else if (channels != null && channels.size() > 0) {
                return TYPE_GRID;
            } else if (homeData.getSpecial_list() != null && homeData.getSpecial_list().size() > 0) {
                return TYPE_TOPIC;
            } else {
                return ARTICLE;
            }
        } else if (position == 1) {
            if (homeData.getBanner_list() != null && homeData.getBanner_list().size() > 0) {
                if (channels != null && channels.size() > 0) {
                    return TYPE_GRID;
                } else if (homeData.getSpecial_list() != null && homeData.getSpecial_list().size() > 0) {
                    return TYPE_TOPIC;
                } else {
                    return ARTICLE;
                }
            } else {
                if (channels != null && channels.size() > 0) {
                    if (homeData.getSpecial_list() != null && homeData.getSpecial_list().size() > 0) {
                        return TYPE_TOPIC;
                    } else {
                        return ARTICLE;
                    }
                } else {
                    return ARTICLE;
                }

            }
        } else if (position == 2) {
            if (homeData.getBanner_list() != null && homeData.getBanner_list().size() > 0) {
                if (channels != null && channels.size() > 0) {
                    if (homeData.getSpecial_list() != null && homeData.getSpecial_list().size() > 0) {
                        return TYPE_TOPIC;
                    } else {
                        return ARTICLE;
                    }
                } else {
                    return ARTICLE;
                }
            } else {
                return ARTICLE;
            }
        } else if (position == 3) {
            return ARTICLE;

        } else {
            return ARTICLE;
        }
    }

    /**
     * Wraps the carousel view from news_banner_item.
     */
    class BannerHolder extends RecyclerView.ViewHolder {

        com.youth.banner.Banner bannerView;

        public BannerHolder(View itemView) {
            super(itemView);
            bannerView = (com.youth.banner.Banner) itemView.findViewById(R.id.home_banner);
        }
    }

    /**
     * Holds three alternative topic views, of which binding leaves at most one visible, plus the
     * timer state that rotates the topic pager.
     */
    class TopicHolder extends RecyclerView.ViewHolder {

        ViewPager topicPager;
        RecyclerView topicList;
        /**
         * Page count for rotation, set when the pager is bound; position below only grows and is
         * reduced modulo mCount.
         */
        private int mCount;
        private TextView topicTitle;
        private TextView topicRank;
        ImageView topicImage;
        private TextView topicLabel;
        RelativeLayout topLayout;
        private int position;
        /**
         * Delay between rotation steps, in milliseconds.
         */
        private long TIME = 3000;

        public TopicHolder(View itemView) {
            super(itemView);
            topicPager = (ViewPager) itemView.findViewById(R.id.specialTopicViewPager);
            topLayout = (RelativeLayout) itemView.findViewById(R.id.layout_top);
            topicTitle = (TextView) itemView.findViewById(R.id.topic_title);
            topicRank = (TextView) itemView.findViewById(R.id.topic_rank);
            topicImage = (ImageView) itemView.findViewById(R.id.topic_img);
            topicLabel = (TextView) itemView.findViewById(R.id.topic);


            topicList = (RecyclerView) itemView.findViewById(R.id.topic_recycle);
            // The rotation runs while the row is on screen: it stops when the row or its screen
            // goes away and goes on when the row shows again.
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    mHandler.removeCallbacks(autoScrollTask);
                    // Restarts only when the pager is the visible view and has pages; the mCount
                    // check keeps the task from taking a modulo by zero.
                    if (topicPager.getVisibility() == View.VISIBLE && mCount > 0) {
                        mHandler.postDelayed(autoScrollTask, TIME);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    mHandler.removeCallbacks(autoScrollTask);
                }
            });
        }

        /**
         * A Handler built with no arguments uses the looper of the thread that creates the holder,
         * so the task's view calls run on that thread.
         */
        private Handler mHandler = new Handler();
        /**
         * Each tick schedules the next one before moving the pager, so the rotation keeps going
         * even if setCurrentItem throws. With 3 pages, positions 1, 2, 3, 4 show pages 1, 2, 0, 1.
         */
        Runnable autoScrollTask = new Runnable() {
            @Override
            public void run() {
                try {
                    position += 1;
                    mHandler.postDelayed(this, TIME);
                    topicPager.setCurrentItem(position % mCount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

    }

    /**
     * Holds the paged channel grid with its indicator and the static grid; binding shows one or
     * the other.
     */
    class GridHolder extends RecyclerView.ViewHolder {

        GridViewPager gridPager;
        MagicIndicator indicator;
        RecyclerView matrixList;

        public GridHolder(View itemView) {
            super(itemView);
            gridPager = (GridViewPager) itemView.findViewById(R.id.grid_viewpager);
            indicator = (MagicIndicator) itemView.findViewById(R.id.indicator_container);
            matrixList = (RecyclerView) itemView.findViewById(R.id.matrixRecycle);
        }
    }

    /**
     * Holds the nested RecyclerView that shows the entire article list as a single feed row.
     */
    class ArticleHolder extends RecyclerView.ViewHolder {

        RecyclerView articleList;

        public ArticleHolder(View itemView) {
            super(itemView);
            articleList = (RecyclerView) itemView.findViewById(R.id.comonarticle_recycleview);
        }
    }

}
