/*
 * Renders text as a QR code bitmap. ZXing builds the module matrix at the requested size, with
 * UTF-8 text and the given margin, and each matrix cell becomes one black or white pixel.
 */
package com.lorretra.xysdk.tools;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

public class QRCodeUtils {
    public static Bitmap createQRCode(String content, int size) {
        // Uses a one-module quiet zone.
        return createQRCode(content, size, 1);
    }

    /** A size x size QR code of the text with a quiet zone of margin modules, or null when it cannot be encoded. */
    public static Bitmap createQRCode(String content, int size, int margin) {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, margin);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            // Dimensions are read back from the matrix rather than taken from size, because the
            // writer can return a larger matrix than asked when the code needs more room.
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major fill: pixel (x, y) sits at y * width + x, the layout createBitmap
                    // expects.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }
}
