/*
 * A background thread sleeps, checks the stop flag, then posts a signed JSON query for the order.
 * The first paid answer, or the end of the attempts, goes to report, which delivers onSuccess or
 * onTimeout on the main thread. stopFlag is shared by the caller, the poll thread and the
 * main-thread delivery. A result posted while no listener is set is dropped, so setListener
 * belongs before start.
 */
package com.lorretra.xysdk.tools;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.lorretra.xysdk.config.ApiClient;
import com.lorretra.xysdk.config.SdkConfig;

import org.json.JSONObject;

import java.util.TreeMap;

/**
 * 订单支付状态轮询：每2秒向服务器查询一次订单是否已支付，直到已支付、超时（3分钟）或被停止。
 * 结果在主线程回调。
 */
public class PayStatusPoller {

    private static final long POLL_INTERVAL = 2000;

    /**
     * 90 attempts 2 seconds apart give the 3-minute limit; failed queries count as unpaid
     * attempts.
     */
    private static final int POLL_TIMES = 90;

    private final String orderId;

    private final String appId;

    // true: orderId 为自定义支付渠道返回的 orderno
    private final boolean customOrder;

    /**
     * volatile because it is set on the caller's thread and read on both the poll thread and the
     * main thread.
     */
    private volatile boolean stopFlag = false;

    private StatusListener listener;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public PayStatusPoller(String orderId, String appId) {
        this(orderId, appId, false);
    }

    public PayStatusPoller(String orderNo, String appId, boolean customOrder) {
        this.orderId = orderNo;
        this.appId = appId;
        this.customOrder = customOrder;
    }

    public void setListener(StatusListener listener) {
        this.listener = listener;
    }

    public void setStopFlag() {
        stopFlag = true;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < POLL_TIMES; i++) {
                    try {
                        // Sleeps before each query, so the first check happens 2 seconds after
                        // start.
                        Thread.sleep(POLL_INTERVAL);
                    } catch (InterruptedException e) {
                        return;
                    }
                    // A stop during the sleep ends the thread without a report; a stop during a
                    // query is caught by report's own check.
                    if (stopFlag) {
                        return;
                    }
                    if (isPaid()) {
                        report(true);
                        return;
                    }
                }
                report(false);
            }
        }).start();
    }

    private void report(final boolean paid) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again at delivery, so stopping after the result was posted but before it
                // ran still keeps the listener from hearing it.
                if (stopFlag || listener == null) {
                    return;
                }
                if (paid) {
                    listener.onSuccess();
                } else {
                    listener.onTimeout();
                }
            }
        });
    }

    private boolean isPaid() {
        try {
            TreeMap<String, String> map = ApiClient.getBaseMap();
            map.put("appid", appId);
            // Custom-channel orders are sent under orderno and others under orderid, with the same
            // value.
            map.put(customOrder ? "orderno" : "orderid", orderId);
            // The sign covers the base map plus appid and the order key, and is computed before
            // sign itself is added.
            map.put("sign", SignUtils.getSign2(map, SdkConfig.gameParamInfo.getAppsecret()));
            String data = HttpUtils.postJson(SdkConfig.payStatusUrl, new Gson().toJson(map));
            // Any reply whose paid field is not 1, including one without that field, counts as
            // unpaid; a reply that is not JSON lands in the catch.
            return data != null && new JSONObject(data).optInt("paid") == 1;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public interface StatusListener {
        void onSuccess();

        void onTimeout();
    }
}
