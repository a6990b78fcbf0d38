/*
 * Keeps the clear icon in the right compound-drawable slot and adds or removes it as text, focus
 * and enabled state change. Lifting a finger over that area empties the field, and the text
 * watcher then hides the icon.
 */
package com.lorretra.xysdk.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.lorretra.xysdk.tools.ResourceUtils;

/** An input field with a clear icon at its end: shown while focused with text, a tap on it clears the text. */
public class SDKEditView extends EditText {
    private final Drawable clearIcon;

    public SDKEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearIcon = getResources().getDrawable(ResourceUtils.getDrawableId(context, "xy_ic_clear"));
        // setCompoundDrawables uses the drawable's bounds as given, so they are set here to the
        // icon's intrinsic size.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        setClearIconVisible(false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Also checks focus and enabled state, so text set in code on an unfocused field
                // does not show the icon.
                setClearIconVisible(hasFocus() && isEnabled() && s.length() > 0);
            }
        });
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        setClearIconVisible(focused && isEnabled() && length() > 0);
    }

    public void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // Only index 2, the right-hand drawable, changes; the left, top and bottom drawables are
        // kept.
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearIcon : null, drawables[3]);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit area is everything to the right of the text area, the icon plus right padding.
        // For example, a 300px-wide view with 60px total right padding clears on any x of 240 or
        // more.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getTotalPaddingRight()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
