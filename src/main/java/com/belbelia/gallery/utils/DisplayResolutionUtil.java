/*
 * Reads the display width and height in pixels from the context's DisplayMetrics on each call,
 * with no caching.
 */
package com.belbelia.gallery.utils;

import android.content.Context;

/**
 * Screen size in pixels.
 */
public class DisplayResolutionUtil {

    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
