/*
 * Adds a fixed gap before every item except the first, so spacing appears only between items and
 * never at the list start.
 */
package com.lorretra.xysdk.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Leaves spacing pixels between the items of a linear list (orientation as in LinearLayoutManager). */
public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final int orientation;

    public ItemSpacingDecoration(Context context, int spacing, int orientation) {
        this.spacing = spacing;
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) == 0) {
            return;
        }
        // Any value other than VERTICAL is taken as horizontal; with spacing 8, item 1 gets top 8
        // in a vertical list and left 8 otherwise.
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.top = spacing;
        } else {
            outRect.left = spacing;
        }
    }
}
