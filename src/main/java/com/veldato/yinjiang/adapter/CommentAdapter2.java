/*
 * Shows a list of comments in a RecyclerView, and each row pairs the commented article with the
 * comment text and its time. getItemViewType maps the article's content type to one of four
 * view-type codes. onCreateViewHolder inflates a matching layout into an ArticleViewHolder or a
 * VideoViewHolder, and onBindViewHolder branches on the holder class to fill it. Row taps open a
 * detail screen. The collect and like buttons need a non-null Constant.user and toggle flags on
 * the Article held in commentList. The delete icon opens a confirm dialog whose positive button
 * calls deleteComment, and on success that method posts an IdHolder event.
 */
package com.veldato.yinjiang.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldato.module.common.Model.Article;
import com.veldato.module.common.Model.ArticleType;
import com.veldato.module.common.Model.CommentBean;
import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.Model.RequestUrl;
import com.veldato.module.common.activity.LoginActivity;
import com.veldato.module.common.event.IdHolder;
import com.veldato.module.common.net.RequestUtils;
import com.veldato.module.common.net.listener.DisposeDataListener;
import com.veldato.module.common.ui.ChannelApi;
import com.veldato.module.common.ui.DateUtils;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.activity.ArticleDetailActivity;
import com.veldato.yinjiang.activity.VideoOrAudioDetailActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * View-type codes produced by getItemViewType and matched in onCreateViewHolder; the numbers
     * only need to be distinct. Codes 4, 8 and 12 all build an ArticleViewHolder, and only 9
     * builds a VideoViewHolder.
     */
    private final int viewTypePicDesc = 4;
    private final int viewTypePicText = 8;
    private final int viewTypeVideo = 9;

    private final int viewTypeOutlink = 12;
    /**
     * May be null, in which case getItemCount reports 0; every bind and click reads the
     * CommentBean at a row position from here.
     */
    private List<CommentBean> commentList;

    /**
     * Must be an Activity: it starts activities without FLAG_ACTIVITY_NEW_TASK and hosts the
     * AlertDialog from showDeleteDialog; it is also the Glide load context.
     */
    private Context context;

    public CommentAdapter2(List<CommentBean> commentList, Context context) {
        this.commentList = commentList;
        this.context = context;
    }

    /**
     * Only replaces the reference; RecyclerView is not notified, so the caller must call a notify
     * method afterwards for the new list to be drawn.
     */
    public void setCommentList(List<CommentBean> commentList) {
        this.commentList = commentList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == viewTypePicDesc) {
            holder = new CommentAdapter2.ArticleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.picdesc_article_tcbp_coment, parent, false));
        } else if (viewType == viewTypePicText) {
            holder = new CommentAdapter2.ArticleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.pictext_article_lprc1_coment, parent, false));
        } else if (viewType == viewTypeVideo) {
            holder = new CommentAdapter2.VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.audioandvideo_item_ltcbp_coment, parent, false));
        } else if (viewType == viewTypeOutlink) {
            holder = new CommentAdapter2.ArticleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.outlink_item_ltpbc_coment, parent, false));
        } else {
            holder = new ArticleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.picdesc_article_tpbc, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof CommentAdapter2.ArticleViewHolder) {
            CommentAdapter2.ArticleViewHolder viewHolder = (CommentAdapter2.ArticleViewHolder) holder;
            // The article inside the comment must be non-null; getItemViewType already
            // dereferences it for the same position.
            final Article article = commentList.get(position).getNewsArticleVo();
            viewHolder.articleTitleView.setText(article.getTitle());
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ArticleDetailActivity.class);
                    intent.putExtra("article", article.getArticleid());
                    context.startActivity(intent);
                }
            });
            // Only the first cover URL is shown, in the single picImageView, and picRecycler stays
            // hidden on every path here. Example: "a.jpg|b.jpg" splits into two URLs and only
            // a.jpg is loaded.
            if (article.getCover_photo()!=null && !article.getCover_photo().isEmpty()) {
                // The pipe is escaped because split takes a regex, where a bare | is an empty
                // alternation that would split between every character.
                String[] cover_photos = article.getCover_photo().split("\\|");
                if (cover_photos.length > 0) {
                    viewHolder.picImageView.setVisibility(View.VISIBLE);
                    viewHolder.picRecycler.setVisibility(View.GONE);
                    com.bumptech.glide.Glide.with(context)
                            .load(cover_photos[0])
                            .asBitmap()
                            .into(viewHolder.picImageView);
                }else{
                    viewHolder.picImageView.setVisibility(View.GONE);
                    viewHolder.picRecycler.setVisibility(View.GONE);
                }
            }else{
                viewHolder.picImageView.setVisibility(View.GONE);
                viewHolder.picRecycler.setVisibility(View.GONE);
            }

            // With zero comments the label is hidden; otherwise the count gets a text suffix, e.g.
            // 3 shows "3评论".
            if (article.getCommentNumber() == 0){
                viewHolder.commentCountView.setVisibility(View.GONE);
            } else {
                viewHolder.commentCountView.setVisibility(View.VISIBLE);
                viewHolder.commentCountView.setText(article.getCommentNumber()+"评论");
            }
            viewHolder.timeView.setText(DateUtils.getRelativeTime(article.getUpdatetime()));

            // The badge is tinted only when Constant.isConfiguration is set and Constant.config is
            // non-null. The background must be a GradientDrawable for the cast, and
            // Color.parseColor throws IllegalArgumentException on a colour string it cannot parse.
            if (Constant.isConfiguration && Constant.config != null) {
                GradientDrawable drawable = (GradientDrawable) viewHolder.topBadge.getBackground();
                drawable.setColor(Color.parseColor(Constant.content.getTop_icon_color()));
            }
            // Visibility is set on both paths because holders are recycled and may still carry the
            // previous row's state.
            if (article.isTop()) {
                viewHolder.topBadge.setVisibility(View.VISIBLE);
            } else {
                viewHolder.topBadge.setVisibility(View.GONE);
            }

            // TextUtils.isEmpty treats null and "" alike, so either one hides the source label.
            if (TextUtils.isEmpty(article.getSource())){
                viewHolder.originalText.setVisibility(View.GONE);
            }else{
                viewHolder.originalText.setVisibility(View.VISIBLE);
                viewHolder.originalText.setText(article.getSource());
            }

            // Tapping the row opens ArticleDetailActivity with the article id under the "article"
            // extra; a view keeps a single click listener, so this one replaces the one set
            // earlier.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ArticleDetailActivity.class);
                    intent.putExtra("article", article.getArticleid());
                    context.startActivity(intent);
                }
            });

            // The comment id is read at click time from the position this bind received, and the
            // article id becomes deleteComment's targetid.
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog(article.getArticleid(), commentList.get(position).getCommentid());
                }
            });

            viewHolder.commentContentView.setText(commentList.get(position).getComment_content());
            viewHolder.commentTimeView.setText(DateUtils.getRelativeTime(commentList.get(position).getCreatetime()));

        } else if (holder instanceof CommentAdapter2.VideoViewHolder) {
            CommentAdapter2.VideoViewHolder videoViewHolder = (CommentAdapter2.VideoViewHolder) holder;
            // Video, audio and both live types share view type 9 and are all filled here.
            final Article article = commentList.get(position).getNewsArticleVo();
            videoViewHolder.title.setText(article.getTitle());

            // Each of the collect, comment and like controls is shown only if the article allows
            // it.
            if (article.isAllow_collect()) {
                videoViewHolder.collectionIcon.setVisibility(View.VISIBLE);
            } else {
                videoViewHolder.collectionIcon.setVisibility(View.GONE);
            }

            if (article.isAllow_comment()) {
                videoViewHolder.commentLayout.setVisibility(View.VISIBLE);
            } else {
                videoViewHolder.commentLayout.setVisibility(View.GONE);
            }

            if (article.isAllow_like()) {
                videoViewHolder.likeLayout.setVisibility(View.VISIBLE);
            } else {
                videoViewHolder.likeLayout.setVisibility(View.GONE);
            }

            if (Constant.isConfiguration && Constant.config != null) {
                GradientDrawable drawable = (GradientDrawable) videoViewHolder.topBadge.getBackground();
                drawable.setColor(Color.parseColor(Constant.content.getTop_icon_color()));
            }
            if (article.isTop()) {
                videoViewHolder.topBadge.setVisibility(View.VISIBLE);
            } else {
                videoViewHolder.topBadge.setVisibility(View.GONE);
            }

            // The icons follow the per-user collect and like flags on the Article; the click
            // handlers below flip these same flags.
            if (article.isWhetherCollect()){
                videoViewHolder.collectionIcon.setImageResource(R.mipmap.collection_select);
            }else{
                videoViewHolder.collectionIcon.setImageResource(R.mipmap.collection);
            }
            if (article.isWhetherLike()){
                videoViewHolder.likeIcon.setImageResource(R.mipmap.living_like_select);
            }else{
                videoViewHolder.likeIcon.setImageResource(R.mipmap.living_like);
            }

            // Live items pick one of three states by comparing the current time with the expiry
            // window, all in epoch milliseconds as System.currentTimeMillis returns them. Example
            // with start 1000 and end 2000: at 1500 the row shows the live label, at 2500 the play
            // icon, and at 500 the scheduled time. The bounds are strict, so a time of exactly
            // 1000 or 2000 also lands in the scheduled branch.
            if (article.getContent_type() == ArticleType.LIVEVIDEO || article.getContent_type() == ArticleType.LIVEAUDIO) {
                long time = System.currentTimeMillis();
                if (time < article.getExpiry_date_end() && time > article.getExpiry_date_start()) {
                    videoViewHolder.playIcon.setVisibility(View.GONE);
                    videoViewHolder.playText.setVisibility(View.GONE);
                    videoViewHolder.liveText.setVisibility(View.VISIBLE);
                    videoViewHolder.livingTimeView.setText(DateUtils.getRelativeTime(article.getUpdatetime()));
                } else if (time > article.getExpiry_date_end()) {
                    //直播正常情况结束
                    videoViewHolder.playIcon.setVisibility(View.VISIBLE);
                    videoViewHolder.playText.setVisibility(View.GONE);
                    videoViewHolder.liveText.setVisibility(View.GONE);
                    videoViewHolder.livingTimeView.setText(DateUtils.getRelativeTime(article.getUpdatetime()));
                } else {
                    //正常情况未开始
                    videoViewHolder.playIcon.setVisibility(View.GONE);
                    videoViewHolder.playText.setVisibility(View.VISIBLE);
                    videoViewHolder.liveText.setVisibility(View.GONE);

                    // Shows the live_time string, then the start via formatDateChinese, a tilde,
                    // and the end via formatHourMinute.
                    videoViewHolder.livingTimeView.setText(context.getResources().getString(R.string.live_time) + DateUtils.formatDateChinese(article.getExpiry_date_start()) + "~" + DateUtils.formatHourMinute(article.getExpiry_date_end()));
                }
            } else {
                // Media that are not live show the play icon and the last update time.
                videoViewHolder.playIcon.setVisibility(View.VISIBLE);
                videoViewHolder.playText.setVisibility(View.GONE);
                videoViewHolder.liveText.setVisibility(View.GONE);
                videoViewHolder.livingTimeView.setText(DateUtils.getRelativeTime(article.getUpdatetime()));
            }

            // These counts are plain numbers with no suffix, unlike the count on article rows.
            videoViewHolder.commentCountView.setText(article.getCommentNumber()+"");
            videoViewHolder.likeCountView.setText(article.getLikeNumber()+"");

            videoViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, VideoOrAudioDetailActivity.class);
                    intent.putExtra("article", article.getArticleid());
                    context.startActivity(intent);
                }
            });

            // Without a logged-in Constant.user the tap only opens the login screen. Otherwise it
            // calls ChannelApi with type "1" and the article id, swaps the icon and flips
            // whetherCollect on the Article in commentList, so a later rebind of this row keeps
            // the new state.
            videoViewHolder.collectionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Constant.user == null){
                        goToLogin();
                        return;
                    }
                    if (article.isWhetherCollect()){
                        ChannelApi.uncollect("1", article.getArticleid());
                        videoViewHolder.collectionIcon.setImageResource(R.mipmap.collection);
                        article.setWhetherCollect(false);
                    }else {
                        ChannelApi.collect("1", article.getArticleid());
                        videoViewHolder.collectionIcon.setImageResource(R.mipmap.collection_select);
                        article.setWhetherCollect(true);
                    }
                }
            });
            // The comment area opens the same detail screen as the row itself.
            videoViewHolder.commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, VideoOrAudioDetailActivity.class);
                    intent.putExtra("article", article.getArticleid());
                    context.startActivity(intent);
                }
            });
            // Follows the same login rule as collecting. Liking shows the stored like count plus
            // one and unliking shows the stored count; getLikeNumber itself is not changed, so
            // with a stored 5 the label reads 6 after liking and 5 after unliking.
            videoViewHolder.likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Constant.user == null){
                        goToLogin();
                        return;
                    }
                    if (article.isWhetherLike()){
                        ChannelApi.unlike("1", article.getArticleid());
                        videoViewHolder.likeIcon.setImageResource(R.mipmap.common_like);
                        videoViewHolder.likeCountView.setText(article.getLikeNumber() + "");
                        article.setWhetherLike(false);
                    }else {
                        ChannelApi.like("1", article.getArticleid());
                        videoViewHolder.likeIcon.setImageResource(R.mipmap.comon_like_select);
                        videoViewHolder.likeCountView.setText((article.getLikeNumber() + 1)+"");
                        article.setWhetherLike(true);
                    }
                }
            });
            // Only the first pipe-separated URL is loaded, into videoPicView.
            if (!TextUtils.isEmpty(article.getCover_photo())) {
                String[] cover_photos = article.getCover_photo().split("\\|");
                // a cover of separators only splits to no URL
                if (cover_photos.length > 0) {
                    com.bumptech.glide.Glide.with(context)
                            .load(cover_photos[0])
                            .into(videoViewHolder.videoPicView);
                }
            }


            // Deletion works the same way as in the article branch.
            videoViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog(article.getArticleid(), commentList.get(position).getCommentid());
                }
            });

            videoViewHolder.commentContentView.setText(commentList.get(position).getComment_content());
            videoViewHolder.commentTimeView.setText(DateUtils.getRelativeTime(commentList.get(position).getCreatetime()));
        }
    }


    /**
     * Opens LoginActivity; the collect and like handlers call it when Constant.user is null.
     */
    public void goToLogin() {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return commentList == null?0:commentList.size();
    }

    @Override
    public int getItemViewType(int position) {
        Article article = commentList.get(position).getNewsArticleVo();

        if (article.getContent_type() == ArticleType.PICTUREANDTEXT) {
            return viewTypePicText;
        } else if (article.getContent_type() == ArticleType.VIDEO) {
            return viewTypeVideo;
        } else if (article.getContent_type() == ArticleType.AUDIO) {
            return viewTypeVideo;
        } else if (article.getContent_type() == ArticleType.PICNEWS) {
            return viewTypePicDesc;
        }else if (article.getContent_type() == ArticleType.LIVEVIDEO) {
            return viewTypeVideo;
        }else if (article.getContent_type() == ArticleType.LIVEAUDIO) {
            return viewTypeVideo;
        }else if (article.getContent_type() == ArticleType.OUTLINK) {
            return viewTypeOutlink;
        } else {
            return viewTypePicText;
        }
    }

    /**
     * Caches the views of the article-style rows, looked up once per holder. The same fields serve
     * several layouts, so an id absent from one layout leaves its field null.
     */
    class ArticleViewHolder extends RecyclerView.ViewHolder {
        TextView articleTitleView;
        TextView topBadge;
        TextView commentCountView;
        TextView timeView;
        RecyclerView picRecycler;
        ImageView picImageView;
        TextView originalText;
        ImageView deleteButton;
        TextView commentContentView;
        TextView commentTimeView;
        public ArticleViewHolder(View itemView) {
            super(itemView);

            articleTitleView = (TextView) itemView.findViewById(R.id.article_title);
            topBadge = (TextView) itemView.findViewById(R.id.istop);
            commentCountView = (TextView) itemView.findViewById(R.id.comment);
            timeView = (TextView) itemView.findViewById(R.id.time);
            picRecycler = (RecyclerView) itemView.findViewById(R.id.pic_recycleview);
            picImageView = (ImageView) itemView.findViewById(R.id.picimage);
            originalText = (TextView) itemView.findViewById(R.id.original);
            deleteButton = (ImageView) itemView.findViewById(R.id.delete);
            commentContentView = (TextView) itemView.findViewById(R.id.commentContent);
            commentTimeView = (TextView) itemView.findViewById(R.id.commenttime);
        }
    }

    /**
     * Caches the views of the audio/video layout used for view type 9, looked up once per holder
     * so each bind only sets values.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView videoPicView;
        TextView playText;
        ImageView collectionIcon;
        ImageView playIcon;
        TextView title;
        TextView livingTimeView;
        TextView commentCountView;
        TextView likeCountView;
        TextView topBadge;
        View detailLayout;
        View commentLayout;
        View likeLayout;
        ImageView likeIcon;
        TextView liveText;
        ImageView deleteButton;
        TextView commentContentView;
        TextView commentTimeView;
        public VideoViewHolder(View itemView) {
            super(itemView);
            videoPicView = (ImageView) itemView.findViewById(R.id.videopic);
            playText = (TextView) itemView.findViewById(R.id.play_txt);
            collectionIcon = (ImageView) itemView.findViewById(R.id.collection);
            playIcon = (ImageView) itemView.findViewById(R.id.play_src);
            title = (TextView) itemView.findViewById(R.id.title);
            livingTimeView = (TextView) itemView.findViewById(R.id.living_time);
            commentCountView = (TextView) itemView.findViewById(R.id.comment);
            likeCountView = (TextView) itemView.findViewById(R.id.living_dianzan);
            topBadge = (TextView) itemView.findViewById(R.id.istop);
            detailLayout = itemView.findViewById(R.id.detail_click_layout);
            commentLayout = itemView.findViewById(R.id.comment_layout);
            likeLayout = itemView.findViewById(R.id.like_layout);
            likeIcon = (ImageView) itemView.findViewById(R.id.like_img);
            liveText = (TextView) itemView.findViewById(R.id.play_txt_live);
            deleteButton = (ImageView) itemView.findViewById(R.id.delete);
            commentContentView = (TextView) itemView.findViewById(R.id.commentContent);
            commentTimeView = (TextView) itemView.findViewById(R.id.commenttime);
        }
    }

    /**
     * Asks for confirmation before deleting. The positive button calls deleteComment with type
     * "1", and the negative button's empty listener only lets the dialog close, because
     * AlertDialog dismisses itself after a button tap.
     */
    private void showDeleteDialog(final String targetId, final String commentId) {
        final AlertDialog dialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).setMessage("是否确定删除该评论")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteComment("1", targetId, commentId);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create();
        // Button colours are set in onShow because AlertDialog.getButton returns null until the
        // dialog's content is set up, which happens during show.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setBackgroundColor(context.getResources().getColor(R.color.register_color));
                positiveButton.setTextColor(Color.WHITE);
                Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                negativeButton.setBackgroundColor(context.getResources().getColor(R.color.negative_color));
                negativeButton.setTextColor(Color.WHITE);
            }
        });
        dialog.show();
    }

    /**
     * Posts type, targetid and commentid as JSON to the removeMyComment URL. On success it shows a
     * toast and posts an IdHolder with the comment id on the default EventBus; commentList is not
     * changed here, so the row goes away only if an event subscriber updates the list. On failure
     * the returned message is shown as a toast.
     */
    public void deleteComment(String type, String targetId, final String commentId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type",type);
            jsonObject.put("targetid", targetId);
            jsonObject.put("commentid", commentId);
        } catch (JSONException e) {

        }
        RequestUtils.postRequest(RequestUrl.removeMyComment, jsonObject, new DisposeDataListener() {
            @Override
            public void onSuccess(String s) {
                Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                org.greenrobot.eventbus.EventBus.getDefault().post(new IdHolder(commentId));
            }

            @Override
            public void onFailure(String s) {
                Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
