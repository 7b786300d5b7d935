/*
 * Stand-in for jp.wasabeef.blurry.internal.BlurFactor of the Blurry library (the served
 * blurry 4.0.1 keeps its blur classes package-private elsewhere): the parameters of one blur.
 */
package jp.wasabeef.blurry.internal;

import android.graphics.Color;

public class BlurFactor {

    /** Size of the source bitmap, in pixels. */
    public int width;
    public int height;
    /** Blur radius, in pixels of the down-sampled bitmap. */
    public int radius = 25;
    /** The source is scaled down by this factor before blurring. */
    public int sampling = 1;
    /** Drawn over the blurred result. */
    public int color = Color.TRANSPARENT;
}
