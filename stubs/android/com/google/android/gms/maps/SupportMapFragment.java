// Stand-in for Google Maps (com.google.android.gms.maps, play-services-maps), served only as an
// androidx version whose SupportMapFragment is no android.support fragment: a plain map that keeps
// its markers and camera and draws no tiles.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapView view = new MapView(inflater.getContext());
        map = new GoogleMap(view);
        view.map = map;
        for (OnMapReadyCallback callback : pendingCallbacks) {
            deliver(callback);
        }
        pendingCallbacks.clear();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map = null;
    }

    /**
     * The callback hears onMapReady on the main thread once the map's view exists.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) {
            pendingCallbacks.add(callback);
        } else {
            deliver(callback);
        }
    }

    private void deliver(final OnMapReadyCallback callback) {
        final GoogleMap readyMap = map;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(readyMap);
            }
        });
    }

    /**
     * A light background with the markers' icons at their positions; a tap goes to the map.
     */
    private static final class MapView extends View {

        private static final int TAP_SLOP = 16;

        GoogleMap map;
        private float downX;
        private float downY;

        MapView(Context context) {
            super(context);
            setBackgroundColor(Color.rgb(0xE8, 0xE6, 0xDF));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (map == null) {
                return;
            }
            // Only icons are drawn, so a marker without an icon is invisible and a shown info
            // window never appears; the library draws a default pin and the info window.
            for (Marker marker : map.getMarkers()) {
                Bitmap icon = marker.getIconBitmap();
                if (icon == null || icon.isRecycled()) {
                    continue;
                }
                float[] point = map.toScreen(marker.getPosition());
                canvas.drawBitmap(icon, point[0] - icon.getWidth() * marker.getAnchorU(),
                        point[1] - icon.getHeight() * marker.getAnchorV(), null);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only taps are handled: drags and pinches do not move the camera, unlike the
            // library's map gestures.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    return true;
                case MotionEvent.ACTION_UP:
                    if (map != null && Math.abs(event.getX() - downX) < TAP_SLOP
                            && Math.abs(event.getY() - downY) < TAP_SLOP) {
                        map.onTap(event.getX(), event.getY());
                        performClick();
                    }
                    return true;
                default:
                    return super.onTouchEvent(event);
            }
        }

        @Override
        public boolean performClick() {
            return super.performClick();
        }
    }
}
