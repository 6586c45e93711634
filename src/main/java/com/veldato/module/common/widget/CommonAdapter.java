package com.veldato.module.common.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldato.module.common.listener.OnItemClickListener;

import java.util.List;

/**
 * Cells of a GridViewPager: each is inflated from layoutResId, bound by bindView and reports taps to
 * the item click listener.
 */
public abstract class CommonAdapter<T> {

    private final int layoutResId;
    private final List<T> data;
    private OnItemClickListener<T> onItemClickListener;

    public CommonAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data;
    }

    public abstract void bindView(View contentView, int position, T data);

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public int getCount() {
        return data == null ? 0 : data.size();
    }

    /** Inflates, binds and wires the cell of the item at this position. */
    View getView(final int position, ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        final T item = data.get(position);
        bindView(view, position, item);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, position, item);
                }
            }
        });
        return view;
    }
}
