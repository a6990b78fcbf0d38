/*
 * Shows short toasts. One kind is a plain system text toast. The other is a centred custom toast
 * built in code: a dark rounded vertical panel with a title line and one icon-and-text row for
 * each non-zero gain. The icon ids are static fields that stay 0 until set, and a 0 id shows its
 * row without an icon.
 */
package com.lorretra.xysdk.view.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/** The SDK's toasts: a plain message, and a reward toast (title plus what was gained, each with its icon). */
public class ToastUtils {
    public static int experienceIconId;
    public static int pointsIconId;
    public static int couponIconId;

    public static void XYToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** Shows the title and every non-zero gain: points, experience, coupons. */
    public static void XYToast(Context context, String title, int points, int experience, int coupons) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        // Converts 12dp to pixels, and the same value serves as the corner radius; at density 2.0
        // that gives 24px of padding and a 24px radius.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        // ARGB with alpha CC gives a mostly opaque black behind the white text.
        background.setColor(0xCC000000);
        background.setCornerRadius(padding);
        layout.setBackground(background);
        layout.addView(newText(context, title));
        // Rows for zero gains are skipped, so a call with all gains at 0 shows only the title.
        addGain(context, layout, pointsIconId, "积分 +", points);
        addGain(context, layout, experienceIconId, "经验 +", experience);
        addGain(context, layout, couponIconId, "优惠券 +", coupons);

        Toast toast = new Toast(context);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private static void addGain(Context context, LinearLayout layout, int iconId, String label, int value) {
        // Only exactly zero hides the row; any other value, negative included, is shown.
        if (value == 0) {
            return;
        }
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        if (iconId != 0) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(iconId);
            row.addView(icon);
        }
        // The label already ends in "+", so 30 points gives "积分 +30".
        row.addView(newText(context, label + value));
        layout.addView(row);
    }

    private static TextView newText(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setText(text);
        return textView;
    }
}
