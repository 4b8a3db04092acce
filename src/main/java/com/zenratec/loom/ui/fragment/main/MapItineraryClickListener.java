/*
 * Dialog button listener bound to one ItineraryItem; a click calls MapFragment.onSameDateConfirmed
 * with that item, the dialog and the button index, so the fragment knows which itinerary the
 * dialog concerned.
 */
package com.zenratec.loom.ui.fragment.main;

import android.content.DialogInterface;

import com.zenratec.loom.util.entity.ItineraryItem;

final class MapItineraryClickListener implements DialogInterface.OnClickListener {
    private final MapFragment mapFragment;
    private final ItineraryItem itineraryItem;

    private MapItineraryClickListener(MapFragment mapFragment, ItineraryItem itineraryItem) {
        this.mapFragment = mapFragment;
        // Fixed per instance, so each item shown in a dialog needs its own listener.
        this.itineraryItem = itineraryItem;
    }

    public static DialogInterface.OnClickListener create(MapFragment mapFragment, ItineraryItem itineraryItem) {
        return new MapItineraryClickListener(mapFragment, itineraryItem);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.mapFragment.onSameDateConfirmed(this.itineraryItem, dialogInterface, i);
    }
}
