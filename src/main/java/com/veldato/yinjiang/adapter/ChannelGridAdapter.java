/*
 * Binds a grid of channels through the bindView hook of CommonAdapter, with each cell showing a
 * channel name and its icon loaded by Glide.
 */
package com.veldato.yinjiang.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.veldato.module.common.Model.ChannelItem;
import com.veldato.module.common.widget.CommonAdapter;
import com.veldato.yinjiang.R;

import java.util.List;

public class ChannelGridAdapter extends CommonAdapter {
    private Context context;

    public ChannelGridAdapter(Context context, int layoutResId, List<ChannelItem> data) {
        super(layoutResId, data);
        this.context = context;
    }

    /**
     * Looks up the views by id on each bind; the launcher icon is shown while the icon URL loads.
     */
    public void bindItem(View view, int position, ChannelItem data) {
        AvatarImageView channelPic = (AvatarImageView) view.findViewById(R.id.channel_pic);
        TextView channelName = (TextView) view.findViewById(R.id.channel_name);
        channelName.setText(data.getChannel_name());
        com.bumptech.glide.Glide.with(context).load(data.getIcon_url()).placeholder(R.mipmap.ic_launcher).into(channelPic);
    }

    @Override
    public void bindView(View contentView, int position, Object data) {
        // The cast assumes every data item given to the base adapter is a ChannelItem, as the
        // constructor's list type requires.
        bindItem(contentView, position, (ChannelItem) data);
    }
}
