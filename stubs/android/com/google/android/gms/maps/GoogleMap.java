// Stand-in for Google Maps (com.google.android.gms.maps, play-services-maps), served only as an
// androidx version whose SupportMapFragment is no android.support fragment: a plain map that keeps
// its markers and camera and draws no tiles.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final List<Marker> markers = new ArrayList<>();
    private final View view;
    private CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);
    private OnCameraChangeListener onCameraChangeListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    GoogleMap(View view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void clear() {
        markers.clear();
        view.invalidate();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
        view.invalidate();
        if (onCameraChangeListener != null) {
            onCameraChangeListener.onCameraChange(cameraPosition);
        }
    }

    /**
     * durationMs is ignored here: the camera jumps at once and onFinish runs before this returns,
     * whereas the library animates over that time and calls onFinish when the animation ends.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    List<Marker> getMarkers() {
        return markers;
    }

    /**
     * Degrees per pixel at the camera's zoom: the world is 256 px wide at zoom 0, doubling with
     * each zoom level; positions are laid out linearly around the camera target.
     */
    private double degreesPerPixel() {
        // Latitude is linear here, while the library uses the Mercator projection, so points far
        // from the camera target land on other pixels than on a real map.
        return 360.0 / (256.0 * Math.pow(2, cameraPosition.zoom));
    }

    float[] toScreen(LatLng latLng) {
        double dpp = degreesPerPixel();
        float x = (float) (view.getWidth() / 2.0 + (latLng.longitude - cameraPosition.target.longitude) / dpp);
        float y = (float) (view.getHeight() / 2.0 - (latLng.latitude - cameraPosition.target.latitude) / dpp);
        return new float[]{x, y};
    }

    LatLng fromScreen(float x, float y) {
        double dpp = degreesPerPixel();
        return new LatLng(cameraPosition.target.latitude - (y - view.getHeight() / 2.0) * dpp,
                cameraPosition.target.longitude + (x - view.getWidth() / 2.0) * dpp);
    }

    /**
     * A tap on the map view: on a marker (its icon, or 24 px around its point) the marker's
     * listener hears it, and a second tap on a marker showing its info window is a click on that
     * window; elsewhere it is a map click.
     */
    void onTap(float x, float y) {
        Marker tapped = null;
        for (int i = markers.size() - 1; i >= 0 && tapped == null; i--) {
            Marker marker = markers.get(i);
            float[] point = toScreen(marker.getPosition());
            float halfWidth = 24;
            float top = point[1] - 24;
            float bottom = point[1] + 24;
            if (marker.getIconBitmap() != null) {
                halfWidth = Math.max(halfWidth, marker.getIconBitmap().getWidth() / 2f);
                top = Math.min(top, point[1] - marker.getIconBitmap().getHeight() * marker.getAnchorV());
            }
            if (Math.abs(x - point[0]) <= halfWidth && y >= top && y <= bottom) {
                tapped = marker;
            }
        }
        if (tapped == null) {
            for (Marker marker : markers) {
                marker.hideInfoWindow();
            }
            if (onMapClickListener != null) {
                onMapClickListener.onMapClick(fromScreen(x, y));
            }
            return;
        }
        if (tapped.isInfoWindowShown() && onInfoWindowClickListener != null) {
            onInfoWindowClickListener.onInfoWindowClick(tapped);
            return;
        }
        boolean handled = onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(tapped);
        if (!handled) {
            // On an unhandled marker click the library animates the camera and shows the info
            // window when the marker has a title; this stub jumps the camera and shows it only
            // when an adapter is set.
            moveCamera(CameraUpdateFactory.newLatLngZoom(tapped.getPosition(), cameraPosition.zoom));
            if (infoWindowAdapter != null) {
                tapped.showInfoWindow();
            }
        }
    }
}
