/*
 * Submits payment orders to the server and turns each reply into a Handler message for the caller.
 * Mobile-pay channels use the AsyncTask path: doInBackground posts the serialized PaymentRequest
 * to SdkConfig.payUrl and onPostExecute parses the reply. QR, WeChat H5 and XY pay each post from
 * their own new Thread. A reply is first tested as a custom-channel response by recomputing its
 * MD5 signature; otherwise its "rc" field picks the message code, and successful orders store the
 * server's order id in SdkConfig.orderId. Because doMobilePay calls execute, one instance can run
 * a mobile payment only once.
 */
package com.lorretra.xysdk.tools;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorretra.xysdk.PaymentInfo;
import com.lorretra.xysdk.config.SdkConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 支付任务。处理支付订单的提交和返回。
 */

public class PaymentTask extends AsyncTask<PaymentRequest, Void, String> {

    /**
     * The channel constants are sent as paytype, and for QR pay the same string is used as the key
     * into the reply's "credential" object.
     */
    public static final String CHANNEL_ALIPAY = "alipay";

    public static final String CHANNEL_ALIPAY_QR = "alipay_qr";

    public static final String CHANNEL_BFB = "bfb";

    public static final String CHANNEL_QPAY = "qpay";

    public static final String CHANNEL_UPACP = "upacp";

    public static final String CHANNEL_WECHAT = "wx_wap";

    public static final String CHANNEL_WECHAT_QR = "wx_pub_qr";

    public static final String CHANNEL_XYPAY = "xypay";

    /**
     * Receives every outcome. Messages are sent from background threads and from the main thread,
     * and the Handler's Looper decides where they are handled.
     */
    private Handler callerMsgHandler;

    public PaymentTask(Handler handler) {
        this.callerMsgHandler = handler;
    }

    private boolean checkCustomPayChannel(String content) {
        // Returns true only when the reply is JSON with non-empty "sign" and "orderno" values, and
        // the MD5 of the remaining JSON plus the app secret equals "sign". Null input, non-JSON
        // text or a missing key throws inside the try and gives false, so callers fall through to
        // rc parsing.
        boolean result = false;
        try {
            JSONObject object = new JSONObject(content);
            String sign = object.getString("sign");
            if (!TextUtils.isEmpty(sign) && !TextUtils.isEmpty(object.getString("orderno"))) {
                // "sign" is removed first so the digest covers only the other fields. The text
                // hashed is JSONObject.toString(), so that output's key order and escaping decide
                // whether the values match.
                object.remove("sign");
                String fullString = object.toString() + SdkConfig.gameParamInfo.getAppsecret();
                String s1 = SignUtils.get32MD5Str(fullString);
                result = s1.equals(sign);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Runs on the AsyncTask worker thread and uses only params[0]. On a failed post it sends 3001
     * and cancels the task, so onPostExecute is skipped and the caller receives only that message.
     */
    @Override
    protected String doInBackground(PaymentRequest... params) {
        String data = null;
        PaymentRequest request = params[0];
        Gson gson = new Gson();
        String message = gson.toJson(request);
        try {
            data = HttpUtils.postJson(SdkConfig.payUrl, message);
        } catch (Exception e) {
            e.printStackTrace();
            callerMsgHandler.sendEmptyMessage(3001);
            cancel(true);
        }
        return data;
    }

    /**
     * 移动类支付。
     *
     * @param payChannel  支付渠道
     * @param paymentInfo 付款信息
     *
     */
    public void doMobilePay(String payChannel, PaymentInfo paymentInfo) {
        // Uses the configured appid and ticket id "0".
        String strAppid = SdkConfig.gameParamInfo.getAppid();
        String strTicketid = "0";
        doMobilePay(payChannel, paymentInfo, strAppid, strTicketid);
    }

    /**
     * 移动类支付。
     *
     * @param payChannel  支付渠道
     * @param paymentInfo 付款信息
     * @param strAppid    不同appid
     * @param strTicketid 优惠券id
     */
    public void doMobilePay(String payChannel, PaymentInfo paymentInfo, String strAppid, String strTicketid) {
        // execute runs the task, so a second call on the same instance throws
        // IllegalStateException; AsyncTask also expects this call on the main thread.
        PaymentRequest paymentRequest = PaymentRequest.initPaymentRequest(payChannel, paymentInfo, strAppid, strTicketid);
        this.execute(paymentRequest);
    }

    /**
     * 小渔支付
     *
     * @param payCode     支付渠道
     * @param paymentInfo 付款信息
     */
    public void doPay(int payCode, PaymentInfo paymentInfo) {
        // Delegates with ticket id "0".
        String strTicketid = "0";
        doPay(payCode, paymentInfo, strTicketid);
    }

    /**
     * 小渔支付
     *
     * @param payCode     支付渠道
     * @param paymentInfo 付款信息
     * @param strTicketid 优惠券id
     */
    public void doPay(int payCode, PaymentInfo paymentInfo, String strTicketid) {
        String strAppid;
        // A custom appid from PaymentInfo takes precedence over the configured one; both branches
        // then call the same four-argument overload.
        if (!TextUtils.isEmpty(paymentInfo.getCustomAppId())) {
            strAppid = paymentInfo.getCustomAppId();
            doPay(payCode, paymentInfo, strAppid, strTicketid);
        } else {
            strAppid = SdkConfig.gameParamInfo.getAppid();
            doPay(payCode, paymentInfo, strAppid, strTicketid);
        }
    }

    /**
     * 小渔支付
     *
     * @param payCode     支付渠道
     * @param paymentInfo 付款信息
     * @param strAppid    不同appid
     */
    public void doPay(int payCode, PaymentInfo paymentInfo, String strAppid, String strTicketid) {
        // Maps the pay code to a channel: 1 Alipay app, 2 Alipay QR, 3 WeChat H5, 4 WeChat QR, 5
        // upacp, 0 XY pay. Any other code sends no message at all. Only codes 1 and 5 go through
        // the AsyncTask, and code 0 ignores strAppid and strTicketid.
        switch (payCode) {
            case 1:
                doMobilePay(CHANNEL_ALIPAY, paymentInfo, strAppid, strTicketid);
                break;
            case 2:
                doQrPay(CHANNEL_ALIPAY_QR, paymentInfo, strAppid, strTicketid);
                break;
            case 3:
                doWxH5Pay(CHANNEL_WECHAT, paymentInfo, strAppid, strTicketid);
                break;
            case 4:
                doQrPay(CHANNEL_WECHAT_QR, paymentInfo, strAppid, strTicketid);
                break;
            case 5:
                doMobilePay(CHANNEL_UPACP, paymentInfo, strAppid, strTicketid);
                break;
            case 0:
                doXYPay(paymentInfo);
                break;
            default:
                break;
        }
    }

    /**
     * 扫码支付。
     *
     * @param payChannel  支付渠道
     * @param paymentInfo 付款信息
     */
    public void doQrPay(String payChannel, PaymentInfo paymentInfo) {
        String strAppid = SdkConfig.gameParamInfo.getAppid();
        // Uses the configured appid and ticket id "0".
        String strTicketid = "0";
        doQrPay(payChannel, paymentInfo, strAppid, strTicketid);
    }

    /**
     * 扫码支付。
     *
     * @param payChannel       支付渠道
     * @param paymentInfo      付款信息
     * @param strAppid         不同appid
     * @param strTicketid      优惠券id
     */
    public void doQrPay(final String payChannel, final PaymentInfo paymentInfo, final String strAppid, final String strTicketid) {
        // Runs on its own Thread, so it avoids the one-shot AsyncTask limit. A custom-channel
        // reply sends 2030 with the raw body; rc 3 sends 2029 with "msg"; rc -18 sends -18.
        // Otherwise it stores "id" as the order id and sends this channel's credential string as
        // 2000 for Alipay QR or 2001 for WeChat QR.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 参数构建
                PaymentRequest paymentRequest = PaymentRequest.initPaymentRequest(payChannel, paymentInfo, strAppid, strTicketid);
                // 返回内容
                String data = null;
                try {
                    // 编码参数
                    Gson gson = new Gson();
                    String requestData = gson.toJson(paymentRequest);
                    // 参数请求
                    data = HttpUtils.postJson(SdkConfig.payUrl, requestData);
                    if (checkCustomPayChannel(data)) {
                        // process custom pay channel
                        Message msg = callerMsgHandler.obtainMessage();
                        msg.obj = data;
                        msg.what = 2030;
                        callerMsgHandler.sendMessage(msg);
                    } else {
                        JSONObject jObj = new JSONObject(data);
                        Message msg = callerMsgHandler.obtainMessage();
                        // optInt returns 0 when "rc" is absent or not numeric, so such a reply
                        // takes the success branch.
                        int rc = jObj.optInt("rc");

                        if (rc == 3) {
                            String metcode = jObj.optString("msg");
                            msg.what = 2029;
                            msg.obj = metcode;
                            callerMsgHandler.sendMessage(msg);
                        } else if (rc == -18) {
                            msg.what = -18;
                            callerMsgHandler.sendMessage(msg);
                        } else {
                            // A missing "credential" leaves jOb null, and a missing "id" makes
                            // getString throw. Both end in the catch block and produce 3001.
                            JSONObject jOb = jObj.optJSONObject("credential");
                            SdkConfig.orderId = jObj.getString("id");
                            String code = jOb.optString(payChannel);
                            if (CHANNEL_ALIPAY_QR.equals(payChannel)) {
                                msg.what = 2000;
                            } else if (CHANNEL_WECHAT_QR.equals(payChannel)) {
                                msg.what = 2001;
                            }
                            msg.obj = code;
                            callerMsgHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception reports 3001, except when the raw body is exactly " discount
                    // ticket error" with its leading space. That text is not JSON, so it fails
                    // parsing, lands here and is reported as 3030.
                    if (null != data && data.equals(" discount ticket error")) {
                        callerMsgHandler.sendEmptyMessage(3030);
                    } else
                        callerMsgHandler.sendEmptyMessage(3001);
                }
            }
        }).start();
    }

    /**
     * 微信H5支付。
     *
     * @param payChannel 支付渠道
     * @param params     付款信息
     */
    public void doWxH5Pay(String payChannel, PaymentInfo params) {
        String strAppid = SdkConfig.gameParamInfo.getAppid();
        // Uses the configured appid and ticket id "0".
        String strTicketid = "0";
        doWxH5Pay(payChannel, params, strAppid, strTicketid);
    }

    /**
     * 微信H5支付。
     *
     * @param payChannel  支付渠道
     * @param params      付款信息
     * @param strAppid    不同appid
     * @param strTicketid 优惠券id
     */
    public void doWxH5Pay(final String payChannel, final PaymentInfo params, final String strAppid, final String strTicketid) {
        // Follows the same flow as doQrPay, except that success sends 1989 with the whole reply,
        // leaving the caller to extract the credential.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 参数构建
                PaymentRequest paymentRequest = PaymentRequest.initPaymentRequest(payChannel, params, strAppid, strTicketid);

                // 返回内容
                String data = null;
                try {
                    // 编码参数
                    Gson gson = new Gson();
                    String requestData = gson.toJson(paymentRequest);
                    // 参数请求
                    data = HttpUtils.postJson(SdkConfig.payUrl, requestData);
                    if (checkCustomPayChannel(data)) {
                        // process custom pay channel
                        Message msg = callerMsgHandler.obtainMessage();
                        msg.obj = data;
                        msg.what = 2030;
                        callerMsgHandler.sendMessage(msg);
                    } else {
                        JSONObject jObj = new JSONObject(data);
                        Message msg = callerMsgHandler.obtainMessage();
                        int rc = jObj.optInt("rc");

                        if (rc == 3) {
                            String metcode = jObj.optString("msg");
                            msg.what = 2029;
                            msg.obj = metcode;
                            callerMsgHandler.sendMessage(msg);
                        } else if (rc == -18) {
                            msg.what = -18;
                            callerMsgHandler.sendMessage(msg);
                        } else {
                            SdkConfig.orderId = jObj.getString("id");
                            msg.what = 1989;
                            msg.obj = data;
                            callerMsgHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (null != data && data.equals(" discount ticket error")) {
                        callerMsgHandler.sendEmptyMessage(3030);
                    } else
                        callerMsgHandler.sendEmptyMessage(3001);
                }
            }
        }).start();
    }

    /**
     * 小渔支付
     *
     * @param params 付款信息
     */

    public void doXYPay(final PaymentInfo params) {
        // Cleared on the calling thread before the worker starts, so an earlier order id is gone
        // as soon as XY pay begins; this path never sets a new one.
        SdkConfig.orderId = "";

        new Thread(new Runnable() {
            @Override
            public void run() {
                // 参数构建
                Message msg = callerMsgHandler.obtainMessage();
                // 返回内容
                String data;
                // Posts the signed map from initXYPaymentRequest to xyPayUrl. rc 0 sends 2003 with
                // the reply; rc 5 sends 3002; any other rc sends 3003. A null or empty body sends
                // 3001, and any exception, including a missing "rc" from getInt, sends 3003.
                try {
                    // 编码参数
                    String requestData = PaymentRequest.initXYPaymentRequest(params);
                    // 参数请求
                    data = HttpUtils.postJson(SdkConfig.xyPayUrl, requestData);
                    if (data != null && !data.equals("")) {
                        JSONObject jObj = new JSONObject(data);
                        int rc = jObj.getInt("rc");
                        if (rc == 5) {
                            callerMsgHandler.sendEmptyMessage(3002);
                        } else if (rc == 0) {
                            msg.obj = data;
                            msg.what = 2003;
                            callerMsgHandler.sendMessage(msg);
                        } else {
                            callerMsgHandler.sendEmptyMessage(3003);
                        }
                    } else {
                        callerMsgHandler.sendEmptyMessage(3001);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callerMsgHandler.sendEmptyMessage(3003);
                }
            }
        }).start();
    }

    /**
     * Runs on the main thread with the body returned by doInBackground. It uses the same rc
     * mapping as the thread paths, but success sends 2002 with the full reply.
     */
    @Override
    protected void onPostExecute(String content) {

        if (checkCustomPayChannel(content)) {
            // process custom pay channel
            Message msg = callerMsgHandler.obtainMessage();
            msg.obj = content;
            msg.what = 2030;
            callerMsgHandler.sendMessage(msg);
            // Returns early so a signed custom-channel reply is not parsed a second time for rc.
            return;
        }

        try {
            Message msg = callerMsgHandler.obtainMessage();
            JSONObject jObj = new JSONObject(content);
            int rc = jObj.optInt("rc");
            if (rc == 3) {
                String metcode = jObj.optString("msg");
                msg.what = 2029;
                msg.obj = metcode;
                callerMsgHandler.sendMessage(msg);
            } else if (rc == -18) {
                msg.what = -18;
                callerMsgHandler.sendMessage(msg);
            } else {
                SdkConfig.orderId = jObj.getString("id");
                msg.what = 2002;
                msg.obj = content;
                callerMsgHandler.sendMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (null != content && content.equals(" discount ticket error")) {
                callerMsgHandler.sendEmptyMessage(3030);
            } else
                callerMsgHandler.sendEmptyMessage(3001);
        }
    }

    @Override
    protected void onPreExecute() {
    }

}
