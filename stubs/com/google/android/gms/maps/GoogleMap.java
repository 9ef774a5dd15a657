// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap: keeps the lines, markers and camera moves put on
// it (tests read them; clear() removes the lines and markers) and draws them on its MapView in Web Mercator, without tiles.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap bitmap);
    }

    public final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
    public final List<Marker> markers = new ArrayList<Marker>();
    public final List<CameraUpdate> cameraUpdates = new ArrayList<CameraUpdate>();
    private final UiSettings uiSettings = new UiSettings();
    private final View view;
    private OnMapClickListener clickListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    GoogleMap(View view) {
        this.view = view;
    }

    /**
     * Returns nothing, unlike Google Maps, which returns a Polyline handle for the added line.
     */
    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
        view.postInvalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, view);
        markers.add(marker);
        view.postInvalidate();
        return marker;
    }

    public void clear() {
        polylines.clear();
        markers.clear();
        view.postInvalidate();
    }

    public void moveCamera(CameraUpdate update) {
        cameraUpdates.add(update);
        view.postInvalidate();
    }

    /**
     * Jumps straight to the target, unlike Google Maps, which animates the camera over time.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public void snapshot(final SnapshotReadyCallback callback) {
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSnapshotReady(bitmap);
            }
        });
    }

    /**
     * Reports the point under the view's centre, not where the tap landed, unlike Google Maps,
     * which gives the tapped point.
     */
    void click() {
        if (clickListener != null) {
            double[] c = center(view.getWidth(), view.getHeight());
            double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * c[1]))));
            clickListener.onMapClick(new LatLng(lat, c[0] * 360 - 180));
        }
    }

    private static double x(LatLng p) {
        return (p.longitude + 180) / 360;
    }

    private static double y(LatLng p) {
        double sin = Math.sin(Math.toRadians(p.latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    /** {centre x, centre y, pixels per world width} of the last camera move; the whole world when there was none. */
    private double[] center(int w, int h) {
        double world = 256 * view.getResources().getDisplayMetrics().density;
        if (cameraUpdates.isEmpty()) {
            return new double[]{0.5, 0.5, world};
        }
        CameraUpdate cu = cameraUpdates.get(cameraUpdates.size() - 1);
        if (cu.bounds == null) {
            return new double[]{x(cu.target), y(cu.target), world * Math.pow(2, cu.zoom)};
        }
        double x1 = x(cu.bounds.southwest), x2 = x(cu.bounds.northeast);
        double y1 = y(cu.bounds.northeast), y2 = y(cu.bounds.southwest);
        double scale = Math.min(Math.max(1, w - 2 * cu.padding) / Math.max(x2 - x1, 1e-12),
                Math.max(1, h - 2 * cu.padding) / Math.max(y2 - y1, 1e-12));
        return new double[]{(x1 + x2) / 2, (y1 + y2) / 2, Math.min(scale, world * Math.pow(2, 21))};
    }

    void draw(Canvas canvas, int w, int h) {
        canvas.drawColor(Color.rgb(0xE8, 0xE6, 0xDF));
        double[] c = center(w, h);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        for (PolylineOptions line : polylines) {
            Path path = new Path();
            for (int i = 0; i < line.getPoints().size(); i++) {
                LatLng p = line.getPoints().get(i);
                float px = (float) ((x(p) - c[0]) * c[2] + w / 2.0);
                float py = (float) ((y(p) - c[1]) * c[2] + h / 2.0);
                if (i == 0) {
                    path.moveTo(px, py);
                } else {
                    path.lineTo(px, py);
                }
            }
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            canvas.drawPath(path, paint);
        }
        for (Marker marker : markers) {
            Bitmap icon = marker.icon == null ? null : BitmapFactory.decodeResource(view.getResources(), marker.icon.resourceId);
            float px = (float) ((x(marker.getPosition()) - c[0]) * c[2] + w / 2.0);
            float py = (float) ((y(marker.getPosition()) - c[1]) * c[2] + h / 2.0);
            if (icon != null) {
                canvas.drawBitmap(icon, px - marker.anchorU * icon.getWidth(), py - marker.anchorV * icon.getHeight(), null);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.RED);
                canvas.drawCircle(px, py, 12, paint);
            }
        }
    }
}
