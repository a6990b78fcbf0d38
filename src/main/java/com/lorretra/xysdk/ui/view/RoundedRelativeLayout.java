/*
 * Rebuilds a rounded-rectangle path from the current size on every draw and clips the whole draw
 * to it.
 */
package com.lorretra.xysdk.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** A RelativeLayout whose background and children are clipped to rounded corners. */
public class RoundedRelativeLayout extends RelativeLayout {
    private final Path path = new Path();
    private final float radius;

    public RoundedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8dp converted to pixels, e.g. 16px at density 2.
        radius = 8 * context.getResources().getDisplayMetrics().density;
        // Without this, a layout with no background skips draw() and the clip would never be
        // applied.
        setWillNotDraw(false);
    }

    @Override
    public void draw(Canvas canvas) {
        path.reset();
        path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(path);
        super.draw(canvas);
        canvas.restore();
    }
}
