/*
 * Gives the layout a solid fill with 10dp corners each time setBg is called, replacing any earlier
 * background.
 */
package com.lorretra.xysdk.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** A tag: a RelativeLayout on a rounded background of the colour given to setBg. */
public class CornerScaleRelativeLayout extends RelativeLayout {
    public CornerScaleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBg(int color) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        // 10dp converted to pixels, e.g. 20px at density 2.
        background.setCornerRadius(getResources().getDisplayMetrics().density * 10);
        setBackground(background);
    }
}
