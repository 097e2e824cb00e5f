/*
 * blur shrinks the source to a quarter in each dimension and copies it into a mutable ARGB_8888
 * bitmap. It then runs a separable box blur over the pixel array, first along rows and then along
 * columns, with each pass averaging every channel over up to 17 pixels.
 */
package com.torvizo.wkremote.client.Util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Bitmap helpers.
 */
public final class BitmapUtil {
    private static final int RADIUS = 8;

    private BitmapUtil() {
    }

    /**
     * A blurred copy of the bitmap (a box blur on a copy scaled to a quarter), for cover
     * backgrounds; the source is left as it is.
     */
    public static Bitmap blur(Bitmap source, Context context) {
        // Taking the max with 1 keeps tiny sources from scaling to zero size; for example, 10x3
        // becomes 2x1.
        int width = Math.max(1, source.getWidth() / 4);
        int height = Math.max(1, source.getHeight() / 4);
        // The copy is mutable, which setPixels needs, and its fixed config means each int packs
        // alpha, red, green and blue in a known order.
        Bitmap bitmap = Bitmap.createScaledBitmap(source, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // In the row pass, a line is width pixels one apart and lines start width apart. The
        // column pass swaps these: height pixels spaced width apart, with lines starting one
        // apart.
        boxBlur(pixels, width, height, 1, width);
        boxBlur(pixels, height, width, width, 1);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /** Averages each pixel with its RADIUS neighbours along one direction (step), line by line. */
    private static void boxBlur(int[] pixels, int length, int lines, int step, int lineStep) {
        // Each line is copied out first so the averages use the pass's input values, not ones
        // already written in this pass.
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            for (int i = 0; i < length; i++) {
                line[i] = pixels[base + i * step];
            }
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // Near the edges the window is cut short, so n varies. With RADIUS 8, pixel 0
                // averages pixels 0 to 8 (n = 9), while a pixel far from both ends averages 17.
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++, n++) {
                    int c = line[k];
                    // The unsigned shift keeps alpha in 0 to 255. The other channels come from a
                    // signed shift followed by a mask.
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                }
                // Each average is at most 255, so every channel fits back into its own byte
                // without overlapping the next.
                pixels[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
