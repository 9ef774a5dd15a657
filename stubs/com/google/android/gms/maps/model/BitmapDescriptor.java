// Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptor: an image resource for a marker.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
