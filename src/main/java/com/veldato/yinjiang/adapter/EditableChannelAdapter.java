/*
 * Shows channel names as cells, each with a delete control whose visibility depends on an
 * edit-mode flag and on the channel's fixed flag. RecyclerView's create and bind calls pass to
 * createHolder and bindHolder. setEditable switches the mode, and the change shows on each row as
 * it is next bound. Title and delete taps both go to the same listener with the same position, so
 * the receiver tells them apart by the clicked view.
 */
package com.veldato.yinjiang.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldato.module.common.Model.ChannelItem;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.callback.ItemClickListener;

import java.util.List;

public class EditableChannelAdapter extends RecyclerView.Adapter {
    LayoutInflater mInflater;
    List<ChannelItem> channels;
    Context context;
    public ItemClickListener itemClickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((SingleItemHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Unboxed in bindHolder, so it must hold a non-null value; the constructor sets it to false.
     */
    Boolean editable;

    public void setChannels(List<ChannelItem> channels) {
        this.channels = channels;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public EditableChannelAdapter(List<ChannelItem> channels, Context context) {
        this.channels = channels;
        this.context = context;
        mInflater = LayoutInflater.from(context);
        editable = false;
    }

    public SingleItemHolder createHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.home_item_useview, parent, false);
        return new SingleItemHolder(v);
    }

    /**
     * Names come from the list at the given position, and the click handlers keep that bind-time
     * position.
     */
    public void bindHolder(SingleItemHolder holder, final int position) {
        holder.titleView.setText(channels.get(position).getChannel_name());
        if (itemClickListener != null) {
            holder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(v, position);
                }
            });

            // Delete taps call the same onItemClick as title taps; the view passed as v is the
            // only thing that tells the two apart.
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(v, position);
                }
            });
        }

        // Visibility is set in every branch on every bind, so a recycled holder never keeps the
        // previous row's delete state. Example: in edit mode a channel with isFixed true gets GONE
        // and one with isFixed false gets VISIBLE; outside edit mode every row gets GONE.
        if (editable) {
            if (channels.get(position).isFixed()) {
                holder.deleteView.setVisibility(View.GONE);
            } else {
                holder.deleteView.setVisibility(View.VISIBLE);
            }

        } else {
            holder.deleteView.setVisibility(View.GONE);
        }

    }


    @Override
    public int getItemCount() {
        return channels.size();
    }

    /**
     * Only stores the flag. Rows already shown keep their delete state until they are bound again.
     */
    public void setEditable(Boolean editable) {
        this.editable = editable;
    }
}
