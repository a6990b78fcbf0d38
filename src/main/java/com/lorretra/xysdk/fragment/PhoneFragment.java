/*
 * Phone-number page: shows either the not-bound text or the masked number from
 * SdkConfig.phoneNumber. Tapping the entry row opens a BindPhoneDialog when no number is stored
 * and a ChangePhoneDialog otherwise, with this fragment registered as the dialog's AuthListener.
 * When the dialog reports a successful bind or change, updateData rereads SdkConfig.phoneNumber,
 * so the row shows whatever value it holds at that moment.
 */
package com.lorretra.xysdk.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorretra.xysdk.callback.AuthListener;
import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.format.FormatUtils;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.ui.view.BindPhoneDialog;
import com.lorretra.xysdk.ui.view.ChangePhoneDialog;

/**
 * 手机号 page of the older user center: the bound phone; tapping the row opens the bind dialog, or the
 * change dialog when a phone is bound.
 */
public class PhoneFragment extends BaseFragment implements AuthListener {
    private TextView backButton;
    private TextView titleView;
    private TextView nameView;
    private TextView valueView;

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "xy_fragment_sdk_entry");
    }

    @Override
    protected String logTag() {
        return PhoneFragment.class.getName();
    }

    @Override
    protected void initView(View view) {
        backButton = view.findViewById(ResourceUtils.getWidgetId(context, "btn_back"));
        titleView = view.findViewById(ResourceUtils.getWidgetId(context, "tv_title"));
        nameView = view.findViewById(ResourceUtils.getWidgetId(context, "tv_name"));
        valueView = view.findViewById(ResourceUtils.getWidgetId(context, "tv_value"));
        view.findViewById(ResourceUtils.getWidgetId(context, "container_entry")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty treats both null and "" as no phone. ChangePhoneDialog is held
                // through the BindPhoneDialog type, so both dialogs share setListener and show.
                BindPhoneDialog phoneDialog = TextUtils.isEmpty(SdkConfig.phoneNumber)
                        ? new BindPhoneDialog(getContext()) : new ChangePhoneDialog(getContext());
                phoneDialog.setListener(PhoneFragment.this);
                phoneDialog.show();
            }
        });
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragmentChangeListener != null) {
                    fragmentChangeListener.onFragmentHide(PhoneFragment.this);
                }
            }
        });
        titleView.setText(FormatUtils.getString(context, "xy_title_phone"));
        // The entry row's label reuses the title string, so the page title and the row name read
        // the same.
        nameView.setText(FormatUtils.getString(context, "xy_title_phone"));
        updateData();
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void updateData() {
        // This uses the same empty check as the click handler to choose between the not-bound text
        // and the masked number. As a result, the shown label and the dialog opened on tap always
        // agree.
        valueView.setText(TextUtils.isEmpty(SdkConfig.phoneNumber)
                ? FormatUtils.getString(context, "xy_no_bind") : FormatUtils.getMaskPhoneNumber(SdkConfig.phoneNumber));
    }

    @Override
    public void onAuthSuccess() {
        updateData();
    }

    @Override
    public void onChangeSuccess() {
        updateData();
    }
}
