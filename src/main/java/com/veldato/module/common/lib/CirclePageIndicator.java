/*
 * A View subclass with no drawing and no state of its own. Its two constructors only let it be
 * created from code and from XML layouts.
 */
package com.veldato.module.common.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The dots over the guide pages.
 */
public class CirclePageIndicator extends View {

    public CirclePageIndicator(Context context) {
        super(context);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
