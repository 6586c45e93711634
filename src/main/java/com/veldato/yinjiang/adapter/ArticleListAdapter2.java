/*
 * Binds a list of Article objects to a RecyclerView, choosing each row's layout from the article's
 * content type and the channel's template id for that type. getItemViewType maps a (content type,
 * template id) pair to an integer view type, onCreateViewHolder inflates the matching layout into
 * an ArticleViewHolder or a MediaViewHolder, and onBindViewHolder fills the holder according to
 * its class. The article list, context and channel item are shared by all three steps, and the
 * collect and like toggles write their new state back into the shared Article objects. Global
 * state in Constant decides whether a tap goes to LoginActivity and which colour the top badge
 * gets.
 */
package com.veldato.yinjiang.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.veldato.module.common.Model.Article;
import com.veldato.module.common.Model.ArticleType;
import com.veldato.module.common.Model.ChannelItem;
import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.Model.LiveAudioOrVideoTemplate;
import com.veldato.module.common.Model.OutLinkTemplate;
import com.veldato.module.common.Model.PictureArticleTemplate;
import com.veldato.module.common.Model.PictureandTextTemplate;
import com.veldato.module.common.Model.VideoorAudioTemplate;
import com.veldato.module.common.activity.LoginActivity;
import com.veldato.module.common.ui.ChannelApi;
import com.veldato.module.common.ui.DateUtils;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.activity.ArticleDetailActivity;
import com.veldato.yinjiang.activity.VideoOrAudioDetailActivity;

import java.util.List;

public class ArticleListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // View types, one per item layout
    private final int viewTypePicDescTpbc = 3;
    /**
     * Each view type must be a distinct value, because onCreateViewHolder matches them by equality
     * and RecyclerView only recycles a holder into rows whose view type is the same.
     */
    private final int viewTypePicDescTcbp = 4;
    private final int viewTypePicTextTpbc = 5;
    private final int viewTypePicTextTcbp = 6;
    private final int viewTypePicTextLcrp1 = 7;
    private final int viewTypePicTextLprc1 = 8;

    private final int viewTypeMediaLtcbp = 9;
    private final int viewTypeMediaLtpbc = 10;


    private final int viewTypeOutLinkLtcbp = 11;
    private final int viewTypeOutLinkLtpbc = 12;
    private final int viewTypeOutLinkEtc = 13;
    private final int viewTypeOutLinkEbc = 15;

    /**
     * Held by reference. getItemCount treats null as empty, but getItemViewType and
     * onBindViewHolder index into it directly.
     */
    private List<Article> articles;
    private Context context;
    /**
     * Supplies the article, picture, video, live and outside template ids. It must be non-null,
     * because every type lookup and every article bind calls its getters.
     */
    private ChannelItem channelItem;

    public ArticleListAdapter2(List<Article> articles, Context context, ChannelItem channelItem) {
        this.articles = articles;
        this.context = context;
        this.channelItem = channelItem;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == viewTypePicDescTpbc)
            return new ArticleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.picdesc_article_tpbc, parent, false));
        if (viewType == viewTypePicDescTcbp)
            return new ArticleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.picdesc_article_tcbp, parent, false));

        if (viewType == viewTypePicTextTpbc)
            return new ArticleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.pictext_article_tpbc, parent, false));
        if (viewType == viewTypePicTextTcbp)
            return new ArticleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.pictext_article_tcbp, parent, false));

        if (viewType == viewTypePicTextLcrp1)
            return new ArticleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.pictext_article_lcrp1, parent, false));
        if (viewType == viewTypePicTextLprc1)
            return new ArticleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.pictext_article_lprc1, parent, false));

        if (viewType == viewTypeMediaLtcbp)
            return new MediaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.audioandvideo_item_ltcbp, parent, false));

        if (viewType == viewTypeMediaLtpbc)
            return new MediaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.audioandvideo_item_ltpbc, parent, false));

        // Out-link rows reuse ArticleViewHolder, so they are bound by the same title, picture,
        // comment, time, badge and source logic as ordinary articles.
        if (viewType == viewTypeOutLinkLtcbp)
            return new ArticleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.outlink_item_ltcbp, parent, false));

        if (viewType == viewTypeOutLinkLtpbc)
            return new ArticleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.outlink_item_ltpbc, parent, false));

        if (viewType == viewTypeOutLinkEtc)
            return new ArticleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.outlink_item_etc, parent, false));

        if (viewType == viewTypeOutLinkEbc)
            return new ArticleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.outlink_item_ebc, parent, false));

        // Any view type not matched above falls back to the first picture-description layout, the
        // same default that getItemViewType uses for unknown content types.
        return new ArticleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.picdesc_article_tpbc, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ArticleViewHolder) {
            final ArticleViewHolder articleHolder = (ArticleViewHolder) holder;
            final Article article = articles.get(position);
            articleHolder.articleTitle.setText(article.getTitle());

            // A tap opens ArticleDetailActivity with the article id under the extra key "article".
            articleHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ArticleDetailActivity.class);
                    intent.putExtra("article", article.getArticleid());
                    context.startActivity(intent);
                }
            });

            //图文模版
            if (PictureandTextTemplate.LCRP1OR3.equals(channelItem.getTemplateid_article())
                    || PictureandTextTemplate.LPRC1OR3.equals(channelItem.getTemplateid_article())) {
                // This branch tests only the channel's article template, so any article bound
                // through ArticleViewHolder in such a channel takes it, whatever its content type.
                // The cover string is split on a literal pipe, which is escaped because split
                // takes a regex.
                if (article.getCover_photo() != null && !article.getCover_photo().isEmpty()) {
                    String[] arr = article.getCover_photo().split("\\|");

                    // Three or more URLs, for example "a|b|c", give a 3-column grid fed the whole
                    // array, and the single image is hidden.
                    if (arr.length >= 3) {
                        articleHolder.picImage.setVisibility(View.GONE);
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
                        articleHolder.picRecyclerView.setLayoutManager(gridLayoutManager);

                        ImageAdapter imageAdapter = new ImageAdapter(arr, context);
                        articleHolder.picRecyclerView.setAdapter(imageAdapter);
                        articleHolder.picRecyclerView.setVisibility(View.VISIBLE);
                    } else if (arr.length < 1) {
                        articleHolder.picImage.setVisibility(View.GONE);
                        articleHolder.picRecyclerView.setVisibility(View.GONE);
                    } else {
                        // One or two URLs, for example "a|b", show only the first URL in the
                        // single ImageView, loaded as a static bitmap.
                        articleHolder.picImage.setVisibility(View.VISIBLE);
                        articleHolder.picRecyclerView.setVisibility(View.GONE);
                        Glide.with(context).load(arr[0]).asBitmap().into(articleHolder.picImage);
                    }
                } else {
                    articleHolder.picImage.setVisibility(View.GONE);
                    articleHolder.picRecyclerView.setVisibility(View.GONE);
                }
            }
            //图片新闻
            else if (article.getContent_type() == ArticleType.PICNEWS
                    && (PictureArticleTemplate.TCBP3.equals(channelItem.getTemplateid_picture())
                    || PictureArticleTemplate.TPBC3.equals(channelItem.getTemplateid_picture()))) {
                // Three-image picture-news templates. Fewer than three URLs hides both picture
                // views rather than falling back to a single image, so "a|b" shows no picture.
                if (article.getCover_photo() != null && !article.getCover_photo().isEmpty()) {
                    String[] arr = article.getCover_photo().split("\\|");

                    if (arr.length >= 3) {
                        articleHolder.picImage.setVisibility(View.GONE);
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
                        articleHolder.picRecyclerView.setLayoutManager(gridLayoutManager);

                        ImageAdapter imageAdapter = new ImageAdapter(arr, context);
                        articleHolder.picRecyclerView.setAdapter(imageAdapter);
                        articleHolder.picRecyclerView.setVisibility(View.VISIBLE);
                    } else {
                        articleHolder.picImage.setVisibility(View.GONE);
                        articleHolder.picRecyclerView.setVisibility(View.GONE);
                    }
                } else {
                    articleHolder.picImage.setVisibility(View.GONE);
                    articleHolder.picRecyclerView.setVisibility(View.GONE);
                }
            }
            //图片新闻
            else if (article.getContent_type() == ArticleType.PICNEWS
                    && (PictureArticleTemplate.TCBP2.equals(channelItem.getTemplateid_picture())
                    || PictureArticleTemplate.TPBC2.equals(channelItem.getTemplateid_picture()))) {
                // Two-image picture-news templates use a 2-column grid and need at least two URLs.
                // "a" alone hides both views.
                if (article.getCover_photo() != null && !article.getCover_photo().isEmpty()) {
                    String[] arr = article.getCover_photo().split("\\|");

                    if (arr.length >= 2) {
                        articleHolder.picImage.setVisibility(View.GONE);
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
                        articleHolder.picRecyclerView.setLayoutManager(gridLayoutManager);

                        ImageAdapter imageAdapter = new ImageAdapter(arr, context);
                        articleHolder.picRecyclerView.setAdapter(imageAdapter);
                        articleHolder.picRecyclerView.setVisibility(View.VISIBLE);
                    } else {
                        articleHolder.picImage.setVisibility(View.GONE);
                        articleHolder.picRecyclerView.setVisibility(View.GONE);
                    }
                } else {
                    articleHolder.picImage.setVisibility(View.GONE);
                    articleHolder.picRecyclerView.setVisibility(View.GONE);
                }
            } else {
                // Every other case shows only the first URL of the cover in the single ImageView
                // and never uses the grid.
                if (article.getCover_photo() != null && !article.getCover_photo().isEmpty()) {
                    String[] arr = article.getCover_photo().split("\\|");

                    if (arr.length > 0) {
                        articleHolder.picImage.setVisibility(View.VISIBLE);
                        articleHolder.picRecyclerView.setVisibility(View.GONE);

                        Glide.with(context).load(arr[0]).asBitmap().into(articleHolder.picImage);
                    } else {
                        articleHolder.picImage.setVisibility(View.GONE);
                        articleHolder.picRecyclerView.setVisibility(View.GONE);
                    }
                } else {
                    articleHolder.picImage.setVisibility(View.GONE);
                    articleHolder.picRecyclerView.setVisibility(View.GONE);
                }
            }

            // A zero count hides the label. Otherwise the number is shown followed by a fixed
            // suffix, for example 12 becomes "12" plus that suffix.
            if (article.getCommentNumber() == 0) {
                articleHolder.commentCount.setVisibility(View.GONE);
            } else {
                articleHolder.commentCount.setVisibility(View.VISIBLE);
                articleHolder.commentCount.setText(article.getCommentNumber() + "评论");
            }

            // Shows the relative time derived from the article's update time, not its publish
            // time.
            articleHolder.timeText.setText(DateUtils.getRelativeTime(article.getUpdatetime()));

            // The badge background is cast to GradientDrawable, so the istop view's background
            // must be a shape drawable. Color.parseColor throws IllegalArgumentException if the
            // configured colour string cannot be parsed.
            if (Constant.isConfiguration && Constant.config != null) {
                GradientDrawable drawable = (GradientDrawable) articleHolder.topIcon.getBackground();
                drawable.setColor(Color.parseColor(Constant.content.getTop_icon_color()));
            }

            // Only pinned articles show the top badge.
            if (article.isTop()) {
                articleHolder.topIcon.setVisibility(View.VISIBLE);
            } else {
                articleHolder.topIcon.setVisibility(View.GONE);
            }

            // TextUtils.isEmpty hides the source label for both null and "".
            if (TextUtils.isEmpty(article.getSource())) {
                articleHolder.originalText.setVisibility(View.GONE);
            } else {
                articleHolder.originalText.setVisibility(View.VISIBLE);
                articleHolder.originalText.setText(article.getSource());
            }

            articleHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ArticleDetailActivity.class);
                    intent.putExtra("article", article.getArticleid());
                    context.startActivity(intent);
                }
            });
        } else if (holder instanceof MediaViewHolder) {
            // The media branch re-reads articles.get(position) for every field instead of caching
            // it, both here and inside the click handlers.
            final MediaViewHolder mediaHolder = (MediaViewHolder) holder;
            mediaHolder.title.setText(articles.get(position).getTitle());

            // Each of these allow flags only shows or hides its control. A hidden control still
            // has its listener attached below.
            if (articles.get(position).isAllow_collect()) {
                mediaHolder.collectionButton.setVisibility(View.VISIBLE);
            } else {
                mediaHolder.collectionButton.setVisibility(View.GONE);
            }

            if (articles.get(position).isAllow_comment()) {
                mediaHolder.commentLayout.setVisibility(View.VISIBLE);
            } else {
                mediaHolder.commentLayout.setVisibility(View.GONE);
            }

            if (articles.get(position).isAllow_like()) {
                mediaHolder.likeLayout.setVisibility(View.VISIBLE);
            } else {
                mediaHolder.likeLayout.setVisibility(View.GONE);
            }

            if (Constant.isConfiguration && Constant.config != null) {
                GradientDrawable drawable = (GradientDrawable) mediaHolder.topIcon.getBackground();
                drawable.setColor(Color.parseColor(Constant.content.getTop_icon_color()));
            }

            if (articles.get(position).isTop()) {
                mediaHolder.topIcon.setVisibility(View.VISIBLE);
            } else {
                mediaHolder.topIcon.setVisibility(View.GONE);
            }

            // Chooses the collect icon from the model flag, which the collect handler below also
            // updates, so a rebind shows the toggled state.
            if (articles.get(position).isWhetherCollect()) {
                mediaHolder.collectionButton.setImageResource(R.mipmap.collection_select);
            } else {
                mediaHolder.collectionButton.setImageResource(R.mipmap.collection);
            }

            if (articles.get(position).isWhetherLike()) {
                mediaHolder.likeImage.setImageResource(R.mipmap.living_like_select);
            } else {
                mediaHolder.likeImage.setImageResource(R.mipmap.living_like);
            }

            // Captured once, at bind time. The live-state display and the tap handlers below
            // compare against this value, not the time of the click.
            final long now = System.currentTimeMillis();

            // Live items fall into three windows. With start 1000 and end 2000, now 1500 shows the
            // live label, now 2500 shows the play icon, and now 500 shows the scheduled-time text.
            // Because both comparisons are strict, now equal to 1000 or 2000 also lands in the
            // scheduled-time branch.
            if (articles.get(position).getContent_type() == ArticleType.LIVEVIDEO
                    || articles.get(position).getContent_type() == ArticleType.LIVEAUDIO) {
                if ((now < articles.get(position).getExpiry_date_end() && now > articles.get(position).getExpiry_date_start())) {
                    mediaHolder.playIcon.setVisibility(View.GONE);
                    mediaHolder.playText.setVisibility(View.GONE);

                    mediaHolder.playTextLive.setVisibility(View.VISIBLE);

                    mediaHolder.livingTime.setText(DateUtils.getRelativeTime(articles.get(position).getUpdatetime()));
                } else if (now > articles.get(position).getExpiry_date_end()) {
                    mediaHolder.playIcon.setVisibility(View.VISIBLE);
                    mediaHolder.playText.setVisibility(View.GONE);

                    mediaHolder.playTextLive.setVisibility(View.GONE);
                    mediaHolder.livingTime.setText(DateUtils.getRelativeTime(articles.get(position).getUpdatetime()));
                } else {
                    mediaHolder.playIcon.setVisibility(View.GONE);
                    mediaHolder.playText.setVisibility(View.VISIBLE);

                    mediaHolder.playTextLive.setVisibility(View.GONE);

                    // Builds the schedule text from the live_time string, the start formatted as a
                    // date, a tilde, and the end formatted as hour and minute.
                    mediaHolder.livingTime.setText(context.getResources().getString(R.string.live_time)
                            + DateUtils.formatDateChinese(articles.get(position).getExpiry_date_start()) + "~" + DateUtils.formatHourMinute(articles.get(position).getExpiry_date_end()));
                }

            } else {
                // Non-live media always show the play icon and the relative update time.
                mediaHolder.playIcon.setVisibility(View.VISIBLE);
                mediaHolder.playText.setVisibility(View.GONE);

                mediaHolder.playTextLive.setVisibility(View.GONE);
                mediaHolder.livingTime.setText(DateUtils.getRelativeTime(articles.get(position).getUpdatetime()));
            }

            // Unlike the article branch, these counts are shown as plain numbers even when they
            // are zero.
            mediaHolder.commentCount.setText(articles.get(position).getCommentNumber() + "");
            mediaHolder.likeCount.setText(articles.get(position).getLikeNumber() + "");

            // A live item whose start is after the bind-time now shows a "not started" toast.
            // Every other item opens VideoOrAudioDetailActivity with the article id under
            // "article".
            mediaHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (articles.get(position).getContent_type() == ArticleType.LIVEVIDEO
                            || articles.get(position).getContent_type() == ArticleType.LIVEAUDIO) {
                        if (now < articles.get(position).getExpiry_date_start()) {
                            Toast.makeText(context, R.string.livenotstart_tip, Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(context, VideoOrAudioDetailActivity.class);
                            intent.putExtra("article", articles.get(position).getArticleid());
                            context.startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(context, VideoOrAudioDetailActivity.class);
                        intent.putExtra("article", articles.get(position).getArticleid());
                        context.startActivity(intent);
                    }


                }
            });

            // With no logged-in user, the tap opens LoginActivity and changes nothing. Otherwise
            // it calls the matching ChannelApi method with "1" and the article id, swaps the icon,
            // and flips the model flag so later taps and rebinds see the new state.
            mediaHolder.collectionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Constant.user == null) {
                        startLoginActivity();
                    } else {
                        if (articles.get(position).isWhetherCollect()) {
                            ChannelApi.recordUncollect("1", articles.get(position).getArticleid());
                            mediaHolder.collectionButton.setImageResource(R.mipmap.collection);
                            articles.get(position).setWhetherCollect(false);
                        } else {
                            ChannelApi.recordCollect("1", articles.get(position).getArticleid());
                            mediaHolder.collectionButton.setImageResource(R.mipmap.collection_select);
                            articles.get(position).setWhetherCollect(true);
                        }
                    }
                }
            });

            // The comment area behaves exactly like a tap on the whole row, including the "not
            // started" toast for future live items.
            mediaHolder.commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (articles.get(position).getContent_type() == ArticleType.LIVEVIDEO
                            || articles.get(position).getContent_type() == ArticleType.LIVEAUDIO) {
                        if (now < articles.get(position).getExpiry_date_start()) {
                            Toast.makeText(context, R.string.livenotstart_tip, Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(context, VideoOrAudioDetailActivity.class);
                            intent.putExtra("article", articles.get(position).getArticleid());
                            context.startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(context, VideoOrAudioDetailActivity.class);
                        intent.putExtra("article", articles.get(position).getArticleid());
                        context.startActivity(intent);
                    }
                }
            });

            // The shown count is derived from the unchanged stored likeNumber: liking shows
            // likeNumber + 1, unliking shows likeNumber. With likeNumber 7, the first tap shows 8
            // and a second tap shows 7 again. Logged-out users are sent to LoginActivity instead.
            mediaHolder.likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Constant.user == null) {
                        startLoginActivity();
                    } else {
                        if (articles.get(position).isWhetherLike()) {
                            ChannelApi.unlike("1", articles.get(position).getArticleid());
                            mediaHolder.likeImage.setImageResource(R.mipmap.living_like);
                            mediaHolder.likeCount.setText(articles.get(position).getLikeNumber() + "");
                            articles.get(position).setWhetherLike(false);
                        } else {
                            ChannelApi.like("1", articles.get(position).getArticleid());
                            mediaHolder.likeImage.setImageResource(R.mipmap.living_like_select);
                            mediaHolder.likeCount.setText((articles.get(position).getLikeNumber() + 1) + "");
                            articles.get(position).setWhetherLike(true);
                        }
                    }
                }
            });

            // Only the first URL of the cover is loaded. A null or empty cover skips the load
            // entirely.
            if (!TextUtils.isEmpty(articles.get(position).getCover_photo())) {
                String[] arr = articles.get(position).getCover_photo().split("\\|");
                // a cover of separators only splits to no URL
                if (arr.length > 0) {
                    Glide.with(context).load(arr[0]).into(mediaHolder.coverImage);
                }
            }
        }
    }

    /**
     * Starts LoginActivity from the adapter's context. Both the collect and like handlers use it
     * when Constant.user is null.
     */
    public void startLoginActivity() {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView asks for no view types or binds.
        return articles == null ? 0 : articles.size();
    }

    @Override
    public int getItemViewType(int position) {
        Article article = articles.get(position);


        if (article.getContent_type() == ArticleType.PICTUREANDTEXT) {
            // Both the single-image and the "1 or 3" article templates share one layout.
            // onBindViewHolder then tests the "1 or 3" ids again to decide between the single
            // image and the 3-column grid.
            if (PictureandTextTemplate.LCRP1.equals(channelItem.getTemplateid_article())
                    || PictureandTextTemplate.LCRP1OR3.equals(channelItem.getTemplateid_article())) {
                return viewTypePicTextLcrp1;
            } else if (PictureandTextTemplate.LPRC1.equals(channelItem.getTemplateid_article())
                    || PictureandTextTemplate.LPRC1OR3.equals(channelItem.getTemplateid_article())) {
                return viewTypePicTextLprc1;
            } else if (PictureandTextTemplate.TCBP1.equals(channelItem.getTemplateid_article())) {
                return viewTypePicTextTcbp;
            } else if (PictureandTextTemplate.TPBC1.equals(channelItem.getTemplateid_article())) {
                return viewTypePicTextTpbc;
            } else {
                // An unknown or null article template falls back to the same layout as LCRP1.
                return viewTypePicTextLcrp1;
            }
        } else if (article.getContent_type() == ArticleType.VIDEO) {
            if (VideoorAudioTemplate.LTCBP.equals(channelItem.getTemplateid_video())) {
                return viewTypeMediaLtcbp;
            } else if (VideoorAudioTemplate.LTPBC.equals(channelItem.getTemplateid_video())) {
                return viewTypeMediaLtpbc;
            } else {
                return viewTypeMediaLtcbp;
            }
        } else if (article.getContent_type() == ArticleType.AUDIO) {
            if (VideoorAudioTemplate.LTCBP.equals(channelItem.getTemplateid_video())) {
                return viewTypeMediaLtcbp;
            } else if (VideoorAudioTemplate.LTPBC.equals(channelItem.getTemplateid_video())) {
                return viewTypeMediaLtpbc;
            } else {
                return viewTypeMediaLtcbp;
            }
        } else if (article.getContent_type() == ArticleType.PICNEWS) {
            // All three TCBP picture templates share one layout and all three TPBC ones share
            // another. The number of columns is decided later, in onBindViewHolder.
            if (PictureArticleTemplate.TCBP1.equals(channelItem.getTemplateid_picture())
                    || PictureArticleTemplate.TCBP2.equals(channelItem.getTemplateid_picture())
                    || PictureArticleTemplate.TCBP3.equals(channelItem.getTemplateid_picture())) {
                return viewTypePicDescTcbp;
            } else if (PictureArticleTemplate.TPBC1.equals(channelItem.getTemplateid_picture())
                    || PictureArticleTemplate.TPBC2.equals(channelItem.getTemplateid_picture())
                    || PictureArticleTemplate.TPBC3.equals(channelItem.getTemplateid_picture())) {
                return viewTypePicDescTpbc;
            } else {
                return viewTypePicDescTcbp;
            }
        } else if (article.getContent_type() == ArticleType.LIVEVIDEO) {
            if (LiveAudioOrVideoTemplate.LTCBP.equals(channelItem.getTemplateid_live())) {
                return viewTypeMediaLtcbp;
            } else if (LiveAudioOrVideoTemplate.LTPBC.equals(channelItem.getTemplateid_live())) {
                return viewTypeMediaLtpbc;
            } else {
                return viewTypeMediaLtcbp;
            }
        } else if (article.getContent_type() == ArticleType.LIVEAUDIO) {
            if (LiveAudioOrVideoTemplate.LTCBP.equals(channelItem.getTemplateid_live())) {
                return viewTypeMediaLtcbp;
            } else if (LiveAudioOrVideoTemplate.LTPBC.equals(channelItem.getTemplateid_live())) {
                return viewTypeMediaLtpbc;
            } else {
                return viewTypeMediaLtcbp;
            }
        } else if (article.getContent_type() == ArticleType.OUTLINK) {
            // Out-link rows choose among four layouts. An unknown template falls back to the LTPBC
            // layout.
            if (OutLinkTemplate.LTPBC.equals(channelItem.getTemplateid_outside())) {
                return viewTypeOutLinkLtpbc;
            } else if (OutLinkTemplate.LTCBP.equals(channelItem.getTemplateid_outside())) {
                return viewTypeOutLinkLtcbp;
            } else if (OutLinkTemplate.EBC.equals(channelItem.getTemplateid_outside())) {
                return viewTypeOutLinkEbc;
            } else if (OutLinkTemplate.ETC.equals(channelItem.getTemplateid_outside())) {
                return viewTypeOutLinkEtc;
            } else {
                return viewTypeOutLinkLtpbc;
            }
        } else {
            // Any content type not handled above uses type 3, which binds through
            // ArticleViewHolder.
            return viewTypePicDescTpbc;
        }
    }

    /**
     * Looks its views up once per holder. An id that is missing from the inflated layout leaves
     * its field null.
     */
    class ArticleViewHolder extends RecyclerView.ViewHolder {
        TextView articleTitle;
        TextView topIcon;
        TextView commentCount;
        TextView timeText;
        RecyclerView picRecyclerView;
        ImageView picImage;
        TextView originalText;

        public ArticleViewHolder(View view) {
            super(view);
            articleTitle = (TextView) view.findViewById(R.id.article_title);
            topIcon = (TextView) view.findViewById(R.id.istop);
            commentCount = (TextView) view.findViewById(R.id.comment);
            timeText = (TextView) view.findViewById(R.id.time);
            picRecyclerView = (RecyclerView) view.findViewById(R.id.pic_recycleview);
            picImage = (ImageView) view.findViewById(R.id.picimage);
            originalText = (TextView) view.findViewById(R.id.original);
        }
    }

    /**
     * Holds the views for video, audio and live rows. The bind code reads every field except
     * detailLayout.
     */
    public class MediaViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        ImageView coverImage;

        ImageView playIcon;

        TextView playText;

        TextView livingTime;

        TextView topIcon;

        TextView commentCount;

        TextView likeCount;

        View detailLayout;

        View commentLayout;

        ImageView collectionButton;

        View likeLayout;
        ImageView likeImage;

        TextView playTextLive;

        public MediaViewHolder(View view) {
            super(view);

            // Receives the first URL of the article's cover, loaded by Glide in onBindViewHolder.
            coverImage = (ImageView) view.findViewById(R.id.videopic);
            playText = (TextView) view.findViewById(R.id.play_txt);
            collectionButton = (ImageView) view.findViewById(R.id.collection);
            playIcon = (ImageView) view.findViewById(R.id.play_src);
            title = (TextView) view.findViewById(R.id.title);
            livingTime = (TextView) view.findViewById(R.id.living_time);
            commentCount = (TextView) view.findViewById(R.id.comment);
            // Shows the like count. The like handler rewrites it without rebinding the row.
            likeCount = (TextView) view.findViewById(R.id.living_dianzan);
            topIcon = (TextView) view.findViewById(R.id.istop);

            detailLayout = view.findViewById(R.id.detail_click_layout);

            commentLayout = view.findViewById(R.id.comment_layout);
            likeLayout = view.findViewById(R.id.like_layout);
            likeImage = (ImageView) view.findViewById(R.id.like_img);

            // Visible only while a live item is inside its start and end window at bind time.
            playTextLive = (TextView) view.findViewById(R.id.play_txt_live);
        }
    }
}
