/*
 * Forwards a tap on a calendar cell to CalendarAdapter.onCellClicked along with the position it
 * was bound for; getView creates one of these on every bind.
 */
package com.zenratec.loom.ui.calendar;

import android.view.View;

final class CellClickListener implements View.OnClickListener {

    private final CalendarAdapter adapter;
    private final int position;

    private CellClickListener(CalendarAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    public static View.OnClickListener create(CalendarAdapter adapter, int position) {
        return new CellClickListener(adapter, position);
    }

    @Override
    public void onClick(View view) {
        adapter.onCellClicked(position, view);
    }
}
