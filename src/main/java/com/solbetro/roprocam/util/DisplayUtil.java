/*
 * Reads the current width in pixels from the resources' display metrics.
 */
package com.solbetro.roprocam.util;

import android.content.Context;

public class DisplayUtil {

    /** Screen width in pixels. */
    public static int widthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
