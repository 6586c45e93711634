/*
 * Feeds a RecyclerView with a mixed list of Article items and picks one of four row layouts from
 * each article's content type. getItemViewType maps the type to a layout code, onCreateViewHolder
 * inflates the matching layout into one of two holder classes, and onBindViewHolder fills the row
 * according to which holder class it receives. Plain rows show the title, the first cover image,
 * the comment count, a relative time, the top tag and the source, and open ArticleDetailActivity
 * when tapped. Audio and video rows add live-window state and collect and like toggles, which call
 * ChannelApi and update the Article in place, and they open VideoOrAudioDetailActivity when
 * tapped.
 */
package com.veldato.yinjiang.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldato.module.common.Model.Article;
import com.veldato.module.common.Model.ArticleType;
import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.activity.LoginActivity;
import com.veldato.module.common.ui.DateUtils;
import com.veldato.module.common.ui.ChannelApi;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.activity.ArticleDetailActivity;
import com.veldato.yinjiang.activity.VideoOrAudioDetailActivity;

import java.util.List;

// 列表
public class ArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Shared by reference with the caller, so collect and like taps write their flags back into
     * these Article objects. The list may be null, and getItemCount then reports zero rows.
     */
    private List<Article> articles;
    private Context context;

    /**
     * View-type codes that getItemViewType returns and onCreateViewHolder reads back; only their
     * distinctness matters, and VIDEO, AUDIO, LIVEVIDEO and LIVEAUDIO all share typeAudioVideo.
     */
    private final int typePicDesc = 4;
    private final int typePicText = 8;
    private final int typeAudioVideo = 9;
    private final int typeOutLink = 12;

    public ArticleAdapter(List<Article> articles, Context context) {
        this.articles = articles;
        this.context = context;
    }

    /**
     * Only swaps the reference; the rows are redrawn once the caller notifies the adapter, for
     * example with notifyDataSetChanged.
     */
    public void setArticles(List<Article> articles) {
        this.articles = articles;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Three of the four codes inflate an ArticleViewHolder over different layouts and so share
        // one binding path; only typeAudioVideo gets an AudioVideoViewHolder. Any other code falls
        // back to the picdesc_article_tpbc layout.
        if (viewType == typePicDesc) {
            return new ArticleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.picdesc_article_tcbp, parent, false));
        } else if (viewType == typePicText) {
            return new ArticleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.pictext_article_lprc1, parent, false));
        } else if (viewType == typeAudioVideo) {
            return new AudioVideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.audioandvideo_item_ltcbp, parent, false));
        } else if (viewType == typeOutLink) {
            return new ArticleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.outlink_item_ltpbc, parent, false));
        }
        return new ArticleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.picdesc_article_tpbc, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The branch is chosen by holder class rather than view type, so picture-description,
        // picture-text and outside-link rows all bind through this plain-article path.
        if (holder instanceof ArticleViewHolder) {
            ArticleViewHolder articleHolder = (ArticleViewHolder) holder;
            // Captured by the click listeners below, which read the article id when the row is
            // tapped.
            final Article article = articles.get(position);
            articleHolder.articleTitle.setText(article.getTitle());
            articleHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ArticleDetailActivity.class);
                    intent.putExtra("article", article.getArticleid());
                    context.startActivity(intent);
                }
            });
            // Cover photos are one string of URLs joined by the pipe character, which is escaped
            // because split takes a regex, and only the first URL is shown. For "a.jpg|b.jpg" the
            // image loads a.jpg, while a null or empty cover hides both image views.
            if (article.getCover_photo() == null || article.getCover_photo().isEmpty()) {
                articleHolder.picImage.setVisibility(View.GONE);
                articleHolder.picRecyclerView.setVisibility(View.GONE);
            } else {
                String[] imgstring = article.getCover_photo().split("\\|");
                // A cover made only of pipes, such as "||", splits to an empty array because split
                // drops trailing empty strings, so this check keeps imgstring[0] in range.
                if (imgstring.length > 0) {
                    articleHolder.picImage.setVisibility(View.VISIBLE);
                    articleHolder.picRecyclerView.setVisibility(View.GONE);
                    // asBitmap makes Glide decode a still bitmap, so an animated cover shows only
                    // its first frame.
                    com.bumptech.glide.Glide.with(context).load(imgstring[0]).asBitmap().into(articleHolder.picImage);
                } else {
                    articleHolder.picImage.setVisibility(View.GONE);
                    articleHolder.picRecyclerView.setVisibility(View.GONE);
                }
            }
            //评论数
            if (article.getCommentNumber() == 0) {
                // A zero count hides the label instead of showing "0评论"; any other count, such as
                // 5, reads "5评论".
                articleHolder.commentCount.setVisibility(View.GONE);
            } else {
                articleHolder.commentCount.setVisibility(View.VISIBLE);
                articleHolder.commentCount.setText(article.getCommentNumber() + "评论");
            }
            // DateUtils renders the update time as text relative to now.
            articleHolder.time.setText(DateUtils.getRelativeTime(article.getUpdatetime()));
            // When configuration is flagged as loaded, the top tag's background is recolored with
            // the configured top-icon color. The cast assumes the layout gives istop a
            // GradientDrawable background, and parseColor needs a color string such as "#FF0000".
            if (Constant.isConfiguration && Constant.config != null) {
                GradientDrawable drawable = (GradientDrawable) articleHolder.topTag.getBackground();
                drawable.setColor(Color.parseColor(Constant.content.getTop_icon_color()));
            }
            //置顶
            if (article.isTop()) {
                // Both branches set the visibility because holders are recycled and would
                // otherwise keep the previous row's tag state.
                articleHolder.topTag.setVisibility(View.VISIBLE);
            } else {
                articleHolder.topTag.setVisibility(View.GONE);
            }
            //原创或者转载
            if (TextUtils.isEmpty(article.getSource())) {
                // A null or empty source hides the label; otherwise the source text itself is
                // shown.
                articleHolder.original.setVisibility(View.GONE);
            } else {
                articleHolder.original.setVisibility(View.VISIBLE);
                articleHolder.original.setText(article.getSource());
            }
            // Replaces the listener set above with an equivalent one, which passes the article id
            // under the "article" extra to ArticleDetailActivity.
            articleHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ArticleDetailActivity.class);
                    intent.putExtra("article", article.getArticleid());
                    context.startActivity(intent);
                }
            });
        } else if (holder instanceof AudioVideoViewHolder) {
            // Audio, video and live rows. Every visibility and icon below is set in both branches
            // so that a recycled holder does not keep state from its previous row.
            AudioVideoViewHolder audioHolder = (AudioVideoViewHolder) holder;
            audioHolder.title.setText(articles.get(position).getTitle());
            // The allow flags decide whether the collect icon, the comment area and the like area
            // appear at all.
            if (articles.get(position).isAllow_collect()) {
                audioHolder.collectionIcon.setVisibility(View.VISIBLE);
            } else {
                audioHolder.collectionIcon.setVisibility(View.GONE);
            }

            if (articles.get(position).isAllow_comment()) {
                audioHolder.commentLayout.setVisibility(View.VISIBLE);
            } else {
                audioHolder.commentLayout.setVisibility(View.GONE);
            }

            if (articles.get(position).isAllow_like()) {
                audioHolder.likeLayout.setVisibility(View.VISIBLE);
            } else {
                audioHolder.likeLayout.setVisibility(View.GONE);
            }

            if (Constant.isConfiguration && Constant.config != null) {
                GradientDrawable drawable = (GradientDrawable) audioHolder.topTag.getBackground();
                drawable.setColor(Color.parseColor(Constant.content.getTop_icon_color()));
            }
            //置顶
            if (articles.get(position).isTop()) {
                audioHolder.topTag.setVisibility(View.VISIBLE);
            } else {
                audioHolder.topTag.setVisibility(View.GONE);
            }

            // The icons show whether the current user has already collected or liked this item.
            if (articles.get(position).isWhetherCollect()) {
                audioHolder.collectionIcon.setImageResource(R.mipmap.collection_select);
            } else {
                audioHolder.collectionIcon.setImageResource(R.mipmap.collection);
            }

            if (articles.get(position).isWhetherLike()) {
                audioHolder.likeIcon.setImageResource(R.mipmap.living_like_select);
            } else {
                audioHolder.likeIcon.setImageResource(R.mipmap.living_like);
            }

            // Live items are placed against their expiry window. With start 1000 and end 2000, a
            // now of 1500 shows the live label, 2500 shows the play icon, and 500 shows the
            // upcoming text "start~end" built by formatDateChinese and formatHourMinute. A now
            // equal to either bound also falls to that last branch, because both tests are strict.
            long nowTime = System.currentTimeMillis();
            if (articles.get(position).getContent_type() == ArticleType.LIVEVIDEO || articles.get(position).getContent_type() == ArticleType.LIVEAUDIO) {
                if (nowTime < articles.get(position).getExpiry_date_end() && nowTime > articles.get(position).getExpiry_date_start()) {
                    audioHolder.playSource.setVisibility(View.GONE);
                    audioHolder.playText.setVisibility(View.GONE);
                    audioHolder.livePlayText.setVisibility(View.VISIBLE);
                    audioHolder.livingTime.setText(DateUtils.getRelativeTime(articles.get(position).getUpdatetime()));
                } else if (nowTime > articles.get(position).getExpiry_date_end()) {
                    audioHolder.playSource.setVisibility(View.VISIBLE);
                    audioHolder.playText.setVisibility(View.GONE);
                    audioHolder.livePlayText.setVisibility(View.GONE);
                    audioHolder.livingTime.setText(DateUtils.getRelativeTime(articles.get(position).getUpdatetime()));
                } else {
                    audioHolder.playSource.setVisibility(View.GONE);
                    audioHolder.playText.setVisibility(View.VISIBLE);
                    audioHolder.livePlayText.setVisibility(View.GONE);
                    audioHolder.livingTime.setText(context.getResources().getString(R.string.live_time) + DateUtils.formatDateChinese(articles.get(position).getExpiry_date_start())
                            + "~" + DateUtils.formatHourMinute(articles.get(position).getExpiry_date_end()));
                }
            } else {
                // Non-live video and audio always show the play icon and a relative update time.
                audioHolder.playSource.setVisibility(View.VISIBLE);
                audioHolder.playText.setVisibility(View.GONE);
                audioHolder.livePlayText.setVisibility(View.GONE);
                audioHolder.livingTime.setText(DateUtils.getRelativeTime(articles.get(position).getUpdatetime()));
            }
            //评论数
            audioHolder.commentCount.setText("" + articles.get(position).getCommentNumber());
            //点赞数
            audioHolder.likeCount.setText("" + articles.get(position).getLikeNumber());

            // The row tap and the comment-area tap both open VideoOrAudioDetailActivity with the
            // same "article" extra. Each handler reads articles.get(position) when tapped, using
            // the position this holder was bound with.
            audioHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, VideoOrAudioDetailActivity.class);
                    intent.putExtra("article", articles.get(position).getArticleid());
                    context.startActivity(intent);
                }
            });

            //收藏
            audioHolder.collectionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a logged-in user, the tap only opens the login screen. Otherwise it
                    // calls ChannelApi, swaps the icon and flips the Article's flag at once, so a
                    // later bind of this row shows the new state without reloading.
                    if (Constant.user == null) {
                        goToLogin();
                    } else {
                        if (articles.get(position).isWhetherCollect()) {
                            ChannelApi.uncollect("1", articles.get(position).getArticleid());
                            audioHolder.collectionIcon.setImageResource(R.mipmap.collection);
                            articles.get(position).setWhetherCollect(false);
                        } else {
                            ChannelApi.collect("1", articles.get(position).getArticleid());
                            audioHolder.collectionIcon.setImageResource(R.mipmap.collection_select);
                            articles.get(position).setWhetherCollect(true);
                        }
                    }
                }
            });

            audioHolder.commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, VideoOrAudioDetailActivity.class);
                    intent.putExtra("article", articles.get(position).getArticleid());
                    context.startActivity(intent);
                }
            });

            audioHolder.likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Works like the collect toggle. On a new like the label shows the stored
                    // number plus one, so 7 becomes 8, while the stored like number stays
                    // unchanged and only the flag flips.
                    if (Constant.user == null) {
                        goToLogin();
                    } else {
                        if (articles.get(position).isWhetherLike()) {
                            ChannelApi.unlike("1", articles.get(position).getArticleid());
                            audioHolder.likeIcon.setImageResource(R.mipmap.common_like);
                            audioHolder.likeCount.setText("" + articles.get(position).getLikeNumber());
                            articles.get(position).setWhetherLike(false);
                        } else {
                            ChannelApi.like("1", articles.get(position).getArticleid());
                            audioHolder.likeIcon.setImageResource(R.mipmap.comon_like_select);
                            audioHolder.likeCount.setText("" + (articles.get(position).getLikeNumber() + 1));
                            articles.get(position).setWhetherLike(true);
                        }
                    }
                }
            });
            // Uses the same pipe-separated cover format as the plain rows; the first URL is loaded
            // into videoCover without asBitmap.
            if (!TextUtils.isEmpty(articles.get(position).getCover_photo())) {
                String[] imgstring = articles.get(position).getCover_photo().split("\\|");
                // a cover of separators only splits to no URL
                if (imgstring.length > 0) {
                    com.bumptech.glide.Glide.with(context).load(imgstring[0]).into(audioHolder.videoCover);
                }
            }
        }
    }

    /**
     * Opens LoginActivity from the adapter's context; both toggle handlers call it when no user is
     * set.
     */
    public void goToLogin() {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so no bind or view-type lookup ever runs on it.
        return articles == null ? 0 : articles.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Picture-text and any unknown type use typePicText, PICNEWS uses typePicDesc, OUTLINK
        // uses typeOutLink, and the four audio, video and live types share typeAudioVideo.
        Article article = articles.get(position);
        if (article.getContent_type() == ArticleType.PICTUREANDTEXT) {
            return typePicText;
        } else if (article.getContent_type() == ArticleType.VIDEO) {
            return typeAudioVideo;
        } else if (article.getContent_type() == ArticleType.AUDIO) {
            return typeAudioVideo;
        } else if (article.getContent_type() == ArticleType.PICNEWS) {
            return typePicDesc;
        } else if (article.getContent_type() == ArticleType.LIVEVIDEO) {
            return typeAudioVideo;
        } else if (article.getContent_type() == ArticleType.LIVEAUDIO) {
            return typeAudioVideo;
        } else if (article.getContent_type() == ArticleType.OUTLINK) {
            return typeOutLink;
        } else {
            return typePicText;
        }
    }


    /**
     * Holds the views of the three plain layouts. Each of those layouts must define these ids, or
     * findViewById returns null and binding fails.
     */
    class ArticleViewHolder extends RecyclerView.ViewHolder {
        TextView articleTitle; //标题
        TextView topTag;        //置顶
        TextView commentCount; //评论数
        TextView time; //时间
        RecyclerView picRecyclerView;
        ImageView picImage;
        TextView original;

        public ArticleViewHolder(View view) {
            super(view);
            articleTitle = (TextView) view.findViewById(R.id.article_title);
            topTag = (TextView) view.findViewById(R.id.istop);
            commentCount = (TextView) view.findViewById(R.id.comment);
            time = (TextView) view.findViewById(R.id.time);
            picRecyclerView = (RecyclerView) view.findViewById(R.id.pic_recycleview);
            picImage = (ImageView) view.findViewById(R.id.picimage);
            original = (TextView) view.findViewById(R.id.original);
        }
    }

    /**
     * Views of the audio and video layout, looked up once per holder and reused on every bind.
     */
    public class AudioVideoViewHolder extends RecyclerView.ViewHolder {
        ImageView videoCover;
        TextView playText;
        ImageView collectionIcon;//收藏图标
        ImageView playSource;//播放图标
        TextView title;//视频标题
        TextView livingTime;//发布时间
        TextView commentCount;//评论数量
        TextView likeCount;//点赞数量
        TextView topTag;
        TextView livePlayText;

        View detailClickLayout;

        View commentLayout;
        View likeLayout;
        ImageView likeIcon;

        public AudioVideoViewHolder(View view) {
            super(view);
            videoCover = (ImageView) view.findViewById(R.id.videopic);
            playText = (TextView) view.findViewById(R.id.play_txt);
            collectionIcon = (ImageView) view.findViewById(R.id.collection);
            playSource = (ImageView) view.findViewById(R.id.play_src);
            title = (TextView) view.findViewById(R.id.title);
            livingTime = (TextView) view.findViewById(R.id.living_time);
            commentCount = (TextView) view.findViewById(R.id.comment);
            likeCount = (TextView) view.findViewById(R.id.living_dianzan);
            topTag = (TextView) view.findViewById(R.id.istop);
            detailClickLayout = view.findViewById(R.id.detail_click_layout);
            commentLayout = view.findViewById(R.id.comment_layout);
            likeLayout = view.findViewById(R.id.like_layout);
            likeIcon = (ImageView) view.findViewById(R.id.like_img);
            livePlayText = (TextView) view.findViewById(R.id.play_txt_live);
        }
    }
}
