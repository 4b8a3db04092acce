/*
 * Static helpers used across the app. They cover session teardown, date and time conversion,
 * keyboard and screen queries, dialog fonts, JSON-style escaping, bitmap scaling and device
 * identity. Logout runs as logoutUser → logoutFacebook, then app and preference clearing, then
 * restartToLogin. restartToLogin calls resetDatabase to rebuild the local SQLite schema empty,
 * then starts the login activity in a fresh task. The date helpers differ in how they treat time
 * zones: some read UTC and print device-local time, some read device-local time, and some shift by
 * the zone's raw offset. Choose the helper whose zone rule matches where the string came from.
 */
package com.zenratec.loom.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.zenratec.loom.R;
import com.zenratec.loom.app.LoomApplication;
import com.zenratec.loom.db.DatabaseHelper;
import com.zenratec.loom.ui.activity.FbAuthActivity;
import com.zenratec.loom.ui.fragment.main.MapFragment;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/*
* @class : AppUtils.java
* @desc : app utilities class contain common methods
*
* */

public class AppUtils {

    /**
     * Tag used by the Log call in parseMinuteTimeToMillis.
     */
    private static final String LOG_TAG = AppUtils.class.getSimpleName();

    /*
    * @desc : this method restart app to login screen
    *
    * */
    public static void restartToLogin(Context context) {
        // The tables are emptied before the login screen is launched, so it starts against a
        // freshly built database.
        AppUtils.resetDatabase(context);
        Intent intent = new Intent(context, FbAuthActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity in the task and leaves the
        // login activity as the only one. NEW_TASK also allows this start from a non-activity
        // context such as the application.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("SHOW_LOGIN", true);
        context.startActivity(intent);
    }

    /*
    * @desc : reset database method
    *
    * */
    public static void resetDatabase(Context context) {
        // The statements run one at a time with no transaction, so if one fails part way, some
        // tables are dropped and not yet recreated.
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        // Every table is dropped before any is created. This makes the CREATE TABLE IF NOT EXISTS
        // statements below build empty tables with exactly these columns instead of keeping old
        // rows or an older schema.
        database.execSQL("DROP TABLE IF EXISTS TL_ITEMS_TABLE");
        database.execSQL("DROP TABLE IF EXISTS TL_USER_TABLE");
        database.execSQL("DROP TABLE IF EXISTS TL_ITINARERY_TABLE");
        // FR_SENT_TABLE and FR_OPENED_TABLE are dropped here and are not among the tables created
        // below.
        database.execSQL("DROP TABLE IF EXISTS FR_SENT_TABLE");
        database.execSQL("DROP TABLE IF EXISTS FR_OPENED_TABLE");
        database.execSQL("DROP TABLE IF EXISTS FR_CHAT_TABLE");
        database.execSQL("DROP TABLE IF EXISTS FR_USER_TABLE");
        database.execSQL("DROP TABLE IF EXISTS SUBSCRIBERS_IN_ROOM_TABLE");
        database.execSQL("DROP TABLE IF EXISTS ROOM_TABLE");
        database.execSQL("DROP TABLE IF EXISTS ROOM_CURSOR_TABLE");
        database.execSQL("DROP TABLE IF EXISTS CHAT_MESSAGE");
        database.execSQL("DROP TABLE IF EXISTS USER_TABLE");
        database.execSQL("DROP TABLE IF EXISTS SUBSCRIBER_TABLE");

        database.execSQL("CREATE TABLE IF NOT EXISTS TL_ITEMS_TABLE (_id INTEGER, TL_ITEM_NAME TEXT, TL_ITEM_IMAGE_URL TEXT);");
        database.execSQL("CREATE TABLE IF NOT EXISTS TL_USER_TABLE (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, TL_USER_ID INTEGER  NOT NULL UNIQUE, TL_USER_NAME TEXT, TL_USER_URL TEXT, TL_USER_EMAIL TEXT, TL_FIRST_NAME TEXT, TL_LAST_NAME TEXT, TL_PROFILE_IMAGE TEXT);");
        database.execSQL("CREATE TABLE IF NOT EXISTS TL_ITINARERY_TABLE (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, TL_ITINERARY_ID INTEGER  NOT NULL UNIQUE, TL_USER_NAME TEXT, TL_USER_EMAIL TEXT, TL_PROFILE_IMAGE TEXT, TL_URL TEXT, TL_START_DATE TEXT, TL_END_DATE TEXT, TL_SHOT_NAME TEXT, TL_FULL_NAME TEXT, TL_LATITUDE INTEGER, TL_LONGITUDE INTEGER, TL_PARENT_LOCATION INTEGER, TL_CITY INTEGER, TL_BIG_IMAGE TEXT, TL_SMALL_IMAGE TEXT, TL_LIVE_HERE INTEGER, TL_MISS INTEGER, TL_MATCH INTEGER);");

        database.execSQL("CREATE TABLE IF NOT EXISTS FR_CHAT_TABLE (_id_chat INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FR_CHAT_ROOM_ID TEXT, FR_CHAT_AUTHOR_ID TEXT, FR_CHAT_AUTHOR_FIRST_NAME TEXT, FR_CHAT_AUTHOR_LAST_NAME TEXT, FR_CHAT_AUTHOR_IMAGE TEXT, FR_CHAT_MESSAGE_ID TEXT, FR_CHAT_MESSAGE_TIME_CREATE TEXT, FR_CHAT_MESSAGE_STATUS TEXT, FR_CHAT_MESSAGE_SEND_PROGRESS INTEGER, FR_CHAT_MESSAGE_TEXT TEXT);");
        database.execSQL("CREATE TABLE IF NOT EXISTS FR_USER_TABLE (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FR_USER_ID INTEGER, FR_FIRST_NAME TEXT, FR_LAST_NAME TEXT, FR_USER_AVATAR TEXT, FR_USER_NAME_FIRST_LETTER TEXT, FR_USER_BLOCKED INTEGER, FR_USER_ABOUT TEXT, FR_USER_RECENT TEXT);");
        database.execSQL("CREATE TABLE IF NOT EXISTS SUBSCRIBERS_IN_ROOM_TABLE (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FR_USER_ID INTEGER, FR_FIRST_NAME TEXT, FR_LAST_NAME TEXT, FR_USER_AVATAR TEXT);");

        database.execSQL("CREATE TABLE IF NOT EXISTS USER_TABLE (_id INTEGER PRIMARY KEY AUTOINCREMENT, USER_ID INTEGER UNIQUE, USER_URL TEXT, USER_NAME TEXT, USER_FIRST_NAME TEXT, USER_LAST_NAME TEXT, USER_EMAIL TEXT, USER_PHONE_NUMBER TEXT, USER_AVATAR TEXT, USER_THUMBNAIL_AVATAR TEXT, USER_ABOUT_ME TEXT);");
        // This foreign key names ROOM_TABLE before that table is created. SQLite accepts this
        // because foreign keys are checked only when rows change. The cascades act only while
        // foreign key enforcement is on for the connection.
        database.execSQL("CREATE TABLE IF NOT EXISTS SUBSCRIBER_TABLE (_id INTEGER PRIMARY KEY AUTOINCREMENT, SUBSCRIBER_ID INTEGER, SUBSCRIBER_ROOM_ID INTEGER, SUBSCRIBER_IS_ADMIN INTEGER, SUBSCRIBER_IS_BLOCKED INTEGER, SUBSCRIBER_URL TEXT, SUBSCRIBER_NAME TEXT, SUBSCRIBER_FIRST_NAME TEXT, SUBSCRIBER_LAST_NAME TEXT, SUBSCRIBER_EMAIL TEXT, SUBSCRIBER_PHONE_NUMBER TEXT, SUBSCRIBER_AVATAR TEXT, SUBSCRIBER_THUMBNAIL_AVATAR TEXT, SUBSCRIBER_ABOUT_ME TEXT, FOREIGN KEY(SUBSCRIBER_ROOM_ID) REFERENCES ROOM_TABLE(ROOM_ID) ON UPDATE CASCADE ON DELETE CASCADE);");
        database.execSQL("CREATE TABLE IF NOT EXISTS ROOM_TABLE (_id INTEGER PRIMARY KEY AUTOINCREMENT, ROOM_ID INTEGER UNIQUE, ROOM_URL TEXT, ROOM_NAME TEXT, ROOM_IMAGE TEXT, ROOM_CREATED_AT TEXT, ROOM_UPDATED_AT TEXT, ROOM_PRIVATE INTEGER, ROOM_YOU_ADMIN INTEGER, ROOM_IS_MUTED INTEGER, ROOM_LAST_MESSAGE TEXT, ROOM_IS_BLOCKED INTEGER, ROOM_NEW_MESSAGES INTEGER );");
        database.execSQL("CREATE TABLE IF NOT EXISTS ROOM_CURSOR_TABLE (_id INTEGER PRIMARY KEY AUTOINCREMENT, ROOM_CURSOR_RID INTEGER UNIQUE, ROOM_CURSOR_URI TEXT );");
        database.execSQL("CREATE TABLE IF NOT EXISTS CHAT_MESSAGE (_id INTEGER PRIMARY KEY AUTOINCREMENT, CHAT_MESSAGE_ID INTEGER UNIQUE, CHAT_MESSAGE_CLEINT_ID TEXT, CHAT_MESSAGE_ROOM_ID INTEGER, CHAT_MESSAGE_AUTHOR TEXT, CHAT_MESSAGE_URL TEXT, CHAT_MESSAGE_IS_SYSTEM INTEGER, CHAT_MESSAGE_CREATED_AT TEXT, CHAT_MESSAGE_TEXT TEXT, CHAT_MESSAGE_STATUS INTEGER );");
        // Closing the helper closes the connection that getWritableDatabase returned above.
        databaseHelper.close();
    }

    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service the system reports. A match is by fully
        // qualified class name, and the loop returns on the first hit.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /*
    * @desc : this method hide keyboard if require
    *
    * */
    public static void hideKeyboard(Activity activity) {
        // The window token comes from the focused view, so with a null activity or no focused view
        // the call does nothing.
        if (null != activity && null != activity.getCurrentFocus()) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) activity.getSystemService(
                            Activity.INPUT_METHOD_SERVICE);
            // A flags value of 0 puts no condition on hiding, whether the keyboard was opened
            // implicitly or explicitly.
            inputMethodManager.hideSoftInputFromWindow(
                    activity
                            .getCurrentFocus()
                            .getWindowToken(), 0
            );
        }
    }

    public static void hideKeyboardForView(Context context, View view) {
        // Only the view's window token matters, so a view that is not attached to a window leaves
        // the keyboard as it is.
        if (null != view) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) context.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    view.getWindowToken(), 0
            );
        }
    }


    /*
    * @desc : this method format time of day according pattern
    *
    * */
    public static String formatTimeOfDay(String dateTimeString) {
        String formattedTime = "";
        // A null input throws here. A trailing Z becomes an explicit +00:00, so both the Z form
        // and the offset form reach the next step with the same shape.
        dateTimeString = dateTimeString.replace("Z", "+00:00");
        try {
            // For "yyyy-MM-ddTHH:mm:ss+hh:mm" (25 characters), index 22 is the colon inside the
            // offset. A shorter string throws here, the trace is printed, and the string continues
            // unchanged.
            dateTimeString = dateTimeString.substring(0, 22) + dateTimeString.substring(23);  // to get rid of the ":"
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        Date date = null;
        try {
            // Pattern reads only up to minutes; trailing text is ignored by parse, so the zone
            // suffix has no effect and the time is read as UTC.
            SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
            isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            date = isoFormat.parse(dateTimeString);
        } catch (ParseException e) {
            // An unreadable string returns the empty formattedTime instead of throwing.
            return formattedTime;
        }

        // "hh" is a 12-hour clock shown with "aa", e.g. "01:45 PM".
        SimpleDateFormat dateFormatter = new SimpleDateFormat("hh:mm aa");
        // Example: "…T13:45:00Z" is read as 13:45 UTC. On a device at UTC+2 it prints "03:45 PM",
        // with the am/pm text taken from the default locale.
        dateFormatter.setTimeZone(TimeZone.getDefault());
        formattedTime = dateFormatter.format(date);
        return formattedTime;
    }

    /*
    * @desc : this method set custom fonts to dialog
    *
    * */
    public static void setDialogFonts(Context context, AlertDialog dialog) {
        // The title id is resolved by name inside the app's own package. A result of 0 means no
        // such id exists, and then the title keeps its font.
        int titleId = context.getResources().getIdentifier("alertTitle", "id", context.getPackageName());
        if (titleId > 0) {
            TextView dialogTitle = (TextView) dialog.findViewById(titleId);
            dialogTitle.setTypeface(
                    Typeface.createFromAsset(
                            context.getAssets(), "font/Roboto-Regular.ttf"
                    )
            );
        }

        // The message view and both buttons are used without null checks. The dialog must already
        // be shown and must have a message, a positive button and a negative button, or
        // setTypeface is called on null.
        TextView dialogMessage = (TextView) dialog.findViewById(android.R.id.message);
        dialogMessage.setTypeface(
                Typeface.createFromAsset(
                        context.getAssets(), "font/Roboto-Regular.ttf"
                )
        );

        Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        okButton.setTypeface(
                Typeface.createFromAsset(
                        context.getAssets(), "font/Roboto-Regular.ttf"
                )
        );

        Button cancelButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        cancelButton.setTypeface(
                Typeface.createFromAsset(
                        context.getAssets(), "font/Roboto-Regular.ttf"
                )
        );
    }

    /*
    * @desc : this method convert from yyyy mm dd date to date with any pattern
    *
    * */
    public static String formatDate(String inputDateString, String pattern) {
        // On a parse failure an empty string is returned.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = inputFormat.parse(inputDateString);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        // Both formats use the default locale and time zone, so the calendar day that is read is
        // the day that is printed. For example, the pattern "dd.MM.yyyy" only reorders the fields.
        SimpleDateFormat outputFormat = new SimpleDateFormat(pattern);
        return outputFormat.format(date);
    }

    /*
    * @desc : this method parse date string with given pattern to date
    *
    * */
    public static Date parseDate(String inputDateString, String pattern) {
        // Unlike formatDate, a parse failure here returns null, so callers must check the result
        // before using it.
        SimpleDateFormat inputFormat = new SimpleDateFormat(pattern);
        Date date = null;
        try {
            date = inputFormat.parse(inputDateString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return date;
    }

    /*
    * @desc : this method give you ability to get time in needed format from timestamp in milliseconds
    *
    * */
    public static String formatMillis(Long timeInMillis, String pattern) {
        // Locale.US keeps month and weekday names in English whatever the device language. The
        // time zone is still the device default, and a null timeInMillis throws when unboxed.
        SimpleDateFormat outputFormat = new SimpleDateFormat(pattern, Locale.US);
        return outputFormat.format(new Date(timeInMillis));
    }

    /*
    * @desc : this method return true if network available otherwise fasle
    *
    * */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no default network, and that counts as
        // unavailable. A network that exists but is still connecting also gives false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /*
    * @desc : this method return screen width
    *
    * */
    public static int getScreenWidth(Activity activity) {
        int width = 0;
        // A null activity yields 0 instead of throwing.
        if (null != activity) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            // getSize fills the Point with the display size in pixels, and x is the width.
            display.getSize(size);
            width = size.x;
        }
        return width;
    }

    /*
     * @desc : this method return screen height
     *
     * */
    public static int getScreenHeight(Activity activity) {
        int height = 0;
        // This requires a non-null activity.
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        height = size.y;
        return height;
    }

    /*
    * @desc : this method copy text to clipboard
    *
    * */
    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is labelled with the app name from resources, and the text is stored as plain
        // text.
        ClipData clip = ClipData.newPlainText(context.getString(R.string.app_name), text);
        clipboard.setPrimaryClip(clip);
    }

    public static long parseDateToMillis(String dateToParse) {
        Calendar currentDate = Calendar.getInstance();
        // getRawOffset is the zone's standard offset and leaves out daylight saving.
        int offset = currentDate.getTimeZone().getRawOffset();

        int year = Integer.parseInt(dateToParse.substring(0, 4));
        // Calendar months start at 0, so "05" becomes 4. The fixed indices expect the string to
        // begin with "yyyy-MM-dd". A shorter or non-numeric string throws here, because nothing is
        // caught.
        int month = Integer.parseInt(dateToParse.substring(5, 7)) - 1;
        int day = Integer.parseInt(dateToParse.substring(8, 10));

        int hour = 0;
        int minute = 0;

        // Milliseconds are cleared so the same date always gives the same result.
        currentDate.set(year, month, day, hour, minute, 0);
        currentDate.set(Calendar.MILLISECOND, 0);
        // Adding the raw offset moves local midnight onto UTC midnight of the same date. At UTC+2,
        // local midnight falls 7,200,000 ms before UTC midnight, and adding 7,200,000 cancels that
        // gap.
        return currentDate.getTimeInMillis() + offset;
    }

    public static long getMidnightMillis(Context context) {
        // Subtracting the elapsed hours, minutes, seconds and milliseconds from the current time
        // gives the start of the local day. At 14:30:15.250, 52,215,250 ms are subtracted.
        Calendar currentDate = Calendar.getInstance();
        int minute = currentDate.get(Calendar.MINUTE);
        int hour = currentDate.get(Calendar.HOUR_OF_DAY);
        // set current date to midnight of the day
        return currentDate.getTimeInMillis() - hour * 3600 * 1000 - minute * 60 * 1000
                - currentDate.get(Calendar.SECOND) * 1000 - currentDate.get(Calendar.MILLISECOND);
    }

    public static long parseDateTimeToMillis(String dateToParse) {
        // On any failure, including a string shorter than 16 characters, the trace is printed and
        // 0 is returned.
        long millis = 0;
        try {
            Calendar currentDate = Calendar.getInstance();
            int offset = currentDate.getTimeZone().getRawOffset();

            int year = Integer.parseInt(dateToParse.substring(0, 4));
            int month = Integer.parseInt(dateToParse.substring(5, 7)) - 1;
            int day = Integer.parseInt(dateToParse.substring(8, 10));
            // Hour and minute come from positions 11–13 and 14–16, so the input must look like
            // "yyyy-MM-ddTHH:mm". After that, the same raw-offset shift as in parseDateToMillis
            // treats these fields as UTC.
            int hour = Integer.parseInt(dateToParse.substring(11, 13));
            int minutes = Integer.parseInt(dateToParse.substring(14, 16));
            currentDate.set(year, month, day, hour, minutes, 0);
            currentDate.set(Calendar.MILLISECOND, 0);
            millis = currentDate.getTimeInMillis() + offset;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return millis;
    }

    public static String formatDateDotted(String isoDate) {
        Calendar cal = GregorianCalendar.getInstance();
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // There is no zone field in the pattern, so the fields are read as UTC. Trailing text such
        // as "Z" or fractions of a second is ignored by parse.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date date = null;
        try {
            // An unparseable string gives an empty string.
            date = format.parse(isoDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }

        cal.setTime(date);
        long milliseconds = cal.getTimeInMillis();

        // The output uses the device zone, so the day can differ from the UTC day. On a device at
        // UTC+2, "…T23:30:00" prints the following day's date, with a two-digit year.
        SimpleDateFormat inputFormat = new SimpleDateFormat("dd.MM.yy");
        cal.setTimeInMillis(milliseconds);
        String outputDate = inputFormat.format(cal.getTime());
        outputDate = String.valueOf(outputDate.charAt(0)).toUpperCase() + outputDate.subSequence(1, outputDate.length());

        return outputDate;
    }

    public static String getOneHourAgoString() {
        Calendar cal = GregorianCalendar.getInstance();
        // The pattern has no zone field and the format uses the device zone, so the result is
        // local wall time 3,600,000 ms before now. Unlike the strings formatDateDotted reads, it
        // is not in UTC.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        cal.setTimeInMillis(cal.getTimeInMillis() - 60 * 60 * 1000);
        String date = format.format(cal.getTime());
        date = String.valueOf(date.charAt(0)).toUpperCase() + date.subSequence(1, date.length());

        return date;
    }

    public static long parseMinuteTimeToMillis(String isoDate) {

        Calendar cal = GregorianCalendar.getInstance();
        // This format uses the device zone, not UTC, and the raw input is logged at error level on
        // every call.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");

        Log.e(LOG_TAG, isoDate);
        Date date = null;
        try {
            date = format.parse(isoDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        cal.setTime(date);
        return cal.getTimeInMillis();
    }

    /**
     * The month is written as given, so callers pass 1 to 12 rather than Calendar's 0-based month.
     * Single-digit fields gain a leading zero, for example (…, 3, 7, 9, 5) gives "…-03-07T09:05Z".
     * The year is not padded, and the Z is appended without converting the time.
     */
    public static String formatDateTimeIso(int year, int month, int day, int hour, int minutes) {
        String requiredPattern;
        // required format yyyy-mm-ddThh:mmZ
        // year
        requiredPattern = year + "-";

        //month
        if (String.valueOf(month).length() == 1) {
            requiredPattern += "0" + month + "-";
        } else {
            requiredPattern += month + "-";
        }

        //day
        if (String.valueOf(day).length() == 1) {
            requiredPattern += "0" + day + "T";
        } else {
            requiredPattern += day + "T";
        }

        //hour
        if (String.valueOf(hour).length() == 1) {
            requiredPattern += "0" + hour + ":";
        } else {
            requiredPattern += hour + ":";
        }

        //min
        if (String.valueOf(minutes).length() == 1) {
            requiredPattern += "0" + minutes + "Z";
        } else {
            requiredPattern += minutes + "Z";
        }


        return requiredPattern;
    }

    /*
    * @desc : this method return string in a correct form.
    * escapes quotes, slashes, backslashes, \t (tabs) \n (new lines) and other control characters
    * */
    public static String quote(String string) {
        // Null and empty input both give "", and no result is wrapped in quote marks.
        if (string == null || string.length() == 0) {
            return "";
        }

        char c;
        int i;
        int len = string.length();
        // Capacity len + 4 leaves room for a few escape characters before the builder has to grow.
        StringBuilder sb = new StringBuilder(len + 4);
        String t;

        for (i = 0; i < len; i += 1) {
            c = string.charAt(i);
            switch (c) {
                case '\\':
                case '"':
                    sb.append('\\');
                    sb.append(c);
                    break;
                // Forward slashes are escaped as \/ as well, which JSON readers accept.
                case '/':
                    sb.append('\\');
                    sb.append(c);
                    break;
                case '\b':
                    sb.append("\\b");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                default:
                    if (c < ' ') {
                        t = "000" + Integer.toHexString(c);
                        sb.append("\\u" + t.substring(t.length() - 4));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    public static Drawable scaleDrawable(Context ctx, Drawable drawable, int size) {
        // The cast accepts only a BitmapDrawable and throws for any other type. The result is size
        // × size, so a non-square source is stretched, and filter false scales without smoothing.
        Bitmap b = ((BitmapDrawable) drawable).getBitmap();
        Bitmap bitmapResized = Bitmap.createScaledBitmap(b, size, size, false);
        return new BitmapDrawable(ctx.getResources(), bitmapResized);
    }

    public static Drawable scaleDrawableToSize(Context ctx, Drawable drawable, int width, int height) {
        // This works like scaleDrawable but takes the width and height separately.
        Bitmap b = ((BitmapDrawable) drawable).getBitmap();
        Bitmap bitmapResized = Bitmap.createScaledBitmap(b, width, height, false);
        return new BitmapDrawable(ctx.getResources(), bitmapResized);
    }

    public static Point getScreenSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // The returned Point holds both dimensions in pixels, x for width and y for height.
        display.getSize(size);
        return size;
    }

    public static int booleanToInt(boolean value) {
        return (value) ? 1 : 0;
    }


    public static boolean intToBoolean(int value) {
        // Only exactly 1 maps to true; 0, 2 and -1 all give false. This matches values that
        // booleanToInt stores.
        return (value == 1);
    }


    public static void logoutFacebook() {
        // With no current access token, LoginManager is not called.
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }
    }


    /*
    * @desc : clear user data
    * */

    public static void logoutUser(Context context) {
        // Order: Facebook logout, then application data, then preferences, then restartToLogin,
        // which wipes the database and opens login in a new task. After that the map state is
        // reset, and the calling activity is finished when the context is one.
        logoutFacebook();
        ((LoomApplication) context.getApplicationContext()).clearAppData();
        AppPreferences.getInstance(context).clearPreferences();
        AppUtils.restartToLogin(context);
        MapFragment.newInstance().reset();

        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }


    public static String getDeviceId(Context context){
        // Falls back to ANDROID_ID when the serial is null or "unknown", then to an installation
        // id when ANDROID_ID is null.
        String serialNumber = Build.SERIAL;
        if (serialNumber == null || Build.UNKNOWN.equals(serialNumber)) {
            serialNumber = Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if (serialNumber == null){
                serialNumber = InstallationId.getInstallationId(context);
            }
        }
        return serialNumber;
    }

}
