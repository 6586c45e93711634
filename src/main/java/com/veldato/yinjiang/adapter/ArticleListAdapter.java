/*
 * Binds a list of Article objects to a RecyclerView. getItemViewType maps each article's content
 * type to a view-type code, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * fills either an ArticleViewHolder or a MediaViewHolder. The bound rows send taps to detail
 * screens, to login, and to ChannelApi collect, like and uncollect calls. Collect and like taps
 * also flip flags on the Article itself, so a later bind of the same row reads the toggled state.
 * Once attached, the adapter registers a RecyclerItemSwipeListener and answers its queries through
 * the stored RecyclerView, so those queries need onAttachedToRecyclerView to have run first.
 */
package com.veldato.yinjiang.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.veldato.module.common.Model.Article;
import com.veldato.module.common.Model.ArticleType;
import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.activity.LoginActivity;
import com.veldato.module.common.ui.ChannelApi;
import com.veldato.module.common.ui.DateUtils;
import com.veldato.module.common.widget.RecyclerItemSwipeListener;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.activity.ArticleDetailActivity;
import com.veldato.yinjiang.activity.VideoOrAudioDetailActivity;

import java.util.List;

/**
 * Shows Article rows in four layouts chosen by content type. It also acts as touch host for
 * RecyclerItemSwipeListener, supplying each row's width and the child under a touch point.
 */
public class ArticleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        RecyclerItemSwipeListener.ItemTouchHost{

    /**
     * View-type codes returned by getItemViewType and matched again in onCreateViewHolder; they
     * only need to be distinct from one another.
     */
    private final int TYPE_PIC_DESC = 4;
    private final int TYPE_PIC_TEXT = 8;
    private final int TYPE_MEDIA = 9;
    private final int TYPE_OUTLINK = 12;

    /**
     * Used both to start the detail and login activities and as the context passed to Glide.with
     * for image loads.
     */
    private Context context;
    /**
     * May be null; getItemCount then reports zero rows, so no other method indexes into it.
     */
    private List<Article> articles;
    /**
     * Null until onAttachedToRecyclerView runs; getChildViewHolder and findChildAt dereference it,
     * so the swipe listener must not query them before attachment.
     */
    private RecyclerView mRecyclerView;
    public ArticleListAdapter(List<Article> articles, Context context) {
        this.articles = articles;
        this.context = context;
    }

    /**
     * Replaces the list reference only; the caller must call a notify method afterwards, or the
     * RecyclerView keeps showing rows from the old list.
     */
    public void setArticles(List<Article> articles) {
        this.articles = articles;
    }

    /**
     * Inflates with attachToRoot false because RecyclerView adds the row itself. Only TYPE_MEDIA
     * gets a MediaViewHolder; the other codes share ArticleViewHolder, whose bind code uses the
     * view ids it looks up in each of those layouts.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_PIC_DESC){
            return new ArticleViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.picdesc_article_tcbp_del, viewGroup, false));
        }else if(viewType == TYPE_PIC_TEXT){
            return new ArticleViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.pictext_article_lprc1_del, viewGroup, false));
        }else if (viewType == TYPE_MEDIA){
            return new MediaViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.audioandvideo_item_ltcbp_del, viewGroup, false));
        }else if (viewType == TYPE_OUTLINK){
            return new ArticleViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.outlink_item_ltpbc_del, viewGroup, false));
        }
        else{
            return new ArticleViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.picdesc_article_tpbc, viewGroup, false));
        }
    }

    /**
     * Dispatches on the holder's class rather than on the view-type code, so every non-media
     * layout goes through the same ArticleViewHolder branch.
     */
    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof ArticleViewHolder) {
            ArticleViewHolder holder = (ArticleViewHolder) viewHolder;
            // Captured once at bind time; the row and item listeners below use this object, while
            // the delete listener looks the article up again by position when tapped.
            final Article article = articles.get(position);
            holder.titleText.setText(article.getTitle());
            // A row tap opens ArticleDetailActivity with the article id under the extra key
            // "article".
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ArticleDetailActivity.class);
                    intent.putExtra("article", article.getArticleid());
                    context.startActivity(intent);
                }
            });
            // cover_photo holds one or more URLs separated by '|', and only the first is shown;
            // for example, "a.jpg|b.jpg" loads a.jpg, center-cropped. picList is hidden in every
            // case.
            if (article.getCover_photo() != null && !article.getCover_photo().isEmpty()) {
                String[] picStr = article.getCover_photo().split("\\|");
                if (picStr.length > 0) {
                    holder.picImage.setVisibility(View.VISIBLE);
                    holder.picList.setVisibility(View.GONE);
                    Glide.with(context).load(picStr[0]).centerCrop().into(holder.picImage);
                } else {
                    holder.picImage.setVisibility(View.GONE);
                    holder.picList.setVisibility(View.GONE);
                }
            }
            else {
                holder.picImage.setVisibility(View.GONE);
                holder.picList.setVisibility(View.GONE);
            }
            // A count of zero hides the label; otherwise the label reads, for example, "3评论" for 3
            // comments.
            if (article.getCommentNumber() == 0){
                holder.commentCount.setVisibility(View.GONE);
            }else {
                holder.commentCount.setVisibility(View.VISIBLE);
                holder.commentCount.setText(article.getCommentNumber() + "评论");
            }
            holder.timeText.setText(DateUtils.getRelativeTime(article.getUpdatetime()));
            // Recolors the top badge only when configuration is loaded. The cast requires the
            // badge background to be a GradientDrawable, and Color.parseColor throws
            // IllegalArgumentException for a color string it cannot parse.
            if (Constant.isConfiguration && Constant.config != null) {
                GradientDrawable drawable = (GradientDrawable) holder.topBadge.getBackground();
                drawable.setColor(Color.parseColor(Constant.content.getTop_icon_color()));
            }
            // Visibility is set in both directions on every bind because holders are reused for
            // other articles.
            if (article.isTop()) {
                holder.topBadge.setVisibility(View.VISIBLE);
            } else {
                holder.topBadge.setVisibility(View.GONE);
            }
            // TextUtils.isEmpty treats both null and "" as empty, so a missing source hides the
            // label.
            if (TextUtils.isEmpty(article.getSource())) {
                holder.sourceText.setVisibility(View.GONE);
            } else {
                holder.sourceText.setVisibility(View.VISIBLE);
                holder.sourceText.setText(article.getSource());
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ArticleDetailActivity.class);
                    intent.putExtra("article", article.getArticleid());
                    context.startActivity(intent);
                }
            });
            // Reads articles.get(position) at tap time, so the uncollect call uses whatever
            // article sits at the bind-time index when the button is pressed.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChannelApi.uncollect("1",articles.get(position).getArticleid());
                }
            });
        } else if (viewHolder instanceof MediaViewHolder){
            // Final so that the listeners created below can swap this holder's icons and counts
            // when tapped.
            final MediaViewHolder holder = (MediaViewHolder) viewHolder;
            holder.title.setText(articles.get(position).getTitle());
            // Each allow flag shows or hides its control, so a hidden collect icon or like area
            // cannot be tapped for that item.
            if (articles.get(position).isAllow_collect()){
                holder.collectIcon.setVisibility(View.VISIBLE);
            }else{
                holder.collectIcon.setVisibility(View.GONE);
            }
            if (articles.get(position).isAllow_comment()){
                holder.commentLayout.setVisibility(View.VISIBLE);
            }else {
                holder.commentLayout.setVisibility(View.GONE);
            }
            if (articles.get(position).isAllow_like()){
                holder.likeLayout.setVisibility(View.VISIBLE);
            }else{
                holder.likeLayout.setVisibility(View.GONE);
            }
            if (Constant.isConfiguration && Constant.config != null) {
                GradientDrawable drawable = (GradientDrawable) holder.topBadge.getBackground();
                drawable.setColor(Color.parseColor(Constant.content.getTop_icon_color()));
            }
            if (articles.get(position).isTop()){
                holder.topBadge.setVisibility(View.VISIBLE);
            }else{
                holder.topBadge.setVisibility(View.GONE);
            }
            // The icons follow the model flags; the collect and like listeners below update those
            // flags so a rebind shows the same state as the last tap.
            if (articles.get(position).isWhetherCollect()){
                holder.collectIcon.setImageResource(R.mipmap.collection_select);
            }else{
                holder.collectIcon.setImageResource(R.mipmap.collection);
            }

            if (articles.get(position).isWhetherLike()){
                holder.likeIcon.setImageResource(R.mipmap.living_like_select);
            }else{
                holder.likeIcon.setImageResource(R.mipmap.living_like);
            }

            // Live items choose among three states by the current time. With start=1000 and
            // end=2000, curtime 1500 shows the live label, 2500 shows the play icon, and 500 shows
            // the scheduled time.
            long curtime = System.currentTimeMillis();
            if (articles.get(position).getContent_type() == ArticleType.LIVEVIDEO || articles.get(position).getContent_type() == ArticleType.LIVEAUDIO){
                if (curtime < articles.get(position).getExpiry_date_end() && curtime > articles.get(position).getExpiry_date_start()){
                    holder.playIcon.setVisibility(View.GONE);
                    holder.playText.setVisibility(View.GONE);
                    holder.livePlayText.setVisibility(View.VISIBLE);
                    holder.timeText.setText(DateUtils.getRelativeTime(articles.get(position).getUpdatetime()));
                }else if (curtime > articles.get(position).getExpiry_date_end()){
                    holder.playIcon.setVisibility(View.VISIBLE);
                    holder.playText.setVisibility(View.GONE);
                    holder.livePlayText.setVisibility(View.GONE);
                    holder.timeText.setText(DateUtils.getRelativeTime(articles.get(position).getUpdatetime()));
                }else{
                    holder.playIcon.setVisibility(View.GONE);
                    holder.playText.setVisibility(View.VISIBLE);
                    holder.livePlayText.setVisibility(View.GONE);
                    // Schedule text is the live_time string, then the start from
                    // formatDateChinese, "~", then the end from formatHourMinute.
                    holder.timeText.setText(context.getResources().getString(R.string.live_time)+ DateUtils.formatDateChinese(articles.get(position).getExpiry_date_start()) + "~" + DateUtils.formatHourMinute(articles.get(position).getExpiry_date_end()));
                }
            }else {
                holder.playIcon.setVisibility(View.VISIBLE);
                holder.playText.setVisibility(View.GONE);
                holder.livePlayText.setVisibility(View.GONE);
                holder.timeText.setText(DateUtils.getRelativeTime(articles.get(position).getUpdatetime()));
            }
            // Counts are redrawn from the stored numbers on each bind, so any count a like tap
            // changed on screen is replaced by likeNumber when the row is rebound.
            holder.commentCount.setText("" + articles.get(position).getCommentNumber());
            holder.likeCount.setText("" + articles.get(position).getLikeNumber());
            // Media rows open VideoOrAudioDetailActivity instead of the article detail screen,
            // passing the id under the same "article" key.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, VideoOrAudioDetailActivity.class);
                    intent.putExtra("article", articles.get(position).getArticleid());
                    context.startActivity(intent);
                }
            });

            // Without a logged-in Constant.user the tap only opens login. Otherwise it calls
            // ChannelApi, swaps the icon and flips whetherCollect, so the next tap takes the
            // opposite branch.
            holder.collectIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Constant.user == null){
                        launchLogin();
                    }else{
                        if (articles.get(position).isWhetherCollect()) {
                            ChannelApi.uncollect("1", articles.get(position).getArticleid());
                            holder.collectIcon.setImageResource(R.mipmap.collection);
                            articles.get(position).setWhetherCollect(false);
                        } else {
                            ChannelApi.collect("1", articles.get(position).getArticleid());
                            holder.collectIcon.setImageResource(R.mipmap.collection_select);
                            articles.get(position).setWhetherCollect(true);
                        }
                    }
                }
            });
            // The comment area opens the same detail screen as a row tap.
            holder.commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent1 = new Intent(context, VideoOrAudioDetailActivity.class);
                    intent1.putExtra("article", articles.get(position).getArticleid());
                    context.startActivity(intent1);
                }
            });

            // Like taps need a logged-in user. Liking shows likeNumber + 1 and unliking shows
            // likeNumber itself, which is never modified; with 5 stored, the sequence like, unlike
            // shows 6 then 5.
            holder.likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Constant.user == null){
                        launchLogin();
                    }else{
                        if(articles.get(position).isWhetherLike()){
                            ChannelApi.unlike("1", articles.get(position).getArticleid());
                            holder.likeIcon.setImageResource(R.mipmap.common_like);
                            holder.likeCount.setText(""+articles.get(position).getLikeNumber());
                            articles.get(position).setWhetherLike(false);
                        }else{
                            ChannelApi.like("1", articles.get(position).getArticleid());
                            holder.likeIcon.setImageResource(R.mipmap.comon_like_select);
                            holder.likeCount.setText(""+(articles.get(position).getLikeNumber() + 1));
                            articles.get(position).setWhetherLike(true);
                        }
                    }
                }
            });
            // isEmpty guards against both null and an empty cover before splitting.
            if (!TextUtils.isEmpty(articles.get(position).getCover_photo())){
                String[] picStr = articles.get(position).getCover_photo().split("\\|");
                // a cover of separators only splits to no URL
                if (picStr.length > 0) {
                    Glide.with(context).load(picStr[0]).into(holder.coverImage);
                }
            }
            // Same uncollect call as in the article branch, resolved by position when tapped.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChannelApi.uncollect("1",articles.get(position).getArticleid());
                }
            });
        }
    }
    /**
     * Starts LoginActivity from the adapter's context; used by both the collect and like listeners
     * when no user is logged in.
     */
    public void launchLogin(){
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return articles == null ? 0 : articles.size();
    }

    /**
     * Maps content types to view-type codes; for example, VIDEO, AUDIO, LIVEVIDEO and LIVEAUDIO
     * all give TYPE_MEDIA, while an unlisted type falls back to TYPE_PIC_TEXT like PICTUREANDTEXT.
     */
    @Override
    public int getItemViewType(int position) {
        Article article = articles.get(position);
        if (article.getContent_type() == ArticleType.PICTUREANDTEXT){
            return TYPE_PIC_TEXT;
        }else if(article.getContent_type() == ArticleType.VIDEO)
            return TYPE_MEDIA;
        else if(article.getContent_type() == ArticleType.AUDIO)
            return TYPE_MEDIA;
        else if(article.getContent_type() == ArticleType.PICNEWS){
            return TYPE_PIC_DESC;
        }else if (article.getContent_type() == ArticleType.LIVEVIDEO){
            return TYPE_MEDIA;
        }else if (article.getContent_type() == ArticleType.LIVEAUDIO){
            return TYPE_MEDIA;
        }else if (article.getContent_type() == ArticleType.OUTLINK){
            return  TYPE_OUTLINK;
        }else{
            return TYPE_PIC_TEXT;
        }
    }

    // Width of the item's second child, 0 if the item is not a two-child LinearLayout
    @Override
    public int getItemWidth(RecyclerView.ViewHolder vh) {
        // Returns the declared layout width rather than a measured size, so a child declared
        // MATCH_PARENT or WRAP_CONTENT yields -1 or -2. A LinearLayout is a ViewGroup, so the cast
        // below always holds.
        if (vh.itemView instanceof LinearLayout) {
            ViewGroup itemView = (ViewGroup) vh.itemView;
            if (itemView.getChildCount() == 2) {
                return itemView.getChildAt(1).getLayoutParams().width;
            }
        }
        return 0;
    }

    /**
     * Delegates to the attached RecyclerView and throws NullPointerException if called before
     * attachment.
     */
    @Override
    public RecyclerView.ViewHolder getChildViewHolder(View child) {
        return mRecyclerView.getChildViewHolder(child);
    }

    /**
     * findChildViewUnder returns null when no row lies under the given point.
     */
    @Override
    public View findChildAt(float x, float y) {
        return mRecyclerView.findChildViewUnder(x, y);
    }

    /**
     * The RecyclerView is stored before the listener is created, because the listener calls back
     * into getChildViewHolder and findChildAt on it.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
        mRecyclerView.addOnItemTouchListener(new RecyclerItemSwipeListener(mRecyclerView.getContext(), this));

    }

    /**
     * Looks up the views once per inflated row; an id absent from the inflated layout leaves its
     * field null.
     */
    class ArticleViewHolder extends RecyclerView.ViewHolder{
        TextView titleText;
        TextView topBadge;
        TextView commentCount;
        TextView timeText;
        RecyclerView picList;
        ImageView picImage;
        TextView sourceText;
        TextView deleteButton;

        public ArticleViewHolder(View itemView) {
            super(itemView);
            this.titleText = (TextView) itemView.findViewById(R.id.article_title);
            this.topBadge = (TextView) itemView.findViewById(R.id.istop);
            this.commentCount = (TextView) itemView.findViewById(R.id.comment);
            this.timeText = (TextView) itemView.findViewById(R.id.time);
            this.picList = (RecyclerView) itemView.findViewById(R.id.pic_recycleview);
            this.picImage = (ImageView) itemView.findViewById(R.id.picimage);
            this.sourceText = (TextView) itemView.findViewById(R.id.original);
            this.deleteButton = (TextView) itemView.findViewById(R.id.tv_delete);
        }
    }

    /**
     * Holds the views of the media layout, looked up once per inflation so that binding does no
     * further view searches.
     */
    public class MediaViewHolder extends RecyclerView.ViewHolder{
        ImageView coverImage;
        TextView playText;
        ImageView collectIcon;
        ImageView playIcon;
        TextView livePlayText;
        TextView title;
        TextView timeText;
        TextView commentCount;
        TextView likeCount;
        TextView topBadge;
        View detailLayout;
        View commentLayout;
        View likeLayout;
        ImageView likeIcon;
        TextView deleteButton;

        public MediaViewHolder(View itemView) {
            super(itemView);
            this.coverImage = (ImageView) itemView.findViewById(R.id.videopic);
            this.playText = (TextView) itemView.findViewById(R.id.play_txt);
            this.collectIcon = (ImageView) itemView.findViewById(R.id.collection);
            this.playIcon = (ImageView) itemView.findViewById(R.id.play_src);
            this.title = (TextView) itemView.findViewById(R.id.title);
            this.timeText = (TextView) itemView.findViewById(R.id.living_time);
            this.commentCount = (TextView) itemView.findViewById(R.id.comment);
            this.likeCount = (TextView) itemView.findViewById(R.id.living_dianzan);
            this.topBadge = (TextView) itemView.findViewById(R.id.istop);
            this.detailLayout = itemView.findViewById(R.id.detail_click_layout);
            this.commentLayout = itemView.findViewById(R.id.comment_layout);
            this.likeLayout = itemView.findViewById(R.id.like_layout);
            this.likeIcon = (ImageView) itemView.findViewById(R.id.like_img);
            this.livePlayText = (TextView) itemView.findViewById(R.id.play_txt_live);
            this.deleteButton = (TextView) itemView.findViewById(R.id.tv_delete);
        }
    }
}
