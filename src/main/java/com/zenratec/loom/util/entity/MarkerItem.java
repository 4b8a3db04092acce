/*
 * Groups a map Marker with its ItineraryItem and a Bitmap. The class offers no setters or
 * constructor arguments, so the fields are filled by Gson through the serialized names or stay
 * null.
 */
package com.zenratec.loom.util.entity;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.Marker;
import com.google.gson.annotations.SerializedName;

public class MarkerItem {

    @SerializedName("marker")
    private Marker marker;
    @SerializedName("itineraryItem")
    private ItineraryItem itineraryItem;
    @SerializedName("bitmap")
    private Bitmap bitmap;

    public Marker getMarker() {
        return marker;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public ItineraryItem getItineraryItem() {
        return itineraryItem;
    }

}
