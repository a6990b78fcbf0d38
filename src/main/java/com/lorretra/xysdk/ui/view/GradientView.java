/*
 * Paints its whole area with a horizontal linear gradient, rebuilt on every draw from startColor
 * and the direction; each setter stores its value and invalidates to trigger a redraw.
 */
package com.lorretra.xysdk.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/** A horizontal fade from the start colour to transparent, left to right or right to left. */
public class GradientView extends View {
    private final Paint paint = new Paint();
    /**
     * Defaults to 0, so until setStartColor is called both ends of the gradient are fully
     * transparent.
     */
    private int startColor;
    private boolean leftToRight = true;

    public GradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStartColor(int color) {
        startColor = color;
        invalidate();
    }

    public void setLeftToRight(boolean leftToRight) {
        this.leftToRight = leftToRight;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clears only the alpha byte so the fade ends in the same hue, e.g. 0xFF3366CC becomes
        // 0x003366CC.
        int transparent = startColor & 0x00FFFFFF;
        float start = leftToRight ? 0 : getWidth();
        float end = leftToRight ? getWidth() : 0;
        paint.setShader(new LinearGradient(start, 0, end, 0, startColor, transparent, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
