/*
 * Lists special topics. One item layout is chosen per adapter from the template id given at
 * construction. Each row shows the topic's name, article count and optional picture, and a tap
 * opens the topic screen. One holder type binds every layout, so each layout must provide the four
 * view ids the holder looks up. The badge colour follows the app-wide configuration when that is
 * turned on.
 */
package com.veldato.yinjiang.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.Model.SpecialTopic;
import com.veldato.module.common.Model.TopicTemplate;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.activity.SpecialTopicActivity;

import java.util.List;

public class SpecialTopicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<SpecialTopic> topics;
    private Context context;
    /**
     * Template id, fixed for the adapter's life, so every row uses one layout and viewType is
     * ignored.
     */
    private String type;


    public SpecialTopicAdapter(List<SpecialTopic> topics, Context context, String type) {
        this.topics = topics;
        this.context = context;
        this.type = type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Each known template maps to its own layout. Because every comparison is called on the
        // constant, a null or unknown type still reaches the fallback tpbc layout, the same layout
        // LTPBC uses.
        if (TopicTemplate.LPRC1.equals(type)) {
            return new SpecialTopicItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_specialtopic_lprc, parent, false));
        } else if (TopicTemplate.LCRP1.equals(type)) {
            return new SpecialTopicItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_specialtopic_lcrp, parent, false));
        } else if (TopicTemplate.LTCBP.equals(type)) {
            return new SpecialTopicItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_specialtopic_tcbp, parent, false));
        } else if (TopicTemplate.LTPBC.equals(type)) {
            return new SpecialTopicItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_specialtopic_tpbc, parent, false));
        } else if (TopicTemplate.ETC.equals(type)) {
            return new SpecialTopicItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_specialtopic_etc, parent, false));
        } else if (TopicTemplate.EBC.equals(type)) {
            return new SpecialTopicItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_specialtopic_ebc, parent, false));
        } else {
            return new SpecialTopicItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_specialtopic_tpbc, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SpecialTopicItemViewHolder viewHolder = (SpecialTopicItemViewHolder) holder;
        viewHolder.titleView.setText(topics.get(position).getSpecial_name());
        // The cast needs a GradientDrawable background on the badge view, and Color.parseColor
        // throws IllegalArgumentException for a colour string it cannot parse.
        if (Constant.isConfiguration && Constant.config != null) {
            GradientDrawable drawable = (GradientDrawable) viewHolder.topicBackground.getBackground();
            drawable.setColor(Color.parseColor((Constant.content.getSpecial_icon_color())));
        }
        // Shows the topic's article count; for example, 5 gives "共5条".
        viewHolder.rankView.setText("共" + topics.get(position).getArticle_number() + "条");
        // A null or empty URL hides the picture; otherwise Glide loads it into the view.
        if (topics.get(position).getSpecial_head_url() != null && !"".equals(topics.get(position).getSpecial_head_url())) {
            viewHolder.imageView.setVisibility(View.VISIBLE);
            com.bumptech.glide.Glide.with(context).load(topics.get(position).getSpecial_head_url()).into(viewHolder.imageView);
        } else {
            viewHolder.imageView.setVisibility(View.GONE);
        }

        // The topic is looked up at tap time using the bind-time position and passed as a
        // Serializable extra under Constant.topickey, the same key HomeAdapter3 uses.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SpecialTopicActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable(Constant.topickey, topics.get(position));
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // topics must be non-null; an empty list gives no rows.
        return topics.size();
    }

    /**
     * Looks up the four view ids shared by every template layout.
     */
    class SpecialTopicItemViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView rankView;
        ImageView imageView;
        private TextView topicBackground;

        public SpecialTopicItemViewHolder(View itemView) {

            super(itemView);
            titleView = itemView.findViewById(R.id.topic_title);
            rankView = itemView.findViewById(R.id.topic_rank);
            imageView = itemView.findViewById(R.id.topic_img);
            topicBackground = itemView.findViewById(R.id.topic);
        }
    }
}
