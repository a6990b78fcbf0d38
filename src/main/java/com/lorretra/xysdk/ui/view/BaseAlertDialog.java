/*
 * Template for the SDK dialogs. onCreate sets the named layout, clears the window background and
 * calls initView before initListener, so listeners can rely on the views found in initView.
 * onStart calls initData after the platform's own start, on every show.
 */
package com.lorretra.xysdk.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import com.lorretra.xysdk.tools.ResourceUtils;

/**
 * Base of the SDK's dialogs: shows the layout named getLayout(), then initView and initListener once;
 * initData runs each time the dialog is shown.
 */
public abstract class BaseAlertDialog extends AlertDialog {
    public BaseAlertDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getLayout must name an existing layout, since ResourceUtils gives 0 for an unknown name.
        setContentView(ResourceUtils.getLayId(getContext(), getLayout()));
        // A transparent window background lets the layout's own shape and corners show instead of
        // the default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initView(getWindow());
        initListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        initData();
    }

    public abstract String getLayout();

    public abstract void initView(Window window);

    public abstract void initData();

    protected abstract void initListener();
}
