/*
 * Shows a list of comments followed by one blank footer row. getItemCount adds one to the comment
 * count, getItemViewType marks the last position as the footer, and onCreateViewHolder inflates
 * either the comment layout or the blank layout. onBindViewHolder fills comment rows and leaves
 * the footer untouched.
 */
package com.veldato.yinjiang.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldato.module.common.Model.CommentItem;
import com.veldato.module.common.ui.DateUtils;
import com.veldato.yinjiang.R;

import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * May be null, in which case the adapter shows only the footer.
     */
    private List<CommentItem> commentList;
    /**
     * The footer is code 0 and a comment row is code 1. onCreateViewHolder treats any code other
     * than TYPE_COMMENT as the footer.
     */
    private int TYPE_FOOTER = 0;
    private int TYPE_COMMENT = 1;
    private Context context;

    public CommentAdapter(List<CommentItem> commentList, Context context) {
        this.commentList = commentList;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_COMMENT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_item, parent, false);
            return new CommentViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.blank_item, parent, false);
            return new BlankViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof CommentViewHolder) {
            CommentViewHolder commentHolder = (CommentViewHolder) holder;
            // A null nickname shows as an empty string. The time is the audit time rendered
            // relative to now, and Glide loads the head image from its URL.
            commentHolder.nicknameView.setText(commentList.get(position).getUser_nickname() == null ? "" : commentList.get(position).getUser_nickname());
            commentHolder.time.setText(DateUtils.getRelativeTime(commentList.get(position).getAudit_time()));
            commentHolder.contentView.setText(commentList.get(position).getComment_content());
            com.bumptech.glide.Glide.with(context)
                    .load(commentList.get(position).getUser_head_url())
                    .into(commentHolder.headImage);
        }
    }

    @Override
    public int getItemCount() {
        // Three comments give four rows, with the footer at position 3; a null list gives a single
        // footer row.
        return commentList != null ? commentList.size() + 1 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // the last row is a blank footer
        if (commentList == null || position == commentList.size()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_COMMENT;
        }
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder {
        TextView nicknameView;
        TextView time;
        TextView contentView;
        ImageView headImage;

        public CommentViewHolder(View view) {
            super(view);
            nicknameView = (TextView) view.findViewById(R.id.comment_title);
            time = (TextView) view.findViewById(R.id.comment_time);
            contentView = (TextView) view.findViewById(R.id.comment_content);
            headImage = (ImageView) view.findViewById(R.id.comment_head);
        }
    }

    /**
     * Holds the blank footer view, which needs no binding.
     */
    public class BlankViewHolder extends RecyclerView.ViewHolder {
        public BlankViewHolder(View view) {
            super(view);
        }
    }
}
