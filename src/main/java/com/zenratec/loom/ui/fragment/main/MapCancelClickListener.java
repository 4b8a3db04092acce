/*
 * Dialog button listener that forwards the click, with the dialog and the button index, to
 * MapFragment.onNewItineraryCancel; it keeps only the fragment, so each instance just routes the
 * event.
 */
package com.zenratec.loom.ui.fragment.main;

import android.content.DialogInterface;

final class MapCancelClickListener implements DialogInterface.OnClickListener {
    private final MapFragment mapFragment;

    private MapCancelClickListener(MapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    public static DialogInterface.OnClickListener create(MapFragment mapFragment) {
        return new MapCancelClickListener(mapFragment);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.mapFragment.onNewItineraryCancel(dialogInterface, i);
    }
}
