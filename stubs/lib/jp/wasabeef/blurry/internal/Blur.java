/*
 * Stand-in for jp.wasabeef.blurry.internal.Blur of the Blurry library (the served blurry 4.0.1
 * keeps its blur classes package-private elsewhere). It scales the source down by the sampling
 * factor, blurs it with three passes of a box blur of the given radius in each direction (close to
 * a Gaussian blur) and draws the overlay colour over the result.
 */
package jp.wasabeef.blurry.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class Blur {

    private static final int PASSES = 3;

    public static Bitmap of(Context context, Bitmap source, BlurFactor factor) {
        int sampling = Math.max(1, factor.sampling);
        int width = Math.max(1, factor.width / sampling);
        int height = Math.max(1, factor.height / sampling);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1f / sampling, 1f / sampling);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(source, 0, 0, paint);

        if (factor.radius > 0) {
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            int[] buffer = new int[pixels.length];
            for (int pass = 0; pass < PASSES; pass++) {
                // Rows into buffer, then columns back into pixels.
                boxBlur(pixels, buffer, width, height, factor.radius, 1, width);
                boxBlur(buffer, pixels, height, width, factor.radius, width, 1);
            }
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        }

        canvas = new Canvas(bitmap);
        canvas.drawColor(factor.color);
        return bitmap;
    }

    /**
     * Averages each pixel with its neighbours up to radius away along one direction, edges
     * repeated. The input holds lines of length pixels; step is the distance between two pixels of
     * a line and lineStep the distance between two lines.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int radius,
                                int step, int lineStep) {
        int window = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0;
            int r = 0;
            int g = 0;
            int b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[start + clamp(i, length) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = ((a / window) << 24) | ((r / window) << 16)
                        | ((g / window) << 8) | (b / window);
                int leaving = in[start + clamp(i - radius, length) * step];
                int entering = in[start + clamp(i + radius + 1, length) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int clamp(int index, int length) {
        return index < 0 ? 0 : (index >= length ? length - 1 : index);
    }
}
