/*
 * Shows share targets as text cells with an icon above the label; both come from resource ids in
 * each ShareModel. RecyclerView's create and bind calls go to createHolder and bindHolder. A
 * listener set through setShareListener receives the model of the tapped cell. Targets that are
 * not configured stay in the list as invisible cells, so the other cells keep their places.
 */
package com.veldato.yinjiang.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldato.module.common.Model.ShareModel;
import com.veldato.yinjiang.R;

import java.util.List;

public class ShareAdapter extends  RecyclerView.Adapter {

    private List<ShareModel> list;
    private Context mContext;
    private ShareClickListener shareListener;
    private Resources resources;
    public ShareAdapter(List<ShareModel> list, Context mContext) {
        this.list = list;
        this.mContext = mContext;
        // Fetched once from the context and used for every drawable and string lookup in
        // bindHolder.
        this.resources = mContext.getResources();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((ShareViewHolder)holder,position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    @NonNull
    public ShareViewHolder createHolder(@NonNull ViewGroup parent, int viewType){
       View v= LayoutInflater.from(mContext).inflate(R.layout.share_item_view,parent,false);
        return new ShareViewHolder(v);
    }

    public void bindHolder(@NonNull ShareViewHolder holder, int position){
        final ShareModel shareModel=list.get(position);
        // getShareRes must be a valid drawable resource id.
        Drawable drawable = resources.getDrawable(shareModel.getShareRes());
        if (drawable!=null){
            // setCompoundDrawables, unlike its WithIntrinsicBounds variant, uses the bounds
            // already set on the drawable, so bounds are set here to the drawable's minimum size.
            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
            holder.shareView.setCompoundDrawables(null,drawable,null,null);
        }

        // getShareName is a string resource id that is resolved here.
        holder.shareView.setText(resources.getString(shareModel.getShareName()));
        // The model is a final local captured per bind, so each cell reports its own model. A
        // listener set after binding reaches a cell only when it is bound again.
        if (shareListener!=null){
            holder.shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareListener.onShareClick(shareModel);
                }
            });
        }

 // INVISIBLE, not GONE, keeps the cell's space. The value is set on every bind, so recycled cells
 // never keep a previous row's visibility.
 holder.shareView.setVisibility(shareModel.isConfigured()? View.VISIBLE:View.INVISIBLE);

    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return list==null?0:list.size();
    }

    public class ShareViewHolder extends  RecyclerView.ViewHolder{
        TextView shareView;
        public ShareViewHolder(View itemView) {
            super(itemView);
            shareView=itemView.findViewById(R.id.tv_share);
        }
    }
    public interface ShareClickListener{
        void onShareClick(ShareModel shareModel);
    }

    public void setShareListener(ShareClickListener shareListener) {
        this.shareListener = shareListener;
    }
}
