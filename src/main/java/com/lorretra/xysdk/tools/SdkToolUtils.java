/*
 * Helpers used around requests and setup, keeping no state between calls. Signing flows from
 * getContentSignature or SignUtils into getSign, which joins the sorted non-empty parameters,
 * appends the secret and hashes the result with get32MD5Str. getAddr turns the same sorted map
 * into form parameters for HttpUtils. parseHttpResponse turns an init reply into a handler message
 * code. checkFile and backUpXml read and write the same accounts XML layout.
 */
package com.lorretra.xysdk.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Xml;

import com.lorretra.xysdk.bean.AccountInfo;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Small helpers: MD5 and request signing, request parameters, the init reply check, channel and device
 * values, and the accounts backup file.
 */
public class SdkToolUtils {

    /**
     * %032x pads the BigInteger's hex with leading zeros, so a digest starting with byte 0x0a
     * gives "0a…" and a successful result is 32 characters.
     */
    public static String get32MD5Str(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // Returns an empty string if the digest cannot be made.
            return "";
        }
    }

    public static boolean isPhoneNumber(String phone) {
        // Requires exactly 11 digits starting with 1; the spaced form "138 1234 5678" fails, so
        // grouped input must be stripped first.
        return phone != null && phone.matches("^1\\d{10}$");
    }

    public static List<NameValuePair> getAddr(TreeMap<String, String> map) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Entries come out in the TreeMap's key order, so the form fields are sorted by name; null
        // values are carried along, and HttpUtils.encode drops them if the list is sent through
        // it.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        return params;
    }

    /**
     * Checks the init reply: no reply posts what 5 (network), a reply without rc 0 (wrong appid or sign) posts
     * what 2, when notify is set. Returns true when the reply is good.
     */
    public static boolean parseHttpResponse(Handler handler, String response, boolean notify) {
        int what;
        // Trace: null or "" gives 5; {"rc":0} returns true with no message; {"rc":3}, a reply
        // without rc, or text that is not JSON gives 2.
        if (TextUtils.isEmpty(response)) {
            what = 5;
        } else {
            try {
                if (new JSONObject(response).optInt("rc", -1) == 0) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            what = 2;
        }
        // With notify false the result is only returned and no message is sent.
        if (notify) {
            handler.sendEmptyMessage(what);
        }
        return false;
    }

    public static String getDeviceType(String path) {
        // An empty or null path falls back to "mobile"; any other value is returned unchanged.
        return TextUtils.isEmpty(path) ? "mobile" : path;
    }

    /** The game's channel: meta-data XYSDK_CHANNEL of its manifest, else "xysdk". */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // metaData.get returns the typed value, so String.valueOf turns a numeric meta-data
            // value into its decimal text.
            if (metaData != null && metaData.get("XYSDK_CHANNEL") != null) {
                return String.valueOf(metaData.get("XYSDK_CHANNEL"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing package, missing meta-data or a missing key all give the default.
        return "xysdk";
    }

    /** The channel the device maker sets (system property ro.lorretra.channel), empty when none. */
    public static String getLorretraChannel() {
        // SystemProps returns "" both when the property is unset and when it cannot be read.
        return SystemProps.getprop("ro.lorretra.channel", "");
    }

    public static String getRoVersion() {
        return SystemProps.getprop("ro.build.display.id", "");
    }

    public static boolean isApkDebugable(Context context) {
        try {
            // Reads the debuggable flag from the running app's own ApplicationInfo.
            return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /** Reads the accounts backup (empty when there is none). */
    public static List<AccountInfo> checkFile(String path) {
        List<AccountInfo> list = new ArrayList<AccountInfo>();
        File file = new File(path);
        // A missing file gives an empty list rather than an error.
        if (!file.exists()) {
            return list;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Each <account> start tag adds one entry, and a missing name or password
                // attribute arrives as null.
                if (event == XmlPullParser.START_TAG && "account".equals(parser.getName())) {
                    list.add(new AccountInfo(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "password")));
                }
            }
        } catch (Exception e) {
            // A parse error keeps the accounts read before it, so a damaged file yields a partial
            // list.
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Overwrites the whole file with an <accounts> root holding one <account> element per entry,
     * with name and password attributes, the layout checkFile reads back; errors reach the caller.
     */
    public static void backUpXml(File file, List<AccountInfo> list) throws Exception {
        OutputStream out = new FileOutputStream(file);
        try {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "accounts");
            for (AccountInfo info : list) {
                serializer.startTag(null, "account");
                serializer.attribute(null, "name", info.getName());
                serializer.attribute(null, "password", info.getPassword());
                serializer.endTag(null, "account");
            }
            serializer.endTag(null, "accounts");
            serializer.endDocument();
        } finally {
            out.close();
        }
    }

    /**
     * The request signature: MD5 of the non-empty parameters as "k1=v1&k2=v2..." in key order, followed by the
     * appsecret. A "sign" entry is left out.
     */
    public static String getSign(TreeMap<String, String> map, String appSecret) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Example: {appid=7, note="", sign=abc, ts=5} with secret S hashes "appid=7&ts=5S";
            // values are used raw, not URL-encoded.
            if (!"sign".equals(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                sb.append(sb.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        return get32MD5Str(sb.toString() + appSecret);
    }

    public static String getContentSignature(List<NameValuePair> params, String appSecret) {
        TreeMap<String, String> map = new TreeMap<String, String>();
        for (NameValuePair param : params) {
            // For a repeated name the later value wins, and getSign then skips null values.
            map.put(param.getName(), param.getValue());
        }
        return getSign(map, appSecret);
    }
}
