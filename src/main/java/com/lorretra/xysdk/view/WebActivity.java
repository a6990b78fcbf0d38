/*
 * Loads the page from the "url" extra in a WebView with JavaScript on and watches every
 * navigation. A link with the xysdk scheme is not loaded; it is turned into an activity result and
 * ends the screen. Other links load normally in the same WebView. The back button only finishes,
 * which leaves the result as RESULT_CANCELED unless a link set one before.
 */
package com.lorretra.xysdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lorretra.xysdk.tools.ResourceUtils;

/**
 * The SDK's web page: agreement and disclaimer pages, the QQ and WeChat QR sign-in pages and the H5 charge page.
 * Extras: "url" (the page), "title". A sign-in page ends at xysdk://oauth?code=.. (QQ) or
 * xysdk://oauth?token=..&openid=.. (WeChat QR), handed back with result code 2; the charge page ends at
 * xysdk://pay?result=.., handed back as RESULT_OK with extra "pay_result".
 */
public class WebActivity extends Activity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getIdByName(getApplicationContext(), "layout", "xy_activity_web"));
        Intent intent = getIntent();
        TextView titleText = (TextView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "tv_title"));
        titleText.setText(intent.getStringExtra("title"));
        findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "btn_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = (WebView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "web_view"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading the xysdk link; false lets it load
                // normally.
                return handBack(Uri.parse(url));
            }
        });
        webView.loadUrl(intent.getStringExtra("url"));
    }

    private boolean handBack(Uri uri) {
        // Only the scheme is checked here; the host and the query decide which result is built.
        if (!"xysdk".equals(uri.getScheme())) {
            return false;
        }
        Intent data = new Intent();
        if ("pay".equals(uri.getHost())) {
            data.putExtra("pay_result", uri.getQueryParameter("result"));
            setResult(RESULT_OK, data);
        } else if (uri.getQueryParameter("code") != null) {
            data.putExtra("code", uri.getQueryParameter("code"));
            setResult(2, data);
        } else {
            // Otherwise token and openid are put in even when absent, as null extras, still with
            // code 2. The caller tells the two sign-in kinds apart by which extras are set.
            data.putExtra("token", uri.getQueryParameter("token"));
            data.putExtra("openid", uri.getQueryParameter("openid"));
            setResult(2, data);
        }
        // The first xysdk link ends the screen, and the caller receives the result in
        // onActivityResult.
        finish();
        return true;
    }
}
