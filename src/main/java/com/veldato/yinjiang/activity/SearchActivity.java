/*
 * Searches articles by keyword and lists the results, with pull-to-refresh repeating the last
 * search. The keyboard search action and the search button both store the trimmed text in keyword
 * and call refresh. refresh clears the list and calls search, which posts the type and text as
 * JSON and hands the decoded article list to the adapter. Failures are broadcast as a
 * RequestFailedEvent instead of being shown here.
 */
package com.veldato.yinjiang.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.veldato.module.common.Model.Article;
import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.event.RequestFailedEvent;
import com.veldato.module.common.base.BaseActivity;
import com.veldato.module.common.net.RequestUtils;
import com.veldato.module.common.net.listener.DisposeDataListener;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.adapter.ArticleAdapter;
import com.veldato.yinjiang.widget.SearchViewNew;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity {
    private SearchViewNew searchView;
    private RecyclerView recyclerView;
    private ArticleAdapter adapter;
    List<Article> articles = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;
    private TextView cancelButton;
    /**
     * Keeps the last submitted text, so pulling to refresh runs the same search again; it stays
     * null until the first submit.
     */
    public String keyword = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitlelayoutVisible(false);
        setContentView(R.layout.activity_search);
        searchView = (SearchViewNew) $(R.id.searchView);
        cancelButton = (TextView) $(R.id.cancel);
        recyclerView = (RecyclerView) $(R.id.living_recycle_view);
        refreshLayout = (SmartRefreshLayout) $(R.id.toprefreshLayout);
        adapter = new ArticleAdapter(articles,this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        // Pull-to-refresh goes through the same refresh as a submit and does nothing until a
        // keyword exists.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refresh();
            }
        });
        $(R.id.back_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchView.searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Unlike the button, this path does not toast on empty text; keyword becomes ""
                // and refresh returns early.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keyword = searchView.searchEditText.getText().toString().trim();
                    refresh();
                    return true;
                }
                return false;
            }
        });
        searchView.searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String searchTxt = searchView.searchEditText.getText().toString().trim();
                if("".equals(searchTxt)){
                    toast("请输入查找内容！");
                    return;
                }
                keyword = searchTxt;
                refresh();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    public void refresh(){
        // An empty or unset keyword sends no request and only closes the refresh indicator.
        if(keyword == null||"".equals(keyword)){
            refreshLayout.finishRefresh();
            return;
        }
        // Clearing first empties the list the adapter holds, so the old results disappear even if
        // the new search returns nothing.
        articles.clear();
        // This class only ever sends type "1", with the keyword as info.
        search("1",keyword);
        refreshLayout.finishRefresh();
    }
    public void search(String type,String info){
        String url = Constant.URL + "app/search/searchByTypeInfo";
        JSONObject jsonObject = new JSONObject();
            // org.json throws here only for a null key or a non-finite number, so these two string
            // puts do not fail in practice.
            try {
                jsonObject.put("type",type);
                jsonObject.put("info",info);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        RequestUtils.postRequest(url, jsonObject, new DisposeDataListener() {
                    @Override
                    public void onSuccess(String data) {
                       Gson gson = new Gson();
                        // A null or empty body is ignored, and the list stays as refresh cleared
                        // it.
                        if(data!=null&&!"".equals(data)){
                            // The field now points at a new list that is given to the adapter; the
                            // next refresh clears that list.
                            articles = gson.fromJson(data,new TypeToken<List<Article>>() {}.getType());
                            adapter.setArticles(articles);
                            adapter.notifyDataSetChanged();
                        }

                    }

                    @Override
                    public void onFailure(String msg) {
                        // No message is shown here; the failure is left to any RequestFailedEvent
                        // subscriber.
                        EventBus.getDefault().post(new RequestFailedEvent());
                    }
                });
    }
}
