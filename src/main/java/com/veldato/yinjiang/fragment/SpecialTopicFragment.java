/*
 * Card for one special topic, showing its name, article count, an optional header image and a tag
 * tinted from the configuration. Tapping the top layout opens SpecialTopicActivity with the topic.
 * initView reads the topic and position from the arguments and builds the card. initData reads the
 * topic again and resets the name and count, so it needs the views from initView.
 */
package com.veldato.yinjiang.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.Model.SpecialTopic;
import com.veldato.module.common.base.BaseFragment;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.activity.SpecialTopicActivity;

public class SpecialTopicFragment extends BaseFragment {

    private SpecialTopic topic;
    private TextView titleText;
    private TextView rankText;
    private boolean loaded = false;

    public static SpecialTopicFragment newInstance(SpecialTopic topic,int position){
        SpecialTopicFragment fragment = new SpecialTopicFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("topic",topic);
        bundle.putInt("position",position);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public View initView() {
        Bundle bundle = getArguments();
        topic = (SpecialTopic) bundle.getSerializable("topic");
        int position = bundle.getInt("position");
        // The position passed to newInstance becomes the sort value of the topic read here.
        topic.setSort(position);
        View view =View.inflate(getActivity(), R.layout.fragment_specialtopic_lcrp,null);
        titleText = (TextView) view.findViewById(R.id.topic_title);
        titleText.setText(topic.getSpecial_name());
        TextView tagView = (TextView) view.findViewById(R.id.topic);
        if (Constant.isConfiguration && Constant.config != null){
            // The cast needs the tag's background to be a GradientDrawable, and parseColor throws
            // on an invalid color string.
            GradientDrawable drawable = (GradientDrawable) tagView.getBackground();
            drawable.setColor(Color.parseColor(Constant.content.getSpecial_icon_color()));
        }
        ImageView imageView = (ImageView) view.findViewById(R.id.topic_img);
        // A null or empty header URL hides the image; any other URL is loaded into it as a bitmap.
        if (topic.getSpecial_head_url() == null || "".equals(topic.getSpecial_head_url())){
            imageView.setVisibility(View.GONE);
        }else {
            imageView.setVisibility(View.VISIBLE);
            Glide.with(getContext()).load(topic.getSpecial_head_url()).asBitmap().into(imageView);

        }
        rankText = (TextView) view.findViewById(R.id.topic_rank);
        // Puts the article count into the label, e.g. 12 gives "共12条".
        rankText.setText("共"+topic.getArticle_number()+"条");
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.layout_top);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The topic field is read at tap time, so this sends whichever topic initView or
                // initData stored last.
                Intent intent = new Intent(getContext(),SpecialTopicActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable(Constant.topickey,topic);
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });
        loaded = true;
        return view;
    }

    @Override
    public void initData() {
        Bundle bundle = getArguments();
        topic = (SpecialTopic) bundle.getSerializable("topic");
        // titleText and rankText exist only after initView, so this must run after it.
        titleText.setText(topic.getSpecial_name());
        rankText.setText("共"+topic.getArticle_number()+"条");
    }
}
