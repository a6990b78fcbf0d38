/*
 * Sends analytics events. Each public method fills a map with shared header fields through
 * initXYSDKHeader, adds the common action value, an op of click, detail, login or register, and
 * its own fields. It then serializes the map with Gson and hands the JSON to postHttp, which posts
 * it on a new thread. Header values are cached in static fields after a lookup succeeds; "-1", or
 * the placeholder MAC, marks a value as not yet resolved. userName and appId are read fresh on
 * every event.
 */
package com.lorretra.xysdk.tools;

import android.content.Context;

import com.google.gson.Gson;
import com.lorretra.xysdk.config.SdkConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 上报打点
 */
public class StatisticsReporter {
    /**
     * Marker value: while mac still equals it, initXYSDKHeader asks SystemProps for the WLAN MAC
     * again.
     */
    private static String placeholderMac = "01:23:45:67:89:ab";
    private static String userName = "-1";
    private static String channel = "-1";
    private static String mac = placeholderMac;
    private static String networkType = "-1";
    private static String agent = "-1";
    /**
     * A fixed value, sent unchanged with every event.
     */
    private static String sdkVersion = "556";
    private static String sdkType = "-1";
    private static String appName = "-1";

    /**
     * 点击打点
     *
     * @param context
     * @param module
     * @param type
     * @param position
     */
    public static void clickStatistics(Context context,String module,String type,String position){
        // 需加在XY头信息
        Map<String, String> map = new HashMap<>();
        initXYSDKHeader(context,map);
        map.put("action", "postacsdkmanagementop");
        map.put("op", "click");
        map.put("module", module);
        // An empty type or position is sent as "-1"; other values pass through as given.
        map.put("resourceType",  "".equals(type) ? "-1" : type);
        map.put("position",  "".equals(position) ? "-1" : position);
        Gson gson = new Gson();
        postHttp(gson.toJson(map));
    }

    /**
     * 详情打点
     *
     * @param mContext
     * @param type
     * @param module
     */
    public static void detailStatistics(Context mContext, String type, String module) {
        Map<String, String> map = new HashMap<>();
        initXYSDKHeader(mContext,map);
        map.put("action", "postacsdkmanagementop");
        map.put("op", "detail");
        map.put("type", type);
        map.put("module",  module);
        Gson gson = new Gson();
        postHttp(gson.toJson(map));
    }

    /**
     * 登录打点
     *
     * @param mContext
     * @param type
     * @param module
     */
    public static void loginStatistics(Context mContext, String type, String module) {
        // 需加在XY头信息
        Map<String, String> map = new HashMap<>();
        initXYSDKHeader(mContext,map);
        map.put("action", "postacsdkmanagementop");
        map.put("module",  module);
        map.put("op", "login");
        map.put("type", type);
        Gson gson = new Gson();
        postHttp(gson.toJson(map));
    }

    /**
     * 发送打点数据
     *
     * @param json 点数据
     */
    private static void postHttp(final String json) {
        // Each event gets its own thread, so callers return at once and the send order is not
        // fixed. A failed post is only printed and is not retried.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpUtils.postJson(SdkConfig.statisticsUrl, json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 注册用户打点
     *
     * @param mContext
     * @param type
     * @param module
     */
    public static void registerStatistics(Context mContext, String type, String module) {
        Map<String, String> map = new HashMap<>();
        initXYSDKHeader(mContext,map);
        map.put("action", "postacsdkmanagementop");
        map.put("module",  module);
        map.put("op", "register");
        map.put("type", type);
        postHttp(new Gson().toJson(map));
    }

    private static void initXYSDKHeader(Context context,Map<String,String> map){
        // Read again on every event, so a name set after the first event is picked up; an empty
        // name is sent as "-1".
        if("".equals(SdkConfig.userName)){
            userName = "-1";
        } else {
            userName = SdkConfig.userName;
        }
        map.put("userName", userName);

        // If the lookup itself returns "-1", it is tried again on the next event.
        if ("-1".equals(channel)) {
            channel = SdkToolUtils.getChannel(context);
        }
        map.put("channel", channel);

        // Until SdkConfig.deviceInfo is set, agent stays "-1" and is sent that way.
        if ("-1".equals(agent) && SdkConfig.deviceInfo != null) {
            agent = SdkConfig.isEmulator() ? "pc" : "mobile";
        }
        map.put("agent", agent);
        if(placeholderMac.equals(mac)){
            mac = SystemProps.getWlanMac(context);
        }
        map.put("mac", mac);
        if ("-1".equals(networkType)) {
            networkType = NetworkUtil.getNetworkType(context);
        }
        map.put("networkType", networkType);
        map.put("sdkVersion", sdkVersion);
        if("-1".equals(sdkType)){
            // Decided once: flag 2001 gives "mobile", 2002 gives "market", and any other value
            // gives "sdk".
            if (SdkConfig.initFlag == 2001){
                sdkType = "mobile";
            } else  if (SdkConfig.initFlag == 2002){
                sdkType =  "market";
            } else {
                sdkType = "sdk";
            }
        }
        map.put("sdkType", sdkType);
        // A blank or "-1" name is replaced by SdkConfig.gameName, and the replacement is tried
        // again on later events while the name stays blank or "-1".
        if ("-1".equals(appName) || "".equals(appName.trim())  || appName.trim().length() == 0) {
            appName = SdkConfig.gameName;
        }
        map.put("appId", SdkConfig.gameParamInfo.getAppid());
        map.put("appName", appName);
    }
}
