/*
 * Dialog button listener that passes the clicked dialog and button index straight to
 * MapFragment.onSameDateCancel; the fragment decides what the click does, and this class only
 * routes it.
 */
package com.zenratec.loom.ui.fragment.main;

import android.content.DialogInterface;

final class MapConfirmClickListener implements DialogInterface.OnClickListener {
    private final MapFragment mapFragment;

    private MapConfirmClickListener(MapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    public static DialogInterface.OnClickListener create(MapFragment mapFragment) {
        return new MapConfirmClickListener(mapFragment);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.mapFragment.onSameDateCancel(dialogInterface, i);
    }
}
