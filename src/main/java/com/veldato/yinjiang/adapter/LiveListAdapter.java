/*
 * Binds LiveItem rows, all inflated from one layout, showing title, schedule, counts, cover image
 * and a top badge. Taps on the detail area and on the comment area open LiveDetailActivity with
 * the LiveItem itself as the "live_data" extra. Collect and like taps require a logged-in
 * Constant.user; otherwise launchLogin opens LoginActivity. When a user is logged in, these taps
 * call ChannelApi and flip the item's flags so later binds agree with the last tap. Every listener
 * reads liveItems.get(position) at tap time, so the item then at the bind-time index is the one
 * acted on.
 */
package com.veldato.yinjiang.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.Model.LiveItem;
import com.veldato.module.common.activity.LoginActivity;
import com.veldato.module.common.ui.ChannelApi;
import com.veldato.module.common.ui.DateUtils;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.activity.LiveDetailActivity;

import java.util.List;

public class LiveListAdapter extends RecyclerView.Adapter<LiveListAdapter.LiveViewHolder>{

    private Context context;
    /**
     * May be null; getItemCount reports zero rows in that case.
     */
    private List<LiveItem> liveItems;
    private boolean showActions;

    public LiveListAdapter(List<LiveItem> liveItems, Context context,boolean showActions) {
        this.liveItems = liveItems;
        this.context = context;
        this.showActions = showActions;
    }

    /**
     * Every row uses the same layout, because getItemViewType is not overridden.
     */
    @Override
    public LiveViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.afterlive_item, viewGroup, false);
        return new LiveViewHolder(view);
    }

    /**
     * Swaps the list reference without notifying the RecyclerView; callers must trigger a notify
     * method themselves.
     */
    public void setLiveItems(List<LiveItem> liveItems) {
        this.liveItems = liveItems;
    }

    @Override
    public void onBindViewHolder(LiveViewHolder holder, final int position) {
        // A detail tap reports the play through addLiveBroadcast and raises the local count_play
        // by one before handing the item over, so a count of 10 reaches the detail screen as 11.
        // Passing the object through putExtra requires LiveItem to be Serializable or Parcelable.
        holder.detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChannelApi.addLiveBroadcast(liveItems.get(position).getLiveid());
                liveItems.get(position).setCount_play(liveItems.get(position).getCount_play() + 1);
                Intent intent = new Intent(context,LiveDetailActivity.class);
                intent.putExtra("live_data",liveItems.get(position));
                context.startActivity(intent);
            }
        });
        holder.title.setText(liveItems.get(position).getLive_name());
        // The allow flags hide the collect icon, the comment area and the like area independently
        // for each item.
        if (liveItems.get(position).isAllow_collect()){
            holder.collectIcon.setVisibility(View.VISIBLE);
        }else{
            holder.collectIcon.setVisibility(View.GONE);
        }
        if (liveItems.get(position).isAllow_comment()){
            holder.commentLayout.setVisibility(View.VISIBLE);
        }else {
            holder.commentLayout.setVisibility(View.GONE);
        }
        if (liveItems.get(position).isAllow_like()){
            holder.likeLayout.setVisibility(View.VISIBLE);
        }else{
            holder.likeLayout.setVisibility(View.GONE);
        }
        // Recolors the badge only when configuration is loaded. The badge background must be a
        // GradientDrawable, and Color.parseColor throws on an unparsable color.
        if (Constant.isConfiguration && Constant.config != null) {
            GradientDrawable drawable = (GradientDrawable) holder.topBadge.getBackground();
            drawable.setColor(Color.parseColor(Constant.content.getTop_icon_color()));
        }
        // Visibility is set both ways because recycled holders keep their previous state.
        if(liveItems.get(position).isTop()){
            holder.topBadge.setVisibility(View.VISIBLE);
        }else{
            holder.topBadge.setVisibility(View.GONE);
        }

        if (liveItems.get(position).isWhetherCollect()){
            holder.collectIcon.setImageResource(R.mipmap.collection_select);
        }else{
            holder.collectIcon.setImageResource(R.mipmap.collection);
        }

        if (liveItems.get(position).isWhetherLike()){
            holder.likeIcon.setImageResource(R.mipmap.living_like_select);
        }else{
            holder.likeIcon.setImageResource(R.mipmap.living_like);
        }
        // Shows "直播时间: " (live time), then the start and end dates, each formatted by
        // formatDateDot and joined with "-".
        holder.timeText.setText("直播时间: " + DateUtils.formatDateDot(liveItems.get(position).getExpiry_date_start()) + "-" + DateUtils.formatDateDot(liveItems.get(position).getExpiry_date_end()));

        if (liveItems.get(position).isWhetherCollect()){
            holder.collectIcon.setImageResource(R.mipmap.collection_select);
        }else{
            holder.collectIcon.setImageResource(R.mipmap.collection);
        }
        // Collect toggle with "3" as the first ChannelApi argument. It flips whetherCollect so
        // that the icon chosen at bind time matches the last tap.
        holder.collectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constant.user == null){
                    launchLogin();
                }else{
                    if(liveItems.get(position).isWhetherCollect()){
                        ChannelApi.uncollect("3",liveItems.get(position).getLiveid());
                        holder.collectIcon.setImageResource(R.mipmap.collection);
                        liveItems.get(position).setWhetherCollect(false);
                    }else{
                        ChannelApi.collect("3",liveItems.get(position).getLiveid());
                        holder.collectIcon.setImageResource(R.mipmap.collection_select);
                        liveItems.get(position).setWhetherCollect(true);
                    }
                }
            }
        });
        // Opens the detail screen without the play report and count_play increment that the
        // detail-area tap performs.
        holder.commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(context, LiveDetailActivity.class);
                intent1.putExtra("live_data", liveItems.get(position));
                context.startActivity(intent1);
            }
        });
        // Without a logged-in user this only opens login, leaving the icon, the count and the flag
        // unchanged.
        holder.likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constant.user == null){
                    launchLogin();
                }else{
                    // likeNumber itself is never changed here; the shown count is derived from it,
                    // and the stored one counts the user's own like while it stands. With 5 stored,
                    // liking shows 6 and unliking shows 4.
                    if(liveItems.get(position).isWhetherLike()){
                        ChannelApi.unlike("3", liveItems.get(position).getLiveid());
                        holder.likeIcon.setImageResource(R.mipmap.common_like);
                        holder.likeCount.setText(""+(liveItems.get(position).getLikeNumber() - 1));
                        liveItems.get(position).setWhetherLike(false);
                    }else{
                        ChannelApi.like("3", liveItems.get(position).getLiveid());
                        holder.likeIcon.setImageResource(R.mipmap.comon_like_select);
                        holder.likeCount.setText(""+(liveItems.get(position).getLikeNumber() + 1));
                        liveItems.get(position).setWhetherLike(true);
                    }
                }
            }
        });
        // At bind time the like label shows the stored likeNumber, whatever was shown after an
        // earlier tap.
        holder.commentCount.setText( "" + liveItems.get(position).getCommentNumber());
        holder.likeCount.setText("" + liveItems.get(position).getLikeNumber());
        // Loads the cover from live_head_url into coverImage, without the center crop used by the
        // article rows.
        Glide.with(context).load(liveItems.get(position).getLive_head_url()).into(holder.coverImage);
    }

    /**
     * Starts LoginActivity from the adapter's context when the collect or like toggle is tapped
     * with no logged-in user.
     */
    public void launchLogin(){
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so onBindViewHolder is never asked to index into it.
        return liveItems == null ? 0 :liveItems.size();
    }

    /**
     * Finds each view once per inflated row; an id missing from afterlive_item leaves its field
     * null.
     */
    public class LiveViewHolder extends RecyclerView.ViewHolder{
        ImageView coverImage;
        ImageView collectIcon;
        ImageView playIcon;
        TextView title;
        TextView timeText;
        TextView commentCount;
        TextView likeCount;
        TextView topBadge;
        TextView tipText;
        RelativeLayout detailLayout;
        LinearLayout commentLayout;
        LinearLayout likeLayout;
        ImageView likeIcon;
        public LiveViewHolder(View itemView) {
            super(itemView);
            this.coverImage = (ImageView) itemView.findViewById(R.id.videopic);
            this.collectIcon = (ImageView) itemView.findViewById(R.id.collection);
            this.playIcon = (ImageView) itemView.findViewById(R.id.play_src);
            this.title = (TextView) itemView.findViewById(R.id.title);
            this.timeText = (TextView) itemView.findViewById(R.id.living_time);
            this.commentCount = (TextView) itemView.findViewById(R.id.comment);
            this.likeCount = (TextView) itemView.findViewById(R.id.living_dianzan);
            this.topBadge = (TextView) itemView.findViewById(R.id.top);
            this.tipText = (TextView) itemView.findViewById(R.id.afterliving_tip);
            this.detailLayout = (RelativeLayout) itemView.findViewById(R.id.detail_click_layout);
            this.commentLayout = (LinearLayout) itemView.findViewById(R.id.comment_layout);
            this.likeLayout = (LinearLayout) itemView.findViewById(R.id.like_layout);
            this.likeIcon = (ImageView) itemView.findViewById(R.id.like_img);
        }
    }
}
