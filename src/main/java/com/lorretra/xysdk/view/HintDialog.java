/*
 * Builds and shows a small hint window for info, success, error or loading states, which can close
 * itself after a timeout. Each public show method goes through showDialogInternal. That method
 * calls setDialogStyle to inflate fresh content and to size and place the window from
 * SdkConfig.baseWidth and the screen metrics. It then shows the window and, when a timeout is
 * given, starts a TipsTimer. The text view from the latest build is kept so updateTipsContent can
 * change the message while the window is up. Nothing is shown when the context is not a live
 * Activity.
 */
package com.lorretra.xysdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretra.xysdk.callback.TipsCallback;
import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.view.common.BaseCountDownTimer;
import com.lorretra.xysdk.view.common.TouchFeedbackHelper;

public class HintDialog extends Dialog {

    public static final int DIALOG_INFO = 0;  //提示消息
    public static final int DIALOG_LOADING = 1;//正在加载条
    public static final int DIALOG_SUCCESS = 2;//成功提示
    public static final int DIALOG_ERROR = 3;//错误提示
    public static final int DIALOG_TOP = 4;//显示在顶部
    public static final int DIALOG_CENTER = 5;//显示在中间
    public static final int DIALOG_BOTTOM = 6;//显示在底部
    public static final int DIALOG_AD_LOADING = 7;//正在加载广告条

    /**
     * Rebound on every setDialogStyle call and null until the first show, which updateTipsContent
     * checks for.
     */
    private TextView tipTextView;

    /**
     * Holds only the most recent timer, so the next show can cancel it before starting another.
     */
    private TipsTimer tipsTimer;

    /**
     * Stays null when the context is not an Activity, which makes every show call return without
     * showing anything.
     */
    Activity owner;

    /**
     * 实例化Dialog
     *
     * @param context
     * @param style   对话框样式的名称
     */
    public HintDialog(Context context, String style) {
        // The style name is resolved to a resource id once, at construction.
        super(context, ResourceUtils.getStyleId(context, style));
        if (context instanceof Activity) {
            owner = (Activity) context;
        }
    }

    /**
     * The flag makes setDialogStyle use the wide layout and an opaque icon for every type,
     * including ad loading.
     */
    public HintDialog(Context context, String style, boolean isLoginActivity) {
        this(context, style);
        this.isLoginActivity = isLoginActivity;
    }

    /**
     * Field initializers run before the body of the first constructor, so the chained
     * constructor's assignment above is what takes effect.
     */
    private boolean isLoginActivity = false;

    /**
     * 设置弹出框的样式，不同的类型设置不同的icon（加载中显示动画）
     *
     * @param dialogType  弹出框的类型
     * @param dialogStyle 弹出框的位置
     * @param content     弹出框的文字内容
     */
    private void setDialogStyle(final int dialogType, int dialogStyle, String content, boolean cancelabled) {

        // Screen metrics are read first because wl.x and wl.y below are computed from them.
        DisplayMetrics display = new DisplayMetrics();
        this.getWindow().getWindowManager().getDefaultDisplay().getMetrics(display);
        // A new layout is inflated on every call, so each show replaces the previous content, icon
        // and animation.
        View view = LayoutInflater.from(getContext()).inflate(ResourceUtils.getIdByName(getContext(), "layout", "xy_dialog_hint"), null);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(ResourceUtils.getIdByName(getContext(), "id", "xysdk_dialog_view"));
        ImageView imgIcon = (ImageView) view.findViewById(ResourceUtils.getIdByName(getContext(), "id", "xysdk_img"));
        tipTextView = (TextView) view.findViewById(ResourceUtils.getIdByName(getContext(), "id", "xysdk_tipTextView"));
        // Both loading types get the animation instead of a fixed icon, and a type outside the
        // listed cases sets no icon here.
        if (dialogType != DIALOG_LOADING && dialogType != DIALOG_AD_LOADING) {//不为“正在加载“，显示icon
            if (dialogType == DIALOG_SUCCESS) {//成功
                imgIcon.setBackgroundResource(ResourceUtils.getIdByName(getContext(), "drawable", "xysdk_success"));
            } else if (dialogType == DIALOG_ERROR) {//错误
                imgIcon.setBackgroundResource(ResourceUtils.getIdByName(getContext(), "drawable", "xysdk_failure"));
            } else if (dialogType == DIALOG_INFO) {//提示
                imgIcon.setBackgroundResource(ResourceUtils.getIdByName(getContext(), "drawable", "xysdk_info"));
            }
        } else {
            Animation circle_anim = AnimationUtils.loadAnimation(getContext(), ResourceUtils.getIdByName(getContext(), "anim", "xysdk_loading_animation"));
            imgIcon.startAnimation(circle_anim);  //执行动画
        }

        // Ad loading hides the text entirely, and updateTipsContent leaves it hidden because it
        // writes only to visible text.
        if (dialogType == DIALOG_AD_LOADING) {
            tipTextView.setVisibility(View.GONE);
        } else {
            tipTextView.setText(content);
        }

        // The dialog is not cancelable by default, and outside touch closes it only when
        // cancelabled is true.
        this.setCancelable(false);
        if (cancelabled)
            this.setCanceledOnTouchOutside(true);
        this.setContentView(linearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // Top-left gravity turns wl.x and wl.y into offsets from the screen's top-left corner,
        // which the centering math below relies on.
        window.setGravity(Gravity.TOP | Gravity.LEFT); // 此处可以设置dialog显示的位置
        // scale is pixels per unit on a 192-unit wide design. With baseWidth 1080, scale is 5.625,
        // so the normal width is 2295 and the height 281. The ad loading width is 562, with a 281
        // by 281 icon.
        double scale = SdkConfig.baseWidth * 1.0d / 192;
        if(isLoginActivity) {
            wl.width = (int) (scale * 408d);
            imgIcon.getBackground().setAlpha(255);
        } else if (dialogType == DIALOG_AD_LOADING) {
            wl.width = (int) (scale * 100d); //独立比例
            TouchFeedbackHelper.setSize(imgIcon, SdkConfig.baseWidth * 50 / 192, SdkConfig.baseWidth * 50 / 192);
            imgIcon.getBackground().setAlpha(160);
        } else {
            imgIcon.getBackground().setAlpha(255);
            wl.width = (int) (scale * 408d);
        }
        wl.height = (int) (scale * 50d);
        // With a screen width of 2400 and a window width of 2295, x = 1200 - 1147 = 53.
        wl.x = display.widthPixels / 2 - wl.width / 2; // 以要设置的窗口宽度的一半，让窗口水平居中
        wl.y = 70; // 让窗口距离屏幕顶部70px;

        // Top, or any other style value, keeps y at 70. Center sets y to half the screen height,
        // bottom sets it to the full height, and only these two turn the text white.
        if (dialogStyle == DIALOG_CENTER) {//如果是显示在中间
            wl.y = display.heightPixels / 2; //屏幕高度的一半
            tipTextView.setTextColor(Color.WHITE);
        } else if (dialogStyle == DIALOG_BOTTOM) {
            tipTextView.setTextColor(Color.WHITE);
            wl.y = display.heightPixels;
        }

        window.setAttributes(wl);
    }


    private void showDialogInternal(int dialogType, int dialogStyle, String content, boolean cancelabled, long timeout, final TipsCallback callback) {

        if (owner == null || owner.isDestroyed()) {
            return;
        }
        // The content and window attributes are set before show so the window appears already
        // sized and placed.
        setDialogStyle(dialogType, dialogStyle, content, cancelabled);
        this.show();

        // A negative timeout, such as the -1 passed by showDialog, keeps the dialog up until the
        // caller dismisses it. With 0 or more, the timer interval equals its length, so only
        // onFinish fires; callback runs before dismiss. A new show stops the last show's timer.
        if (tipsTimer != null) {
            tipsTimer.cancel();
        }
        if (timeout >= 0) {
            // The length and the interval are the same value, so the timer runs once.
            tipsTimer = new TipsTimer(timeout, timeout, new TipsCallback() {
                @Override
                public void onTipsFinished() {
                    callback.onTipsFinished();
                    dismiss();
                }
            });
            tipsTimer.start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 显示进行操作的提示框, 默认点击不关闭提示框。
     *
     * @param dialogType  提示框的类型 {@link #DIALOG_ERROR }{@link#DIALOG_INFO }{@link#DIALOG_LOADING }{@link#DIALOG_SUCCESS }
     * @param dialogStyle 进行时显示的位置，{@link #DIALOG_CENTER }{@link #DIALOG_TOP }
     * @param content     提示框长显示的文字
     */
    public void showDialog(int dialogType, int dialogStyle, String content) {
        showDialogInternal(dialogType, dialogStyle, content, false, -1, null);
    }

    /**
     * 显示进行操作的提示框
     *
     * @param dialogType  提示框的类型 {@link #DIALOG_ERROR }{@link#DIALOG_INFO }{@link#DIALOG_LOADING }{@link#DIALOG_SUCCESS }
     * @param dialogStyle 进行时显示的位置，{@link #DIALOG_CENTER }{@link #DIALOG_TOP }
     * @param content     提示框长显示的文字
     * @param cancelabled 点击是否关闭提示对话框
     */

    public void showDialog(int dialogType, int dialogStyle, String content, boolean cancelabled) {
        showDialogInternal(dialogType, dialogStyle, content, cancelabled, -1, null);
    }

    /**
     * 显示提示信息，提示框在上边，超时后自动关闭
     *
     * @param dialogType 提示框的类型
     * @param content    提示框长显示的文字
     * @param timeout    显示的持续时间
     * @param callback   回调状态
     */
    public void showDialogTimeout(int dialogType, String content, long timeout, final TipsCallback callback) {
        showDialogInternal(dialogType, DIALOG_TOP, content, false, timeout, callback);
    }

    /**
     * 显示无文字的提示框，提示框在中间，超时后自动关闭
     *
     * @param dialogType 提示框的类型
     * @param timeout    显示的持续时间
     * @param callback   回调状态
     */

    public void showDialogTimeoutCenter(int dialogType, long timeout, final TipsCallback callback) {
        showDialogInternal(dialogType, DIALOG_CENTER, "", false, timeout, callback);
    }

    /**
     * 更新提示框中显示的文字
     *
     * @param content
     */
    public void updateTipsContent(String content) {

        // This stays null until the first show, so an update sent before then is dropped.
        if (tipTextView != null) {
            if (tipTextView.getVisibility() == View.VISIBLE) {
                tipTextView.setText(content);
            }
        }
    }


    /**
     * Forwards only the finish event to its callback and ignores ticks.
     */
    class TipsTimer extends BaseCountDownTimer {
        private TipsCallback callback;

        public TipsTimer(long millisInFuture, long countDownInterval, TipsCallback callback) {
            super(millisInFuture, countDownInterval);
            this.callback = callback;
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            callback.onTipsFinished();
        }
    }
}
