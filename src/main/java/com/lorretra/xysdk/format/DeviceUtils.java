/*
 * Reads the screen's orientation and size from the context's current resources.
 */
package com.lorretra.xysdk.format;

import android.content.Context;
import android.content.res.Configuration;

public class DeviceUtils {
    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getScreenWidth(Context context) {
        // The width of the current orientation, in pixels, so it swaps with the height on
        // rotation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
