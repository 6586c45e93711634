/*
 * Search bar whose text field acts as a button: tapping it opens SearchActivity with this view's
 * type as the "type" extra. It watches its own text and shows the clear button only while the text
 * has non-blank content. When configuration is enabled, it can swap the search icon for one loaded
 * from Constant.frame.
 */
package com.veldato.yinjiang.widget;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.ui.BitmapBackgroundTarget;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.activity.SearchActivity;

public class SearchView extends LinearLayout implements TextWatcher, View.OnClickListener {

    private TextView mTextView;
    private Button clear;
    private Context context;
    private Button commonSearch;
    /**
     * Defaults to empty, so the extra put by openSearchActivity is never null.
     */
    public String type = "";

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.layout_search, this, true);
        mTextView = (TextView) findViewById(R.id.et_search);
        clear = (Button) findViewById(R.id.bt_clear);

        commonSearch = (Button) findViewById(R.id.common_search);
        if (Constant.isConfiguration&&Constant.config!=null){
           // Glide loads the configured icon as a bitmap and delivers it to BitmapBackgroundTarget
           // for commonSearch.
           com.bumptech.glide.Glide.with(context).load(Constant.frame.getSearch_icon()).asBitmap().into(new BitmapBackgroundTarget(commonSearch, context));
       }
        clear.setVisibility(View.GONE);
        mTextView.addTextChangedListener(this);

        mTextView.setOnClickListener(this);
        clear.setOnClickListener(this);

    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Whitespace-only text counts as empty and keeps the clear button hidden.
        if (mTextView.getText().toString().trim().isEmpty()) {
            clear.setVisibility(View.GONE);
        } else {
            clear.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mTextView) {
            openSearchActivity();
        }
    }

    /**
     * Public, so a host can open the search screen without a tap. It reads type at call time.
     */
    public void openSearchActivity() {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }
}
