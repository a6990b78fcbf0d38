/*
 * A base class for the SDK's dialog pages. onCreate applies the style and reads the arguments.
 * onCreateView inflates the layout and then calls initView and initData. onStart sizes the window.
 * Subclasses supply the module style, the layout, the size and the data.
 */
package com.lorretra.xysdk.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorretra.xysdk.tools.ResourceUtils;

/**
 * Base of the SDK's dialog pages: a window of initWindowWidth() x initWindowHeight() holding layoutId(),
 * styled by the style named initModule() (the plain no-title dialog when empty).
 */
public abstract class BaseDialogFragment extends DialogFragment {
    protected View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String module = initModule();
        // The style must be set here, before the dialog is created, for it to apply. Theme 0 keeps
        // the default dialog theme.
        setStyle(STYLE_NO_TITLE, TextUtils.isEmpty(module) ? 0 : ResourceUtils.getStyleId(getContext(), module));
        // getParameter is only called when arguments exist, so a subclass must cope with never
        // being called.
        if (getArguments() != null) {
            getParameter(getArguments());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(layoutId(), container, false);
        initView();
        initData();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // The transparent background lets the layout's own shape show. The size is set in
            // onStart because the window already exists then, and it overrides the dialog's
            // default size.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(initWindowWidth(), initWindowHeight());
        }
    }

    /** The size of a dimension resource, in pixels. */
    public int getPx(String dimenName) {
        // The value is rounded to whole pixels, for example a 10dp dimension at density 2 gives
        // 20.
        return getResources().getDimensionPixelSize(ResourceUtils.getDimenId(getContext(), dimenName));
    }

    protected abstract String initModule();

    protected abstract View initView();

    protected abstract int initWindowHeight();

    protected abstract int initWindowWidth();

    protected abstract int layoutId();

    protected abstract void getParameter(Bundle bundle);

    protected abstract void initData();
}
