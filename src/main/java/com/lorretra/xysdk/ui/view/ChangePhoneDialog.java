/*
 * Reuses the bind-phone dialog's widgets, data and behaviour, but supplies its own layout and adds
 * one line showing the currently bound number in masked form.
 */
package com.lorretra.xysdk.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.format.FormatUtils;
import com.lorretra.xysdk.tools.ResourceUtils;

/**
 * 更换手机号: the bind form, showing the phone bound now. Binding a new number replaces it.
 */
public class ChangePhoneDialog extends BindPhoneDialog {
    private TextView currentPhone;

    public ChangePhoneDialog(Context context) {
        super(context);
    }

    @Override
    public String getLayout() {
        return "xy_dialog_change_phone";
    }

    @Override
    public void initView(Window window) {
        // The base class looks up its own widgets first, so this layout must hold those widgets as
        // well as tv_current_phone_number.
        super.initView(window);
        currentPhone = window.findViewById(ResourceUtils.getWidgetId(getContext(), "tv_current_phone_number"));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void initData() {
        super.initData();
        // Reads SdkConfig.phoneNumber each time initData runs; currentPhone is set only in
        // initView, so initView must run first.
        currentPhone.setText(FormatUtils.getString(getContext(), "xy_prefix_bind_phone")
                + FormatUtils.getMaskPhoneNumber(SdkConfig.phoneNumber));
    }
}
