/*
 * Shows one list of channels as a paged grid, and tapping a cell opens that channel's detail
 * screen. The list travels in the fragment's arguments from newInstance and is read back in
 * initView. refresh, run from initData, either hides the grid when the list is null or empty, or
 * gives it a new adapter.
 */
package com.veldato.yinjiang.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.veldato.module.common.Model.ChannelItem;
import com.veldato.module.common.base.BaseFragment;
import com.veldato.module.common.listener.OnItemClickListener;
import com.veldato.module.common.widget.GridViewPager;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.activity.ChannelDetailActivity;
import com.veldato.yinjiang.adapter.ChannelGridAdapter;

import java.io.Serializable;
import java.util.List;

public class HomeMatrixDetailFragment extends BaseFragment {
    private GridViewPager mGridPager;
    private List<ChannelItem> channels;

    @Override
    public View initView() {
        // Unchecked cast of the list that newInstance stored under "channels"; it may be null.
        channels = (List<ChannelItem>) getArguments().getSerializable("channels");
        View view = View.inflate(getActivity(), R.layout.fragment_home_matrix_detail, null);
        mGridPager = (GridViewPager) view.findViewById(R.id.homematixview);
        return view;
    }

    /**
     * The list is kept as given, in the arguments, and may be null or empty; refresh then hides the
     * grid.
     */
    public static HomeMatrixDetailFragment newInstance(List<ChannelItem> channelItemList) {
        HomeMatrixDetailFragment instance = new HomeMatrixDetailFragment();
        Bundle args = new Bundle();
        // The cast requires the list's runtime type to be Serializable, as ArrayList is; other
        // types throw ClassCastException here.
        args.putSerializable("channels", (Serializable) channelItemList);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void initData() {
        refresh();
    }

    public void refresh() {
        if (channels == null || channels.size() == 0) {
            mGridPager.setVisibility(View.GONE);
            return;
        }
        mGridPager.setVisibility(View.VISIBLE);
        // Built fresh on each refresh over the same channels list, with adpater_gridview_item as
        // the cell layout.
        ChannelGridAdapter adapter = new ChannelGridAdapter(getContext(), R.layout.adpater_gridview_item, channels);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object object) {
                // The adapter passes the tapped item as a plain Object, which is cast back to
                // ChannelItem.
                openChannelDetail(view, position, (ChannelItem) object);
            }

            public void openChannelDetail(View view, int position, ChannelItem channelItem) {
                Intent intent = new Intent(getContext(), ChannelDetailActivity.class);
                // The whole ChannelItem goes to the detail screen as the "channel" extra.
                intent.putExtra("channel", channelItem);
                getHoldingActivity().startActivity(intent);
            }
        });

        if (channels != null || channels.size() > 0) {
            mGridPager.setGVPAdapter(adapter);
        }
    }
}
