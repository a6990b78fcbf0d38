/*
 * Shows the agreement layout in a hint-styled dialog and wires its three views. Agree dismisses
 * and then calls the callback, cancel only dismisses, and the protocol link opens the agreement
 * page while the dialog stays up. The callback runs only through the agree button, so a dialog
 * closed any other way never continues the action.
 */
package com.lorretra.xysdk.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.lorretra.xysdk.format.IntentFactory;
import com.lorretra.xysdk.tools.ResourceUtils;

/**
 * Asks the player to accept the user agreement before a login or registration goes on; the agree button
 * carries the caller's text ("同意并登录", "同意并注册", "同意并继续").
 */
public class AgreementDialog extends Dialog {

    public AgreementDialog(final Activity activity, String buttonText, final AgreeCallback callback) {
        super(activity, ResourceUtils.getStyleId(activity, "XYSDKHintDialog"));
        setContentView(ResourceUtils.getLayId(activity, "xy_dialog_agreement"));
        TextView agreeButton = findViewById(ResourceUtils.getWidgetId(activity, "btn_agree"));
        agreeButton.setText(buttonText);
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before onAgree runs, so the dialog is already gone when the callback
                // shows other UI or throws.
                dismiss();
                callback.onAgree();
            }
        });
        findViewById(ResourceUtils.getWidgetId(activity, "btn_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(ResourceUtils.getWidgetId(activity, "tv_protocol")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the agreement page under the key "agreement" without dismissing, so the
                // dialog is still there when the player comes back.
                IntentFactory.openXYProtocolWeb(activity, "agreement");
            }
        });
    }

    public interface AgreeCallback {
        void onAgree();
    }
}
