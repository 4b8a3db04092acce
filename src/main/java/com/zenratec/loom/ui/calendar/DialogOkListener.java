/*
 * Routes the OK button of the adapter's itinerary dialog to
 * CalendarAdapter.dismissItineraryDialog, passing on the dialog and button id that the framework
 * supplies.
 */
package com.zenratec.loom.ui.calendar;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener {

    private final CalendarAdapter adapter;

    private DialogOkListener(CalendarAdapter adapter) {
        this.adapter = adapter;
    }

    public static DialogInterface.OnClickListener create(CalendarAdapter adapter) {
        return new DialogOkListener(adapter);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        adapter.dismissItineraryDialog(dialog, which);
    }
}
