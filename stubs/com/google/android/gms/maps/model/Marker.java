// Stand-in for Google Maps' com.google.android.gms.maps.model.Marker: a marker placed on a GoogleMap.
package com.google.android.gms.maps.model;

import android.view.View;

public final class Marker {
    private final View mapView;
    private LatLng position;
    public final BitmapDescriptor icon;
    public float anchorU = 0.5f;
    public float anchorV = 1f;

    public Marker(MarkerOptions options, View mapView) {
        this.mapView = mapView;
        position = options.getPosition();
        icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        redraw();
    }

    public void setAnchor(float anchorU, float anchorV) {
        this.anchorU = anchorU;
        this.anchorV = anchorV;
        redraw();
    }

    private void redraw() {
        if (mapView != null) {
            mapView.postInvalidate();
        }
    }
}
