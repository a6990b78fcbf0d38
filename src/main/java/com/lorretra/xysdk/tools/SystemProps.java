/*
 * Reads device values that may be unavailable, a system property through reflection and the Wi-Fi
 * MAC through WifiManager; each returns a fallback instead of throwing.
 */
package com.lorretra.xysdk.tools;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class SystemProps {
    /** A system property (android.os.SystemProperties), or defValue when it cannot be read. */
    public static String getprop(String key, String defValue) {
        try {
            // The hidden class is reached by reflection, so a missing class or method, or a failed
            // call, all end in the catch.
            Class<?> properties = Class.forName("android.os.SystemProperties");
            String value = (String) properties.getMethod("get", String.class, String.class).invoke(null, key, defValue);
            // An empty value is treated like an unset one, and both give defValue.
            return value == null || value.isEmpty() ? defValue : value;
        } catch (Exception e) {
            return defValue;
        }
    }

    /** The Wi-Fi MAC address, or "" when it cannot be read. */
    public static String getWlanMac(Context context) {
        try {
            // Gets the service through the application context; any failure, including a null
            // manager, returns "".
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
        } catch (Exception e) {
            return "";
        }
    }
}
