/*
 * Real-name verification dialog. initView binds the views that initData and the listeners use, so
 * it must run before them. initData either locks the form when srcName and srcId are already set,
 * or asks ApiClient for stored ID info. If the server returns both a name and a number,
 * setSuccessStatus masks and locks them; otherwise focus highlighting and the submit handler are
 * wired so the user can enter them. saveIdInfo checks the input locally before calling
 * ApiClient.saveIdInfo with a SaveIdCallback.
 */
package com.lorretra.xysdk.ui.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretra.xysdk.bean.IdInfoBean;
import com.lorretra.xysdk.callback.AuthListener;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.config.ApiClient;
import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.format.FormatUtils;
import com.lorretra.xysdk.format.TipsHelper;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.tools.Validator;

/**
 * 实名认证界面
 */
public class AuthDialog extends BaseAlertDialog {
    private RelativeLayout nameContainer, idContainer;
    private SDKEditView nameEdit, idEdit;
    private TextView text, closeBtn, submitBtn;
    AuthListener listener;
    /**
     * Set only by setSuccessStatus: srcName keeps the plain name, while srcId keeps the masked
     * number. initData tests them only for emptiness, to decide whether to skip the server
     * request.
     */
    private String srcName, srcId;

    public AuthDialog(Context context) {
        super(context);
    }

    @Override
    public void initView(Window window) {
        nameContainer = window.findViewById(ResourceUtils.getWidgetId(getContext(), "container_name"));
        nameEdit = window.findViewById(ResourceUtils.getWidgetId(getContext(), "et_name"));
        idContainer = window.findViewById(ResourceUtils.getWidgetId(getContext(), "container_id"));
        idEdit = window.findViewById(ResourceUtils.getWidgetId(getContext(), "et_id"));
        text = window.findViewById(ResourceUtils.getWidgetId(getContext(), "tv_content"));
        closeBtn = window.findViewById(ResourceUtils.getWidgetId(getContext(), "btn_close"));
        submitBtn = window.findViewById(ResourceUtils.getWidgetId(getContext(), "btn_submit"));
    }

    @Override
    protected void initListener() {
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public void initData() {
        // Both being set means an earlier lookup succeeded, so no request is made and the inputs
        // and submit button are disabled.
        if(!TextUtils.isEmpty(srcName) && !TextUtils.isEmpty(srcId)){
            nameEdit.setEnabled(false);
            idEdit.setEnabled(false);
            submitBtn.setEnabled(false);
        }else{
            ApiClient.getIdInfo(new ResultCallback<IdInfoBean>() {
                @Override
                public void onSuccess(final IdInfoBean bean) {
                    // View changes are posted to SdkConfig.activity's UI thread; the callback's
                    // own thread is not relied on.
                    SdkConfig.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final String realName = bean.getIdcard().getName();
                            final String realId = bean.getIdcard().getIdnumber();
                            // Both parts must be non-empty to count as verified; otherwise the
                            // form stays editable.
                            if(!TextUtils.isEmpty(realName) && !TextUtils.isEmpty(realId)){
                                setSuccessStatus(realName, realId);
                            }else{
                                nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                    @Override
                                    public void onFocusChange(View v, boolean hasFocus) {
                                        nameContainer.setHovered(hasFocus);
                                    }
                                });
                                idEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                    @Override
                                    public void onFocusChange(View v, boolean hasFocus) {
                                        idContainer.setHovered(hasFocus);
                                    }
                                });
                                // The submit handler is attached only in this branch, so after a
                                // failed lookup or a verified result, tapping submit does nothing.
                                submitBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        saveIdInfo();
                                    }
                                });
                            }
                        }
                    });
                }

                @Override
                public void onFailure(int code, String message) {
                    SdkConfig.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TipsHelper.showNetworkConnectError(getContext());
                        }
                    });
                }
            });
        }
        SpannableStringBuilder style=new SpannableStringBuilder(text.getText().toString());
        ForegroundColorSpan colorSpanGreen= new ForegroundColorSpan(getContext().getResources().getColor(ResourceUtils.getColorId(getContext(), "xy_theme_green")));
        ForegroundColorSpan colorSpanGray= new ForegroundColorSpan(getContext().getResources().getColor(ResourceUtils.getColorId(getContext(), "xy_gray")));
        // The fixed offsets need a content text of at least 17 characters, or setSpan throws. For
        // a 30-character text, characters 0–4 are grey, 5–16 green and 17–28 grey, and the last
        // character keeps its default colour.
        style.setSpan(colorSpanGray,0,5,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(colorSpanGreen,5,17,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A new span with the same colour is needed, because setting colorSpanGray again would
        // move its existing range rather than add a second one.
        style.setSpan(new ForegroundColorSpan(colorSpanGray.getForegroundColor()),17,text.getText().length() - 1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setText(style);
    }

    @Override
    public String getLayout() {
        return "xy_dialog_auth";
    }


    public void setListener(AuthListener listener) {
        this.listener = listener;
    }

    /**
     * Hides all but the last character of the name, and all but the first and last characters of
     * the ID. For example, "ABC" becomes "**C" and "1234567890" becomes "1********0"; a
     * one-character name is shown unchanged.
     */
    final void setSuccessStatus(String name, String id){
        if(!TextUtils.isEmpty(name)){
            StringBuilder secretName = new StringBuilder();
            for (int i = 0; i < name.length() - 1; i++) {
                secretName.append("*");
            }
            secretName.append(name.substring(name.length() - 1));
            nameEdit.setText(secretName);
            srcName = name;
        }
        if(!TextUtils.isEmpty(id)){
            StringBuilder secretId = new StringBuilder();
            secretId.append(id.substring(0, 1));
            for (int i = 1; i < id.length() - 1; i++) {
                secretId.append("*");
            }
            secretId.append(id.substring(id.length() - 1));
            idEdit.setText(secretId);
            srcId = secretId.toString();
        }
        nameEdit.setEnabled(false);
        nameEdit.setClearIconVisible(false);
        idEdit.setEnabled(false);
        submitBtn.setEnabled(false);
    }

    /**
     * 保存身份信息
     */
    private void saveIdInfo() {
        // The input is not trimmed, so spaces count toward the length checks and the ID format
        // check.
        String name = nameEdit.getText().toString();
        String id = idEdit.getText().toString();
        // Checks run in order: both fields filled, a name of at least two characters, then an ID
        // format accepted by Validator.isIDCard. The first check that fails shows its tip for 2000
        // ms and stops the save.
        if(TextUtils.isEmpty(name) || TextUtils.isEmpty(id)){
            String tip = FormatUtils.getString(getContext(), "xy_tips_id_error_1");
            new TipsDialog(getContext(), "XYTipsDialog").setDimAmount(0.25f).setAutoCloseTime(2000).setShowInCenter(true).showDialog(tip);
            return;
        }

        if(name.length()<2){
            String tip = FormatUtils.getString(getContext(), "xy_tips_id_error_3");
            new TipsDialog(getContext(), "XYTipsDialog").setDimAmount(0.25f).setAutoCloseTime(2000).setShowInCenter(true).showDialog(tip);
            return;
        }
        if(!Validator.isIDCard(id)){
            String tip = FormatUtils.getString(getContext(), "xy_tips_id_error_2");
            new TipsDialog(getContext(), "XYTipsDialog").setDimAmount(0.25f).setAutoCloseTime(2000).setShowInCenter(true).showDialog(tip);
            return;
        }
        // The callback gets this dialog and the submitted name and ID, to handle the server's
        // answer.
        ApiClient.saveIdInfo(name, id, new SaveIdCallback(this,name,id));
    }
}
