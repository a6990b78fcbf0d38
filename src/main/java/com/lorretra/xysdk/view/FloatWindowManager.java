/*
 * Keeps at most one small and one big floating view in static fields and swaps between them:
 * tapping the small one replaces it with the big one, and the big one's close button swaps back.
 * The public flags let other code check whether the small window is up and block it while a dialog
 * is showing. Both views must be added and removed through the same activity.
 */
package com.lorretra.xysdk.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.lorretra.xysdk.activity.SdkUserCenterActivity;
import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.tools.ResourceUtils;

/**
 * 悬浮窗：小窗口点开大窗口，大窗口进入用户中心或应用商店下载。
 * 两个窗口都加在游戏Activity的WindowManager上。
 */
public class FloatWindowManager {
    public static boolean smallWindowShowing = false;
    public static boolean dialogShowing = false;

    private static View smallWindow;
    private static View bigWindow;

    /**
     * Clears the flags and references only; views still attached are not removed, so remove them
     * first if they are showing.
     */
    public static void initFloatWindowManager() {
        smallWindowShowing = false;
        dialogShowing = false;
        smallWindow = null;
        bigWindow = null;
    }

    public static void createSmallWindow(final Activity activity) {
        // 悬浮窗未创建(或已注销)、或下载询问框显示时不显示小窗口
        if (activity == null || !SdkConfig.floatWindowCreated || smallWindowShowing || dialogShowing) {
            return;
        }
        // Each creation inflates a fresh view; the smallWindowShowing check above stops a second
        // one from being added.
        smallWindow = LayoutInflater.from(activity).inflate(ResourceUtils.getLayId(activity, "xy_float_window_small"), null);
        smallWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removed first, so only one floating view is up at a time.
                removeSmallWindow(activity);
                createBigWindow(activity);
            }
        });
        activity.getWindowManager().addView(smallWindow, windowParams());
        smallWindowShowing = true;
    }

    public static void removeSmallWindow(Activity activity) {
        if (smallWindow != null) {
            // Removed synchronously, so the view is detached before the big window is added right
            // after.
            activity.getWindowManager().removeViewImmediate(smallWindow);
            smallWindow = null;
        }
        smallWindowShowing = false;
    }

    private static void createBigWindow(final Activity activity) {
        if (bigWindow != null) {
            return;
        }
        bigWindow = LayoutInflater.from(activity).inflate(ResourceUtils.getLayId(activity, "xy_float_window_big"), null);
        bigWindow.findViewById(ResourceUtils.getWidgetId(activity, "xy_float_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeBigWindow(activity);
                // createSmallWindow still applies its checks, so no small window returns if
                // SdkConfig.floatWindowCreated is false or dialogShowing is true.
                createSmallWindow(activity);
            }
        });
        bigWindow.findViewById(ResourceUtils.getWidgetId(activity, "xy_float_user_center")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭用户中心时会重新显示小窗口
                removeBigWindow(activity);
                Intent intent = new Intent(activity, SdkUserCenterActivity.class);
                intent.putExtra("type", 0);
                activity.startActivity(intent);
            }
        });
        bigWindow.findViewById(ResourceUtils.getWidgetId(activity, "xy_float_market")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 询问框显示时移除大窗口，关闭后显示小窗口
                new DownloadEnsureDialog(activity).show();
            }
        });
        activity.getWindowManager().addView(bigWindow, windowParams());
    }

    public static void removeBigWindow(Activity activity) {
        if (bigWindow != null) {
            activity.getWindowManager().removeViewImmediate(bigWindow);
            bigWindow = null;
        }
    }

    private static WindowManager.LayoutParams windowParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // An application window tied to the activity, so no overlay permission is needed.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input and the keyboard stay with the game window.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Placed at the left edge, 200 pixels down from the top.
        params.y = 200;
        return params;
    }
}
