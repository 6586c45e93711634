/*
 * Shows a grid of service entries, each with a name and an icon, and opens the entry's URL in
 * WebViewActivity when tapped. The list arrives through setList from the parent row's adapter,
 * which then notifies this adapter. Entries marked as needing login go to LoginActivity instead
 * while the stored user token is empty. Otherwise they receive that token as an extra.
 */
package com.veldato.yinjiang.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldato.module.common.Model.AppActivityVoListBean;
import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.activity.LoginActivity;
import com.veldato.module.common.ui.GlideUtils;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.activity.WebViewActivity;

import java.util.List;

public class ServiceAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<AppActivityVoListBean> list;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((ServiceViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Starts with no list, which getItemCount reports as zero rows until setList is called.
     */
    public ServiceAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only swaps the reference; the owner must notify the adapter afterwards for the grid to
     * redraw.
     */
    public void setList(List<AppActivityVoListBean> list) {
        this.list = list;
    }

    @NonNull
    public ServiceViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service_view, parent, false);
        return new ServiceViewHolder(view);
    }

    public void bindHolder(@NonNull ServiceViewHolder holder, int position) {

        // Final so the click handler can read the entry's name and URL when the cell is tapped.
        final AppActivityVoListBean activity = list.get(position);
        Log.d("数据", "onBindViewHolder: "+activity.toString());
        holder.serviceNameView.setText(activity.getActivity_name());
        GlideUtils.getInstance().load(context, activity.getHead_img(),
                holder.serviceIconView, R.color.gray_D5, R.mipmap.icon_service, GlideUtils.LOAD_BITMAP_TYPE);

        // The login requirement is read at bind time and captured by the listener. The token is
        // read only on tap, so a login completed after binding is still picked up.
        final boolean needLogin = activity.getNeed_login();
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("title",activity.getActivity_name());
                intent.putExtra("url",activity.getApp_url());
                if(needLogin){
                    String usertoken = Constant.usertoken;
                    // An empty token means no user is logged in. The login screen then opens
                    // instead, and the prepared web intent is never started.
                    if(usertoken.isEmpty() || usertoken.equals("")){
                        Intent intent1 = new Intent(context, LoginActivity.class);
                        context.startActivity(intent1);
                    }else{
                        intent.putExtra("token",usertoken);
                        context.startActivity(intent);
                    }
                }else{
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    class ServiceViewHolder extends RecyclerView.ViewHolder {
        TextView serviceNameView;
        ImageView serviceIconView;
        View view;

        public ServiceViewHolder(View view) {
            super(view);
            // Keeps the root view so bindHolder can attach the click listener to the whole cell.
            this.view = view;
            serviceNameView = (TextView) view.findViewById(R.id.serviceName);
            serviceIconView = (ImageView) view.findViewById(R.id.iconService);
        }
    }
}
