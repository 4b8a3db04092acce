/*
 * View click listener that binds a WheelView, an int index and a Calendar at creation and, on
 * click, passes them with the clicked view to MapFragment.onMonthSet.
 */
package com.zenratec.loom.ui.fragment.main;

import android.view.View;

import com.zenratec.loom.ui.view.wheel.WheelView;

import java.util.Calendar;

final class MapDateClickListener implements View.OnClickListener {
    private final MapFragment mapFragment;
    private final WheelView wheelView;
    private final int index;
    private final Calendar calendar;

    private MapDateClickListener(MapFragment mapFragment, WheelView wheelView, int i, Calendar calendar) {
        this.mapFragment = mapFragment;
        this.wheelView = wheelView;
        this.index = i;
        // Only the reference is stored, so changes made to this Calendar before the click are what
        // onMonthSet receives.
        this.calendar = calendar;
    }

    public static View.OnClickListener create(MapFragment mapFragment, WheelView wheelView, int i, Calendar calendar) {
        return new MapDateClickListener(mapFragment, wheelView, i, calendar);
    }

    @Override
    public void onClick(View view) {
        this.mapFragment.onMonthSet(this.wheelView, this.index, this.calendar, view);
    }
}
