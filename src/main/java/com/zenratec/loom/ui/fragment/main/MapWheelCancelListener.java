/*
 * Dialog cancel listener that, when the dialog is cancelled (for example with the back key), calls
 * MapFragment.onDialogCancel with the WheelView bound at creation and the dialog.
 */
package com.zenratec.loom.ui.fragment.main;

import android.content.DialogInterface;

import com.zenratec.loom.ui.view.wheel.WheelView;

final class MapWheelCancelListener implements DialogInterface.OnCancelListener {
    private final MapFragment mapFragment;
    /**
     * Passed through unchanged, so the fragment receives the same wheel this listener was built
     * with.
     */
    private final WheelView wheelView;

    private MapWheelCancelListener(MapFragment mapFragment, WheelView wheelView) {
        this.mapFragment = mapFragment;
        this.wheelView = wheelView;
    }

    public static DialogInterface.OnCancelListener create(MapFragment mapFragment, WheelView wheelView) {
        return new MapWheelCancelListener(mapFragment, wheelView);
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        this.mapFragment.onDialogCancel(this.wheelView, dialogInterface);
    }
}
