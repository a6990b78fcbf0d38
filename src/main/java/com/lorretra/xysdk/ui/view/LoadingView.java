/*
 * Builds a full-size overlay in code with a spinner, an icon and a message stacked vertically and
 * centred. Every show call goes through one private method that picks which parts are visible,
 * sets the text and makes the overlay visible; dismiss hides it.
 */
package com.lorretra.xysdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorretra.xysdk.tools.ResourceUtils;

/** Covers a page while it loads, and then shows an error or an empty state until dismissed. */
public class LoadingView extends FrameLayout {
    private final ProgressBar progressBar;
    private final ImageView imageView;
    private final TextView textView;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        imageView = new ImageView(context);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getResources().getColor(ResourceUtils.getColorId(context, "xy_loading_text")));
        content.addView(progressBar);
        content.addView(imageView);
        content.addView(textView);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Clickable, so taps on the overlay are consumed instead of reaching the page beneath it.
        setClickable(true);
    }

    public void showLoading() {
        show(true, 0, ResourceUtils.getStringID(getContext(), "xy_loading"));
    }

    public void showError() {
        show(false, ResourceUtils.getDrawableId(getContext(), "xy_loading_error"),
                ResourceUtils.getStringID(getContext(), "xy_loading_error"));
    }

    /** The empty state: the string named textName and the drawable named imageName. */
    public void showNoData(String textName, String imageName) {
        // Both names are resolved by ResourceUtils at call time; the icon is hidden only when the
        // drawable id comes back as 0.
        show(false, ResourceUtils.getDrawableId(getContext(), imageName), ResourceUtils.getStringID(getContext(), textName));
    }

    public void dismiss() {
        setVisibility(GONE);
    }

    /**
     * An imageId of 0 means no icon, which is what showLoading passes; the spinner shows only
     * while loading, so error and empty states show just the icon and text.
     */
    private void show(boolean loading, int imageId, int textId) {
        progressBar.setVisibility(loading ? VISIBLE : GONE);
        imageView.setVisibility(imageId == 0 ? GONE : VISIBLE);
        if (imageId != 0) {
            imageView.setImageResource(imageId);
        }
        textView.setText(textId);
        setVisibility(VISIBLE);
    }
}
