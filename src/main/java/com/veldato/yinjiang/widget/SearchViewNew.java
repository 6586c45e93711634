/*
 * Editable search bar: the user types into searchEditText, a clear button appears only while the
 * text has non-blank content, and tapping that button empties the field. searchEditText and
 * searchButton are both public, and onClick here acts only on the clear button. When configuration
 * is enabled, the search icon may be replaced with one loaded from Constant.frame.
 */
package com.veldato.yinjiang.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.ui.BitmapBackgroundTarget;
import com.veldato.yinjiang.R;

public class SearchViewNew extends LinearLayout implements TextWatcher, View.OnClickListener {

    public EditText searchEditText;
    private Button clearButton;
    public Button searchButton;
    private Context context;
    public String type = "";

    /**
     * Only the attribute-set constructor exists, so the view is built through layout inflation or
     * with explicit attributes.
     */
    public SearchViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.layout_search_new, this, true);
        searchEditText = (EditText) findViewById(R.id.et_search);
        clearButton = (Button) findViewById(R.id.bt_clear);
        searchButton = (Button) findViewById(R.id.bt_search);
        if (Constant.isConfiguration&&Constant.config!=null){
            com.bumptech.glide.Glide.with(context).load(Constant.frame.getSearch_icon()).asBitmap().into(new BitmapBackgroundTarget(searchButton, context));
        }
        clearButton.setVisibility(View.GONE);
        searchEditText.addTextChangedListener(this);

        // Setting another listener on the public searchButton replaces this one.
        searchButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (searchEditText.getText().toString().trim().isEmpty()) {
            clearButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == clearButton){
            // Clearing the text fires afterTextChanged, which hides the clear button again.
            searchEditText.setText("");
        }
    }
}
