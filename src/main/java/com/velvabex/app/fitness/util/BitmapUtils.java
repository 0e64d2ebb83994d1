/*
 * Loads a drawable resource as a downsampled bitmap. A bounds-only decode reads its size,
 * calculateInSampleSize picks a factor from the shorter side, and a second decode plus a scale
 * yields the final bitmap.
 */
package com.velvabex.app.fitness.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velvabex.app.fitness.MyApplication;

public class BitmapUtils {

    public static int calculateInSampleSize(
            BitmapFactory.Options options) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        // 以较短边除以400作为采样率
        final int ratio = (height <= width ? height : width) / 400;

        // Integer division; e.g. 1080x1920 gives 1080/400 = 2, while a shorter side under 400
        // gives 0, raised to 1.
        return ratio == 0 ? 1 : ratio;
    }

    public static Bitmap decodeSampledBitmap(int resId, int reqWidth, int reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(MyApplication.getInstance().getResources(),
                resId, options);
        int oHeight = options.outHeight;
        int oWidth = options.outWidth;

        // Calculate inSampleSize
        int sampleSize = calculateInSampleSize(options);
        options.inSampleSize = sampleSize;
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        final Bitmap bigbitmap = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(),
                resId, options);
        if (bigbitmap == null)
            return null;
        Bitmap lastBitmap;
        // If either requested size is 0, the image is scaled to its original size divided by the
        // sample size, e.g. 1080x1920 with 2 gives 540x960.
        if (reqHeight == 0 || reqWidth == 0) {
            lastBitmap = Bitmap.createScaledBitmap(bigbitmap, oWidth
                    / sampleSize, oHeight
                    / sampleSize, false);
        } else {
            lastBitmap = Bitmap.createScaledBitmap(bigbitmap, reqWidth,
                    reqHeight, false);
        }
        // createScaledBitmap can return its source when no resize is needed; recycling only a
        // different object keeps the returned bitmap usable.
        if (bigbitmap != lastBitmap) {
            bigbitmap.recycle();
        }
        return lastBitmap;
    }
}
