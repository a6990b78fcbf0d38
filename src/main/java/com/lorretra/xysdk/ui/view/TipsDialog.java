/*
 * Shows a short tip as a full-screen dialog. The constructor inflates the tip layout and sizes the
 * window to the display. The chained setters store background, icon, dim and auto-close options,
 * which showDialog reads when it applies them and shows the window, so they must be set before
 * that call. The tip box appears 200 ms after show(), and when an auto-close time is set a second
 * timer dismisses the dialog and notifies the TipsCallback. Tapping outside the box dismisses at
 * once.
 */
package com.lorretra.xysdk.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretra.xysdk.callback.TipsCallback;
import com.lorretra.xysdk.format.DeviceUtils;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.view.common.BaseCountDownTimer;

public class TipsDialog extends Dialog {

    private RelativeLayout rightContainer;
    private LinearLayout container;
    private ImageView icon;
    private TextView text;

    private String bgStr;

    private String iconStr;

    /**
     * 0 means no dimming; showDialog then also clears FLAG_DIM_BEHIND.
     */
    private float dimAmount = 0f;

    /**
     * Milliseconds before the dialog closes itself; 0 or less leaves it open until tapped, and the
     * listener is then never called.
     */
    private int autoCloseTime = 0;

    private TipsCallback listener;

    public TipsDialog(Context context, String style) {
        super(context, ResourceUtils.getStyleId(context, style));
        setDialogStyle();
    }

    public TipsDialog setBgStr(String bgStr) {
        this.bgStr = bgStr;
        return this;
    }

    public TipsDialog setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    public TipsDialog setIconStr(String iconStr) {
        this.iconStr = iconStr;
        return this;
    }

    public TipsDialog setAutoCloseTime(int time) {
        autoCloseTime = time;
        return this;
    }

    public TipsDialog setListener(TipsCallback listener) {
        this.listener = listener;
        return this;
    }

    /**
     * In portrait the placeholder is always GONE. In landscape, GONE frees its space while
     * INVISIBLE keeps it, so isCenter decides whether the placeholder still takes room beside the
     * box.
     */
    public TipsDialog setShowInCenter(boolean isCenter) {
        if (!DeviceUtils.isLandscape(getContext())) {
            rightContainer.setVisibility(View.GONE);
        } else {
            rightContainer.setVisibility(isCenter ? View.GONE : View.INVISIBLE);
        }
        return this;
    }

    private void setDialogStyle() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View dialogView = inflater.inflate(ResourceUtils.getLayId(getContext(), "xy_dialog_tips"), null);

        LinearLayout dialog = dialogView.findViewById(ResourceUtils.getWidgetId(getContext(), "dialog"));
        rightContainer = dialogView.findViewById(ResourceUtils.getWidgetId(getContext(), "container_placeholder"));
        container = dialogView.findViewById(ResourceUtils.getWidgetId(getContext(), "container"));
        icon = dialogView.findViewById(ResourceUtils.getWidgetId(getContext(), "iv_icon"));
        text = dialogView.findViewById(ResourceUtils.getWidgetId(getContext(), "tv_text"));
        // MATCH_PARENT both ways, so the outer view covers the whole window and takes taps outside the
        // tip box.
        setContentView(dialog, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // An empty listener consumes taps on the tip box so they do not reach the outer view's
        // dismiss listener.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // 竖屏仅显示居中布局
        if (!DeviceUtils.isLandscape(getContext())) {
            rightContainer.setVisibility(View.GONE);
        }

        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN); // 隐藏状态栏
        // 设置dialog大小
        DisplayMetrics dm = new DisplayMetrics();
        // The window is set to the full display size at position 0,0 so the outer view, and its
        // dismiss-on-tap, spans the screen.
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.x = 0;
        params.y = 0;
        params.width = dm.widthPixels;
        params.height = dm.heightPixels;
        getWindow().setAttributes(params);
    }

    public void showDialog(String textStr) {
        // An unset background falls back to the default shape and is stored, so later calls keep
        // using it.
        if (TextUtils.isEmpty(bgStr)) {
            bgStr = "xy_tips_dialog_bg_shape";
        }
        container.setBackgroundResource(ResourceUtils.getDrawableId(getContext(), bgStr));
        getWindow().setDimAmount(dimAmount);
        // iconStr only switches the icon between VISIBLE and GONE.
        icon.setVisibility(TextUtils.isEmpty(iconStr) ? View.GONE : View.VISIBLE);
        text.setText(textStr);
        show();

        // 延时显示
        BaseCountDownTimer tempTimer = new BaseCountDownTimer(200, 200) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                container.setVisibility(View.VISIBLE);

                // 延时关闭
                if (autoCloseTime > 0) {
                    // Same value for total time and interval, so onTick does nothing and only
                    // onFinish matters; with autoCloseTime 2000 the dialog closes about 2200 ms
                    // after show(), since this timer starts only once the box is visible.
                    BaseCountDownTimer timer = new BaseCountDownTimer(autoCloseTime, autoCloseTime) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            dismiss();
                            // The listener runs after dismiss() once the time is up, also when the
                            // user has tapped the tip away before: the callers' next step waits on it.
                            if (listener != null) {
                                listener.onTipsFinished();
                            }
                        }
                    };
                    timer.start();
                }
            }
        };
        // The 200 ms timer is started right after show(); the box is made visible in its onFinish,
        // not here.
        tempTimer.start();

        // setFlags with FLAG_DIM_BEHIND as the mask sets that flag when dimAmount is above 0 and
        // clears it otherwise.
        getWindow().setFlags(dimAmount > 0 ? WindowManager.LayoutParams.FLAG_DIM_BEHIND : 0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
