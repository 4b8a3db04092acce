// Stand-in for Google Maps (com.google.android.gms.maps, play-services-maps), served only as an
// androidx version whose SupportMapFragment is no android.support fragment: a plain map that keeps
// its markers and camera and draws no tiles.
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    private CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static CameraPosition fromLatLngZoom(LatLng target, float zoom) {
        return new CameraPosition(target, zoom);
    }
}
