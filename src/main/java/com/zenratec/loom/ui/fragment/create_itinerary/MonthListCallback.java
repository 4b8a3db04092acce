/*
 * Adapts an RxJava Action1 to the month fragment's handler: each emitted value is cast to a List
 * and passed to refreshCalendar, so a non-List emission throws ClassCastException.
 */
package com.zenratec.loom.ui.fragment.create_itinerary;

import java.util.List;

final class MonthListCallback implements rx.functions.Action1 {
    private final MonthFragment.MessageHandler monthListener;

    private MonthListCallback(final MonthFragment.MessageHandler listener) {
        monthListener = listener;
    }

    public static rx.functions.Action1 create(final MonthFragment.MessageHandler listener) {
        return new MonthListCallback(listener);
    }

    @Override public void call(final Object objects) {
        monthListener.refreshCalendar((List) objects);
    }
}
