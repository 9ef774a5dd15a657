// Stand-in for Google Maps' com.google.android.gms.maps.MapsInitializer: the stand-in map needs no setup.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    public static int initialize(Context context) {
        return 0;
    }
}
