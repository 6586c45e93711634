/*
 * Shows a list of channels as text cells, each inflated from one layout and filled with the
 * channel's name. RecyclerView's create and bind calls pass straight to createHolder and
 * bindHolder. The list given to the constructor or to setChannels supplies both the row count and
 * the names.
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

public class ChannelAdapter2 extends RecyclerView.Adapter  {

    /**
     * Built once in the constructor from the given context, so createHolder depends on the
     * constructor having run first.
     */
    LayoutInflater mInflater;

    List<ChannelItem> channels;

    Context context;

    public ItemClickListener itemClickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BottomTextHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Only the reference is replaced and no notify call is made here, so rows already on screen
     * show the old list until the adapter is notified.
     */
    public void setChannels(List<ChannelItem> channels) {
        this.channels = channels;
    }

    public ChannelAdapter2(Context context, List<ChannelItem> channels) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.channels = channels;
    }

    public BottomTextHolder createHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.home_item_nouseview, parent, false);
        return new BottomTextHolder(v);
    }

    /**
     * The click listener is attached only if one is set when the row is bound, so a listener set
     * later reaches a row only after it is bound again. The callback reports the position captured
     * at bind time.
     */
    public void bindHolder(BottomTextHolder holder, final int position) {
        holder.titleView.setText(channels.get(position).getChannel_name());
        if (itemClickListener != null) {
            holder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(v, position);
                }
            });

        }

    }


    @Override
    public int getItemCount() {
        // The list must be non-null; an empty list gives no rows.
        return channels.size();
    }
}
