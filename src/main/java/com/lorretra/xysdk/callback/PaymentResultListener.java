/*
 * Two no-argument outcomes, onFailure or onSuccess, carrying no code or message.
 */
package com.lorretra.xysdk.callback;

/**
 * 支付结果回调（二维码支付等子页面通知支付页）
 */
public interface PaymentResultListener {
    void onFailure();
    void onSuccess();
}
