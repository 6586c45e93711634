/*
 * Feeds a RecyclerView grid of channels. onCreateViewHolder inflates each cell into a
 * ChannelViewHolder that keeps its icon and name views, and onBindViewHolder fills that holder
 * from the ChannelItem at the same index of the list given to the constructor. Tapping a cell
 * opens ChannelDetailActivity with that ChannelItem as the "channel" extra. The adapter keeps the
 * caller's list reference, so changes to that list need the caller's own notify call.
 */
package com.veldato.yinjiang.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.veldato.module.common.Model.ChannelItem;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.activity.ChannelDetailActivity;

import java.util.List;

public class ChannelAdapter extends RecyclerView.Adapter{
    private Context context ;
    private List<ChannelItem> channelItems;
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns a ChannelViewHolder for every
        // viewType.
        bindView((ChannelViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItemView(parent, viewType);
    }
    public ChannelAdapter(List<ChannelItem> channelItems,Context context){
        this.channelItems = channelItems;
        this.context = context;
    }

    public ChannelViewHolder inflateItemView(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot takes layout params from the parent but leaves adding the
        // view to RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adpater_gridview_item , parent, false);
        return new ChannelViewHolder(view);
    }
    public void bindView(ChannelViewHolder viewHolder, final int position){
        // Glide shows the launcher icon as a placeholder until the icon URL loads as a bitmap.
        com.bumptech.glide.Glide.with(context).load(channelItems.get(position).getIcon_url()).asBitmap().placeholder(R.mipmap.ic_launcher).into(viewHolder.avatar);
        viewHolder.channelName.setText(channelItems.get(position).getChannel_name());
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, ChannelDetailActivity.class);
                // This putExtra overload requires ChannelItem to be Serializable or Parcelable.
                i.putExtra("channel",channelItems.get(position));
                context.startActivity(i);
            }
        });
    }

    public class ChannelViewHolder extends RecyclerView.ViewHolder{
        AvatarImageView avatar;
        TextView channelName;
        public ChannelViewHolder(View itemView) {
            super(itemView);
            avatar = (AvatarImageView) itemView.findViewById(R.id.channel_pic);
            channelName = (TextView) itemView.findViewById(R.id.channel_name);
        }
    }
    @Override
    public int getItemCount() {
        // No null check here, so the constructor's list must be non-null.
        return channelItems.size();
    }
}
