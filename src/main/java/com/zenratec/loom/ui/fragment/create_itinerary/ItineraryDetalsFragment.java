/*
 * Shows one location with a header image, a blurred-edge copy of that image and a calendar for
 * choosing or changing a date. newInstance stores the location and, when editing, an existing
 * itinerary. onCreateView binds the views, measures the display width, sets up the host toolbar
 * and both images from those arguments, and embeds a CaldroidFragment seeded from them. As a
 * DeleteObserver, showDeleteDialog asks for confirmation and then sends a request for the
 * itinerary through LoomService. ItineraryDetailsMessageHandler hides the progress, then returns
 * to the previous screen on success or reports the error.
 */
package com.zenratec.loom.ui.fragment.create_itinerary;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenratec.loom.R;
import com.zenratec.loom.calendar.caldroid.CaldroidFragment;
import com.zenratec.loom.io.service.LoomService;
import com.zenratec.loom.ui.activity.BaseActivity;
import com.zenratec.loom.ui.activity.CreateItineraryActivity;
import com.zenratec.loom.ui.activity.LoomActivity;
import com.zenratec.loom.ui.fragment.BaseFragment;
import com.zenratec.loom.ui.observable.DeleteObserver;
import com.zenratec.loom.ui.observable.NavigationObserver;
import com.zenratec.loom.util.AppUtils;
import com.zenratec.loom.util.analytics.ErrorNotifier;
import com.zenratec.loom.util.entity.ItineraryItem;
import com.zenratec.loom.util.entity.LocationItineraryItem;
import com.zenratec.loom.util.transform.BlurEdgesTransformation;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import hirondelle.date4j.DateTime;

import java.util.Calendar;

/**
 * Fragment to display itinerary for adding and editing.
 */
public class ItineraryDetalsFragment extends BaseFragment implements NavigationObserver, DeleteObserver {

    /**
     * Set in setupContent from the arguments; when null, image loading is skipped and the calendar
     * gets no place or location id.
     */
    private LocationItineraryItem location;
    /**
     * Built only when location is non-null and shared by both gradient loads.
     */
    private BlurEdgesTransformation gradientTransform;
    private ImageView cityImage;
    private FrameLayout calendarContainer;
    private TextView dateView;
    private ProgressBar progressBar;
    private ImageView gradientImage;

    /**
     * Display width in pixels, used as the Picasso resize width; set by measureDisplayWidth.
     */
    private int mWidth;
    /**
     * Non-null when editing an existing itinerary; onDeleteConfirmed needs it to build the request
     * URL.
     */
    private ItineraryItem itineraryItem;
    /**
     * Built on the first showDeleteDialog call and reused after that.
     */
    private AlertDialog deleteDialog;
    /**
     * Header height in pixels, shared by both image loads and the calendar padding.
     */
    private int imageHeight;

    /**
     * Either argument may be null; setupContent and setupCalendar check both.
     */
    public static ItineraryDetalsFragment newInstance(LocationItineraryItem location, ItineraryItem itineraryItem) {
        ItineraryDetalsFragment fragment = new ItineraryDetalsFragment();
        Bundle args = new Bundle();
        args.putParcelable("LOCATION", location);
        args.putParcelable("ITINERARY_ITEM", itineraryItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_itinerary_detals, container, false);

        // The order matters. Views are bound first, mWidth must be set before setupContent resizes
        // images with it, and setupContent must read location and itineraryItem before
        // setupCalendar passes them on.
        bindViews(rootView);
        setupDefaults();
        measureDisplayWidth();
        setupContent();
        setupCalendar();

        return rootView;
    }

    @Override
    public void onBackPressed() {
        if (isAdded())
            getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void requestFinish() {
        // Finishes the whole host activity, not just this fragment.
        if (isAdded())
            getActivity().finish();
    }

    private void setupDefaults() {
    }

    private void bindViews(View v) {
        dateView = (TextView) v.findViewById(R.id.tv_date);
        progressBar = (ProgressBar) v.findViewById(R.id.pb_load);
        cityImage = (ImageView) v.findViewById(R.id.iv_city);
        calendarContainer = (FrameLayout) v.findViewById(R.id.calendar1);
        gradientImage = (ImageView) v.findViewById(R.id.iv_gradient);
    }

    public void setupContent() {
        // Every step needs the host activity, so nothing happens when the fragment is detached.
        if (isAdded()) {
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
            // One third of the screen height, truncated; for example, a height of 1920 gives 640.
            imageHeight = (int) (AppUtils.getScreenHeight(getActivity()) / 3.0);
            // Zero only when the reported height is below 3. In that case a dimension resource
            // sets the padding, and both image views keep their layout height.
            if (imageHeight != 0) {
                cityImage.getLayoutParams().height = imageHeight;
                gradientImage.getLayoutParams().height = imageHeight;
                // The calendar starts height_reset_done pixels above the bottom of the image, so
                // the two overlap; if that dimension were 48, a height of 640 would give a top
                // padding of 592.
                calendarContainer.setPadding(0, imageHeight - getResources().getDimensionPixelSize(R.dimen.height_reset_done), 0, 0);
            } else {
                imageHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.icon_image_city_child);

                calendarContainer.setPadding(0, imageHeight - getResources().getDimensionPixelSize(R.dimen.height_reset_done), 0, 0);
            }

            if (getArguments() != null) {
                location = getArguments().getParcelable("LOCATION");
                itineraryItem = getArguments().getParcelable("ITINERARY_ITEM");
                // The delete icon appears only for an existing itinerary shown in LoomActivity.
                if (itineraryItem != null && getActivity() instanceof LoomActivity) {
                    ((BaseActivity) getActivity()).showDeleteIcon();
                }
                if (location != null) {
                    if (location.getShortName() != null) {
                        // The short name replaces the Choose Date title set above.
                        if (getActivity() instanceof LoomActivity) {
                            ((LoomActivity) getActivity()).setTitle(location.getShortName());
                        } else if (getActivity() instanceof CreateItineraryActivity) {
                            ((CreateItineraryActivity) getActivity()).setToolbarTitle(location.getShortName());
                        }
                    }
                    gradientTransform = new BlurEdgesTransformation(getActivity(), getActivity().getResources().getDimensionPixelSize(R.dimen.rounded_corner), 0, getActivity().getResources().getDimensionPixelSize(R.dimen.line_gradient_height), getActivity().getResources().getDimensionPixelSize(R.dimen.height_reset_done));
                    if (location.getImages() != null && location.getImages().getBigImage() != null) {
                        // Plain header load: the progress bar hides on success, or on error after
                        // the view switches to the default_town drawable.
                        Picasso.with(getActivity())
                                .load(Uri.parse(location.getImages().getBigImage()))
                                .resize(mWidth, imageHeight)
                                .centerCrop()
                                .into(cityImage, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        progressBar.setVisibility(View.GONE);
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
                                                .into(cityImage);
                                        progressBar.setVisibility(View.GONE);
                                    }
                                });

                        // A second load of the same URL into the gradient view. NO_CACHE skips the
                        // memory-cache lookup, and an error falls back to default_town with the
                        // same transform; the progress bar does not depend on this load.
                        Picasso.with(getActivity())
                                .load(Uri.parse(location.getImages().getBigImage()))
                                .resize(mWidth, imageHeight)
                                .centerCrop()
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .transform(gradientTransform)
                                .into(gradientImage, new Callback() {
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
                                                .transform(gradientTransform)
                                                .into(gradientImage);
                                    }
                                });
                    } else {
                        // Without an image URL, both views get the default drawable and the
                        // progress bar hides at once. When location is null, neither branch runs
                        // and progressBar keeps its layout state.
                        Picasso.with(getActivity())
                                .load(R.drawable.default_town)
                                .resize(mWidth, imageHeight)
                                .centerCrop()
                                .into(cityImage);
                        progressBar.setVisibility(View.GONE);

                        Picasso.with(getActivity())
                                .load(R.drawable.default_town)
                                .resize(mWidth, imageHeight)
                                .centerCrop()
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .transform(gradientTransform)
                                .into(gradientImage);
                    }
                }
            }
        }
    }

    private void setupCalendar() {
        CaldroidFragment caldroidFragment = new CaldroidFragment();
        Bundle args = new Bundle();
        Calendar cal = Calendar.getInstance();
        // When editing, the calendar opens on the itinerary's start month. A midnight time suffix
        // is appended to the start date before DateTime is built from it.
        if (itineraryItem != null) {
            args.putParcelable("itinerary_item", itineraryItem);
            DateTime dateStringParser = new DateTime(itineraryItem.getStartDate() + " 00:00:00.000000000");
            args.putInt("month", dateStringParser.getMonth());
            args.putInt("year", dateStringParser.getYear());
        } else {
            // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12; March gives 2 + 1 = 3.
            args.putInt("month", cal.get(Calendar.MONTH) + 1);
            args.putInt("year", cal.get(Calendar.YEAR));
        }
        if (location != null) {
            if (location.getPlaceId() != null) {
                args.putString("place_id", location.getPlaceId());
            }
            // A non-zero city value wins and is truncated to int, so 42.0 becomes 42; otherwise
            // the location id is used.
            if (location.getCity() != 0.0) {
                args.putInt("location_id", (int) location.getCity());
            } else {
                args.putInt("location_id", location.getId());
            }
        }
        // Put even when location is null.
        args.putParcelable("LOCATION", location);
        caldroidFragment.setArguments(args);
        // The commit needs the activity's fragment manager, so a detached call builds the calendar
        // but never shows it.
        if (isAdded()) {
            FragmentTransaction t = getActivity().getSupportFragmentManager()
                    .beginTransaction();
            // replace removes any calendar already in the container, so rebuilding the view does
            // not stack calendars.
            t.replace(R.id.calendar1, caldroidFragment);
            t.commit();
        }
    }

    private void measureDisplayWidth() {
        if (isAdded()) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();

            android.graphics.Point size = new android.graphics.Point();
            // getSize reports the usable display area in pixels, which can exclude system
            // decorations.
            display.getSize(size);
            mWidth = size.x;
        }
    }

    @Override
    public void showDeleteDialog() {
        // Built once; later calls show the same dialog again.
        if (isAdded() && deleteDialog == null) {
            deleteDialog = new AlertDialog.Builder(getActivity()).create();
            deleteDialog.setTitle(getString(R.string.delete_itinerary));
            deleteDialog.setMessage(getString(R.string.really_want_delete));
            deleteDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.Cancel), ItineraryFirstClickListener.create(this));
            deleteDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.delete), ItinerarySecondClickListener.create(this));
        }
        deleteDialog.show();
    }

    void onDeleteCancelled(DialogInterface dialog, int which) {
        // Dismisses the field, not the dialog parameter.
        deleteDialog.dismiss();
    }

    void onDeleteConfirmed(DialogInterface dialog, int which) {
        deleteDialog.dismiss();
        // The progress indicator stays up until the handler calls reportScreen.
        ErrorNotifier.getInstance().showProgress(getActivity());
        // itineraryItem must be non-null here; for example, id 15 targets .../api/itinerary/15/
        // with request code 23.
        LoomService.startSimpleSync(getActivity(), new ItineraryDetailsMessageHandler(), "http://api.travelapp.example/api/itinerary/" + itineraryItem.getId() + "/", 23);
    }

    /**
     * Shows or hides the gradient image and the date text together; takes a View visibility
     * constant.
     */
    public void setContentVisibility(int visible) {
        gradientImage.setVisibility(visible);
        dateView.setVisibility(visible);
    }

    public void setDateText(String date) {
        dateView.setText(date);
    }

    protected void reportScreen() {
        // Hides the progress only when it is shown, tagging the call with the host class name.
        if (ErrorNotifier.getInstance().isProgressShown()) {
            ErrorNotifier.getInstance().hideProgress(getActivity().getClass().getName());
        }
    }

    private class ItineraryDetailsMessageHandler implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // Replies that arrive while the fragment is detached are dropped, including the
            // progress hide.
            if (isAdded()) {
                reportScreen();
                switch (msg.what) {
                    case 120:
                        // Code 120 leaves this screen and, under LoomActivity, selects tab 1.
                        getActivity().getSupportFragmentManager().popBackStack();
                        if (getActivity() instanceof LoomActivity) {
                            ((LoomActivity) getActivity()).selectTab(1);
                        }
                        break;
                    case 204:
                        if (isAdded()) {
                            ErrorNotifier.getInstance().showWarning(getActivity());
                        }
                        break;
                    // Code 201 and any unlisted code show the same error.
                    case 201:
                        if (isAdded()) {
                            ErrorNotifier.getInstance().showError(getActivity(), 5);
                        }
                        break;
                    default:
                        if (isAdded()) {
                            ErrorNotifier.getInstance().showError(getActivity(), 5);
                        }
                        break;
                }
            }
            // Returning false lets the Handler run its own handleMessage as well.
            return false;
        }

    }
}
