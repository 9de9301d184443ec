package org.quavivo.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Bitmap helpers for the AR photo.
 */
public class ImageUtil {

    /**
     * A new bitmap of the background's size with the foreground drawn over it from the top left.
     */
    public static Bitmap mergeBitmap(Bitmap background, Bitmap foreground) {
        // The result has the background's size; foreground pixels beyond it are cut off. ARGB_8888
        // keeps the foreground's transparency.
        Bitmap merged = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(merged);
        canvas.drawBitmap(background, 0, 0, null);
        canvas.drawBitmap(foreground, 0, 0, null);
        return merged;
    }
}
