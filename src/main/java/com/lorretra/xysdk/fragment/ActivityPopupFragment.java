/*
 * Shows a popup with an activity image, sized to 75% of the shorter screen side, that opens
 * linkUrl in the default web view when tapped. newInstance packs the image URL, link and display
 * seconds into arguments that getParameter reads back under the same keys. When the display
 * seconds are positive, the CountdownFragment timer updates the "closes in" text each tick and
 * asks the listener to hide the fragment when it finishes. The close button cancels the timer and
 * asks the listener to hide the fragment. If the checkbox is checked when the view is destroyed,
 * BindTipsHelper is given -1 for today's popup count for this image URL.
 */
package com.lorretra.xysdk.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.tools.ImageLoaderManager;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.format.BindTipsHelper;
import com.lorretra.xysdk.format.DeviceUtils;
import com.lorretra.xysdk.format.IntentFactory;

/**
 * 活动弹窗
 */
public class ActivityPopupFragment extends CountdownFragment {
    private TextView closeButton;
    private TextView autoCloseTipsText;

    private ImageView activityImage;
    private LinearLayout checkContainer;
    private CheckBox agreeCheckBox;

    private String imageUrl;
    private String linkUrl;
    private int displaySeconds;

    /**
     * The argument keys must match the ones read in getParameter.
     */
    public static ActivityPopupFragment newInstance(String url, String linkUrl, int displaySeconds) {
        Bundle bundle = new Bundle();
        bundle.putString("image_url", url);
        bundle.putString("link", linkUrl);
        bundle.putInt("display_time", displaySeconds);

        ActivityPopupFragment f = new ActivityPopupFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "xy_fragment_activity_shot");
    }

    @Override
    protected String logTag() {
        return ActivityPopupFragment.class.getName();
    }

    @Override
    protected void getParameter(Bundle bundle) {
        imageUrl = bundle.getString("image_url");
        linkUrl = bundle.getString("link");
        // A missing key reads as 0, which turns off auto-close in initData.
        displaySeconds = bundle.getInt("display_time");
    }

    @Override
    protected void initView(View rootView) {
        closeButton = rootView.findViewById(ResourceUtils.getWidgetId(context, "btn_close"));
        autoCloseTipsText = rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_auto_close_tips"));
        activityImage = rootView.findViewById(ResourceUtils.getWidgetId(context, "iv_activity"));
        agreeCheckBox = rootView.findViewById(ResourceUtils.getWidgetId(context, "btn_check"));
        checkContainer = rootView.findViewById(ResourceUtils.getWidgetId(context, "check_container"));
    }

    @Override
    protected void initData() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is cancelled first so a later onTimerFinish cannot ask the listener to
                // hide the fragment again.
                cancelTimer();

                if (listener != null) listener.onFragmentHide(ActivityPopupFragment.this);
            }
        });

        //图片宽度取屏幕的75%
        int minScreen = (int) (Math.min(DeviceUtils.getScreenHeight(context), DeviceUtils.getScreenWidth(context)) * 0.75f);
        // Makes the image a square. For example, a 1080 by 1920 screen gives min 1080, times 0.75,
        // which is 810 pixels per side.
        activityImage.getLayoutParams().width = minScreen;
        activityImage.getLayoutParams().height = minScreen;
        ImageLoaderManager.getInstance(context).displayImage(activityImage, imageUrl);
        activityImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentFactory.startDefWebView(SdkConfig.activity, linkUrl);
            }
        });

        agreeCheckBox.setChecked(false);
        // A tap anywhere in the container toggles the checkbox through performClick.
        checkContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreeCheckBox.performClick();
            }
        });

        // Example: 5 seconds starts a 5000 ms timer and shows the 5-second text at once, before
        // the first tick.
        if (displaySeconds > 0) {
            startTimer(displaySeconds * 1000);
            autoCloseTipsText.setVisibility(View.VISIBLE);
            updateAutoCloseTips(displaySeconds);
        }
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void updateData() {
    }

    @Override
    public void onDestroyView() {
        // The count is written only if the box is checked at the moment the view is destroyed.
        if (agreeCheckBox.isChecked())
            BindTipsHelper.setShowPopupWindowCountToday(context, imageUrl, -1);

        cancelTimer();
        super.onDestroyView();
    }

    @Override
    protected void onTimerFinish() {
        if (listener != null) listener.onFragmentHide(ActivityPopupFragment.this);
    }

    @Override
    protected void onTimerTick(long millisUntilFinished) {
        // Integer division rounds down, so 4999 ms remaining shows 4 seconds.
        updateAutoCloseTips((int) (millisUntilFinished / 1000));
    }

    @SuppressLint("SetTextI18n")
    private void updateAutoCloseTips(int seconds) {
        autoCloseTipsText.setText(seconds + "秒后关闭 ");
    }
}
