package com.zenratec.loom;

/**
 * Attribute sets read from the calendar styles (CaldroidDefault and the styles it names).
 */
public final class CalendarStyles {

    private CalendarStyles() {
    }

    public static final class CellStyleable {

        /**
         * Attributes of a day cell style, in ascending id order as obtainStyledAttributes needs:
         * index 0 is the text color, index 1 the background resource.
         */
        public static final int[] Cell = {
                android.R.attr.textColor,
                android.R.attr.background
        };

        private CellStyleable() {
        }
    }
}
