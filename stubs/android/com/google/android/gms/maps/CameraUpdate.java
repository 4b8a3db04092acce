// Stand-in for Google Maps (com.google.android.gms.maps, play-services-maps), served only as an
// androidx version whose SupportMapFragment is no android.support fragment: a plain map that keeps
// its markers and camera and draws no tiles.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
