package net.zensanix.helpers;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Black-and-white bitmaps: thresholded images for printing, and barcodes drawn for scanners to read.
 */
public final class BitmapUtils {

    /** Size of a drawn one-dimensional barcode; two-dimensional ones are square. */
    private static final int BARCODE_WIDTH = 800;
    private static final int BARCODE_HEIGHT = 200;

    /**
     * Each pixel becomes black when its luminance is below half, white otherwise. Transparent
     * pixels count as white.
     */
    public static Bitmap toBinarized(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int alpha = Color.alpha(p);
            int luminance = (299 * Color.red(p) + 587 * Color.green(p) + 114 * Color.blue(p)) / 1000;
            // Blend over white, so faint (semi-transparent) strokes stay light.
            luminance = (luminance * alpha + 255 * (255 - alpha)) / 255;
            pixels[i] = luminance < 128 ? Color.BLACK : Color.WHITE;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /** Draws the contents as a barcode of the given format, black bars on white. */
    public static Bitmap encodeBarcode(String contents, BarcodeFormat format) {
        boolean square = format == BarcodeFormat.QR_CODE || format == BarcodeFormat.DATA_MATRIX
                || format == BarcodeFormat.AZTEC;
        int width = square ? BARCODE_HEIGHT * 2 : BARCODE_WIDTH;
        int height = square ? BARCODE_HEIGHT * 2 : BARCODE_HEIGHT;
        BitMatrix matrix;
        try {
            matrix = new MultiFormatWriter().encode(contents, format, width, height);
        } catch (WriterException e) {
            throw new IllegalArgumentException("Cannot encode \"" + contents + "\" as " + format, e);
        }
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
