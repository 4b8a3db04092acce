/*
 * Supplies the weekday header cells of the calendar grid, one per entry of the day_week string
 * array and in the array's order. Each cell is a centred, black-on-white TextView whose height
 * comes from the same row_calendar dimension that CalendarAdapter uses for its date cells. The
 * count, items and ids all come from the weekdays list that is built once in the constructor.
 */
package com.zenratec.loom.ui.calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenratec.loom.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WeekdayAdapter extends BaseAdapter {
    private final String[] dayNames;
    private List<String> weekdays;
    private Context mContext;
    private int rowHeight;

    public WeekdayAdapter(Context mContext) {
        this.mContext = mContext;
        dayNames = mContext.getResources().getStringArray(R.array.day_week);
        initWeekdays();
    }

    private void initWeekdays() {
        weekdays = new ArrayList<>();
        // The array is copied into a list once, so getCount and getItem read the list and do not
        // reload the resource.
        Collections.addAll(weekdays, dayNames);
        rowHeight = mContext.getResources().getDimensionPixelSize(R.dimen.row_calendar);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so a fresh TextView is built on every call and no styling
        // carries over from another position.
        TextView weekDayTextView = new TextView(mContext);
        weekDayTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        weekDayTextView.setText(weekdays.get(position));
        weekDayTextView.setTextColor(Color.BLACK);
        weekDayTextView.setBackgroundColor(Color.WHITE);
        weekDayTextView.setHeight(rowHeight);
        return weekDayTextView;
    }

    @Override
    public int getCount() {
        return weekdays.size();
    }

    @Override
    public Object getItem(int position) {
        return weekdays.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since each weekday name appears only once in its slot.
        return position;
    }
}
