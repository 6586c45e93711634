/*
 * Lists service categories, with each row showing a type name and either a four-column grid of
 * services or a no-data view. Each holder builds its own ServiceAdapter once, in its constructor.
 * Every bind hands that adapter the category's service list and refreshes it, so scrolling reuses
 * the grid instead of rebuilding it.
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

import com.veldato.module.common.Model.ItemConveniceService;
import com.veldato.yinjiang.R;

import java.util.List;

public class ConvenienceAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<ItemConveniceService> list;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((ConvenienceViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ConvenienceAdapter(Context context, List<ItemConveniceService> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Only swaps the reference; the rows change once the caller notifies the adapter.
     */
    public void setList(List<ItemConveniceService> list) {
        this.list = list;
    }

    @NonNull
    public ConvenienceViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_convenice_service_view, parent, false);
        return new ConvenienceViewHolder(view);
    }

    public void bindHolder(@NonNull ConvenienceViewHolder holder, int position) {
        ItemConveniceService itemConveniceService = list.get(position);
        holder.typeNameView.setText(itemConveniceService.getType_name());
        // A null or empty service list shows the no-data view and hides the grid; the nested
        // adapter keeps its previous list but stays hidden.
        if(itemConveniceService.getAppActivityVoList() != null && !itemConveniceService.getAppActivityVoList().isEmpty()) {
            holder.noDataView.setVisibility(View.GONE);
            holder.serviceListView.setVisibility(View.VISIBLE);
            // setList alone does not redraw the grid, so notifyDataSetChanged must follow it.
            holder.serviceAdapter.setList(itemConveniceService.getAppActivityVoList());
            holder.serviceAdapter.notifyDataSetChanged();
        }else{
            holder.noDataView.setVisibility(View.VISIBLE);
            holder.serviceListView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * An inner rather than a static class, so the constructor can use the adapter's context for
     * the grid's layout manager and the nested adapter.
     */
    class ConvenienceViewHolder extends RecyclerView.ViewHolder {
        TextView typeNameView;
        RecyclerView serviceListView;
        private final ServiceAdapter serviceAdapter;
        private final View noDataView;

        public ConvenienceViewHolder(View view) {
            super(view);
            typeNameView = (TextView) view.findViewById(R.id.itemTypeName);
            serviceListView = (RecyclerView) view.findViewById(R.id.itemServiceList);
            noDataView = view.findViewById(R.id.rlNoData);
            serviceListView.setLayoutManager(new GridLayoutManager(context, 4));
            serviceAdapter = new ServiceAdapter(context);
            serviceListView.setAdapter(serviceAdapter);
        }
    }
}
