/*
 * A vertical layout of an EditText and a count line below it. Every change to the text, or to the
 * maximum, rewrites the count as length/maximum. A length filter stops new input from going past
 * the maximum.
 */
package com.veldato.module.common.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A multi-line input with a live "n/max" count under it; input past the maximum is cut off.
 */
public class LinesEditView extends LinearLayout {

    private final EditText editText;
    private final TextView countText;
    /**
     * The default maximum is 100 characters until setMaxCount is called.
     */
    private int maxCount = 100;

    public LinesEditView(Context context) {
        this(context, null);
    }

    public LinesEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        editText = new EditText(context);
        // Text starts at the top-left rather than centred in the five-line box.
        editText.setGravity(Gravity.TOP | Gravity.START);
        editText.setMinLines(5);
        countText = new TextView(context);
        countText.setGravity(Gravity.END);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(countText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The count updates after each change, including text cut short by the filter and text set
        // from code.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCount();
            }
        });
        // This installs the filter for the default maximum and shows the first count, 0/100.
        setMaxCount(maxCount);
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        // setFilters replaces any filters set earlier on the EditText. The filter cuts only new
        // input: with a maximum of 10 and 8 characters typed, a 5-character paste keeps 2. Text
        // already longer than a new, lower maximum stays, and the count then reads, for example,
        // 15/10.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxCount)});
        // This refreshes the count at once, so a new maximum shows without waiting for an edit.
        updateCount();
    }

    public String getContentText() {
        return editText.getText().toString();
    }

    private void updateCount() {
        // Length counts UTF-16 chars, the same unit LengthFilter limits.
        countText.setText(editText.getText().length() + "/" + maxCount);
    }
}
