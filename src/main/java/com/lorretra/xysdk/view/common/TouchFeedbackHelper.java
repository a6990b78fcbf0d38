/*
 * Two view helpers: a touch listener that dims a view while it is pressed, and a setter that
 * forces a view's width and height.
 */
package com.lorretra.xysdk.view.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/** Small view helpers: a pressed look for a touched view, and a fixed size. */
public class TouchFeedbackHelper {
    /** Dims the view while a finger is on it. */
    @SuppressLint("ClickableViewAccessibility")
    public static void setOnTouch(Context context, View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // ACTION_MOVE leaves the dim in place; full opacity returns only on up or cancel.
                if (action == MotionEvent.ACTION_DOWN) {
                    v.setAlpha(0.6f);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    v.setAlpha(1f);
                }
                // Returning false leaves the event unconsumed, so the view's own click handling
                // still runs.
                return false;
            }
        });
    }

    public static void setSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view not yet attached to a parent has no layout params, so new ones are created and
        // the size still applies.
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        }
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }
}
