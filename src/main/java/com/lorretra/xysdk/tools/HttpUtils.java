/*
 * Sends every request through one private request method. Form posts and GETs catch IOException
 * and return null, while JSON posts let it reach the caller. For an https address the connection
 * gets a TLS socket factory built around PinnedCertTrustManager for that host; http addresses are
 * sent as they are. Each call opens, reads and disconnects its own connection, and nothing is
 * shared between calls beyond the timeout constant.
 */
package com.lorretra.xysdk.tools;

import com.lorretra.xysdk.config.SdkConfig;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * HTTP requests to the SDK's server. https connections trust only the pinned server keys
 * (PinnedCertTrustManager).
 */
public class HttpUtils {

    /**
     * Applied to both connect and read, so a silent server fails a call after about 10 seconds in
     * either phase.
     */
    private static final int TIMEOUT = 10000;

    /** Posts the parameters form-encoded; returns the reply body, or null when the server can't be reached. */
    public static String requestHttp(URI uri, List<NameValuePair> params) {
        try {
            // The form body comes from encode, so parameters with null values are not sent at all.
            return request(uri.toString(), encode(params), "application/x-www-form-urlencoded");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** requestHttp for the init calls: the same form post, with the pinned keys when the address is https. */
    public static String requestHttps(URI uri, List<NameValuePair> params) {
        // Identical to requestHttp: pinning depends only on whether the URI is https, which is
        // decided inside request.
        return requestHttp(uri, params);
    }

    /** Posts a JSON body; throws when the server can't be reached. */
    public static String postJson(String url, String json) throws IOException {
        return request(url, json, "application/json; charset=utf-8");
    }

    /** GET; returns the reply body, or null when the server can't be reached. */
    public static String sendGet(String url) {
        try {
            return request(url, null, null);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** After a failed request: takes the server address setting afresh. */
    public static void exchangeServerAddr() {
        // Does not retry; it only reloads the server URLs through SdkConfig, and any retry is left
        // to the caller.
        SdkConfig.initServerUrls();
    }

    private static String request(String url, String body, String contentType) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // For https only, a fresh TLS context holding PinnedCertTrustManager, given this URL's
            // host, replaces the default socket factory.
            if (conn instanceof HttpsURLConnection) {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, new TrustManager[] {new PinnedCertTrustManager(conn.getURL().getHost())}, null);
                ((HttpsURLConnection) conn).setSSLSocketFactory(context.getSocketFactory());
            }
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // A null body means GET, the default method; any body, even an empty string from an
            // all-null form, makes the call a POST with the given content type.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", contentType);
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // For an HTTP error status getInputStream throws IOException, so the error body is
            // never returned: form posts and GETs yield null, and postJson throws.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies in 4 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                result.write(buffer, 0, n);
            }
            in.close();
            // The reply is decoded as UTF-8 whatever charset the server declares.
            return result.toString("UTF-8");
        } catch (java.security.GeneralSecurityException e) {
            // TLS setup failures are rethrown as IOException, so callers handle a single exception
            // type.
            throw new IOException(e);
        } finally {
            // Runs on success and on failure alike, so no connection outlives the call.
            conn.disconnect();
        }
    }

    private static String encode(List<NameValuePair> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair param : params) {
            // Example: a=1, b=null, c="x y" encodes to a=1&c=x+y; the & is added only once
            // something has already been written.
            if (param.getValue() != null) {
                sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getName(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }
}
