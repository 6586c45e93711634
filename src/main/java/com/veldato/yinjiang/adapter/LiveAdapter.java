/*
 * Feeds a RecyclerView list of live broadcasts, binding each LiveItem to a LiveViewHolder and
 * wiring the row's taps to server calls and screens. bindView fills text, counts and cover, and
 * shows or hides the collect, comment, like and top views from the item's flags. The collect and
 * like handlers call ChannelApi, swap the row's icons and flip the flag on the LiveItem itself, so
 * a later rebind shows the same state. Both need a non-null Constant.user and otherwise open
 * LoginActivity.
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

import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.Model.LiveItem;
import com.veldato.module.common.activity.LoginActivity;
import com.veldato.module.common.ui.ChannelApi;
import com.veldato.module.common.ui.DateUtils;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.activity.LiveDetailActivity;

import java.util.List;

public class LiveAdapter extends RecyclerView.Adapter{
    private List<LiveItem> liveItems;
    private Context context ;
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder builds only LiveViewHolder instances.
        bindView((LiveViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItemView(parent, viewType);
    }
    public LiveAdapter(List<LiveItem> liveItems,Context context ) {
        this.liveItems = liveItems;
        this.context = context;
    }


    public LiveViewHolder inflateItemView(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.living_item, parent, false);
        return new LiveViewHolder(view);
    }
    public void setLiveItems(List<LiveItem> liveItems) {
        // Only the reference is replaced; the caller must notify the adapter afterwards for rows
        // to refresh.
        this.liveItems = liveItems;
    }


    /**
     * viewHolder and position are final because the click listeners below capture them. Each bind
     * replaces the listeners of a recycled holder.
     */
    public void bindView(final LiveViewHolder viewHolder, final int position){
        viewHolder.title.setText(liveItems.get(position).getLive_name());
        // Each visibility is set in both branches because holders are recycled; a view hidden for
        // an earlier item would otherwise stay hidden.
        if (liveItems.get(position).isAllow_collect()){
            viewHolder.collectButton.setVisibility(View.VISIBLE);
        }else {
            viewHolder.collectButton.setVisibility(View.GONE);
        }
        if (liveItems.get(position).isAllow_comment()){
            viewHolder.commentLayout.setVisibility(View.VISIBLE);
        }else {
            viewHolder.commentLayout.setVisibility(View.GONE);
        }
        if (liveItems.get(position).isAllow_like()){
            viewHolder.likeLayout.setVisibility(View.VISIBLE);
        }else{
            viewHolder.likeLayout.setVisibility(View.GONE);
        }
        // Tint the "top" badge with the configured color
        if (Constant.isConfiguration&&Constant.config!=null){
            // The badge background must be a GradientDrawable, or this cast throws
            // ClassCastException.
            GradientDrawable myGrad = (GradientDrawable) viewHolder.topBadge.getBackground();
            // Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and throws
            // IllegalArgumentException for other strings.
            myGrad.setColor(Color.parseColor(Constant.content.getTop_icon_color()));

        }
        if(liveItems.get(position).isTop()){
            viewHolder.topBadge.setVisibility(View.VISIBLE);
        }else {
            viewHolder.topBadge.setVisibility(View.GONE);
        }
            // The icon follows the item's flag, which the collect handler flips, so scrolling back
            // keeps the last toggled state.
            if(liveItems.get(position).isWhetherCollect()){
                viewHolder.collectButton.setImageResource(R.mipmap.collection_select);
            }else {
                viewHolder.collectButton.setImageResource(R.mipmap.collection);
            }
        if(liveItems.get(position).isWhetherLike()){
            viewHolder.likeImage.setImageResource(R.mipmap.living_like_select);
        }else {
            viewHolder.likeImage.setImageResource(R.mipmap.living_like);
        }
        viewHolder.livingTime.setText(DateUtils.getRelativeTime(liveItems.get(position).getExpiry_date_start()));
        // Appending "" makes a String; an int passed to setText would be read as a string resource
        // ID.
        viewHolder.commentCount.setText(liveItems.get(position).getCommentNumber()+"");
        viewHolder.likeCount.setText(liveItems.get(position).getLikeNumber()+"");

        viewHolder.detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the play to the server and raises the local count by one, e.g. 41 to 42,
                // before the Intent is built, so the extra carries the new count.
                ChannelApi.addLiveBroadcast(liveItems.get(position).getLiveid());
                liveItems.get(position).setCount_play(liveItems.get(position).getCount_play()+1);


                Intent i  = new Intent(context,LiveDetailActivity.class);
                // LiveItem must be Serializable or Parcelable for this putExtra overload.
                i.putExtra("live_data",liveItems.get(position));
                context.startActivity(i);
            }
        });
        viewHolder.collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collecting needs a logged-in user; without one the login screen opens and
                // nothing changes.
                if (Constant.user==null){
                    openLogin();
                    return;
                }
                // Toggles on the current flag: a collected item is uncollected and shows the empty
                // icon, otherwise it is collected. The flag is set locally right after the
                // ChannelApi call.
                if (liveItems.get(position).isWhetherCollect()){
                    ChannelApi.uncollect("3", liveItems.get(position).getLiveid());
                    viewHolder.collectButton.setImageResource(R.mipmap.collection);
                    liveItems.get(position).setWhetherCollect(false);
                }else {
                    ChannelApi.collect("3",liveItems.get(position).getLiveid());
                    viewHolder.collectButton.setImageResource(R.mipmap.collection_select);
                    liveItems.get(position).setWhetherCollect(true);
                }
            }
        });
        viewHolder.commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the same detail screen as the cover area, but without reporting a play or
                // changing the count.
                Intent i  = new Intent(context,LiveDetailActivity.class);
                i.putExtra("live_data",liveItems.get(position));
                context.startActivity(i);
            }
        });

        viewHolder.likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constant.user==null){
                    openLogin();
                    return;
                }
                // The shown count is derived from getLikeNumber and never written back, e.g. with
                // 10 likes, liking shows 11 and unliking shows 10.
                if (liveItems.get(position).isWhetherLike()){
                    ChannelApi.unlike("3", liveItems.get(position).getLiveid());
                    viewHolder.likeImage.setImageResource(R.mipmap.common_like);
                    viewHolder.likeCount.setText(liveItems.get(position).getLikeNumber()+"");
                    liveItems.get(position).setWhetherLike(false);
                }else {
                    ChannelApi.like("3",liveItems.get(position).getLiveid());
                    viewHolder.likeImage.setImageResource(R.mipmap.comon_like_select);
                    viewHolder.likeCount.setText((liveItems.get(position).getLikeNumber()+1)+"");
                    liveItems.get(position).setWhetherLike(true);
                }
            }
        });
       // The cover image loads last, through Glide with the adapter's context.
       com.bumptech.glide.Glide.with(context).load(liveItems.get(position).getLive_head_url()).into(viewHolder.coverImage);
    }
    public class LiveViewHolder extends RecyclerView.ViewHolder{
        ImageView coverImage , collectButton , playIcon ,likeImage;
        TextView title , livingTime , commentCount ,likeCount ,topBadge;
        RelativeLayout detailLayout ;
        LinearLayout commentLayout , likeLayout ;
        /**
         * Looks up each child view once per inflated row, so repeated binds skip findViewById.
         */
        public LiveViewHolder(View view){
            super(view);
            coverImage = (ImageView) view.findViewById(R.id.videopic);
            collectButton = (ImageView) view.findViewById(R.id.collection);
            playIcon = (ImageView) view.findViewById(R.id.play_src);
            title = (TextView) view.findViewById(R.id.title);
            livingTime = (TextView) view.findViewById(R.id.living_time);
            commentCount = (TextView) view.findViewById(R.id.comment);
            likeCount = (TextView) view.findViewById(R.id.living_dianzan);
            topBadge = (TextView) view.findViewById(R.id.top);
            detailLayout =(RelativeLayout) view.findViewById(R.id.detail_click_layout);
            commentLayout = (LinearLayout) view.findViewById(R.id.comment_layout);
            likeLayout =(LinearLayout) view.findViewById(R.id.like_layout);
            likeImage = (ImageView) view.findViewById(R.id.like_img);

        }

    }


    @Override
    public int getItemCount() {
        // A null list gives zero rows, so bindView is never reached while liveItems is null.
        return liveItems==null? 0 : liveItems.size();
    }
    /**
     * Shared by the collect and like handlers when Constant.user is null.
     */
    public void openLogin(){
        Intent i = new Intent(context,LoginActivity.class);
        context.startActivity(i);
    }
}
