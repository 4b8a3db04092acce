package com.zenratec.loom.calendar.caldroid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Day cell of the month grid. It carries one custom drawable state (an attr such as
 * R.attr.state_first_day) on top of the usual ones, so the cell background selector can draw the
 * itinerary and selection shapes. getCustomState gives -1 when there is none.
 */
public class CellView extends TextView {

    /**
     * 0 while unset: attr ids are never 0, and the TextView constructor asks for the drawable
     * state before field initializers run.
     */
    private int customState;

    public CellView(Context context) {
        super(context);
    }

    public CellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces the custom state; the previous one is dropped.
     */
    public void setCustomState(int state) {
        customState = state;
        refreshDrawableState();
    }

    public int getCustomState() {
        return customState == 0 ? -1 : customState;
    }

    public void clearCustomState() {
        customState = 0;
        refreshDrawableState();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        if (customState == 0) {
            return super.onCreateDrawableState(extraSpace);
        }
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        mergeDrawableStates(state, new int[]{customState});
        return state;
    }
}
