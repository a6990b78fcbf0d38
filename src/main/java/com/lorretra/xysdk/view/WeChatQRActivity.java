/*
 * Reuses the Alipay QR screen and changes only the extra the QR code is read from and the title.
 */
package com.lorretra.xysdk.view;

/**
 * 微信扫码支付：与支付宝扫码支付相同，二维码取自extra "wx_pub_qr"
 */
public class WeChatQRActivity extends AlipayQRActivity {

    @Override
    protected String qrExtraName() {
        return "wx_pub_qr";
    }

    @Override
    protected String payTitle() {
        return "微信扫码支付";
    }
}
