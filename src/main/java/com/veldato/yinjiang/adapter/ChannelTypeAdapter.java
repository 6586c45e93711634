/*
 * Lists channel categories, with each row showing the category name above a four-column grid of
 * its channels driven by a ChannelAdapter2. Tapping a channel removes it from that category's
 * list, posts it as a ChannelItemHolder on the default EventBus, and refreshes the grid so that
 * subscribers elsewhere can take it up. The category models are shared by reference, so the
 * removal also changes the caller's lists.
 */
package com.veldato.yinjiang.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldato.module.common.Model.ChannelItem;
import com.veldato.module.common.Model.ChannelModel;
import com.veldato.module.common.event.ChannelItemHolder;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.callback.ItemClickListener;

import java.util.List;

public class ChannelTypeAdapter extends RecyclerView.Adapter {
    Context context;
    List<ChannelModel> channelModels;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only source of holders for this adapter.
        bindChannel((ChannelTypeViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ChannelTypeAdapter(Context context, List<ChannelModel> channelModels) {
        this.context = context;
        this.channelModels = channelModels;
    }

    public ChannelTypeViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_bottom_item, parent, false);
        return new ChannelTypeViewHolder(view);
    }

    /**
     * Each bind builds a fresh layout manager and child adapter, so a recycled row never keeps the
     * previous category's grid.
     */
    public void bindChannel(ChannelTypeViewHolder holder, int position) {
        holder.channelTypeView.setText(channelModels.get(position).getChannel_type_name());
        final GridLayoutManager manager = new GridLayoutManager(context, 4);
        holder.channelListView.setLayoutManager(manager);
        final ChannelAdapter2 channelAdapter = new ChannelAdapter2(context, channelModels.get(position).getChannel_list());
        channelAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int item) {
                // The item is read before it is removed so the event still carries it. The removal
                // shifts later channels down one index, and the full refresh then redraws the
                // grid.
                ChannelItem channelItem = channelModels.get(position).getChannel_list().get(item);
                channelModels.get(position).getChannel_list().remove(item);
                org.greenrobot.eventbus.EventBus.getDefault().post(new ChannelItemHolder(channelItem));
                channelAdapter.notifyDataSetChanged();
            }
        });
        holder.channelListView.setAdapter(channelAdapter);
    }

    @Override
    public int getItemCount() {
        return channelModels == null ? 0 : channelModels.size();
    }

    class ChannelTypeViewHolder extends RecyclerView.ViewHolder {
        TextView channelTypeView;           //类型
        RecyclerView channelListView;                   //圈子列表

        public ChannelTypeViewHolder(View view) {
            super(view);
            channelTypeView = (TextView) view.findViewById(R.id.channel_type);
            channelListView = (RecyclerView) view.findViewById(R.id.bottomview);
        }
    }
}
