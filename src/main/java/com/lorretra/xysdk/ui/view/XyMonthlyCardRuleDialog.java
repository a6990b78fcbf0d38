/*
 * Shows a web page in a dialog: the URL given to the constructor is loaded into the layout's
 * WebView, and the back view dismisses the dialog.
 */
package com.lorretra.xysdk.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lorretra.xysdk.tools.ResourceUtils;

public class XyMonthlyCardRuleDialog extends BaseAlertDialog {


    String url ;
    WebView webView;
    Activity activity;
    View btnBack;

    public XyMonthlyCardRuleDialog(Activity activity, String url) {
        super(activity);
        this.url = url;
    }

    @Override
    public String getLayout() {
        return "xy_monthly_rule_dialog";
    }

    @Override
    public void initView(Window window) {
        btnBack = window.findViewById(ResourceUtils.getWidgetId(getContext(), "iv_back"));
        webView = window.findViewById(ResourceUtils.getWidgetId(getContext(), "web_view"));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void initData() {


        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        // Loading starts from initData, after initView has found webView and btnBack; JavaScript
        // and script-opened windows are switched on in the settings right after the load is
        // requested.
        webView.loadUrl(url);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);

    }

    @Override
    protected void initListener() {
    }

}
