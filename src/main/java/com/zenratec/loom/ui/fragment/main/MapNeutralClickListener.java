/*
 * Dialog button listener that forwards the click, dialog and button index to
 * MapFragment.onNewItineraryEdit; it keeps only the fragment reference and adds no logic of its
 * own.
 */
package com.zenratec.loom.ui.fragment.main;

import android.content.DialogInterface;

final class MapNeutralClickListener implements DialogInterface.OnClickListener {
    private final MapFragment mapFragment;

    private MapNeutralClickListener(MapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    public static DialogInterface.OnClickListener create(MapFragment mapFragment) {
        return new MapNeutralClickListener(mapFragment);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.mapFragment.onNewItineraryEdit(dialogInterface, i);
    }
}
