/*
 * Converts server date strings laid out as yyyy-MM-ddTHH:mm:ss into epoch millis and display text,
 * and builds a UTC timestamp string. The parsers read the fields as local calendar values and then
 * add the zone's raw offset, which treats the input as UTC; daylight saving is not part of the raw
 * offset. formatTime goes through parseTimestamp, and both formatters uppercase the first
 * character of their result.
 */
package com.zenratec.loom.util;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    private static final String LOG_TAG = DateUtils.class.getSimpleName();

    public static String formatDate(String isoDate) {
        String resultDate = "";

        DateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat outputFormat = new SimpleDateFormat("MMMM dd, yyyy");
        Calendar cal = GregorianCalendar.getInstance();

        if (isoDate != null) {
            try {
                // parse(String) stops after the seconds, so trailing fractions or a zone suffix
                // are ignored; a parse failure leaves the result empty.
                cal.setTime(isoDateFormat.parse(isoDate));
                int offSet = cal.getTimeZone().getRawOffset();
                // Example: with a raw offset of +2 h, an input of 12:00 is shown as 14:00.
                long dataInUtc = cal.getTimeInMillis() + offSet;
                cal.setTimeInMillis(dataInUtc);
                String mDate = outputFormat.format(cal.getTime());
                // Capitalizes the month name for locales that write it in lower case.
                resultDate = String.valueOf(mDate.charAt(0)).toUpperCase() + mDate.subSequence(1, mDate.length());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return resultDate;
    }

    /**
     * Reads the fields at fixed indices, so the string needs at least 19 characters in that
     * layout; any failure, null included, returns 0.
     */
    public static long parseTimestamp(String dateTime) {
        try {
            Calendar calendar = Calendar.getInstance();
            int offSet = calendar.getTimeZone().getRawOffset();
            // Milliseconds are cleared separately, because set() does not clear
            // that field.
            calendar.set(Integer.parseInt(dateTime.substring(0, 4)), Integer.parseInt(dateTime.substring(5, 7)) - 1,
                    Integer.parseInt(dateTime.substring(8, 10)), Integer.parseInt(dateTime.substring(11, 13)),
                    Integer.parseInt(dateTime.substring(14, 16)), Integer.parseInt(dateTime.substring(17, 19)));
            calendar.set(Calendar.MILLISECOND, 0);
            long time = calendar.getTimeInMillis();
            return time + offSet;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Example: at 14:25:10.500 it subtracts 51,910,500 ms from now, giving local midnight.
     */
    public static long getTodayStartMillis() {
        Calendar calendar = Calendar.getInstance();
        int mm = calendar.get(Calendar.MINUTE);
        int hh = calendar.get(Calendar.HOUR_OF_DAY);
        // Seconds and milliseconds are removed as well, so the result is the start of the day.
        return calendar.getTimeInMillis() - hh * 3600 * 1000 - mm * 60 * 1000
                - calendar.get(Calendar.SECOND) * 1000 - calendar.get(Calendar.MILLISECOND);
    }

    /**
     * Only the first 10 characters are read, and unlike parseTimestamp there is no catch, so short
     * or non-numeric input throws.
     */
    public static long parseDateMillis(String dateTime) {
        Calendar calendar = Calendar.getInstance();
        int offSet = calendar.getTimeZone().getRawOffset();
        calendar.set(Integer.parseInt(dateTime.substring(0, 4)), Integer.parseInt(dateTime.substring(5, 7)) - 1, Integer.parseInt(dateTime.substring(8, 10)), 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long time = calendar.getTimeInMillis();
        return time + offSet;
    }

    public static String formatTime(Context context, String dateTime) {
        SimpleDateFormat outputFormat;
        String resultDate = "";
        Calendar calendar = Calendar.getInstance();

        if (dateTime != null) {
            // A bad string yields 0, which formats as the epoch instant in local time.
            long time = parseTimestamp(dateTime);
            // Example: 14:05 becomes "14:05" or, in an English locale, "2:05 PM", depending on the
            // device setting.
            outputFormat = android.text.format.DateFormat.is24HourFormat(context) ? new SimpleDateFormat("HH:mm") : new SimpleDateFormat("h:mm a");
            calendar.setTimeInMillis(time);
            String mDate = outputFormat.format(calendar.getTime());
            resultDate = String.valueOf(mDate.charAt(0)).toUpperCase() + mDate.subSequence(1, mDate.length());
        }
        return resultDate;
    }

    public static String getUtcTimestamp() {
        // The literal 000Z pads the milliseconds to six digits, for example 10:15:30.123000Z.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'000Z'", Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        return formatter.format(new Date());
    }
}
