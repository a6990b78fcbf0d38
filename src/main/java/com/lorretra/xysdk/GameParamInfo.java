/*
 * Plain mutable holder for the game's appid and appsecret; setters store values as given, with no
 * checks, and getters return null until set.
 */
package com.lorretra.xysdk;

public class GameParamInfo {
    private String appid;
    private String appsecret;

    public String getAppid() {
        return appid;
    }
    public String getAppsecret() {
        return appsecret;
    }
    public void setAppid(String appid) {
        this.appid = appid;
    }
    public void setAppsecret(String appsecret) {
        this.appsecret = appsecret;
    }
}
