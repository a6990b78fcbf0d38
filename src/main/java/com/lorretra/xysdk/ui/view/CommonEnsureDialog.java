/*
 * Builds a reusable confirm dialog. initView looks up the four widgets and initData applies the
 * optional tip line. Only the cancel button gets a listener here, so the caller fills the content
 * view and wires the ensure button, including any dismiss it wants.
 */
package com.lorretra.xysdk.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lorretra.xysdk.tools.ResourceUtils;

/** A yes/no question: the caller sets the question (getContentView) and what "ensure" does (getEnsureBtn). */
public class CommonEnsureDialog extends BaseAlertDialog {
    private TextView tipsView;
    private TextView contentView;
    private View ensureBtn;
    private View cancelBtn;
    private String tips;

    public CommonEnsureDialog(Context context) {
        super(context);
    }

    /** A warning line shown above the question. */
    public void setTips(String tips) {
        // Read only in initData, so it must be set before that runs; a later call does not update
        // a view already shown.
        this.tips = tips;
    }

    public TextView getContentView() {
        return contentView;
    }

    /**
     * Null until initView has run; the dialog attaches no listener to this button and does not
     * dismiss itself when it is tapped.
     */
    public View getEnsureBtn() {
        return ensureBtn;
    }

    @Override
    public String getLayout() {
        return "xy_dialog_common_ensure";
    }

    @Override
    public void initView(Window window) {
        tipsView = window.findViewById(ResourceUtils.getWidgetId(getContext(), "tv_tips"));
        contentView = window.findViewById(ResourceUtils.getWidgetId(getContext(), "tv_content"));
        ensureBtn = window.findViewById(ResourceUtils.getWidgetId(getContext(), "btn_ensure"));
        cancelBtn = window.findViewById(ResourceUtils.getWidgetId(getContext(), "btn_cancel"));
    }

    @Override
    public void initData() {
        // Null or empty tips hides the line completely instead of leaving a blank gap.
        tipsView.setVisibility(TextUtils.isEmpty(tips) ? View.GONE : View.VISIBLE);
        tipsView.setText(tips);
    }

    @Override
    protected void initListener() {
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
