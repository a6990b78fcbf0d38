/*
 * Spreads the column gap across each cell's left and right so all cells keep equal width, and adds
 * the row gap above every row but the first.
 */
package com.lorretra.xysdk.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Spacing between the cells of a grid, given as dimension resource ids (between columns, between rows). */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int horizontalSpacing;
    private final int verticalSpacing;

    public SpacingItemDecoration(Context context, int horizontalSpacingId, int verticalSpacingId) {
        horizontalSpacing = context.getResources().getDimensionPixelSize(horizontalSpacingId);
        verticalSpacing = context.getResources().getDimensionPixelSize(verticalSpacingId);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int spanCount = 1;
        // Any other layout manager counts as one column, so only row gaps apply.
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        }
        // With spacing 30 and 3 spans: column 0 gets left 0 right 20, column 1 left 10 right 10,
        // column 2 left 20 right 0, so neighbours always sum to 30.
        int column = position % spanCount;
        outRect.left = column * horizontalSpacing / spanCount;
        outRect.right = horizontalSpacing - (column + 1) * horizontalSpacing / spanCount;
        if (position >= spanCount) {
            outRect.top = verticalSpacing;
        }
    }
}
