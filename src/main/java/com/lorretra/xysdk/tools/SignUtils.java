/*
 * Forwards MD5 and signing to SdkToolUtils, so pay requests and other requests produce identical
 * signatures for the same map and secret.
 */
package com.lorretra.xysdk.tools;

import java.util.TreeMap;

/**
 * Signing for the pay requests; the same rule as SdkToolUtils.getSign.
 */
public class SignUtils {

    public static String get32MD5Str(String str) {
        return SdkToolUtils.get32MD5Str(str);
    }

    public static String getSign2(TreeMap<String, String> map, String appSecret) {
        return SdkToolUtils.getSign(map, appSecret);
    }
}
