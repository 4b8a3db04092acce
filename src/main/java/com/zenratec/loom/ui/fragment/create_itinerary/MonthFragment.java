/*
 * Builds a scrollable calendar of week rows from today through the same date next year, split into
 * month grids, and lets the user pick dates to create, update or delete an itinerary for a
 * location. On view creation it binds views, reads the screen width and builds one cell list that
 * every month grid slices. It then loads a header image for the location and asks LoomService for
 * the user's itineraries. Replies arrive through MessageHandler, which filters the itineraries,
 * marks their days on the cells, scrolls, restores the edited selection and refreshes the grids.
 * The selectedCalendars list is handed to each CalendarAdapter, and the reset and done buttons
 * work on that same list.
 */
package com.zenratec.loom.ui.fragment.create_itinerary;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenratec.loom.R;
import com.zenratec.loom.io.service.LoomService;
import com.zenratec.loom.ui.activity.BaseActivity;
import com.zenratec.loom.ui.activity.CreateItineraryActivity;
import com.zenratec.loom.ui.activity.LoomActivity;
import com.zenratec.loom.ui.calendar.CalendarAdapter;
import com.zenratec.loom.ui.calendar.WeekdayAdapter;
import com.zenratec.loom.ui.fragment.BaseFragment;
import com.zenratec.loom.ui.observable.BackNavigable;
import com.zenratec.loom.ui.observable.DeletableFragment;
import com.zenratec.loom.ui.observable.GetHotelImage;
import com.zenratec.loom.ui.view.GridViewAutocalculateHeight;
import com.zenratec.loom.util.AppPreferences;
import com.zenratec.loom.util.AppUtils;
import com.zenratec.loom.util.UiEnums;
import com.zenratec.loom.util.analytics.ErrorNotifier;
import com.zenratec.loom.util.entity.DateCalendarItem;
import com.zenratec.loom.util.entity.ItineraryCollection;
import com.zenratec.loom.util.entity.ItineraryItem;
import com.zenratec.loom.util.entity.LocationItineraryItem;
import com.zenratec.loom.util.transform.BlurEdgesTransformation;
import com.zenratec.loom.util.transform.BlurTopTransformation;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Handles the reset and done clicks. Back navigation finishes the host activity. Of the
 * DeletableFragment callbacks, onItemClick closes the activity with RESULT_OK and onRefresh opens
 * a delete confirmation.
 */
public class MonthFragment extends BaseFragment
        implements View.OnClickListener, BackNavigable, DeletableFragment {

    /**
     * Bundle keys that newInstance writes and initData reads back, for the location and for the
     * itinerary being edited.
     */
    private static final String LOCATION = "LOCATION";
    private static final String ITINERARY_ITEM = "ITINERARY_ITEM";

    private ScrollView scrollView;
    /**
     * One entry per grid cell: firstDayOffset leading nulls, then one DateCalendarItem per day
     * starting at today. The cell for a day sits at firstDayOffset plus its day count from today,
     * and every index calculation in this class relies on that layout.
     */
    private List<DateCalendarItem> dateItems;

    /**
     * Number of empty cells before today, from 0 for Monday to 6 for Sunday. It is also the index
     * of today's cell in dateItems.
     */
    private int firstDayOffset;

    /**
     * Receives the fetched itineraries, minus the edited one, each time excludeEditedItinerary
     * runs.
     */
    private List<ItineraryItem> itineraries = new ArrayList<>();
    /**
     * Today's day of month, zero-based month and year, filled in by initData.
     */
    private int[] todayFields = new int[3];
    /**
     * Chosen dates, with the first entry as the start and the last as the end. Reset clears it,
     * collectSelectedCalendars appends to it, and the same list object is passed to every
     * CalendarAdapter.
     */
    private List<Calendar> selectedCalendars = new ArrayList<>();

    /**
     * Midnight of the current day. It is the origin for every cell index and every past/future
     * test.
     */
    private Calendar today;

    /**
     * Built on the first onRefresh and reused on later calls.
     */
    private AlertDialog deleteDialog;
    /**
     * The itinerary being edited, or null when creating a new one. The done button chooses between
     * updateItinerary and createItinerary based on it.
     */
    private ItineraryItem itineraryItem;

    private TextView dateText;
    private AlertDialog newItineraryDialog;

    /**
     * Holds one RelativeLayout per month. MessageHandler shows it and hides monthProgress after
     * any handled reply.
     */
    private LinearLayout calendarLayout;
    private ProgressBar monthProgress;

    /**
     * Holds the done and reset buttons. refreshSelection shows it only while at least one date is
     * selected.
     */
    private LinearLayout buttonLayout;
    private TextView doneButton;
    private TextView resetButton;
    /**
     * Screen width in pixels from initScreenWidth. It is the target width for every header image
     * resize.
     */
    private int mWidth;

    private ImageView cityImage;
    private ImageView gradientImage;
    /**
     * Fixed view ids assigned to month grids by position. With 14 entries it covers the 12 or 13
     * grids initData builds.
     */
    private int[] gridIds = new int[]{
            R.id.grid_0,
            R.id.grid_1,
            R.id.grid_2,
            R.id.grid_3,
            R.id.grid_4,
            R.id.grid_5,
            R.id.grid_6,
            R.id.grid_7,
            R.id.grid_8,
            R.id.grid_9,
            R.id.grid_10,
            R.id.grid_11,
            R.id.grid_12,
            R.id.grid_13
    };
    /**
     * Fixed view ids for the month title overlays, indexed the same way as gridIds.
     */
    private int[] textIds = new int[]{
            R.id.text_0,
            R.id.text_1,
            R.id.text_2,
            R.id.text_3,
            R.id.text_4,
            R.id.text_5,
            R.id.text_6,
            R.id.text_7,
            R.id.text_8,
            R.id.text_9,
            R.id.text_10,
            R.id.text_11,
            R.id.text_12,
            R.id.text_13
    };
    /**
     * These three arrays are sized to the month count in initData. They are allocated only when
     * that count is 12 or 13.
     */
    private GridViewAutocalculateHeight[] gridViews;
    private TextView[] monthTitles;
    private CalendarAdapter[] monthAdapters;
    private GridViewAutocalculateHeight daysGrid;

    /**
     * The image request in flight. initData cancels any previous one before enqueueing a new one,
     * and responseCallback ignores cancelled calls.
     */
    private Call<ResponseBody> hotelImageCall;
    /**
     * Both formats are created on first use: dd MMM yyyy for the on-screen label and yyyy-MM-dd
     * for request bodies.
     */
    private SimpleDateFormat displayFormat;
    private SimpleDateFormat requestFormat;
    /**
     * Created in initData before any image load is started. The bottom transformation is applied
     * to gradientImage and the top one to topGradientImage.
     */
    private BlurTopTransformation topGradientTransform;
    private BlurEdgesTransformation bottomGradientTransform;
    private ImageView topGradientImage;
    private ProgressBar loadProgress;
    private LocationItineraryItem location;
    /**
     * Header height in pixels: a third of the screen width, or a dimension resource when that
     * comes out as 0.
     */
    private int imageHeight;
    /**
     * Retrofit with a Gson converter. It exists only to create hotelService for the authenticated
     * image request.
     */
    private Gson gson = new GsonBuilder()
            .create();
    private Retrofit retrofit = new Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create(gson))
            .baseUrl("http://api.itinerary.example")
            .build();
    private GetHotelImage hotelService = retrofit.create(GetHotelImage.class);
    /**
     * Receives the header image response. Nothing is touched once the fragment has left its
     * activity.
     */
    private Callback<ResponseBody> responseCallback = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            // The response can arrive after the fragment is detached, when getActivity would no
            // longer give a host.
            if (isAdded()) {
                // Only status 200 with a body is decoded. Any other status shows the default town
                // image.
                if (response.code() == 200 && response.body() != null) {
                    fetchItineraries(response);
                } else {
                    showDefaultImage();
                }
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            // A call cancelled because initData replaced it must not overwrite the views with the
            // default image.
            if (isAdded() && !call.isCanceled()) {
                showDefaultImage();
            }
        }
    };

    /**
     * Either argument may be null. A null itineraryItem puts the fragment in creation mode, and a
     * null location skips the header setup.
     */
    public static MonthFragment newInstance(
            LocationItineraryItem location,
            ItineraryItem itineraryItem
    ) {
        MonthFragment fragment = new MonthFragment();
        Bundle args = new Bundle();
        args.putParcelable(LOCATION, location);
        args.putParcelable(ITINERARY_ITEM, itineraryItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // The order matters: views are bound before listeners and initData use them, and
        // initScreenWidth runs before initData so the image resizes get a real mWidth.
        View rootView = inflater.inflate(R.layout.fragment_month, container, false);
        bindViews(rootView);
        bindListeners();
        initScreenWidth();
        initData();
        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_reset: {
                // Clearing the shared list makes refreshSelection hide the buttons, the label and
                // the bottom gradient.
                selectedCalendars.clear();
                refreshSelection();
            } break;

            case R.id.tv_done: {
                // Without an edited itinerary the selection becomes a new itinerary; otherwise the
                // edited one is changed, or deleted if nothing is selected.
                if (itineraryItem == null) {
                    createItinerary();
                } else {

                    updateItinerary();
                }
            } break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back finishes the whole host activity rather than popping this fragment.
        if (isAdded()) {
            getActivity().finish();
        }
    }

    private void bindListeners() {
        // The touch listener only toggles month title overlays. It returns false, so the
        // ScrollView still scrolls.
        scrollView.setOnTouchListener(this::onCalendarTouch);
        doneButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
    }

    /**
     * Shows the month name overlays while the finger moves and hides them on lift. Returning false
     * leaves the event to the ScrollView.
     */
    boolean onCalendarTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP: {
                for (TextView textView : monthTitles) {
                    textView.setVisibility(View.INVISIBLE);
                }
            } break;

            case MotionEvent.ACTION_MOVE: {
                // Titles are created with WRAP_CONTENT height. On a move, each one is stretched to
                // its row's height so it covers the whole month grid. Only the first title is
                // checked to decide whether that is needed.
                if (monthTitles[0].getHeight() != ((View) monthTitles[0].getParent()).getHeight()) {
                    for (TextView textView : monthTitles) {
                        textView.setHeight(((View) textView.getParent()).getHeight());
                    }
                }
                for (TextView textView : monthTitles) {
                    textView.setVisibility(View.VISIBLE);
                }
            } break;
        }
        return false;
    }

    /**
     * Reports RESULT_OK to the caller and closes the host activity.
     */
    @Override
    public void onItemClick() {
        if (isAdded()) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    private void bindViews(View rootView) {
        scrollView = (ScrollView) rootView.findViewById(R.id.sv_month);
        calendarLayout = (LinearLayout) rootView.findViewById(R.id.ll_calendar);
        daysGrid = (GridViewAutocalculateHeight) rootView.findViewById(R.id.gridview_day);
        dateText = (TextView) rootView.findViewById(R.id.tv_date);
        loadProgress = (ProgressBar) rootView.findViewById(R.id.pb_load);
        cityImage = (ImageView) rootView.findViewById(R.id.iv_city);
        gradientImage = (ImageView) rootView.findViewById(R.id.iv_gradient);
        topGradientImage = (ImageView) rootView.findViewById(R.id.iv_top_gradient);
        monthProgress = (ProgressBar) rootView.findViewById(R.id.pb_month_data);
        buttonLayout = (LinearLayout) rootView.findViewById(R.id.ll_button);
        doneButton = (TextView) rootView.findViewById(R.id.tv_done);
        resetButton = (TextView) rootView.findViewById(R.id.tv_reset);
    }

    /**
     * Sets up the toolbar, reads the arguments, starts the header image load, builds the day cells
     * and month grids, then requests itineraries. Everything is skipped when the fragment is not
     * added.
     */
    public void initData() {
        if (isAdded()) {
            // Each of the two known host activity types gets its own toolbar setup. Any other host
            // keeps its toolbar unchanged.
            if (getActivity() instanceof LoomActivity) {
                ((LoomActivity) getActivity()).setTabsVisible(false);
                ((LoomActivity) getActivity()).setTitle("Choose Date");
                ((LoomActivity) getActivity()).hideProfileIcon();
                ((LoomActivity) getActivity()).hideDeleteIcon();
                ((LoomActivity) getActivity()).hideDoneButton();
                ((LoomActivity) getActivity()).showBackButton();
            } else if (getActivity() instanceof CreateItineraryActivity) {
                ((CreateItineraryActivity) getActivity()).setTabsVisible(false);
                ((CreateItineraryActivity) getActivity()).setToolbarTitle("Choose Date");
                ((CreateItineraryActivity) getActivity()).hideAddCodeButton();
                ((CreateItineraryActivity) getActivity()).setAddButtonVisibility(View.GONE);
            }

            if (getArguments() != null) {
                location = getArguments().getParcelable(LOCATION);
                itineraryItem = getArguments().getParcelable(ITINERARY_ITEM);
                // The delete icon is shown only when editing inside a LoomActivity.
                if (itineraryItem != null) {
                    if (getActivity() instanceof LoomActivity) {
                        ((BaseActivity) getActivity()).showDeleteIcon();
                    }
                }
                if (location != null) {
                    if (location.getShortName() != null) {
                        if (getActivity() instanceof LoomActivity) {
                            ((LoomActivity) getActivity()).setTitle(location.getShortName());
                        } else if (getActivity() instanceof CreateItineraryActivity) {
                            ((CreateItineraryActivity) getActivity()).setToolbarTitle(location.getShortName());
                        }
                    }
                    // Example: a width of 1080 gives 360 px for both the header and the gradient
                    // views.
                    imageHeight = (int) (AppUtils.getScreenWidth(getActivity()) / 3.0);
                    // When the computed height is 0, the view heights are left as laid out and the
                    // dimension is used only as the resize height.
                    if (imageHeight != 0) {
                        cityImage.getLayoutParams().height = imageHeight;
                        gradientImage.getLayoutParams().height = imageHeight;
                    } else {
                        imageHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.icon_image_city_child);
                    }
                    bottomGradientTransform = new BlurEdgesTransformation(
                            getActivity(),
                            getActivity().getResources().getDimensionPixelSize(R.dimen.rounded_corner),
                            0,
                            getActivity().getResources().getDimensionPixelSize(R.dimen.line_gradient_height),
                            getActivity().getResources().getDimensionPixelSize(R.dimen.height_reset_done)
                    );
                    topGradientTransform = new BlurTopTransformation(
                            getActivity(),
                            getActivity().getResources().getDimensionPixelSize(R.dimen.line_gradient_height)
                    );

                    // Without a big image, the default drawable fills the header and, through the
                    // bottom transformation, the gradient. Both use size mWidth by imageHeight.
                    if (location.getImages() != null && location.getImages().getBigImage() != null) {
                        // Images hosted on the own API need the user's token, sent over https only
                        if (location.getImages().getBigImage().startsWith("https://api.itinerary.example")) {
                            // Cancelling first means only the newest request can reach
                            // responseCallback with a live result.
                            if (hotelImageCall != null) {
                                hotelImageCall.cancel();
                            }
                            // The user token is passed with a "Token " prefix. The bytes that come
                            // back are decoded in fetchItineraries rather than loaded by Picasso.
                            hotelImageCall = hotelService.imageHotel(
                                    location.getImages().getBigImage(),
                                    "Token ".concat(AppPreferences.getInstance(getActivity()).getUserToken())
                            );
                            hotelImageCall.enqueue(responseCallback);
                        } else {
                            // Other image addresses are loaded directly by Picasso into all three
                            // image views.
                            loadLocationImages(location.getImages().getBigImage());
                        }
                    } else {
                        Picasso.with(getActivity())
                                .load(R.drawable.default_town)
                                .resize(mWidth, imageHeight)
                                .centerCrop()
                                .into(cityImage);
                        loadProgress.setVisibility(View.GONE);
                        // NO_CACHE skips Picasso's memory cache lookup for this transformed
                        // gradient load.
                        Picasso.with(getActivity())
                                .load(R.drawable.default_town)
                                .resize(mWidth, imageHeight)
                                .centerCrop()
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .transform(bottomGradientTransform)
                                .into(gradientImage);
                    }
                }
            }

            // Truncating today to midnight makes differences to parsed yyyy-MM-dd dates come out
            // as whole days.
            today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            todayFields[0] = today.get(Calendar.DAY_OF_MONTH);
            todayFields[1] = today.get(Calendar.MONTH);
            todayFields[2] = today.get(Calendar.YEAR);

            // Fills the fixed weekday header grid above the month grids.
            daysGrid.setAdapter(new WeekdayAdapter(getActivity()));

            // The day span runs from today to the same date one year later. The loop below is
            // inclusive, so 365 days give 366 cells.
            Calendar inYear = Calendar.getInstance();
            inYear.setTimeInMillis(today.getTimeInMillis());
            inYear.add(Calendar.YEAR, 1);
            dateItems = new ArrayList<>();
            firstDayOffset = weekdayOffset(today.get(Calendar.DAY_OF_WEEK));
            // The padding puts today in its weekday column. Example: on a Wednesday the offset is
            // 2, cells 0 and 1 are null and today is cell 2.
            for (int i = 0; i < firstDayOffset; i++) {
                dateItems.add(null);
            }
            long calDiff = inYear.getTimeInMillis() - today.getTimeInMillis();
            int diff = (int) TimeUnit.MILLISECONDS.toDays(calDiff);
            for (int i = 0; i < (diff + 1); i++) {
                // Each cell adds i days by calendar field to today's midnight, so each cell holds
                // the midnight of its own day.
                Calendar day = Calendar.getInstance();
                day.clear();
                day.setTimeInMillis(today.getTimeInMillis());
                day.add(Calendar.DAY_OF_YEAR, i);

                dateItems.add(new DateCalendarItem(day));
            }

            // Collects the start index of each month grid in dateItems. Index 0 starts the first
            // grid. After that only every seventh index is checked, which is a Monday, and a new
            // grid starts where that Monday's month differs from the previous grid's month. Grids
            // therefore split only at week boundaries, and a week that spans two months stays in
            // the earlier grid.
            List<Integer> monthPicker = new ArrayList<>();
            monthPicker.add(0);
            Calendar c = today;
            for (int i = 7; i < dateItems.size(); i += 7) {
                if (dateItems.get(i) != null &&
                        dateItems.get(i).getCalendar().get(Calendar.MONTH) != c.get(Calendar.MONTH)) {
                    monthPicker.add(i);
                    c = dateItems.get(i).getCalendar();
                }
            }
            // Grids are built only for 12 or 13 months. Any other count leaves the arrays null and
            // calendarLayout empty.
            if (monthPicker.size() == 13 || monthPicker.size() == 12) {
                gridViews = new GridViewAutocalculateHeight[monthPicker.size()];
                monthTitles = new TextView[monthPicker.size()];
                monthAdapters = new CalendarAdapter[monthPicker.size()];
                addMonthRows(monthPicker, dateItems, today);
            }

            // Requests the user's itineraries with request code 15. Calendar.MONTH is zero-based,
            // hence the +1 in the date parameter. The reply reaches MessageHandler.
            int userId = AppPreferences.getInstance(getActivity()).getUserId();
            LoomService.startSimpleSync(
                    getActivity(),
                    new MessageHandler(),
                    "http://api.itinerary.example/api/users/" + userId
                            + "/itineraries/"
                            + "?date=" + (today.get(Calendar.MONTH) + 1) + ","
                            + today.get(Calendar.YEAR) + ",12&page_size=all",
                    15
            );
        }
    }

    /**
     * Adds one row per start index and gives it an adapter over a slice of dateItems. Each slice
     * runs from its start to the next start, and the last one runs to the end. Example: starts 0,
     * 28 and 63 give slices 0 to 28, 28 to 63, and 63 to the end. subList returns views backed by
     * dateItems, so states set later by markItineraryDays show up after notifyDataSetChanged.
     * Every adapter also gets today's cell and the shared selection list.
     */
    private void addMonthRows(List<Integer> monthPicker, List<DateCalendarItem> dateItems, Calendar today) {
        for (int i = 0; i < monthPicker.size(); i++) {
            // The first title is built from today's calendar, because the cells before index
            // firstDayOffset are null.
            if (i == 0) {
                addMonthRow(i, today);
            } else {
                addMonthRow(i, dateItems.get(monthPicker.get(i)).getCalendar());
            }
            if (monthPicker.size() - 1 == i) {
                monthAdapters[i] = new CalendarAdapter(
                        getActivity(),
                        dateItems.subList(monthPicker.get(i), dateItems.size()),
                        selectedCalendars,
                        dateItems.get(firstDayOffset)
                );
                gridViews[i].setAdapter(monthAdapters[i]);
            } else {
                monthAdapters[i] = new CalendarAdapter(
                        getActivity(),
                        dateItems.subList(monthPicker.get(i), monthPicker.get(i + 1)),
                        selectedCalendars,
                        dateItems.get(firstDayOffset)
                );
                gridViews[i].setAdapter(monthAdapters[i]);
            }
        }
    }

    // Number of empty cells before the first day, with weeks starting on Monday.
    private int weekdayOffset(int currentDay) {
        // Any value other than the seven weekday constants leaves the offset at 0.
        int firstDayOffset = 0;
        switch (currentDay) {
            case Calendar.MONDAY: {
                firstDayOffset = 0;
            } break;

            case Calendar.TUESDAY: {
                firstDayOffset = 1;
            } break;

            case Calendar.WEDNESDAY: {
                firstDayOffset = 2;
            } break;

            case Calendar.THURSDAY: {
                firstDayOffset = 3;
            } break;

            case Calendar.FRIDAY: {
                firstDayOffset = 4;
            } break;

            case Calendar.SATURDAY: {
                firstDayOffset = 5;
            } break;

            case Calendar.SUNDAY: {
                firstDayOffset = 6;
            } break;
        }
        return firstDayOffset;
    }

    /**
     * Creates the row for one month: a seven-column grid, plus a centered title added after the
     * grid so it draws on top. The row is appended to calendarLayout, so the order of calls sets
     * the order of months from top to bottom. The title shows "MMMM yyyy" in the Canadian locale
     * and stays invisible until a scroll move.
     */
    private void addMonthRow(int position, Calendar calendar) {
        RelativeLayout rl = new RelativeLayout(getActivity());
        rl.setLayoutParams(new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
        );
        gridViews[position] = new GridViewAutocalculateHeight(getActivity());
        // position must be below the 14 ids in gridIds and textIds.
        gridViews[position].setId(gridIds[position]);
        gridViews[position].setNumColumns(7);
        gridViews[position].setHorizontalSpacing(0);
        gridViews[position].setHorizontalSpacing(0);
        gridViews[position].setExpanded(true);
        rl.addView(gridViews[position]);
        monthTitles[position] = new TextView(getActivity());
        RelativeLayout.LayoutParams titleParams =
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        monthTitles[position].setLayoutParams(titleParams);
        monthTitles[position].setId(textIds[position]);
        monthTitles[position].setGravity(Gravity.CENTER);
        monthTitles[position].setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        monthTitles[position].setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
        monthTitles[position].setText(new SimpleDateFormat("MMMM yyyy", Locale.CANADA)
                .format(calendar.getTime()));
        monthTitles[position].setBackgroundColor(ContextCompat.getColor(
                getActivity(),
                R.color.color_alpha_white
        ));
        monthTitles[position].setVisibility(View.INVISIBLE);
        rl.addView(monthTitles[position]);
        calendarLayout.addView(rl);
    }

    /**
     * Reads the full display width in pixels. mWidth stays 0 if the fragment is not added.
     */
    private void initScreenWidth() {
        if (isAdded()) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            mWidth = size.x;
        }
    }

    /**
     * Returns the absolute number of days between the two dates, whichever is earlier, so callers
     * must test past or future separately. Example: from one midnight to the midnight three days
     * later is 72 hours plus the added hour, which gives 3.
     */
    private int daysBetween(Date fromDate, Date toDate) {
        Long dateDiff = fromDate.compareTo(toDate) > 0
                ? (fromDate.getTime() - toDate.getTime())
                : (toDate.getTime() - fromDate.getTime());
        // An hour is added before rounding down, so a gap across a shorter DST day still counts
        // whole days, while a gap from the current time keeps its rounding down.
        return (int) TimeUnit.DAYS.convert(dateDiff + TimeUnit.HOURS.toMillis(1), TimeUnit.MILLISECONDS);
    }

    /**
     * Sets the display state of the cells each itinerary covers: one-day, first, medium or last.
     * The mark helpers combine states where two itineraries share a cell. Past parts are skipped,
     * and any exception for an item, such as a date that cannot be parsed or an index beyond the
     * last cell, skips just that item. The list is returned unchanged for the Rx chain.
     */
    private List<ItineraryItem> markItineraryDays(List<ItineraryItem> itineraries) {
        for (ItineraryItem item : itineraries) {
            try {
                // Matching start and end strings mean a one-day itinerary.
                if (item.getStartDate() != null && item.getEndDate() != null
                        && item.getStartDate().equals(item.getEndDate())) {
                    Date day = AppUtils.parseDate(item.getStartDate(), "yyyy-MM-dd");
                    // Past single days have no cell.
                    if (day.compareTo(today.getTime()) < 0) {
                        continue;
                    }
                    // Example: with offset 2, a day five days after today is cell 7.
                    int index = firstDayOffset + daysBetween(day, today.getTime());
                    markSingleItineraryDay(dateItems.get(index));
                } else {
                    Date from = AppUtils.parseDate(item.getStartDate(), "yyyy-MM-dd");
                    Date to = AppUtils.parseDate(item.getEndDate(), "yyyy-MM-dd");
                    int indexFrom = firstDayOffset + daysBetween(from, today.getTime());
                    int indexTo = firstDayOffset + daysBetween(to, today.getTime());
                    // An itinerary that ended before today has nothing left to draw.
                    if (from.compareTo(today.getTime()) < 0 && to.compareTo(today.getTime()) < 0) {
                        continue;
                    }
                    // When the start is in the past, the absolute daysBetween would put indexFrom
                    // ahead of today. Today's cell therefore stands in as the start and is drawn
                    // as a middle day.
                    if (from.compareTo(today.getTime()) < 0) {
                        // If the range also ends today, only the last-day mark is applied to
                        // today's cell.
                        if (firstDayOffset != indexTo) {
                            dateItems.get(firstDayOffset).setState(UiEnums.ItineraryDayState.STATE_MEDIUM_DAY);
                        }
                        for (int i = firstDayOffset + 1; i < indexTo; i++) {
                            dateItems.get(i).setState(UiEnums.ItineraryDayState.STATE_MEDIUM_DAY);
                        }
                        markLastItineraryDay(dateItems.get(indexTo));
                    } else {
                        // For a two-day range the middle loop runs zero times, leaving just a
                        // first cell and a last cell.
                        markFirstItineraryDay(dateItems.get(indexFrom));
                        for (int i = indexFrom + 1; i < indexTo; i++) {
                            dateItems.get(i).setState(UiEnums.ItineraryDayState.STATE_MEDIUM_DAY);
                        }
                        markLastItineraryDay(dateItems.get(indexTo));
                    }
                }
            } catch (Exception e) {
            }
        }
        return itineraries;
    }

    /**
     * Scrolls the calendar down by whole week rows of R.dimen.frame_calendar height. When editing,
     * the target is the edited itinerary's start. When creating, the target starts at the stored
     * created-trip time, or today, and is pushed past each itinerary in list order that overlaps
     * or directly follows it, until a gap of at least a day appears. The list is returned
     * unchanged.
     */
    private List<ItineraryItem> scrollToRelevantDate(List<ItineraryItem> itineraries) {
        if (itineraryItem != null && itineraryItem.getStartDate() != null && itineraryItem.getEndDate() != null) {
            if (itineraryItem != null && itineraryItem.getStartDate() != null) {
                Date date = AppUtils.parseDate(itineraryItem.getStartDate(), "yyyy-MM-dd");
                // Week row = (days from now + offset + 1) / 7. Example: offset 2 and a start ten
                // days ahead give 13 / 7 = row 1.
                int weekOffset = (daysBetween(date, new Date(System.currentTimeMillis()))
                        + firstDayOffset + 1) / 7;
                scrollView.scrollBy(0, weekOffset * getResources()
                        .getDimensionPixelOffset(R.dimen.frame_calendar));
            }
        } else {
            Date minDate;
            // A stored value of 0 means no created trip is saved, so the search starts from
            // today's midnight.
            if (AppPreferences.getInstance(getActivity()).getCreatedTrip() != 0) {
                minDate = new Date(AppPreferences.getInstance(getActivity()).getCreatedTrip());
            } else {
                Calendar today = Calendar.getInstance();
                today.set(Calendar.HOUR_OF_DAY, 0);
                today.set(Calendar.MINUTE, 0);
                today.set(Calendar.SECOND, 0);
                today.set(Calendar.MILLISECOND, 0);
                minDate = today.getTime();
            }

            for (ItineraryItem item : itineraries) {
                try {
                    Date start = AppUtils.parseDate(item.getStartDate(), "yyyy-MM-dd");
                    Date end = AppUtils.parseDate(item.getEndDate(), "yyyy-MM-dd");
                    // Only itineraries ending after minDate matter. If one starts at least a day
                    // later, the gap before it is free and the view scrolls to minDate. Otherwise
                    // minDate moves to that itinerary's end.
                    if (end.getTime() > minDate.getTime()) {
                        if (start.getTime() > minDate.getTime() && daysBetween(start, minDate) > 0) {
                            int weekOffset = (daysBetween(minDate, new Date(System.currentTimeMillis()))
                                    + firstDayOffset + 1) / 7;
                            scrollView.scrollBy(0, weekOffset * getResources()
                                    .getDimensionPixelOffset(R.dimen.frame_calendar));
                            return itineraries;
                        } else {
                            minDate = end;
                        }
                    }
                } catch (Exception e) {
                }
            }

            // Reached when no gap was found in the list. The view scrolls to the end of the last
            // itinerary that pushed minDate, or to the starting point.
            int weekOffset = (daysBetween(minDate, new Date(System.currentTimeMillis()))
                    + firstDayOffset + 1) / 7;
            scrollView.scrollBy(0, weekOffset * getResources()
                    .getDimensionPixelOffset(R.dimen.frame_calendar));
        }
        return itineraries;
    }

    /**
     * A free cell becomes ONE_DAY. A cell already holding a one-day, last-day or first-day state
     * gets the matching combined state. Any other state, such as a middle day, is kept.
     */
    private void markSingleItineraryDay(DateCalendarItem day) {
        if (day.getState() != null) {
            switch (day.getState()) {
                case STATE_ONE_DAY:
                    day.setState(UiEnums.ItineraryDayState.STATE_ITINERARY_ONE_DAY_ITINERARY_ONE_DAY);
                    break;
                case STATE_LAST_DAY:
                    day.setState(UiEnums.ItineraryDayState.STATE_ONE_ITINERARY_ITINERARY_ONE_DAY);
                    break;
                case STATE_FIRST_DAY:
                    day.setState(UiEnums.ItineraryDayState.STATE_ITINERARY_ONE_DAY_ONE_ITINERARY);
                    break;
            }
        } else {
            day.setState(UiEnums.ItineraryDayState.STATE_ONE_DAY);
        }
    }

    /**
     * A free cell becomes FIRST_DAY. A one-day cell gets a combined state. A cell that already
     * ends another range becomes TWO_ITINERARY_ONE_DAY. Other states are kept.
     */
    private void markFirstItineraryDay(DateCalendarItem day) {
        if (day.getState() != null) {
            switch (day.getState()) {
                case STATE_ONE_DAY:
                    day.setState(UiEnums.ItineraryDayState.STATE_ITINERARY_ONE_DAY_ONE_ITINERARY);
                    break;
                case STATE_LAST_DAY:
                    day.setState(UiEnums.ItineraryDayState.STATE_TWO_ITINERARY_ONE_DAY);
                    break;
            }
        } else {
            day.setState(UiEnums.ItineraryDayState.STATE_FIRST_DAY);
        }
    }

    /**
     * This mirrors markFirstItineraryDay for a range's last cell: a cell that already starts
     * another range becomes TWO_ITINERARY_ONE_DAY, and a one-day cell gets a combined state.
     */
    private void markLastItineraryDay(DateCalendarItem day) {
        if (day.getState() != null) {
            switch (day.getState()) {
                case STATE_ONE_DAY:
                    day.setState(UiEnums.ItineraryDayState.STATE_ONE_ITINERARY_ITINERARY_ONE_DAY);
                    break;
                case STATE_FIRST_DAY:
                    day.setState(UiEnums.ItineraryDayState.STATE_TWO_ITINERARY_ONE_DAY);
                    break;
            }
        } else {
            day.setState(UiEnums.ItineraryDayState.STATE_LAST_DAY);
        }
    }

    /**
     * Adds the edited itinerary's dates to the selection: one entry for a single day, or start and
     * end for a range. A start before today has no cell, so a fresh Calendar is built from the
     * parsed date. In creation mode itineraryItem is null; the exception is caught and the
     * selection is left as it was. The method appends without clearing.
     */
    private List<Calendar> collectSelectedCalendars() {
        try {
            if (itineraryItem.getStartDate().equals(itineraryItem.getEndDate())) {
                Date day = AppUtils.parseDate(itineraryItem.getStartDate(), "yyyy-MM-dd");
                int index = firstDayOffset + daysBetween(day, today.getTime());
                selectedCalendars.add(dateItems.get(index).getCalendar());
            } else {
                Date from = AppUtils.parseDate(itineraryItem.getStartDate(), "yyyy-MM-dd");
                Date to = AppUtils.parseDate(itineraryItem.getEndDate(), "yyyy-MM-dd");
                int indexFrom = firstDayOffset + daysBetween(from, today.getTime());
                int indexTo = firstDayOffset + daysBetween(to, today.getTime());
                if (from.compareTo(today.getTime()) < 0) {
                    selectedCalendars.add(MonthFragment.toCalendar(from));
                } else {
                    selectedCalendars.add(dateItems.get(indexFrom).getCalendar());
                }
                selectedCalendars.add(dateItems.get(indexTo).getCalendar());
            }
        } catch (Exception e) {
        }

        return selectedCalendars;
    }

    /**
     * Uses cell states to report whether another itinerary lies between two dates. Positions come
     * from the absolute daysBetween, so both dates are expected to be today or later. If the dates
     * are more than one cell apart, any stated cell strictly between them counts. If they are
     * adjacent, it counts only when the first cell starts a range and the second ends one. Equal
     * or reversed positions, and any exception, give false.
     */
    public boolean hasItineraryBetween(Date fromDate, Date toDate) {
        boolean hasItineraryBetween = false;
        try {
            int fromDatePosition = firstDayOffset + daysBetween(fromDate, today.getTime());
            int toDatePosition = firstDayOffset + daysBetween(toDate, today.getTime());
            if (toDatePosition - fromDatePosition > 1) {
                for (int i = fromDatePosition + 1; i < toDatePosition; i++) {
                    if (dateItems.get(i).getState() != null) {
                        hasItineraryBetween = true;
                        break;
                    }
                }
            } else if (toDatePosition - fromDatePosition == 1) {
                if (dateItems.get(fromDatePosition).getState() != null &&
                        (dateItems.get(fromDatePosition).getState() == UiEnums.ItineraryDayState.STATE_FIRST_DAY ||
                                dateItems.get(fromDatePosition).getState() == UiEnums.ItineraryDayState.STATE_ITINERARY_ONE_DAY_ONE_ITINERARY) &&
                        toDatePosition - fromDatePosition == 1 &&
                        dateItems.get(fromDatePosition).getState() != null &&
                        (dateItems.get(toDatePosition).getState() == UiEnums.ItineraryDayState.STATE_LAST_DAY ||
                                dateItems.get(toDatePosition).getState() == UiEnums.ItineraryDayState.STATE_ONE_ITINERARY_ITINERARY_ONE_DAY)) {
                    hasItineraryBetween = true;
                }
            }
        } catch (Exception e) {
        }
        return hasItineraryBetween;
    }

    /**
     * Tells every month adapter to redraw, then shows or hides the footer. The label uses only the
     * first two entries. Example: two dates three days apart read "start-end  (3 nights)". A
     * single date reads "(0 nights)".
     */
    public void refreshSelection() {
        for (CalendarAdapter month : monthAdapters) {
            month.notifyDataSetChanged();
        }
        if (selectedCalendars.size() > 0) {
            buttonLayout.setVisibility(View.VISIBLE);
            gradientImage.setVisibility(View.VISIBLE);
            topGradientImage.setVisibility(View.INVISIBLE);
            dateText.setVisibility(View.VISIBLE);
            if (displayFormat == null) {
                displayFormat = new SimpleDateFormat("dd MMM yyyy", Locale.CANADA);
            }
            if (selectedCalendars.size() == 1) {
                String date = displayFormat.format((selectedCalendars.get(0)).getTime())
                        .concat(" (")
                        .concat(String.valueOf(0))
                        .concat(" ")
                        .concat("nights")
                        .concat(")");
                dateText.setText(date);
            } else {
                String date = displayFormat.format((selectedCalendars.get(0)).getTime())
                        .concat("-")
                        .concat(displayFormat.format((selectedCalendars.get(1)).getTime()))
                        .concat(" ")
                        .concat(" (")
                        .concat(String.valueOf(daysBetween((selectedCalendars.get(0)).getTime(), (selectedCalendars.get(1)).getTime())))
                        .concat(" ")
                        .concat("nights")
                        .concat(")");
                dateText.setText(date);
            }
        } else {
            buttonLayout.setVisibility(View.GONE);
            gradientImage.setVisibility(View.GONE);
            dateText.setVisibility(View.GONE);
            topGradientImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The dialog is built once. Its positive button sends the delete request for the edited
     * itinerary.
     */
    @Override
    public void onRefresh() {
        if (isAdded() && deleteDialog == null) {
            deleteDialog = new AlertDialog.Builder(getActivity()).create();
            deleteDialog.setTitle(getString(R.string.delete_itinerary));
            deleteDialog.setMessage(getString(R.string.really_want_delete));
            deleteDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    getString(R.string.Cancel),
                    this::onDeleteCancelled);
            deleteDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    getString(R.string.delete),
                    this::onDeleteConfirmed);
        }
        deleteDialog.show();
    }

    /**
     * Closes the confirmation and changes nothing.
     */
    void onDeleteCancelled(DialogInterface dialogInterface, int i) {
        deleteDialog.dismiss();
    }

    /**
     * Shows progress and sends the same request, with code 23, that updateItinerary sends for an
     * empty selection. It uses the edited itinerary's id, and MessageHandler handles the reply.
     */
    void onDeleteConfirmed(DialogInterface dialog, int which) {
        deleteDialog.dismiss();
        ErrorNotifier.getInstance().showProgress(getActivity());
        LoomService.startSimpleSync(
                getActivity(),
                new MessageHandler(),
                "http://api.itinerary.example/api/itinerary/" + itineraryItem.getId()
                        + "/",
                23
        );
    }

    /**
     * Hides the progress started by showProgress. MessageHandler calls this after each handled
     * message.
     */
    protected void logScreenView() {
        if (ErrorNotifier.getInstance().isProgressShowing()) {
            ErrorNotifier.getInstance().hideProgress(getActivity().getClass().getName());
        }
    }

    /**
     * Does nothing without a selected date or when the fragment is not added. The start is the
     * first selected date and the end is the last, so one selected date gives start equal to end.
     * A non-empty place id is sent as google_place; otherwise location_id is sent. Request code
     * 14, reply to MessageHandler.
     */
    private void createItinerary() {
        if (selectedCalendars.size() > 0 && isAdded()) {
            if (requestFormat == null) {
                requestFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CANADA);
            }
            int lastIndex = selectedCalendars.size() - 1;
            // location must be non-null here, because its place id is read before either branch is
            // taken.
            if (location.getPlaceId() != null && !location.getPlaceId().isEmpty()) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put(
                            "google_place", location.getPlaceId()
                    );
                    jsonObject.put(
                            "start_date", requestFormat.format(selectedCalendars.get(0).getTime())
                    );
                    jsonObject.put(
                            "end_date", requestFormat.format(selectedCalendars.get(lastIndex).getTime())
                    );
                    ErrorNotifier.getInstance().showProgress(getActivity());
                    LoomService.startSyncRequest(
                            getActivity(),
                            new MessageHandler(),
                            "http://api.itinerary.example/api/itinerary/",
                            14,
                            jsonObject.toString()
                    );
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put(
                            "location_id", location.getCity() != 0 ? location.getCity() : location.getId()
                    );
                    jsonObject.put(
                            "start_date", requestFormat.format(selectedCalendars.get(0).getTime())
                    );
                    jsonObject.put(
                            "end_date", requestFormat.format(selectedCalendars.get(lastIndex).getTime())
                    );
                    ErrorNotifier.getInstance().showProgress(getActivity());
                    LoomService.startSyncRequest(
                            getActivity(),
                            new MessageHandler(),
                            "http://api.itinerary.example/api/itinerary/",
                            14,
                            jsonObject.toString()
                    );
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends the new start and end for the edited itinerary with request code 22. Unlike
     * createItinerary it always sends location_id and never the place id.
     */
    private void updateItinerary() {
        if (isAdded()) {
            if (requestFormat == null) {
                requestFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CANADA);
            }
            if (selectedCalendars != null && selectedCalendars.size() > 0) {
                int lastIndex = selectedCalendars.size() - 1;
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put(
                            "location_id", location.getCity() != 0 ? location.getCity() : location.getId()
                    );
                    jsonObject.put(
                            "start_date", requestFormat.format(selectedCalendars.get(0).getTime())
                    );
                    jsonObject.put(
                            "end_date", requestFormat.format(selectedCalendars.get(lastIndex).getTime())
                    );
                    ErrorNotifier.getInstance().showProgress(getActivity());
                    LoomService.startSyncRequest(
                            getActivity(),
                            new MessageHandler(),
                            "http://api.itinerary.example/api/itinerary/" + itineraryItem.getId()
                                    + "/",
                            22,
                            jsonObject.toString()
                    );
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // No dates left: the edited itinerary is deleted
                ErrorNotifier.getInstance().showProgress(getActivity());
                LoomService.startSimpleSync(
                        getActivity(),
                        new MessageHandler(),
                        "http://api.itinerary.example/api/itinerary/"
                                + itineraryItem.getId()
                                + "/",
                        23
                );
            }
        }
    }

    /**
     * Starts three Picasso loads of the same address: the header with centerCrop, the top gradient
     * with centerInside and the top transformation, and the bottom gradient with centerCrop and
     * the bottom transformation. Each falls back to the default drawable on error, with the same
     * sizing and transformation. The spinner is hidden when the header load succeeds or fails. A
     * null address goes straight to showDefaultImage.
     */
    private void loadLocationImages(String url) {
        if (url != null) {
            Picasso.with(getActivity())
                    .load(Uri.parse(url))
                    .resize(mWidth, imageHeight)
                    .centerCrop()
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(cityImage, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            loadProgress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            // An error can be reported after the fragment is detached, when
                            // getActivity would give no context for the fallback load.
                            if (!isAdded()) {
                                return;
                            }
                            Picasso.with(getActivity())
                                    .load(R.drawable.default_town)
                                    .resize(mWidth, imageHeight)
                                    .centerCrop()
                                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                                    .into(cityImage);
                            loadProgress.setVisibility(View.GONE);
                        }
                    });

            Picasso.with(getActivity())
                    .load(Uri.parse(url))
                    .resize(mWidth, imageHeight)
                    .centerInside()
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .transform(topGradientTransform)
                    .into(topGradientImage, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            if (!isAdded()) {
                                return;
                            }
                            Picasso.with(getActivity())
                                    .load(R.drawable.default_town)
                                    .resize(mWidth, imageHeight)
                                    .centerInside()
                                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                                    .transform(topGradientTransform)
                                    .into(topGradientImage);
                        }
                    });

            Picasso.with(getActivity())
                    .load(Uri.parse(url))
                    .resize(mWidth, imageHeight)
                    .centerCrop()
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .transform(bottomGradientTransform)
                    .into(gradientImage, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                            if (!isAdded()) {
                                return;
                            }
                            Picasso.with(getActivity())
                                    .load(R.drawable.default_town)
                                    .resize(mWidth, imageHeight)
                                    .centerCrop()
                                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                                    .transform(bottomGradientTransform)
                                    .into(gradientImage);
                        }
                    });
        } else {
            showDefaultImage();
        }
    }

    /**
     * Decodes and scales the image response on an io thread, then shows it on the main thread. Any
     * error on the way shows the default image, if the fragment is still added.
     */
    private void fetchItineraries(Response<ResponseBody> response) {
        Observable.just(response)
                .map(loaded -> decodeBody(response.body()))
                .map(this::scaleBitmap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showCityImage, error -> {
                    if (isAdded()) {
                        showDefaultImage();
                    }
                });
    }

    /**
     * The body is closed even when decoding throws. If decodeStream returns null, scaleBitmap
     * fails on it and the subscriber's error path shows the default image.
     */
    private Bitmap decodeBody(ResponseBody body) {
        try {
            return BitmapFactory.decodeStream(body.byteStream());
        } finally {
            body.close();
        }
    }

    /**
     * Scales to exactly mWidth by imageHeight without keeping the aspect ratio or filtering. It
     * recycles the input, so the caller must not use the original bitmap afterwards.
     */
    Bitmap scaleBitmap(Bitmap hotelImage) {
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(hotelImage, mWidth, imageHeight, false);
        hotelImage.recycle();
        return scaledBitmap;
    }

    /**
     * The header shows the scaled bitmap, and the bottom transformation gets its own mutable copy
     * of it. The transformation is applied by hand because this image does not go through Picasso.
     */
    void showCityImage(Bitmap scaledBitmap) {
        cityImage.setImageBitmap(scaledBitmap);
        final Bitmap mutableBitmap = scaledBitmap.copy(scaledBitmap.getConfig(), true);
        Bitmap gradientBitmap = bottomGradientTransform.transform(mutableBitmap);
        gradientImage.setImageBitmap(gradientBitmap);
        loadProgress.setVisibility(View.GONE);
    }

    /**
     * Fills the header and the bottom gradient from the default drawable and hides the spinner.
     * topGradientImage is left as it is.
     */
    private void showDefaultImage() {
        Picasso.with(getActivity())
                .load(R.drawable.default_town)
                .resize(mWidth, imageHeight)
                .centerCrop()
                .into(cityImage);
        loadProgress.setVisibility(View.GONE);
        Picasso.with(getActivity())
                .load(R.drawable.default_town)
                .resize(mWidth, imageHeight)
                .centerCrop()
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .transform(bottomGradientTransform)
                .into(gradientImage);
    }

    /**
     * Removes from the given list the itinerary whose start and end strings match the edited one,
     * so its own days are not marked as taken. If several match, the last one found is removed.
     * The passed list is modified, and the itineraries field is refilled from it.
     */
    private List<ItineraryItem> excludeEditedItinerary(List<ItineraryItem> list) {
        ItineraryItem toDelete = null;
        if (itineraryItem != null) {
            for (ItineraryItem item : list) {
                if (item.getStartDate().equals(itineraryItem.getStartDate()) &&
                        item.getEndDate().equals(itineraryItem.getEndDate())) {
                    toDelete = item;
                }
            }
        }
        if (toDelete != null) {
            list.remove(toDelete);
        }
        itineraries.clear();
        itineraries.addAll(list);
        return list;
    }

    /**
     * Uses the default time zone and locale.
     */
    public static Calendar toCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * Shows the server's message with one OK button that only closes the dialog.
     */
    private void showNewItineraryDialog(String message) {
        newItineraryDialog = new AlertDialog.Builder(getActivity())
                .setTitle(getActivity().getString(R.string.new_itinerary))
                .setMessage(message)
                .setPositiveButton(getActivity().getString(android.R.string.ok),
                        this::onNewItineraryDismissed)
                .create();
        newItineraryDialog.show();
    }

    void onNewItineraryDismissed(DialogInterface dialog, int which) {
        newItineraryDialog.dismiss();
    }

    /**
     * Handler.Callback given to LoomService. It dispatches replies by message.what and does
     * nothing once the fragment is detached. After any handled message it hides progress, shows
     * the calendar and hides the month spinner. It returns false.
     */
    class MessageHandler implements Handler.Callback {

        private MessageHandler() {
            super();
        }

        @Override
        public boolean handleMessage(Message message) {
            if (isAdded()) {
                switch (message.what) {
                    // In LoomActivity this pops the back stack and selects tab 1. In
                    // CreateItineraryActivity it returns RESULT_OK with LOOM_ACTION, plus the id
                    // from CREATE_ITINERARY if present, then finishes. The last selected date is
                    // then stored as the created trip, which scrollToRelevantDate uses as its
                    // starting point.
                    case 112: {
                        ItineraryItem itineraryItem = null;
                        if (getActivity() instanceof LoomActivity) {
                            getActivity().getSupportFragmentManager().popBackStack();
                            if (getActivity() instanceof LoomActivity) {
                                ((LoomActivity) getActivity()).selectTab(1);
                            }
                        } else if (getActivity() instanceof CreateItineraryActivity) {
                            Bundle data = message.getData();
                            if (data != null) {
                                itineraryItem = data.getParcelable("CREATE_ITINERARY");
                            }
                            Intent intent = new Intent();
                            intent.putExtra("LOOM_ACTION", UiEnums.HomeTab.MATCH);
                            if (itineraryItem != null) {
                                intent.putExtra("ITINERARY_ID", itineraryItem.getId());
                            }
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                        }
                        if (selectedCalendars != null && selectedCalendars.size() > 0) {
                            int last = selectedCalendars.size() - 1;
                            AppPreferences.getInstance(getActivity()).setCreatedTrip(
                                    selectedCalendars.get(last)
                                            .getTime()
                                            .getTime()
                            );
                        }
                    } break;

                    // Itineraries of the shown months
                    case 113: {
                        // observeOn comes before the maps, so every step runs on the main thread,
                        // where the views are changed. The order matters: the edited itinerary is
                        // removed before marking, and the selection is restored before the final
                        // refresh.
                        Bundle bundle = message.getData();
                        if (bundle != null) {
                            ItineraryCollection itineraries = bundle.getParcelable("ITINERARY_MONTH");
                            if (itineraries != null && itineraries.getResults() != null) {
                                Observable.just(itineraries.getResults())
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .map(this::filterItineraries)
                                        .map(this::markItineraries)
                                        .map(this::scrollToItinerary)
                                        .map(this::collectSelection)
                                        .subscribe(this::refreshCalendar);
                            }
                        }
                    } break;

                    // Navigates as in code 112 but does not store a created-trip date.
                    case 119: {
                        if (getActivity() instanceof LoomActivity) {
                            getActivity().getSupportFragmentManager().popBackStack();
                            ((LoomActivity) getActivity()).selectTab(1);
                        } else if (getActivity() instanceof CreateItineraryActivity) {
                            Bundle data = message.getData();
                            ItineraryItem itineraryItem = null;
                            if (data != null) {
                                itineraryItem = data.getParcelable("CREATE_ITINERARY");
                            }
                            Intent intent = new Intent();
                            intent.putExtra("LOOM_ACTION", UiEnums.HomeTab.MATCH);
                            if (itineraryItem != null) {
                                intent.putExtra("ITINERARY_ID", itineraryItem.getId());
                            }
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                        }
                    } break;

                    // Navigates as in code 112, without an itinerary id and without storing a
                    // created-trip date.
                    case 120: {
                        if (getActivity() instanceof LoomActivity) {
                            getActivity().getSupportFragmentManager().popBackStack();
                            ((LoomActivity) getActivity()).selectTab(1);
                        } else if (getActivity() instanceof CreateItineraryActivity) {
                            final Intent intent = new Intent();
                            intent.putExtra("LOOM_ACTION", UiEnums.HomeTab.MATCH);
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                        }
                    } break;

                    // Shows the error dialog with error code 5.
                    case 201: {
                        if (isAdded()) {
                            ErrorNotifier.getInstance().showError(getActivity(), 5);
                        }
                    } break;

                    case 204: {
                        if (isAdded()) {
                            ErrorNotifier.getInstance().showTimeoutError(getActivity());
                        }
                    } break;

                    // This code reads getData directly, without the null check the other codes
                    // use.
                    case 1003: {
                        String message1 = message.getData().getString("CREATE_ITINERARY");
                        showNewItineraryDialog(message1);
                    } break;
                }
                logScreenView();
                calendarLayout.setVisibility(View.VISIBLE);
                monthProgress.setVisibility(View.GONE);
            }
            return false;
        }

        /**
         * These adapters turn the fragment's typed methods into Rx map steps over a raw List.
         * collectSelection swaps the itinerary list for the selection list, and refreshCalendar
         * ignores its argument.
         */
        List filterItineraries(List itineraries) {
            return MonthFragment.this.excludeEditedItinerary(itineraries);
        }

        List markItineraries(List itineraries) {
            return MonthFragment.this.markItineraryDays(itineraries);
        }

        List scrollToItinerary(List itineraries) {
            return MonthFragment.this.scrollToRelevantDate(itineraries);
        }

        List collectSelection(List itineraries) {
            return MonthFragment.this.collectSelectedCalendars();
        }

        void refreshCalendar(List itineraries) {
            MonthFragment.this.refreshSelection();
        }
    }
}
