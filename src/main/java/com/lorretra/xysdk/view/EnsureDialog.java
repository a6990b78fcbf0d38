/*
 * Presents two buttons that each close the dialog and then report one fixed answer to the callback
 * passed at construction.
 */
package com.lorretra.xysdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.lorretra.xysdk.tools.ResourceUtils;

/** Asks whether the already registered phone number has a password: ensureRes(0) yes, ensureRes(1) no. */
public class EnsureDialog extends Dialog {
    private final EnsureCallback callback;

    public EnsureDialog(Context context, EnsureCallback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before setContentView, since features cannot be requested once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtils.getLayId(getContext(), "xy_dialog_ensure"));
        // Not cancelable, so back and outside taps do nothing and the only way out is one of the
        // two buttons.
        setCancelable(false);
        findViewById(ResourceUtils.getWidgetId(getContext(), "btn_have_password")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the callback runs, so whatever the callback opens is not
                // covered by this dialog.
                dismiss();
                callback.ensureRes(0);
            }
        });
        findViewById(ResourceUtils.getWidgetId(getContext(), "btn_no_password")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callback.ensureRes(1);
            }
        });
    }

    public interface EnsureCallback {
        void ensureRes(int result);
    }
}
