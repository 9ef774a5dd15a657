// Stand-in for Google Maps' com.google.android.gms.maps.UiSettings.
package com.google.android.gms.maps;

public final class UiSettings {
    public boolean allGesturesEnabled = true;

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }
}
