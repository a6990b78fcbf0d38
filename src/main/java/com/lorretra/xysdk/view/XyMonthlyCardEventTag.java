/*
 * Adds no behaviour to TextView; it only gives the monthly card discount tag its own class for use
 * in layouts.
 */
package com.lorretra.xysdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The discount tag over the monthly card price; its text is the option's HTML description.
 */
public class XyMonthlyCardEventTag extends TextView {

    public XyMonthlyCardEventTag(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
