/*
 * Shows the articles of one special topic, which arrives as a SpecialTopic in the launching
 * Intent. onCreate reads that topic, sets the title and the optional header background, then calls
 * loadArticles with the topic id. When the request succeeds, the JSON array is parsed into Article
 * objects and a new TopicAdapter is attached to a vertical RecyclerView. TopicAdapter adds a
 * header row at position 0 whenever the topic's header image URL is non-null, and getItemViewType,
 * getItemCount and onBindViewHolder all shift article indices by that one row. Badge and label
 * colors come from the static Constant configuration when configuration is enabled.
 */
package com.veldato.yinjiang.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.veldato.module.common.Model.Article;
import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.Model.SpecialTopic;
import com.veldato.module.common.event.RequestFailedEvent;
import com.veldato.module.common.base.BaseActivity;
import com.veldato.module.common.ui.DateUtils;
import com.veldato.module.common.ui.ImageFitTarget;
import com.veldato.module.common.ui.StringUtils;
import com.veldato.module.common.net.RequestUtils;
import com.veldato.module.common.net.listener.DisposeDataListener;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.adapter.ImageAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialTopicActivity extends BaseActivity implements View.OnClickListener {
    private SpecialTopic specialTopic;
    private RecyclerView articleRecyclerView;
    /**
     * Starts empty and is replaced wholesale by the parsed response; the adapter is handed that
     * new list, not this initial one.
     */
    private List<Article> articles = new ArrayList<>();
    /**
     * Created only once a response arrives, so until then the RecyclerView has neither an adapter
     * nor a layout manager.
     */
    private TopicAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_specialtopic);
        articleRecyclerView = (RecyclerView) $(R.id.articlerecyclerView);
        // Precondition: the Intent must carry a SpecialTopic under Constant.topickey, because its
        // name and id are read directly below.
        specialTopic = (SpecialTopic) getIntent().getSerializableExtra(Constant.topickey);
        $(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) $(R.id.title);
        title.setText(specialTopic.getSpecial_name());
        loadArticles(specialTopic.getSpecialid());
        // The header background is applied only when the configuration flag is on and a config was
        // loaded; it reads Constant.frame, which SplashActivity fills together with
        // Constant.config.
        if (Constant.isConfiguration){
            if (Constant.config!=null){
                setHeadBg(Constant.frame.getTop_bg_url(), (RelativeLayout) $(R.id.topbglayout));
            }
        }

    }

    @Override
    public void onClick(View v) {

    }


    /**
     * Posts {"specialid": id} as JSON and expects a JSON array of Article in reply; on failure it
     * only posts a RequestFailedEvent on the default EventBus and leaves the screen unchanged.
     */
    public  void loadArticles(String specialid){
        String url = Constant.URL + "app/HomePage/getNewsSpecialList";
        JSONObject jsonMap = new JSONObject();
        try {
            jsonMap.put("specialid",specialid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestUtils.postRequest(url, jsonMap, new DisposeDataListener() {
            @Override
            public void onSuccess(String responseObj) {
                Gson gson=new Gson();
                // A null or empty body leaves the list without an adapter, so nothing is shown.
                if (responseObj==null||"".equals(responseObj)){
                    return;
                }
                 articles=gson.fromJson(responseObj, new TypeToken<List<Article>>(){}.getType());
                // A new adapter and layout manager are built on every successful call, so calling
                // loadArticles again rebuilds the whole list.
                adapter = new TopicAdapter(articles, SpecialTopicActivity.this);
                // 设置layoutManager
                    LinearLayoutManager layoutManager = new LinearLayoutManager(SpecialTopicActivity.this, LinearLayoutManager.VERTICAL, false);
                    articleRecyclerView.setLayoutManager(layoutManager);
                    articleRecyclerView.setAdapter(adapter);


            }

            @Override
            public void onFailure(String reasonObj) {

                EventBus.getDefault().post(new RequestFailedEvent());
            }
        });
    }

    /**
     * Reads specialTopic from the enclosing activity, so the presence of a header depends only on
     * whether getSpecial_head_url() is non-null.
     */
    class TopicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        List<Article> articles;
        private Context context;

         /**
          * Any view type other than viewTypeArticle inflates the header layout.
          */
         private int viewTypeHeader = 1;
         private int viewTypeArticle = 2;

        public TopicAdapter(List<Article> articles, Context context) {
            this.articles = articles;
            this.context = context;
        }

                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    if (viewType == viewTypeArticle) {
                        View view = LayoutInflater.from(parent.getContext()).inflate(R .layout.topic_article_item, parent, false);
                        return new ArticleHolder(view);
                    } else {
                        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_image_item, parent, false);
                        return new TopicTitleHolder(view);
                    }
                }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            // Worked example: with a header and 3 articles there are 4 rows; position 1 binds
            // articles[0] and position 3 binds articles[2], while position 0 goes to the header
            // branch below.
            if (viewHolder instanceof ArticleHolder){
                ArticleHolder holder= (ArticleHolder) viewHolder;
                // Row 0 is the header when the topic has a header image; the articles follow it.
                final Article article = articles.get(null != specialTopic.getSpecial_head_url() ? position - 1 : position);
                holder.titleText.setText(article.getTitle());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ArticleDetailActivity.class);
                        intent.putExtra("article", article.getArticleid());
                        context.startActivity(intent);
                    }
                });
                // cover_photo holds either one URL or several joined by '|'. For example, "a|b"
                // splits into 2 URLs and is shown as a horizontal ImageAdapter strip, while a
                // single URL is loaded into picImage through Glide and ImageFitTarget.
                if (!(article.getCover_photo() == null || article.getCover_photo().isEmpty())) {
                    String[] picUrls = article.getCover_photo().split("\\|");
                    if (picUrls.length > 1) {
                        // Every branch sets the visibility of both image views because holders are
                        // recycled; a view hidden for one article must be shown again for the
                        // next.
                        holder.picImage.setVisibility(View.GONE);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                        holder.picRecyclerView.setLayoutManager(layoutManager);
                        holder.picRecyclerView.setAdapter(new ImageAdapter(picUrls, context));
                        holder.picRecyclerView.setVisibility(View.VISIBLE);

                    } else {
                        holder.picImage.setVisibility(View.VISIBLE);
                        holder.picRecyclerView.setVisibility(View.GONE);
                        Glide.with(context)
                                .load(article.getCover_photo())
                                .asBitmap()
                                .into(new ImageFitTarget(holder.picImage));
                    }
                } else {
                    holder.picImage.setVisibility(View.GONE);
                    holder.picRecyclerView.setVisibility(View.GONE);
                }

                // A count of zero hides the label; otherwise it reads as the number followed by
                // "评论", e.g. 5 gives "5评论".
                if (article.getCommentNumber() == 0) {
                    holder.commentCount.setVisibility(View.GONE);
                } else {
                    holder.commentCount.setVisibility(View.VISIBLE);
                    holder.commentCount.setText(article.getCommentNumber() + "评论");
                }

                holder.timeText.setText(DateUtils.getRelativeTime(article.getUpdatetime()));
                if (Constant.isConfiguration){
                    if (Constant.config!=null){
                        // The badge background is cast to GradientDrawable, and the configured
                        // color must be a string that Color.parseColor accepts, such as #RRGGBB.
                        GradientDrawable gradientDrawable= (GradientDrawable) holder.topBadge.getBackground();
                        gradientDrawable.setColor(Color.parseColor(Constant.content.getTop_icon_color()));
                    }
                }

                // The top badge is visible only for articles flagged as top.
                if (!article.isTop()) {
                    holder.topBadge.setVisibility(View.GONE);
                } else {
                    holder.topBadge.setVisibility(View.VISIBLE);
                }
            }else {
                TopicTitleHolder holder= (TopicTitleHolder) viewHolder;
                // Keeps the label drawn above the header image that Glide loads into the same
                // layout.
                holder.titleView.bringToFront();
                // The label is "专题" followed by the topic's sort value converted by
                // StringUtils.toChineseNumeral.
                holder.titleView.setText("专题"+ StringUtils.toChineseNumeral(specialTopic.getSort()));
                Glide.with(context)
                        .load(specialTopic.getSpecial_head_url())
                        .asBitmap()
                        .into(new ImageFitTarget(holder.picView));
                if (Constant.isConfiguration){
                    if (Constant.config!=null) {
                        GradientDrawable drawable= (GradientDrawable) holder.titleView.getBackground();
                        drawable.setColor(Color.parseColor(Constant.content.getSpecial_icon_color()));
                    }
                }

            }

        }

        @Override
        public int getItemViewType(int position) {
            // A header can exist only at position 0, and only when a header image URL is set.
            if (position == 0) {
                if (null!=specialTopic.getSpecial_head_url()) {
                    return viewTypeHeader;
                }
            }
            return viewTypeArticle;
        }

        @Override
        public int getItemCount() {
            // The row count is the number of articles plus one for the header. For example, 5
            // articles with a header give 6 rows, and a null list with a header gives 1 row.
            return (null != articles ? articles.size() : 0) + (null != specialTopic.getSpecial_head_url() ? 1 : 0);
        }

        class TopicTitleHolder extends RecyclerView.ViewHolder{
            TextView titleView;
            ImageView picView;
            public TopicTitleHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.topic_title);
                picView = (ImageView) itemView.findViewById(R.id.topic_pic);
            }
        }
        /**
         * Caches the child view lookups of topic_article_item so that binding does not repeat
         * findViewById.
         */
        public class ArticleHolder extends RecyclerView.ViewHolder {
            TextView titleText;
            TextView topBadge;
            TextView commentCount;
            TextView timeText;
            RecyclerView picRecyclerView;
            ImageView picImage;

            public ArticleHolder(View itemView) {
                super(itemView);
                titleText = (TextView) itemView.findViewById(R.id.article_title);
                topBadge = (TextView) itemView.findViewById(R.id.istop);
                commentCount = (TextView) itemView.findViewById(R.id.comment);
                timeText = (TextView) itemView.findViewById(R.id.time);
                picRecyclerView = (RecyclerView) itemView.findViewById(R.id.pic_recycleview);
                picImage = (ImageView) itemView.findViewById(R.id.picimage);
            }
        }
    }
}
