/*
 * Builds its whole view in code: a header row with two arrows around the month title, a
 * seven-column grid of weekday names and a seven-column grid of day cells. onCreateView first
 * resets month, year and the selection from today and the arguments, and only then builds the
 * views, because showMonth writes to monthTitle and daysGrid. The arrows call moveMonth, which
 * steps month and year through a Calendar set to the first of the shown month and rebuilds the day
 * grid with a new CalendarAdapter, while selectedDates stays the same across moves.
 */
package com.zenratec.loom.calendar.caldroid;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenratec.loom.ui.calendar.CalendarAdapter;
import com.zenratec.loom.ui.calendar.WeekdayAdapter;
import com.zenratec.loom.ui.view.GridViewAutocalculateHeight;
import com.zenratec.loom.util.AppUtils;
import com.zenratec.loom.util.entity.DateCalendarItem;
import com.zenratec.loom.util.entity.ItineraryItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One month of the calendar, weeks starting on Monday, with arrows to the previous and next
 * month. It opens on the "month" (1 to 12) and "year" arguments; an "itinerary_item" argument
 * marks that itinerary's dates as the selection. The day cells are the month screen's
 * (CalendarAdapter), so today, month starts and selections look the same.
 */
public class CaldroidFragment extends Fragment {

    /**
     * 1-based (1 to 12), unlike Calendar.MONTH, so every exchange with a Calendar adds or
     * subtracts one.
     */
    private int month;
    private int year;
    /**
     * At most two dates, start and end, filled by collectSelectedDates; the same list instance is
     * handed to every adapter showMonth builds.
     */
    private List<Calendar> selectedDates = new ArrayList<>();

    private TextView monthTitle;
    private GridViewAutocalculateHeight daysGrid;
    /**
     * Gives the full month name followed by the four-digit year.
     */
    private SimpleDateFormat titleFormat = new SimpleDateFormat("MMMM yyyy", Locale.CANADA);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Today's month and year are the defaults; each argument overrides them only when it is
        // present.
        Calendar today = Calendar.getInstance();
        month = today.get(Calendar.MONTH) + 1;
        year = today.get(Calendar.YEAR);
        // The fragment can outlive its view, so without this clear a recreated view would add the
        // itinerary dates a second time.
        selectedDates.clear();
        if (getArguments() != null) {
            month = getArguments().getInt("month", month);
            year = getArguments().getInt("year", year);
            ItineraryItem itineraryItem = getArguments().getParcelable("itinerary_item");
            if (itineraryItem != null) {
                collectSelectedDates(itineraryItem);
            }
        }

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // createHeader must run before showMonth, since it is what assigns monthTitle.
        root.addView(createHeader());

        GridViewAutocalculateHeight weekdayGrid = createGrid();
        weekdayGrid.setAdapter(new WeekdayAdapter(getActivity()));
        root.addView(weekdayGrid);

        // Assigned before showMonth, which sets its adapter.
        daysGrid = createGrid();
        root.addView(daysGrid);

        showMonth();
        return root;
    }

    private LinearLayout createHeader() {
        LinearLayout header = new LinearLayout(getActivity());
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);

        TextView previous = createArrow("\u2039");
        previous.setOnClickListener(v -> moveMonth(-1));
        header.addView(previous);

        monthTitle = new TextView(getActivity());
        monthTitle.setGravity(Gravity.CENTER);
        monthTitle.setTextColor(Color.BLACK);
        monthTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // Zero width with weight 1 lets the title fill all the space between the arrows, keeping
        // them at the edges.
        header.addView(monthTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        TextView next = createArrow("\u203A");
        next.setOnClickListener(v -> moveMonth(1));
        header.addView(next);
        return header;
    }

    private TextView createArrow(String text) {
        TextView arrow = new TextView(getActivity());
        // 16 dp turned into pixels for the screen density; the vertical padding is half of it.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        arrow.setPadding(padding, padding / 2, padding, padding / 2);
        arrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        arrow.setTextColor(Color.BLACK);
        arrow.setText(text);
        return arrow;
    }

    private GridViewAutocalculateHeight createGrid() {
        GridViewAutocalculateHeight grid = new GridViewAutocalculateHeight(getActivity());
        grid.setNumColumns(7);
        grid.setHorizontalSpacing(0);
        grid.setExpanded(true);
        return grid;
    }

    /**
     * Works from the first of the month, so adding months never runs past a month's end; e.g.
     * month 12 and a step of 1 gives Calendar month 0 of the next year, so month becomes 1 and
     * year goes up by one.
     */
    void moveMonth(int months) {
        Calendar calendar = firstOfMonth();
        calendar.add(Calendar.MONTH, months);
        month = calendar.get(Calendar.MONTH) + 1;
        year = calendar.get(Calendar.YEAR);
        showMonth();
    }

    private Calendar firstOfMonth() {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the time of day, so the result is local midnight.
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar;
    }

    /**
     * Fills the grid with empty cells up to the month's first weekday, then one cell per day.
     */
    private void showMonth() {
        Calendar first = firstOfMonth();
        monthTitle.setText(titleFormat.format(first.getTime()));

        // Zeroed to midnight so it compares equal to the cleared day Calendar of the same date.
        Calendar todayDate = Calendar.getInstance();
        todayDate.set(Calendar.HOUR_OF_DAY, 0);
        todayDate.set(Calendar.MINUTE, 0);
        todayDate.set(Calendar.SECOND, 0);
        todayDate.set(Calendar.MILLISECOND, 0);
        // The adapter labels today by reference; a month without today gets an item no cell holds.
        DateCalendarItem today = new DateCalendarItem(todayDate);

        List<DateCalendarItem> items = new ArrayList<>();
        // DAY_OF_WEEK runs Sunday 1 to Saturday 7, so (x + 5) % 7 maps Monday to 0 and Sunday to
        // 6; e.g. a month starting on Wednesday (4) gets (4 + 5) % 7 = 2 blank cells.
        int offset = (first.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        for (int i = 0; i < offset; i++) {
            // Null entries stand for the blank cells before day 1.
            items.add(null);
        }
        // 28 to 31, following the month and leap years.
        int days = first.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < days; i++) {
            Calendar day = Calendar.getInstance();
            day.clear();
            day.set(year, month - 1, i + 1);
            DateCalendarItem item = new DateCalendarItem(day);
            // Both sides are local midnight, so they are equal only on today's date; today then
            // becomes the very item held in the list.
            if (day.compareTo(todayDate) == 0) {
                today = item;
            }
            items.add(item);
        }
        daysGrid.setAdapter(new CalendarAdapter(getActivity(), items, selectedDates, today));
    }

    /**
     * One date for a one-day itinerary, else its start and end, as the adapter reads them.
     */
    private void collectSelectedDates(ItineraryItem itineraryItem) {
        // Both strings are read as "yyyy-MM-dd"; a null string gives a null date.
        Date start = itineraryItem.getStartDate() != null
                ? AppUtils.parseDate(itineraryItem.getStartDate(), "yyyy-MM-dd") : null;
        Date end = itineraryItem.getEndDate() != null
                ? AppUtils.parseDate(itineraryItem.getEndDate(), "yyyy-MM-dd") : null;
        // Without a start there is no selection, even when an end is present.
        if (start != null) {
            selectedDates.add(toCalendar(start));
            // The end is added only when strictly after the start, so an equal or earlier end
            // leaves a single date.
            if (end != null && end.compareTo(start) > 0) {
                selectedDates.add(toCalendar(end));
            }
        }
    }

    private Calendar toCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }
}
