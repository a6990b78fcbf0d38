/*
 * Popup that shows a recharge activity page from a URL passed in the argument bundle, with a close
 * button that asks the fragment change listener to hide it. getParameter stores the URL and
 * initView loads it, and there is no other data to fetch or refresh.
 */
package com.lorretra.xysdk.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorretra.xysdk.tools.ResourceUtils;

/**
 * 充值活动弹框：显示充值活动页面
 */
public class RechargePopup extends BaseFragment {
    private String url;

    public static RechargePopup newInstance(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        RechargePopup f = new RechargePopup();
        f.setArguments(bundle);
        return f;
    }

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "xy_fragment_recharge_popup");
    }

    @Override
    protected String logTag() {
        return RechargePopup.class.getName();
    }

    @Override
    protected void getParameter(Bundle bundle) {
        // The URL is read under the same "url" key that newInstance wrote.
        url = bundle.getString("url");
    }

    @Override
    protected void initView(View rootView) {
        WebView webView = rootView.findViewById(ResourceUtils.getWidgetId(context, "wv_recharge"));
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        rootView.findViewById(ResourceUtils.getWidgetId(context, "btn_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentChangeListener.onFragmentHide(RechargePopup.this);
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void updateData() {
    }
}
