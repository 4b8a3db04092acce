/*
 * Binds a grid of day items to CellView cells and turns taps on those cells into a date-range
 * selection of at most two dates. getView paints each cell with its day number, a red label for
 * today or for the first of a month, and a background that alternates by month. It then applies
 * the item's itinerary state, merges in the current selection, and attaches a CellClickListener
 * that calls back onCellClicked. onCellClicked either shows the itinerary dialog or, depending on
 * how many dates are already selected, changes the shared selectedDates list and asks the hosting
 * MonthFragment to refreshSelection. A range that would span an itinerary reported by
 * MonthFragment is refused, and the dialog is shown instead.
 */
package com.zenratec.loom.ui.calendar;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenratec.loom.CalendarStyles;
import com.zenratec.loom.R;
import com.zenratec.loom.calendar.caldroid.CellView;
import com.zenratec.loom.ui.activity.CreateItineraryActivity;
import com.zenratec.loom.ui.activity.LoomActivity;
import com.zenratec.loom.ui.fragment.create_itinerary.MonthFragment;
import com.zenratec.loom.util.UiEnums;
import com.zenratec.loom.util.entity.DateCalendarItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class CalendarAdapter extends BaseAdapter {
    /**
     * Shared selection, kept by reference rather than copied, and changed in place by the select
     * methods; it holds 0, 1 or 2 dates, with the earlier date at index 0 when there are two.
     */
    private final List<Calendar> selectedDates;
    /**
     * Matched against items by reference in getView; it also supplies the month shading for null
     * cells, so it must be non-null whenever items holds nulls.
     */
    private final DateCalendarItem today;
    /**
     * Built on first use in showItineraryDialog and reused afterwards, so dismissItineraryDialog
     * relies on it already existing.
     */
    private AlertDialog itineraryDialog;
    private List<DateCalendarItem> items;
    private int cellHeight;
    /**
     * Indexed by month parity in getView: zero-based Calendar months make January (0) white and
     * February (1) gray, so neighbouring months are told apart.
     */
    private int[] cellBackgroundColors = {android.R.color.white, R.color.gray_back_calendar};

    /**
     * Holds -1 until loadCellStyle, run from the constructor, replaces it with the themed cell
     * background.
     */
    private int cellBackgroundRes = -1;

    private Context mContext;
    /**
     * Formats the short month name shown above the first day of each month.
     */
    private SimpleDateFormat monthFormat = new SimpleDateFormat("MMM", Locale.CANADA);


    /**
     * The items and selectedDates lists are stored as given, not copied, so changes the caller
     * makes to them show up on the next getView.
     */
    public CalendarAdapter(Context mContext, List<DateCalendarItem> items, List<Calendar> selectedDates, DateCalendarItem today) {
        this.mContext = mContext;
        this.items = items;
        this.selectedDates = selectedDates;
        this.today = today;
        initRowHeight();
        loadCellStyle();
    }

    private void initRowHeight() {
        cellHeight = mContext.getResources().getDimensionPixelSize(R.dimen.row_calendar);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Casting the context to AppCompatActivity makes that type a precondition for using
            // this adapter.
            convertView = ((AppCompatActivity) mContext).getLayoutInflater().inflate(R.layout.item_calendar_month, parent, false);
            holder.cellView = ((CellView) convertView.findViewById(R.id.calendar_tv));
            holder.topLabel = (TextView) convertView.findViewById(R.id.tv_top_calendar);
            // The holder is kept in the tag so recycled views skip findViewById; every property
            // set below is reset on each bind, because a recycled view still carries the values of
            // its previous position.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The outer frame takes the frame_calendar height, while the inner cell takes cellHeight
        // from row_calendar.
        convertView.getLayoutParams().height = mContext.getResources().getDimensionPixelSize(R.dimen.frame_calendar);
        holder.cellView.setBackgroundResource(cellBackgroundRes);
        holder.cellView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        holder.cellView.setTextColor(Color.BLACK);
        holder.cellView.setHeight(cellHeight);
        if (getItemAt(position) != null) {
            // This is a reference comparison, so only the exact DateCalendarItem object passed in
            // as today gets the today label, not an equal copy of it.
            if (today == getItemAt(position)) {
                holder.cellView.setTextColor(ContextCompat.getColor(mContext, android.R.color.holo_red_light));
                holder.topLabel.setText(mContext.getString(R.string.today_shot));
            } else if (getItemAt(position).getCalendar().get(Calendar.DAY_OF_MONTH) == 1) {
                holder.cellView.setTextColor(ContextCompat.getColor(mContext, android.R.color.holo_red_light));
                holder.topLabel.setText(monthFormat.format(getItemAt(position).getCalendar().getTime()));
            } else {
                holder.cellView.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
                holder.topLabel.setText("");
            }
            convertView.setBackgroundColor(ContextCompat.getColor(mContext, cellBackgroundColors[getItemAt(position).getCalendar().get(Calendar.MONTH) % 2]));
            // A new listener is built for each bind so that it carries the position currently
            // shown, not the one the recycled view had before.
            holder.cellView.setOnClickListener(CellClickListener.create(this, position));
            holder.cellView.setText(String.valueOf(getItemAt(position).getCalendar().get(Calendar.DAY_OF_MONTH)));
            // The itinerary state is applied first and the selection second, because
            // applySelectionState reads the custom state set here to pick a combined state.
            if (getItemAt(position).getState() != null) {
                applyCellState(holder.cellView, getItemAt(position).getState());
            } else {
                holder.cellView.clearCustomState();
            }
            applySelectionState(holder.cellView, position);
            convertView.setPressed(true);
            holder.cellView.setPressed(true);
        } else {
            // A null item leaves the cell blank, shaded by today's month. Text, label, state and
            // listener left from a recycled view are cleared here.
            convertView.setBackgroundColor(ContextCompat.getColor(mContext, cellBackgroundColors[today.getCalendar().get(Calendar.MONTH) % 2]));
            holder.cellView.setText("");
            holder.topLabel.setText("");
            holder.cellView.clearCustomState();
            holder.cellView.setOnClickListener(null);
        }

        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    /**
     * Called through CellClickListener. Cells in an itinerary state only show the dialog; other
     * cells go to the selection method that matches the current count. The MonthFragment is looked
     * up in the tab container of whichever host activity is in use, and if no MonthFragment is
     * found nothing happens. With more than two selected dates, the click is ignored.
     */
    void onCellClicked(int position, View cellView) {
        if (isItineraryCell(position)) {
            showItineraryDialog();
        } else {
            Fragment fragment = null;
            if (mContext instanceof LoomActivity) {
                fragment = ((AppCompatActivity) mContext).getSupportFragmentManager().findFragmentById(R.id.fl_tab_content);
            } else if (mContext instanceof CreateItineraryActivity) {
                fragment = ((AppCompatActivity) mContext).getSupportFragmentManager().findFragmentById(R.id.fl_tab_content_itinerary);
            }
            if (fragment != null && fragment instanceof MonthFragment) {
                MonthFragment monthFragment = (MonthFragment) fragment;
                if (selectedDates.size() == 0) {
                    selectDate(monthFragment, position);
                } else if (selectedDates.size() == 1) {
                    selectDateWithOneSelected(monthFragment, position);
                } else if (selectedDates.size() == 2) {
                    selectDateWithTwoSelected(monthFragment, position);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * May return null for blank cells, which getView draws empty; an index outside the list throws
     * as List.get does.
     */
    public DateCalendarItem getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Resolves the styleCaldroidSquareCell attribute from the CaldroidDefault theme, then reads
     * the entry at index 1 of the Cell styleable as the cell background resource, with -1 when the
     * theme doesn't set it. The TypedArray is recycled right after reading, as the framework
     * requires.
     */
    private void loadCellStyle() {
        Context styleContext =
                new ContextThemeWrapper(mContext, R.style.CaldroidDefault);
        TypedValue typedValue = new TypedValue();

        Resources.Theme theme = styleContext.getTheme();
        theme.resolveAttribute(R.attr.styleCaldroidSquareCell, typedValue, true);
        TypedArray styledAttributes =
                styleContext.obtainStyledAttributes(typedValue.data,
                        CalendarStyles.CellStyleable.Cell);
        cellBackgroundRes = styledAttributes.getResourceId(1, -1);
        styledAttributes.recycle();
    }

    /**
     * The OK button routes through DialogOkListener back to dismissItineraryDialog.
     */
    private void showItineraryDialog() {
        if (itineraryDialog == null) {
            itineraryDialog = new AlertDialog.Builder(mContext)
                    .setTitle(mContext.getString(R.string.new_itinerary))
                    .setMessage(mContext.getString(R.string.has_itinerary))
                    .setPositiveButton(mContext.getString(android.R.string.ok), DialogOkListener.create(this))
                    .create();
        }
        itineraryDialog.show();
    }

    /**
     * The dialog and button arguments are ignored; the stored dialog is dismissed directly.
     */
    void dismissItineraryDialog(DialogInterface dialog, int which) {
        itineraryDialog.dismiss();
    }

    /**
     * Each enum value maps to the attribute of the same name. A value without a case leaves the
     * cell's custom state as it was.
     */
    private void applyCellState(CellView cellView, UiEnums.ItineraryDayState state) {
        switch (state) {
            case ONE_SELECT_DAY:
                cellView.setCustomState(R.attr.state_one_select_day);
                break;
            case STATE_FIRST_DAY:
                cellView.setCustomState(R.attr.state_first_day);
                break;
            case STATE_LAST_DAY:
                cellView.setCustomState(R.attr.state_last_day);
                break;
            case STATE_MEDIUM_DAY:
                cellView.setCustomState(R.attr.state_medium_day);
                break;
            case STATE_ONE_DAY:
                cellView.setCustomState(R.attr.state_one_day);
                break;
            case STATE_ITINERARY_ONE_DAY_ITINERARY_ONE_DAY:
                cellView.setCustomState(R.attr.state_itinerary_one_day_itinerary_one_day);
                break;
            case STATE_ONE_ITINERARY_ITINERARY_ONE_DAY:
                cellView.setCustomState(R.attr.state_one_itinerary_itinerary_one_day);
                break;
            case STATE_TWO_ITINERARY_ONE_DAY:
                cellView.setCustomState(R.attr.state_two_itinerary_one_day);
                break;
            case STATE_ONE_SELECT_DAY_ONE_ITINERARY:
                cellView.setCustomState(R.attr.state_one_select_day_one_itinerary);
                break;
            case STATE_ITINERARY_ONE_DAY_ONE_ITINERARY:
                cellView.setCustomState(R.attr.state_itinerary_one_day_one_itinerary);
                break;
            case STATE_ONE_ITINERARY_ONE_SELECT_DAY:
                cellView.setCustomState(R.attr.state_one_itinerary_one_select_day);
                break;
            case STATE_SELECT_ITINERARY_ITINERARY:
                cellView.setCustomState(R.attr.state_select_itinerary_itinerary);
                break;
            case STATE_ITINERARY_SELECT_ITINERARY:
                cellView.setCustomState(R.attr.state_itinerary_select_itinerary);
                break;
            case STATE_SELECT_ONE_DAY_ITINERARY_ITINERARY_ONE_DAY:
                cellView.setCustomState(R.attr.state_select_one_day_itinerary_itinerary_one_day);
                break;
            case STATE_FIRST_SELECT_DAY:
                cellView.setCustomState(R.attr.state_first_select_day);
                break;
            case STATE_LAST_SELECT_DAY:
                cellView.setCustomState(R.attr.state_last_select_day);
                break;
            case STATE_ITINERARY_ONE_DAY_ITINERARY_SELECT:
                cellView.setCustomState(R.attr.state_itinerary_one_day_itinerary_select);
                break;
            case STATE_ITINERARY_SELECT_ITINERARY_ONE_DAY:
                cellView.setCustomState(R.attr.state_itinerary_select_itinerary_one_day);
                break;
            case STATE_MEDIUM_SELECT_DAY:
                cellView.setCustomState(R.attr.state_medium_select_day);
                break;
        }
    }

    /**
     * Merges the selection into the state applyCellState left behind. With one date, a cell with
     * no custom state (-1), a disabled cell or a neighbouring-month cell becomes a plain single
     * selection, while cells that were itinerary ends take combined states. With two dates, the
     * start and end cells take first or last select states, or combined states where an itinerary
     * touches them. Days strictly between the two take the medium select state. Any other cell
     * keeps its state.
     */
    private void applySelectionState(CellView cellView, int position) {

        // Check for single selection case
        if (selectedDates.size() == 1 && selectedDates.get(0).compareTo(getItemAt(position).getCalendar()) == 0) {
            if (cellView.getCustomState() == -1
                    || cellView.getCustomState() == R.attr.state_date_disabled
                    || cellView.getCustomState() == R.attr.state_date_prev_next_month) {
                cellView.setCustomState(R.attr.state_one_select_day);
            } else if (cellView.getCustomState() == R.attr.state_first_day
                    || cellView.getCustomState() == R.attr.state_itinerary_one_day_one_itinerary) {
                cellView.setCustomState(R.attr.state_one_select_day_one_itinerary);
            } else if (cellView.getCustomState() == R.attr.state_last_day
                    || cellView.getCustomState() == R.attr.state_one_itinerary_itinerary_one_day) {
                cellView.setCustomState(R.attr.state_one_itinerary_one_select_day);
            } else if (cellView.getCustomState() == R.attr.state_one_day) {
                cellView.setCustomState(R.attr.state_select_one_day_itinerary_itinerary_one_day);
            }
        } else if (selectedDates.size() == 2) {
            if (selectedDates.get(0).compareTo(getItemAt(position).getCalendar()) == 0) {
                if (cellView.getCustomState() == R.attr.state_last_day
                        || cellView.getCustomState() == R.attr.state_one_itinerary_itinerary_one_day) {
                    cellView.setCustomState(R.attr.state_itinerary_select_itinerary);
                } else if (cellView.getCustomState() == R.attr.state_one_day) {
                    cellView.setCustomState(R.attr.state_itinerary_one_day_itinerary_select);
                } else {
                    cellView.setCustomState(R.attr.state_first_select_day);
                }
            } else if (selectedDates.get(1).compareTo(getItemAt(position).getCalendar()) == 0) {
                if (cellView.getCustomState() == R.attr.state_first_day
                        || cellView.getCustomState() == R.attr.state_itinerary_one_day_one_itinerary) {
                    cellView.setCustomState(R.attr.state_select_itinerary_itinerary);
                } else if (cellView.getCustomState() == R.attr.state_one_day) {
                    cellView.setCustomState(R.attr.state_itinerary_select_itinerary_one_day);
                } else {
                    cellView.setCustomState(R.attr.state_last_select_day);
                }
            } else if (getItemAt(position).getCalendar().compareTo(selectedDates.get(0)) > 0
                    && getItemAt(position).getCalendar().compareTo(selectedDates.get(1)) < 0) {
                cellView.setCustomState(R.attr.state_medium_select_day);
            }
        }
    }

    /**
     * Absolute day difference, rounded down to whole days by TimeUnit after an hour is added, so
     * 36 hours gives 1 and a gap that crosses a shorter DST day (23 hours) still gives 1.
     */
    private int daysBetween(Date d1, Date d2) {
        Long milliseconds = d1.compareTo(d2) > 0 ? d1.getTime() - d2.getTime() : d2.getTime() - d1.getTime();
        return (int) TimeUnit.DAYS.convert(milliseconds + TimeUnit.HOURS.toMillis(1), TimeUnit.MILLISECONDS);
    }

    /**
     * With nothing selected, the tapped date becomes the single selected date; this happens both
     * when the item has no state and when it has one of the states not listed in the next branch.
     */
    private void selectDate(MonthFragment monthFragment, int position) {
        if (getItemAt(position).getState() == null) {
            selectedDates.add(getItemAt(position).getCalendar());
            monthFragment.refreshSelection();
        } else if (getItemAt(position).getState() == UiEnums.ItineraryDayState.STATE_MEDIUM_DAY ||
                getItemAt(position).getState() == UiEnums.ItineraryDayState.STATE_TWO_ITINERARY_ONE_DAY) {
            showItineraryDialog();
        } else {
            selectedDates.add(getItemAt(position).getCalendar());
            monthFragment.refreshSelection();
        }
    }

    /**
     * Builds a range from the one selected date while keeping the earlier date first. For example,
     * if the 10th is selected and the 7th is tapped, the list becomes [7th, 10th]; tapping the
     * 13th gives [10th, 13th]. Tapping the selected date itself matches neither branch and changes
     * nothing. If MonthFragment reports an itinerary between the two dates, the dialog is shown
     * and the list stays as it was.
     */
    private void selectDateWithOneSelected(MonthFragment monthFragment, int position) {
        if (selectedDates.get(0).compareTo(getItemAt(position).getCalendar()) > 0) {
            if (monthFragment.hasItineraryBetween(getItemAt(position).getCalendar().getTime(), selectedDates.get(0).getTime())) {
                showItineraryDialog();
            } else {
                // The old date is appended before slot 0 is overwritten, so it moves to index 1
                // without being lost.
                selectedDates.add(selectedDates.get(0));
                selectedDates.set(0, getItemAt(position).getCalendar());
                monthFragment.refreshSelection();
            }
        } else if (selectedDates.get(0).compareTo(getItemAt(position).getCalendar()) < 0) {
            if (monthFragment.hasItineraryBetween(selectedDates.get(0).getTime(), getItemAt(position).getCalendar().getTime())) {
                showItineraryDialog();
            } else {
                selectedDates.add(getItemAt(position).getCalendar());
                monthFragment.refreshSelection();
            }
        }
    }

    /**
     * Adjusts an existing range. A tap before the start or after the end extends that side, unless
     * an itinerary lies in the grown span. A tap inside the range moves whichever end is nearer. A
     * tap on an end of a range exactly one day long collapses the range to the tapped date. Any
     * other tap on an end does nothing.
     */
    private void selectDateWithTwoSelected(MonthFragment monthFragment, int position) {
        if (getItemAt(position).getCalendar().compareTo(selectedDates.get(0)) < 0) {
            if (monthFragment.hasItineraryBetween(getItemAt(position).getCalendar().getTime(), selectedDates.get(1).getTime())) {
                showItineraryDialog();
            } else {
                selectedDates.set(0, getItemAt(position).getCalendar());
                monthFragment.refreshSelection();
            }
        } else if (getItemAt(position).getCalendar().compareTo(selectedDates.get(1)) > 0) {
            if (monthFragment.hasItineraryBetween(selectedDates.get(0).getTime(), getItemAt(position).getCalendar().getTime())) {
                showItineraryDialog();
            } else {
                selectedDates.set(1, getItemAt(position).getCalendar());
                monthFragment.refreshSelection();
            }
        } else if (getItemAt(position).getCalendar().compareTo(selectedDates.get(0)) > 0
                && getItemAt(position).getCalendar().compareTo(selectedDates.get(1)) < 0) {
            // The nearer end moves, and a tie moves the end. For example, with a range of the 10th
            // to the 20th, tapping the 12th gives 2 < 8, so the start becomes the 12th; tapping
            // the 15th gives 5 vs 5, so the end becomes the 15th.
            if (daysBetween(getItemAt(position).getCalendar().getTime(), selectedDates.get(0).getTime())
                    < daysBetween(getItemAt(position).getCalendar().getTime(), selectedDates.get(1).getTime())) {
                selectedDates.set(0, getItemAt(position).getCalendar());
            } else {
                selectedDates.set(1, getItemAt(position).getCalendar());
            }
            monthFragment.refreshSelection();
        } else if (daysBetween(selectedDates.get(0).getTime(), selectedDates.get(1).getTime()) == 1
                && getItemAt(position).getCalendar().compareTo(selectedDates.get(0)) == 0) {
            selectedDates.remove(1);
            monthFragment.refreshSelection();
        } else if (daysBetween(selectedDates.get(0).getTime(), selectedDates.get(1).getTime()) == 1
                && getItemAt(position).getCalendar().compareTo(selectedDates.get(1)) == 0) {
            selectedDates.set(0, selectedDates.get(1));
            selectedDates.remove(1);
            monthFragment.refreshSelection();
        }
    }

    /**
     * These five states mark a day already taken by an itinerary; onCellClicked shows the dialog
     * for them instead of changing the selection.
     */
    private boolean isItineraryCell(int position) {
        return (getItemAt(position).getState() == UiEnums.ItineraryDayState.STATE_MEDIUM_DAY
                || getItemAt(position).getState() == UiEnums.ItineraryDayState.STATE_TWO_ITINERARY_ONE_DAY)
                || (getItemAt(position).getState() == UiEnums.ItineraryDayState.STATE_ITINERARY_ONE_DAY_ONE_ITINERARY
                || getItemAt(position).getState() == UiEnums.ItineraryDayState.STATE_ITINERARY_ONE_DAY_ITINERARY_ONE_DAY
                || getItemAt(position).getState() == UiEnums.ItineraryDayState.STATE_ONE_ITINERARY_ITINERARY_ONE_DAY);
    }

    /**
     * Cached in each recycled view's tag by getView.
     */
    private class ViewHolder {
        CellView cellView;
        TextView topLabel;
    }
}
