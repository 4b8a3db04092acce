/*
 * View click listener bound to one WheelView; a click calls MapFragment.onMonthCancel with that
 * wheel and the clicked view.
 */
package com.zenratec.loom.ui.fragment.main;

import android.view.View;

import com.zenratec.loom.ui.view.wheel.WheelView;

final class MapWheelClickListener implements View.OnClickListener {
    private final MapFragment mapFragment;
    /**
     * Set once in the constructor; the click handler reads only this field and the fragment.
     */
    private final WheelView wheelView;

    private MapWheelClickListener(MapFragment mapFragment, WheelView wheelView) {
        this.mapFragment = mapFragment;
        this.wheelView = wheelView;
    }

    public static View.OnClickListener create(MapFragment mapFragment, WheelView wheelView) {
        return new MapWheelClickListener(mapFragment, wheelView);
    }

    @Override
    public void onClick(View view) {
        this.mapFragment.onMonthCancel(this.wheelView, view);
    }
}
