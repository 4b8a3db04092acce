package com.zenratec.loom.util.entity;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.MarkerOptions;

/**
 * A map marker waiting for the map to be ready: where it goes, its icon and the itinerary it
 * stands for.
 */
public class PendingMarkerItem {

    private final ItineraryItem item;
    private final MarkerOptions pendingLocation;
    private final Bitmap bitmap;

    public PendingMarkerItem(ItineraryItem item, MarkerOptions pendingLocation, Bitmap bitmap) {
        this.item = item;
        this.pendingLocation = pendingLocation;
        this.bitmap = bitmap;
    }

    public ItineraryItem getItem() {
        return item;
    }

    public MarkerOptions getPendingLocation() {
        return pendingLocation;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
