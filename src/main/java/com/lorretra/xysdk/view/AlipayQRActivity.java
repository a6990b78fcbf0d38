/*
 * Renders the QR code passed in the start intent and polls the current order's payment status
 * until the poller reports success or timeout. On success it opens the success page with the from
 * and Category extras, broadcasts for the recharge screen to close, and finishes. On timeout it
 * only changes the tip. Subclasses can override the extra name and the title to reuse this screen
 * for another QR payment.
 */
package com.lorretra.xysdk.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.tools.PayStatusPoller;
import com.lorretra.xysdk.tools.QRCodeUtils;
import com.lorretra.xysdk.tools.ResourceUtils;

/**
 * 支付宝扫码支付：显示订单二维码并轮询支付状态，支付成功后打开支付成功页并关闭充值页
 */
public class AlipayQRActivity extends Activity implements PayStatusPoller.StatusListener {
    private PayStatusPoller poller;
    private TextView tipsView;
    private String from;
    private String category;

    /** 二维码内容所在的extra名 */
    protected String qrExtraName() {
        return "Alipay_qr";
    }

    protected String payTitle() {
        return "支付宝扫码支付";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtils.getLayId(this, "xysdk_qr_pay"));
        Intent intent = getIntent();
        from = intent.getStringExtra("from");
        category = intent.getStringExtra("Category");
        String code = intent.getStringExtra(qrExtraName());

        ((TextView) findViewById(ResourceUtils.getWidgetId(this, "xysdk_qr_title"))).setText(payTitle());
        tipsView = (TextView) findViewById(ResourceUtils.getWidgetId(this, "xysdk_qr_tips"));
        tipsView.setText("请使用手机扫描二维码完成支付");
        ImageView qrImage = (ImageView) findViewById(ResourceUtils.getWidgetId(this, "xysdk_qr_image"));
        // 200dp converted to pixels, e.g. 600px at density 3.
        int size = (int) (200 * getResources().getDisplayMetrics().density);
        qrImage.setImageBitmap(QRCodeUtils.createQRCode(code, size, 2));
        findViewById(ResourceUtils.getWidgetId(this, "xysdk_qr_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The order id and appid are read once here, so the poller follows the order that was
        // current when the screen opened.
        poller = new PayStatusPoller(SdkConfig.orderId, SdkConfig.gameParamInfo.getAppid());
        poller.setListener(this);
        poller.start();
    }

    @Override
    public void onSuccess() {
        // Poller callbacks may come from a background thread, so starting activities and finishing
        // are posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(AlipayQRActivity.this, PaySuccessActivity.class);
                i.putExtra("SuccessMode", from);
                i.putExtra("paytype", "PAY");
                i.putExtra("Category", category);
                startActivity(i);
                sendBroadcast(new Intent("XYSDK_RechargeActivity_Finish"));
                finish();
            }
        });
    }

    @Override
    public void onTimeout() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tipsView.setText("支付超时，请重新下单");
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Sets the poller's stop flag so polling ends with the screen, including when it is closed
        // with the close button.
        poller.setStopFlag();
        super.onDestroy();
    }
}
