/*
 * Dialog button listener tied to one ItineraryItem; on click it calls
 * MapFragment.onAddItineraryConfirmed with that item, the dialog and the button index.
 */
package com.zenratec.loom.ui.fragment.main;

import android.content.DialogInterface;

import com.zenratec.loom.util.entity.ItineraryItem;

final class MapItineraryDeleteListener implements DialogInterface.OnClickListener {
    private final MapFragment mapFragment;
    private final ItineraryItem itineraryItem;

    private MapItineraryDeleteListener(MapFragment mapFragment, ItineraryItem itineraryItem) {
        this.mapFragment = mapFragment;
        // Captured at creation, so the click acts on the item the dialog was built for, not on any
        // later selection in the fragment.
        this.itineraryItem = itineraryItem;
    }

    public static DialogInterface.OnClickListener create(MapFragment mapFragment, ItineraryItem itineraryItem) {
        return new MapItineraryDeleteListener(mapFragment, itineraryItem);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.mapFragment.onAddItineraryConfirmed(this.itineraryItem, dialogInterface, i);
    }
}
