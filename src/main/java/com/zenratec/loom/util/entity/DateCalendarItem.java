package com.zenratec.loom.util.entity;

import com.zenratec.loom.util.UiEnums;

import java.util.Calendar;

/**
 * One day cell of the itinerary calendar and how it is marked; the state is null for a plain day.
 */
public class DateCalendarItem {

    private final Calendar calendar;
    private UiEnums.ItineraryDayState state;

    public DateCalendarItem(Calendar calendar) {
        this.calendar = calendar;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public UiEnums.ItineraryDayState getState() {
        return state;
    }

    public void setState(UiEnums.ItineraryDayState state) {
        this.state = state;
    }
}
