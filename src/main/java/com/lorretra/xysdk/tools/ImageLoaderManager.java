/*
 * Loads a bitmap from a URL on a new thread and posts it to the main thread for display. The
 * view's tag holds the URL last requested for it. The main-thread step shows the bitmap only while
 * the tag still matches, so a view reused for another URL keeps the newer image. There is no
 * cache: each call downloads again.
 */
package com.lorretra.xysdk.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Loads images from URLs on a background thread and shows them in ImageViews. */
public class ImageLoaderManager {
    private static ImageLoaderManager instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The context is not used; every caller shares one instance and its main-thread handler.
     */
    public static synchronized ImageLoaderManager getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoaderManager();
        }
        return instance;
    }

    /** Shows the image of url in imageView once loaded, unless the view was given another URL meanwhile. */
    public void displayImage(final ImageView imageView, final String url) {
        // The tag is set even for an empty URL, so any load still running for this view finds a
        // mismatch and is dropped.
        imageView.setTag(url);
        if (url == null || url.isEmpty()) {
            return;
        }
        // Each call starts its own thread, and nothing limits how many run at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                // A failed or undecodable download leaves the view's current image as it is.
                if (bitmap == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // This check runs on the main thread just before display, so it sees any
                        // tag set by a later displayImage call.
                        if (url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }).start();
    }

    private static Bitmap load(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            try {
                // decodeStream gives null for data that is not an image, which the caller treats
                // as a failed load.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
