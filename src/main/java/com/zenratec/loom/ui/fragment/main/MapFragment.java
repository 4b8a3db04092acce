/*
 * Shows friends' trip locations for a chosen month as pin markers on a Google Map, lets the user
 * pick the month, and starts itinerary creation from a tapped point or from an existing marker.
 * The view adds a child map fragment whose ready callback positions the camera and then either
 * redraws a retained MapCollection or requests the month's locations. Responses arrive through
 * MapDataMessageCallback, which passes the collection to addMarkers; that method merges items at
 * identical coordinates and hands each one to ItemBitmapTask on a fixed thread pool. Each task
 * composes a round photo or a count badge with the scaled pin and posts the item to
 * MarkerMessageCallback, which adds the marker and stores its id in the item's note, the link that
 * findItemByMarkerId and onInfoWindowClick rely on. The worker tasks share pinBitmap, textPaint
 * and bitmapCache with the fragment, and the cache is read and replaced only under the fragment's
 * own lock.
 */
package com.zenratec.loom.ui.fragment.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zenratec.loom.R;
import com.zenratec.loom.io.service.LoomService;
import com.zenratec.loom.ui.adapter.FriendMarkerAdapter;
import com.zenratec.loom.ui.activity.BaseActivity;
import com.zenratec.loom.ui.activity.CreateItineraryActivity;
import com.zenratec.loom.ui.activity.LoomActivity;
import com.zenratec.loom.ui.dialog.FriendsGoToDialog;
import com.zenratec.loom.ui.fragment.BaseFragment;
import com.zenratec.loom.ui.library.widget.HListView;
import com.zenratec.loom.ui.view.wheel.WheelView;
import com.zenratec.loom.ui.view.wheel.adapter.WheelAdapter;
import com.zenratec.loom.util.AppUtils;
import com.zenratec.loom.util.BusHolder;
import com.zenratec.loom.util.MySupportMapFragment;
import com.zenratec.loom.util.UiEnums;
import com.zenratec.loom.util.analytics.ErrorNotifier;
import com.zenratec.loom.util.entity.CountItineraryItem;
import com.zenratec.loom.util.entity.FriendItem;
import com.zenratec.loom.util.entity.ItineraryItem;
import com.zenratec.loom.util.entity.LocationCluster;
import com.zenratec.loom.util.entity.MapCollection;
import com.zenratec.loom.util.entity.PendingMarkerItem;
import com.zenratec.loom.util.event.TouchListener;
import com.zenratec.loom.util.model.FragmentUpdateEvent;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener for view clicks, map events and TouchListener drags; several of
 * these callbacks are deliberately empty and exist only to satisfy the interfaces.
 */
public class MapFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener,
        GoogleMap.OnCameraChangeListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMapClickListener,
        GoogleMap.OnMarkerClickListener, OnMapReadyCallback, TouchListener {

    /**
     * Side of the square round image as a fraction of the pin width; for a 200 px wide pin the
     * photo or badge becomes (int)(200 * 0.83) = 166 px.
     */
    private final double scaleRatio = 0.83;
    /**
     * Extra pixels added to both the measured text width and height in createTextBitmap; half of
     * it becomes the gap above the text.
     */
    private final float padding = 60;
    /**
     * Used by clusterLocations as the merge radius for Location.distanceTo, so 1,500,000 m groups
     * everything within 1500 km.
     */
    private final int distanceThreshold = 1500000;   // meters
    private LinearLayout pinLayout;
    private TextView dateView;
    private AlertDialog itineraryDialog;
    private FrameLayout dateLayout;
    private FloatingActionButton addButton;
    private FriendMarkerAdapter friendsAdapter;
    private GoogleMap map;
    private FrameLayout mapContainer;
    /**
     * Camera target saved in onDestroyView and restored in onMapReady when the view is rebuilt;
     * reset() clears it.
     */
    private LatLng cameraTarget;
    private ImageView pinImage;
    /**
     * Saved zoom level; 0 means none is stored, and onMapReady then falls back to zoom 3.
     */
    private float zoom;
    private ExecutorService executor;
    /**
     * Item whose itinerary was last posted by onAddItineraryConfirmed, reused by
     * onNewItineraryEdit to open the editor at the same location.
     */
    private ItineraryItem pendingItem;
    private Paint textPaint;
    /**
     * One entry per drawn marker; each item's note holds its marker id once MarkerMessageCallback
     * has added the marker.
     */
    private List<ItineraryItem> items = new ArrayList<>();
    private Dialog dateDialog;
    /**
     * Offset in months from the current month, 0..11, indexing shiftedMonthLabels; -1 until
     * refreshData or updateDateLabel sets it.
     */
    private int selectedMonthIndex = -1;
    private FrameLayout backgroundLayout;
    private MapCollection mapCollection;
    private ArrayList<CountItineraryItem> countItems;
    /**
     * Labels indexed by calendar month 0..11; showDateDialog appends friend counts to these
     * entries in place.
     */
    private String[] monthLabels;
    /**
     * Month names rotated so index 0 is the current month; with the current month at index 3, slot
     * 0 holds fullMonthNames[3] and slot 9 holds fullMonthNames[(3 + 9) % 12] = fullMonthNames[0].
     */
    private String[] shiftedMonthLabels = new String[12];
    /**
     * Location of the first cluster after sorting in clusterLocations; onMapReady centers on it
     * when no camera target was saved.
     */
    private Location firstLocation;
    private AlertDialog newItineraryDialog;
    /**
     * When set, the next 122 response or onDrag adds its marker, writes the marker id into its
     * item's note and clears it.
     */
    private PendingMarkerItem pendingPin;
    /**
     * Temporary marker placed by a map tap; tapping it opens CreateItineraryActivity, and any
     * other marker tap or map tap removes it.
     */
    private Marker newPinMarker;
    private Target pinTarget;
    /**
     * Shorter screen side divided by sizeDivisor; a 1080 px wide portrait screen gives 1080 / 4.1
     * ≈ 263.4 px.
     */
    private double pinSize;
    private double sizeDivisor = 4.1;
    private Bitmap pinBitmap;
    /**
     * Ratio of the pin drawable's shorter side to its longer side, used to keep its aspect ratio
     * when scaling.
     */
    private float pinRatio;
    private List<FriendItem> friends = new ArrayList<>();
    /**
     * Maps a profile image URL to its finished pin bitmap so items of the same user share one
     * bitmap; recycled and replaced whenever markers are rebuilt.
     */
    private HashMap<String, Bitmap> bitmapCache;
    private static String[] fullMonthNames;

    public MapFragment() {
        // Required empty public constructor
    }

    public static MapFragment newInstance() {
        MapFragment fragment = new MapFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int startMonthIndex;
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is 0-based, so January is 0 and December is 11.
        startMonthIndex = calendar.get(Calendar.MONTH);
        initPaint();
        monthLabels = getResources().getStringArray(R.array.mon_array_full);
        fullMonthNames = getResources().getStringArray(R.array.mon_array_full);
        // Pool sized to the CPU count; ItemBitmapTask runs here, and onDestroy shuts it down.
        executor = Executors.newFixedThreadPool(getCpuCount());
        for (int i = 0; i < 12; i++) {
            // Rotates the names so the list starts at the current month; the modulo wraps months
            // past December back to January.
            shiftedMonthLabels[i] = fullMonthNames[(startMonthIndex + i) % 12];
        }
        // Registration lets the bus deliver FragmentUpdateEvent to onUpdateFragmentEvent;
        // onDestroy unregisters.
        BusHolder.getBus().register(this);
    }

    private void initPaint() {
        // Shared by createTextBitmap, which sets size and color on every call before drawing the
        // count badges.
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setDither(true);
        textPaint.setFilterBitmap(true);
        textPaint.setSubpixelText(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        Bitmap originalPinBitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ic_pin);
        if (isAdded()) {
            // The shorter screen side drives the pin size, so the pin is the same size in portrait
            // and landscape.
            if (AppUtils.getScreenWidth(getActivity()) > AppUtils.getScreenHeight(getActivity())) {
                pinSize = AppUtils.getScreenHeight(getActivity()) / sizeDivisor;
            } else {
                pinSize = AppUtils.getScreenWidth(getActivity()) / sizeDivisor;
            }
            // Scales the longer side of the drawable to pinSize and keeps the aspect ratio; a
            // 100x150 drawable with pinSize 263.4 gives ratio 0.667 and a 175x263 bitmap.
            if (originalPinBitmap.getHeight() > originalPinBitmap.getWidth()) {
                pinRatio = (float) originalPinBitmap.getWidth() / originalPinBitmap.getHeight();
                pinBitmap = Bitmap.createScaledBitmap(originalPinBitmap, (int) (pinSize * pinRatio), (int) pinSize, false);
            } else {
                pinRatio = (float) originalPinBitmap.getHeight() / originalPinBitmap.getWidth();
                pinBitmap = Bitmap.createScaledBitmap(originalPinBitmap, (int) pinSize, (int) (pinSize * pinRatio), false);
            }
            // Only the scaled copy is kept; the decoded original is released at once.
            originalPinBitmap.recycle();
        }
        // Views must be bound before setListeners and refreshData, which both use dateView and
        // addButton.
        bindViews(view);
        setListeners();
        refreshData();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads only when no items are drawn yet, so switching back to the tab does not refetch
        // an already filled map.
        if (isVisibleToUser && (items == null || items.size() == 0)) {
            refreshData();
        }
        if (isVisibleToUser) {
            showMessage("Map");
            setOverlayVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (map != null) {
            // Saves the camera so onMapReady can restore the same view when the fragment's view is
            // recreated.
            cameraTarget = map.getCameraPosition().target;
            zoom = map.getCameraPosition().zoom;
            if (map != null) {
                map.clear();
            }
        }

        // Removes the child map fragment so a fresh one is added by bindViews on the next
        // onCreateView.
        final FragmentManager fragmentManager = getChildFragmentManager();
        final Fragment mapFragment = fragmentManager.findFragmentById(R.id.map_fragment);
        final FragmentTransaction ft = fragmentManager.beginTransaction();
        if (mapFragment != null) {
            ft.remove(mapFragment);
        }
        // commitAllowingStateLoss lets the removal go through even after the host has saved its
        // state; it is skipped when the activity is finishing.
        if (!getActivity().isFinishing()) {
            ft.commitAllowingStateLoss();
        }

        // Releases item bitmaps and the scaled pin; createPinBitmap and createMarkerOptions check
        // isRecycled before using them.
        recycleBitmaps();

        if (pinBitmap != null) {
            pinBitmap.recycle();
        }
    }

    @Override
    public void onDestroy() {
        BusHolder.getBus().unregister(this);
        executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_date:
                toggleDateDialog();
                break;
            case R.id.fb_add:
                if (isAdded()) {
                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        final Intent intent = new Intent(getActivity(), CreateItineraryActivity.class);
                        // Started on the activity, so the result with request code 202 is
                        // delivered to the host activity's onActivityResult.
                        getActivity().startActivityForResult(intent, 202);
                    } else {
                        ErrorNotifier.getInstance().showError(getActivity(), 5);
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (isAdded()) {
            // Back sends the whole task to the background instead of popping this fragment.
            getActivity().moveTaskToBack(true);
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        for (final ItineraryItem item : items) {
            // Markers are matched to items by the marker id stored in the item's note.
            if (marker.getId() != null && marker.getId().equals(item.getNote())) {
                // Merged markers with two or more friends open the friends list; single-friend
                // markers offer to add the same itinerary.
                if (item.getFriends() != null && item.getFriends().size() >= 2) {
                    // Passes the selected month's label, or an empty string when no month has been
                    // selected.
                    FriendsGoToDialog.newInstance(findItemByMarkerId(marker.getId()), selectedMonthIndex == -1 ? "" : shiftedMonthLabels[selectedMonthIndex])
                            .show(getActivity().getSupportFragmentManager(), FriendsGoToDialog.class.getName());
                } else {
                    showAddItineraryDialog(item);
                }
                break;
            }
        }
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        // Tapping the temporary pin opens the itinerary editor at that position.
        if (newPinMarker != null && newPinMarker.getId().equals(marker.getId())) {
            if (getActivity() instanceof BaseActivity) {
                final Intent intent = new Intent(getActivity(), CreateItineraryActivity.class);
                intent.putExtra("LATLONG", newPinMarker.getPosition());
                getActivity().startActivityForResult(intent, 202);
                marker.hideInfoWindow();
            }
        } else {
            if (newPinMarker != null) {
                newPinMarker.remove();
            }
            // Only single-friend markers get a snippet (see MarkerMessageCallback). Markers
            // without one open the friends list and move the camera to the marker.
            if (marker.getSnippet() != null) {
                marker.showInfoWindow();
            } else {
                if (isAdded()) {
                    marker.hideInfoWindow();
                    // findItemByMarkerId can return null when no item carries this marker id.
                    FriendsGoToDialog.newInstance(findItemByMarkerId(marker.getId()), selectedMonthIndex == -1 ? "" : shiftedMonthLabels[selectedMonthIndex])
                            .show(getActivity().getSupportFragmentManager(), FriendsGoToDialog.class.getName());
                }
                final CameraUpdate camUp;
                // A zoom of 0 means it was never saved or was cleared by reset(), so the current
                // zoom is kept.
                camUp = CameraUpdateFactory.newLatLngZoom(marker.getPosition(), zoom > 0 ? zoom : map.getCameraPosition().zoom);
                // Animates over 330 ms.
                map.animateCamera(camUp, 330, null);
            }
        }
        // Returning true consumes the tap, so the map does not apply its default centering and
        // info window behavior.
        return true;
    }

    /**
     * Linear search over items comparing the marker id to each note; returns null for a null id or
     * when nothing matches.
     */
    private ItineraryItem findItemByMarkerId(final String markerId) {
        for (ItineraryItem item : items) {
            if (markerId != null && markerId.equals(item.getNote())) {
                return item;
            }
        }
        return null;
    }

    @Override
    public void onMapClick(final LatLng latLng){
        // Only one temporary pin exists at a time.
        if (newPinMarker != null) {
            newPinMarker.remove();
        }
        // Held in a field while Picasso loads it, since Picasso keeps targets weakly.
        pinTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                final MarkerOptions options = new MarkerOptions();
                options.position(latLng);
                if (isAdded()) {
                    if (AppUtils.getScreenWidth(getActivity()) > AppUtils.getScreenHeight(getActivity())) {
                        pinSize = AppUtils.getScreenHeight(getActivity()) / sizeDivisor;
                    } else {
                        pinSize = AppUtils.getScreenWidth(getActivity()) / sizeDivisor;
                    }
                    // Scales the pin to height pinSize and derives the width from the aspect
                    // ratio; a 120x180 image with pinSize 263 gives width 120 * 263 / 180 = 175.
                    final int newY = (int) pinSize;
                    final int newX = bitmap.getWidth() * newY / bitmap.getHeight();
                    options.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(bitmap, newX, newY, false)));
                    // Anchoring at bottom center puts the pin's tip on the tapped point.
                    options.anchor(0.5f, 1f);
                    newPinMarker = map.addMarker(options);
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };

        Picasso.with(getActivity()).load(R.drawable.ic_pin_add_trip).into(pinTarget);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Listeners are attached only once the map exists, which is why this callback wires them
        // instead of onCreateView.
        map = googleMap;
        map.setOnCameraChangeListener(this);
        map.setOnMarkerClickListener(this);
        map.setOnInfoWindowClickListener(this);
        map.setOnMapClickListener(this);

        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoContents(final Marker marker) {
                return null;
            }

            @Override
            public View getInfoWindow(final Marker marker) {
                // Returning a full view here replaces the whole info window, so getInfoContents
                // above is not consulted.
                final View infoView = getActivity().getLayoutInflater().inflate(R.layout.item_map_info, null);
                final TextView cityView = (TextView) infoView.findViewById(R.id.tv_city);
                final TextView dateView = (TextView) infoView.findViewById(R.id.tv_date);
                final TextView nameView = (TextView) infoView.findViewById(R.id.tv_name);
                String[] delimitedSnippet;
                nameView.setText(marker.getTitle());
                if (marker.getSnippet() != null) {
                    // snippet is "<dates>#/!<city>"
                    delimitedSnippet = marker.getSnippet().split("#/!", 2);
                    // Without both parts only the name is shown and the date and city rows are
                    // hidden.
                    if (delimitedSnippet.length == 2) {
                        dateView.setText(delimitedSnippet[0]);
                        cityView.setText(delimitedSnippet[1]);
                    } else {
                        dateView.setVisibility(View.GONE);
                        cityView.setVisibility(View.GONE);
                    }
                } else {
                    dateView.setVisibility(View.GONE);
                    cityView.setVisibility(View.GONE);
                }
                return infoView;
            }
        });

        // A saved target wins; the first cluster location is used only when nothing was saved and
        // a collection has been loaded before.
        if (cameraTarget != null) {
            final CameraUpdate camUp;
            if (zoom > 0) {
                camUp = CameraUpdateFactory.newLatLngZoom(cameraTarget, zoom);
            } else {
                camUp = CameraUpdateFactory.newLatLngZoom(cameraTarget, 3);
            }
            map.moveCamera(camUp);
        } else {
            if (isAdded() && firstLocation != null) {
                final CameraUpdate camUp;
                camUp = CameraUpdateFactory.newLatLngZoom(new LatLng(firstLocation.getLatitude(), firstLocation.getLongitude()), 3);
                map.moveCamera(camUp);
            }
        }

        // A retained collection is redrawn without a network call; otherwise the current month's
        // locations are requested.
        if (mapCollection != null) {
            loadCollectionMarkers();
        } else {
            final Calendar calendar = Calendar.getInstance();
            // Adds 1 because Calendar.MONTH is 0-based while the request uses months 1..12.
            int month = calendar.get(Calendar.MONTH) + 1;
            int year = calendar.get(Calendar.YEAR);
            LoomService.startSimpleSync(getActivity(), new MapDataMessageCallback(), "https://api.tripmap.example/api/friends-location/?page_size=all&date=" + month + "," + year, 24);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {
        switch (requestCode) {
            // Requests with code 2 are absorbed here and not passed to the parent implementation.
            case 2: {
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Subscribe
    public void onUpdateFragmentEvent(final FragmentUpdateEvent event) {
        Calendar calendar = Calendar.getInstance();
        int currentMonth = calendar.get(Calendar.MONTH);  //Calendar.DECEMBER == 11
        if (event.getTab() == UiEnums.MainTab.MATCH) {
            // Converts the offset into a 1-based month; with currentMonth 10 and
            // selectedMonthIndex 3 this gives 14, sent as 14 % 12 = 2. A sum of exactly 12 is sent
            // unchanged as December.
            int targetMonth = currentMonth + (selectedMonthIndex + 1);
            // Also relabels dateView and returns the year, which rolls over when the target month
            // wraps past December.
            int targetYear = updateDateLabel(calendar, selectedMonthIndex);
            LoomService.startSimpleSync(getActivity(), new MapDataMessageCallback(), "https://api.tripmap.example/api/friends-location/?page_size=all&date=" + (targetMonth > 12 ? targetMonth % 12 : targetMonth) + "," + targetYear, 24);
        }
    }

    private void setListeners() {
        dateView.setOnClickListener(this);
        addButton.setOnClickListener(this);
    }

    private void bindViews(View view) {
        dateView = (TextView) view.findViewById(R.id.tv_date);
        // Adds the underline flag to the existing paint flags so the date label looks tappable.
        dateView.setPaintFlags(dateView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        HListView listView = (HListView) view.findViewById(R.id.lv_user);
        pinLayout = (LinearLayout) view.findViewById(R.id.ll_pin);
        pinImage = (ImageView) view.findViewById(R.id.iv_pin);
        backgroundLayout = (FrameLayout) view.findViewById(R.id.fl_fon);
        // The adapter wraps the shared friends list, so the list shows whatever that list holds.
        friendsAdapter = new FriendMarkerAdapter(getActivity(), friends);
        listView.setAdapter(friendsAdapter);
        mapContainer = (FrameLayout) view.findViewById(R.id.map_fragment);
        dateLayout = (FrameLayout) view.findViewById(R.id.fl_date);
        addButton = (FloatingActionButton) view.findViewById(R.id.fb_add);
        if (isAdded()) {
            Fragment fragmentMap = new MySupportMapFragment();
            ((MySupportMapFragment) fragmentMap).getMapAsync(MapFragment.this);
            getChildFragmentManager().beginTransaction().add(R.id.map_fragment, fragmentMap).commit();
        }
    }

    public void refreshData() {
        if (isAdded()) {
            if (getActivity() instanceof LoomActivity) {
                ((LoomActivity) getActivity()).setTabsVisible(true);
                ((LoomActivity) getActivity()).setTitle("Map");
                ((LoomActivity) getActivity()).showProfileIcon();
                ((LoomActivity) getActivity()).hideDeleteIcon();
                ((LoomActivity) getActivity()).hideDoneButton();
                ((LoomActivity) getActivity()).hideBackButton();
                setOverlayVisibility(View.GONE);
            }
            // After the first run the label is recomputed from the saved offset; the first run
            // sets offset 0 and formats the current month in US English.
            if (selectedMonthIndex != -1) {
                updateDateLabel(Calendar.getInstance(), selectedMonthIndex);
            } else {
                final SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM yyyy", Locale.US);
                final Date date = new Date();
                selectedMonthIndex = 0;
                dateView.setText(monthFormat.format(date));
            }
            // The date label stays hidden until the count response (124) or a 1004 message makes
            // it visible again.
            dateView.setVisibility(View.GONE);
            // Requests per-month friend counts for the current month and year; these feed the
            // labels of the month picker.
            LoomService.startSimpleSync(getActivity(), new MapDataMessageCallback(), "https://api.tripmap.example/api/friends-location/count_for_month/?month=" + (Calendar.getInstance().get(Calendar.MONTH) + 1) + "&year=" + Calendar.getInstance().get(Calendar.YEAR), 27);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    private MarkerOptions createMarkerOptions(final ItineraryItem item, final Bitmap bitmap) {
        final MarkerOptions options = new MarkerOptions();
        options.position(new LatLng(item.getLocation().getLatitude(), item.getLocation().getLongitude()));
        // A recycled bitmap is skipped, and the marker then keeps the map's default icon.
        if (!bitmap.isRecycled()) {
            options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        }
        // Bottom-center anchor puts the pin tip on the item's coordinates.
        options.anchor(0.5f, 1f);
        return options;
    }

    @Override
    public void onCameraChange(CameraPosition position) {

    }

    /**
     * Crops the input into a circle and stacks it with pinBitmap on a canvas the size of the pin;
     * pin true puts the circle over the pin, pin false draws the pin over the circle.
     */
    public Bitmap createPinBitmap(final Bitmap bitmap, final boolean pin) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);

        paint.setColor(0xff424242);
        int centerX = bitmap.getWidth() / 2;
        int centerY = bitmap.getHeight() / 2;
        // The circle's diameter is the input width, so a square input fills it exactly.
        canvas.drawCircle(centerX, centerY, bitmap.getWidth() / 2, paint);

        // crop the source into the circle
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        Bitmap pinOutput = Bitmap.createBitmap(pinBitmap.getWidth(), pinBitmap.getHeight(), output.getConfig());
        Canvas pinCanvas = new Canvas(pinOutput);
        // Centers the circle horizontally, and dY = dX gives the same gap at the top; a 200 px pin
        // and a 166 px circle give dX = dY = 17.
        float dX = (pinBitmap.getWidth() - output.getWidth()) / 2.0f;
        float dY = dX;
        if (pin) {
            if (!pinBitmap.isRecycled()) {
                pinCanvas.drawBitmap(pinBitmap, 0, 0, null);
                pinCanvas.drawBitmap(output, dX, dY, null);
            }
        } else {
            if (!pinBitmap.isRecycled()) {
                pinCanvas.drawBitmap(output, dX, dY, null);
                pinCanvas.drawBitmap(pinBitmap, 0, 0, null);
            }
        }

        // The circle has already been copied into pinOutput, so the intermediate bitmap is
        // released.
        output.recycle();
        return pinOutput;
    }

    /**
     * Fetches and decodes an image over HTTP; returns null on an IOException or when the data
     * cannot be decoded.
     */
    private Bitmap downloadBitmap(String url) {
        Bitmap bitmap;
        try {
            URL aURL = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
            return bitmap;
        } catch (IOException e) {
        }
        return null;
    }

    private int getCpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    private class MapDataMessageCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Count response: stores the per-month counts used by showDateDialog and shows the
                // date label again.
                case 124:
                    final Bundle cb = msg.getData();
                    if (cb != null) {
                        countItems = cb.getParcelableArrayList("GET_COUNT_FRIENDS_ITINERARY");
                    }
                    dateView.setVisibility(View.VISIBLE);
                    break;
                // Collection response: releases the previous items' bitmaps, drops any pending
                // pin, then draws the new collection and recenters the camera.
                case 122:
                    recycleBitmaps();
                    final Bundle b = msg.getData();
                    pinLayout.setVisibility(View.GONE);
                    if (pendingPin != null) {
                        final Marker marker = map.addMarker(new MarkerOptions()
                                .position(pendingPin.getPendingLocation().getPosition())
                                .icon(BitmapDescriptorFactory.fromBitmap(pendingPin.getBitmap()))
                                .anchor(0.5f, 1f));
                        // Storing the marker id in the note makes the pending item findable from
                        // marker taps.
                        pendingPin.getItem().setNote(marker.getId());
                        pendingPin = null;
                        backgroundLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
                    }
                    if (b != null) {
                        // The collection is kept so onMapReady can redraw it later without another
                        // request.
                        mapCollection = b.getParcelable("MAP_COLLECTION");
                        if (isAdded()) {
                            setCollection(mapCollection);
                            if (mapCollection != null && mapCollection.getList() != null) {
                                // Built after setCollection, whose merge has already removed
                                // duplicate coordinates, so each distinct position becomes one
                                // Location.
                                List<Location> locations = new ArrayList<>();
                                for (final ItineraryItem item : mapCollection.getList()) {
                                    Location location = new Location("");
                                    location.setLatitude(item.getLocation().getLatitude());
                                    location.setLongitude(item.getLocation().getLongitude());
                                    locations.add(location);
                                }
                                // Moves the camera to the top-ranked cluster and records its
                                // location in firstLocation.
                                clusterLocations(locations);
                            }
                        }
                    }
                    break;
                case 201:
                    if (isAdded()) {
                        ErrorNotifier.getInstance().showError(getActivity(), 5);
                    }
                    break;
                case 1004:
                    dateView.setVisibility(View.VISIBLE);
                    break;
                case 204:
                    if (isAdded()) {
                        ErrorNotifier.getInstance().showRetryDialog(getActivity());
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    }

    private void addMarkers(final MapCollection collection) {
        // The handler is tied to the creating thread's looper, so markers are added on that thread
        // and not on the pool threads.
        final Handler handler = new Handler(new MarkerMessageCallback());
        // The local list shadows the items field; merged items are copied into this.items below.
        final List<ItineraryItem> items = new ArrayList<>();
        // merge items that share the same coordinates into one marker
        for (int i = 0; i < collection.getList().size(); i++) {
            final ItineraryItem item = collection.getList().get(i);
            item.setCount(1);
            final List<FriendItem> friends = new ArrayList<>();
            if (item.getUser() != null) {
                friends.add(item.getUser());
            }
            // Walks backward so removing an element does not shift the indices still to be
            // visited; coordinates must match exactly as doubles.
            for (int j = collection.getList().size() - 1; j > i; j--) {
                if (item.getLocation().getLatitude() == collection.getList().get(j).getLocation().getLatitude() &&
                        item.getLocation().getLongitude() == collection.getList().get(j).getLocation().getLongitude()) {
                    item.setCount(item.getCount() + 1);
                    if (collection.getList().get(j).getUser() != null) {
                        friends.add(collection.getList().get(j).getUser());
                    }
                    // Mutates the collection's own list, so a retained mapCollection later holds
                    // the merged items with their counts and friends.
                    collection.getList().remove(collection.getList().get(j));
                }
            }
            item.setFriends(friends);
            items.add(item);
        }
        synchronized (this) {
            // Bitmaps of the previous build are recycled before the cache is replaced; the lock
            // matches the one ItemBitmapTask takes.
            if (bitmapCache != null && bitmapCache.size() > 0) {
                for (Bitmap bitmap : bitmapCache.values()) {
                    bitmap.recycle();
                }
            }
            bitmapCache = new HashMap<>();
        }
        for (final ItineraryItem item : items) {
            this.items.add(item);
            // Bitmaps are built off the main thread; each finished item comes back through the
            // handler to MarkerMessageCallback.
            executor.execute(new ItemBitmapTask(handler, item));
        }
    }

    private void setCollection(final MapCollection collection) {
        if (collection != null && collection.getList() != null) {
            if (items == null) {
                items = new ArrayList<>();
            }
            // Map and list are cleared only when markers already exist, so the first load skips
            // the clear.
            if (items.size() > 0) {
                items.clear();
                map.clear();
            }
            addMarkers(collection);
        }
    }

    /**
     * Clears saved camera and collection so the next onMapReady requests fresh data and positions
     * the camera from scratch.
     */
    public void reset() {
        zoom = 0;
        mapCollection = null;
        cameraTarget = null;
    }

    private void showDateDialog() {
        final int startMonthIndex;

        final Calendar calendar = Calendar.getInstance();
        startMonthIndex = calendar.get(Calendar.MONTH);
        // The dialog is built once and reused; toggleDateDialog calls this only while dateDialog
        // is null.
        if (shiftedMonthLabels.length > 0) {
            final List<String> list;

            dateDialog = new Dialog(getActivity());
            if (dateDialog.getWindow() != null) {
                dateDialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.white_round_background));
            }
            dateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dateDialog.setContentView(R.layout.dialog_number);

            TextView btnSet = (TextView) dateDialog.findViewById(R.id.btn_set);
            TextView btnCancel = (TextView) dateDialog.findViewById(R.id.tv_cancel);
            TextView tvTitle = (TextView) dateDialog.findViewById(R.id.tv_title);
            tvTitle.setText(getActivity().getString(R.string.select_month));

            final WheelView monthPicker = (WheelView) dateDialog.findViewById(R.id.numberPicker1);
            monthPicker.setVisibleItems(5);

            if (countItems != null) {
                for (CountItineraryItem item : countItems) {
                    try {
                        // Appends the count to the 1-based month's label; a count of 5 turns a
                        // name into the name, two spaces and "(5)". A month outside 1..12 raises
                        // an exception that is caught and skipped.
                        monthLabels[item.getMonth() - 1] = concatStrings(monthLabels[item.getMonth() - 1] + " ", " (" + String.valueOf(item.getCount()) + ")");
                    } catch (Exception e) {

                    }
                }
                String[] dateLabels = new String[12];
                // Rotates the counted labels the same way as shiftedMonthLabels, so wheel position
                // i is always i months after the current month.
                for (int i = 0; i < 12; i++) {
                    dateLabels[i] = monthLabels[(startMonthIndex + i) % 12];
                }
                list = Arrays.asList(dateLabels);
                monthPicker.setViewAdapter(new WheelAdapter(getActivity(), list));
            } else {
                list = Arrays.asList(shiftedMonthLabels);
                monthPicker.setViewAdapter(new WheelAdapter(getActivity(), list));
            }

            // startMonthIndex and calendar are captured when the dialog is built, and later month
            // choices are computed from them.
            btnSet.setOnClickListener(v -> onMonthSet(monthPicker, startMonthIndex, calendar, v));
            btnCancel.setOnClickListener(v -> onMonthCancel(monthPicker, v));

            // Opens the wheel on the committed selection, or on the current month when none exists
            // yet.
            if (selectedMonthIndex != -1) {
                monthPicker.setCurrentItem(selectedMonthIndex);
            } else {
                monthPicker.setCurrentItem(0);
            }

            dateDialog.setOnCancelListener(dialog -> onDialogCancel(monthPicker, dialog));
        }
    }

    void onMonthSet(final WheelView monthPicker, final int startMonthIndex, final Calendar calendar, final View v) {
        // Converts the wheel offset into a 1-based month; with startMonthIndex 10 and offset 3
        // this is 14, sent as 14 % 12 = 2.
        int month = startMonthIndex + 1 + monthPicker.getCurrentItem();
        // Commits the offset to selectedMonthIndex and relabels dateView as a side effect.
        int year = updateDateLabel(calendar, monthPicker.getCurrentItem());
        LoomService.startSimpleSync(getActivity(), new MapDataMessageCallback(), "https://api.tripmap.example/api/friends-location/?page_size=all&date=" + (month > 12 ? month % 12 : month) + "," + year, 24);
        dateDialog.dismiss();
    }

    /**
     * Resets the wheel to the committed month so the reused dialog does not reopen on an
     * unconfirmed choice.
     */
    void onMonthCancel(final WheelView monthPicker, final View v) {
        if (selectedMonthIndex != -1) {
            monthPicker.setCurrentItem(selectedMonthIndex);
        } else {
            monthPicker.setCurrentItem(0);
        }
        dateDialog.dismiss();
    }

    /**
     * Same reset as onMonthCancel for back or outside-touch cancellation, where the dialog
     * dismisses itself.
     */
    void onDialogCancel(final WheelView monthPicker, final DialogInterface dialog) {
        if (selectedMonthIndex != -1) {
            monthPicker.setCurrentItem(selectedMonthIndex);
        } else {
            monthPicker.setCurrentItem(0);
        }
    }

    private String concatStrings(String s1, String s2) {
        return s1.concat(s2);
    }

    private void toggleDateDialog() {
        if (dateDialog == null) {
            showDateDialog();
        }
        // Shows the dialog only when it is not already visible, so repeated taps do not stack
        // calls.
        if (!dateDialog.isShowing()) {
            dateDialog.show();
        }

        if (dateDialog != null) {
            if (dateDialog.getWindow() != null) {
                WindowManager.LayoutParams layoutParams = dateDialog.getWindow().getAttributes();
                // Width is set after show, at 80% of the screen; a 1080 px wide screen gives 864
                // px.
                layoutParams.width = (int) ((double) AppUtils.getScreenWidth(getActivity()) * 0.8);
                dateDialog.getWindow().setAttributes(layoutParams);
            }
        }
    }

    private int updateDateLabel(final Calendar calendar, final int index) {
        final int year;
        // The year rolls over when the offset wraps past December; month 10 with index 3 gives 1 <
        // 10, hence next year, while month 0 with index 11 stays in the same year.
        if ((calendar.get(Calendar.MONTH) + index) % 12 >= calendar.get(Calendar.MONTH)) {
            year = calendar.get(Calendar.YEAR);
        } else {
            year = calendar.get(Calendar.YEAR) + 1;
        }
        // Side effect: records the offset as the current selection used by later requests and
        // dialogs.
        selectedMonthIndex = index;
        dateView.setText(shiftedMonthLabels[selectedMonthIndex].concat(" ").concat(String.valueOf(year)));
        return year;
    }

    /**
     * Draws the text centered on a square whose side is the larger of text width and text height,
     * each plus padding, filled with the back_pin color.
     */
    private Bitmap createTextBitmap(final String initialText, final float textSize, final int color) {
        // Mutates the shared textPaint, so size and color must be set before measuring.
        textPaint.setTextSize(textSize);
        textPaint.setColor(color);

        final float baseline = -textPaint.ascent();
        final int textWidth = (int) (textPaint.measureText(initialText) + padding);
        final int textHeight = (int) (baseline + textPaint.descent() + padding);

        final Bitmap initialBitmap;
        if (textWidth >= textHeight) {
            initialBitmap = Bitmap.createBitmap(textWidth, textWidth, Bitmap.Config.ARGB_8888);
        } else {
            initialBitmap = Bitmap.createBitmap(textHeight, textHeight, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(initialBitmap);
        canvas.drawColor(ContextCompat.getColor(getActivity(), R.color.back_pin));
        final Rect textBounds = new Rect();
        textPaint.getTextBounds(initialText, 0, initialText.length(), textBounds);
        // Centers horizontally using the measured bounds; the baseline sits padding / 2 below the
        // top plus the ascent.
        canvas.drawText(initialText, canvas.getWidth() / 2 - textBounds.width() / 2, baseline + padding / 2, textPaint);
        return initialBitmap;
    }

    /**
     * Rebuilds markers from the retained collection without merging again, because the earlier
     * addMarkers already merged its list in place.
     */
    private void loadCollectionMarkers() {
        // Copies the field into a local before use; the tasks run on the same pool as in
        // addMarkers.
        final ExecutorService executor = MapFragment.this.executor;
        final Handler handler = new Handler(new MarkerMessageCallback());
        synchronized (this) {
            if (bitmapCache != null && bitmapCache.size() > 0) {
                bitmapCache.values().forEach(Bitmap::recycle);
            }
            bitmapCache = new HashMap<>();
        }
        for (final ItineraryItem item : mapCollection.getList()) {
            items.add(item);
            executor.execute(new ItemBitmapTask(handler, item));
        }
    }

    /**
     * Greedy grouping: each remaining location absorbs later ones within distanceThreshold, and
     * the center moves to the midpoint after each merge, so later points weigh more. Example:
     * points at 0 and 10 degrees of latitude on one meridian (about 1110 km apart) merge to a
     * center at 5.
     */
    private List<LocationCluster> clusterLocations(final List<Location> locations) {
        List<LocationCluster> clusters = null;
        if (locations != null && locations.size() > 0) {
            clusters = new ArrayList<>();
            for (int i = 0; i < locations.size(); i++) {
                Location currentLocation = locations.get(i);
                LocationCluster currentCluster = new LocationCluster(currentLocation);
                currentCluster.setCount(1);
                // Iterates backward so removal from the list does not skip entries; the input list
                // is shortened in place.
                for (int j = locations.size() - 1; j > i; j--) {
                    if (currentLocation.distanceTo(locations.get(j)) < distanceThreshold) {
                        currentLocation.setLongitude((currentLocation.getLongitude() + locations.get(j).getLongitude()) / 2);
                        currentLocation.setLatitude((currentLocation.getLatitude() + locations.get(j).getLatitude()) / 2);
                        currentCluster.setCount(currentCluster.getCount() + 1);
                        locations.remove(locations.get(j));
                    }
                }
                clusters.add(currentCluster);
            }
            // Uses LocationCluster's own ordering and takes the first cluster as the camera target
            // at zoom 3. Returns null and leaves the camera alone for a null or empty list.
            Collections.sort(clusters);
            firstLocation = clusters.get(0).getLocation();
            final CameraUpdate camUp;
            camUp = CameraUpdateFactory.newLatLngZoom(new LatLng(firstLocation.getLatitude(), firstLocation.getLongitude()), 3);
            map.moveCamera(camUp);
        }
        return clusters;
    }

    @Override
    public void onDrag(float x, float y) {
        // Any drag hides the pin overlay and drops a pending pin onto the map, as the 122 branch
        // does.
        pinLayout.setVisibility(View.GONE);
        if (pendingPin != null) {
            final MarkerOptions options = new MarkerOptions()
                    .position(pendingPin.getPendingLocation().getPosition())
                    .icon(BitmapDescriptorFactory.fromBitmap(pendingPin.getBitmap()))
                    .anchor(0.5f, 1f);
            final Marker marker = map.addMarker(options);
            pendingPin.getItem().setNote(marker.getId());
            pendingPin = null;
            backgroundLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
        }
    }

    @Override
    public void onRelease(float x, float y) {
    }

    private void showAddItineraryDialog(final ItineraryItem item) {
        // Opens a new dialog only when none is showing, so repeated info window taps do not stack
        // dialogs.
        if (itineraryDialog == null || !itineraryDialog.isShowing()) {
            itineraryDialog = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.add_itinerary))
                .setMessage(getString(R.string.want_same_date))
                .setNegativeButton(getString(R.string.no), (dialog, which) -> onAddItineraryConfirmed(item, dialog, which))
                .setNeutralButton(getString(R.string.cancel_first_big), (dialog, which) -> onSameDateCancel(dialog, which))
                .setPositiveButton(getString(R.string.yes), (dialog, which) -> onSameDateConfirmed(item, dialog, which))
                .create();
            itineraryDialog.show();
        }
    }

    /**
     * Posts an itinerary with the same location and dates as the tapped marker; the response goes
     * to ItineraryMessageCallback.
     */
    void onAddItineraryConfirmed(final ItineraryItem item, final DialogInterface pDialog, final int pWhich) {
        if (isAdded()) {
            JSONObject json = new JSONObject();
            try {
                json.put("location_id", item.getLocation().getId());
                json.put("start_date", item.getStartDate());
                json.put("end_date", item.getEndDate());
                LoomService.startSyncRequest(getActivity(), new ItineraryMessageCallback(), "https://api.tripmap.example/api/itinerary/", 14, json.toString());
                // Remembered so the follow-up dialog's edit button can open the editor at this
                // location.
                pendingItem = item;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    void onSameDateCancel(final DialogInterface dialog, final int which) {
        itineraryDialog.dismiss();
    }

    /**
     * Opens the itinerary editor prefilled with the marker's location instead of posting directly.
     */
    void onSameDateConfirmed(final ItineraryItem item, final DialogInterface pDialog, final int pWhich) {
        if (isAdded()) {
            if (item != null && item.getLocation() != null) {
                final Intent intent = new Intent(getActivity(), CreateItineraryActivity.class);
                intent.putExtra("LOCATION", item.getLocation());
                getActivity().startActivityForResult(intent, 202);
            }
        }
        if (itineraryDialog != null) {
            itineraryDialog.dismiss();
        }
    }

    private void showNewItineraryDialog(final String message) {
        if (newItineraryDialog == null || !newItineraryDialog.isShowing()) {
            newItineraryDialog = new AlertDialog.Builder(getActivity())
            .setTitle(getString(R.string.new_itinerary))
            .setNegativeButton(getString(android.R.string.cancel), (dialog, which) -> onNewItineraryCancel(dialog, which))
            .setPositiveButton(getString(R.string.edit), (dialog, which) -> onNewItineraryEdit(dialog, which)).create();
            // The message is set after create so each showing carries the text of the latest
            // response.
            newItineraryDialog.setMessage(message);
            newItineraryDialog.show();
        }
    }

    void onNewItineraryCancel(final DialogInterface dialog, final int which) {
        newItineraryDialog.dismiss();
    }

    void onNewItineraryEdit(final DialogInterface dialog, final int which) {
        if (pendingItem != null && pendingItem.getLocation() != null) {
            final Intent intent = new Intent(getActivity(), CreateItineraryActivity.class);
            intent.putExtra("LOCATION", pendingItem.getLocation());
            getActivity().startActivityForResult(intent, 202);
        }
    }

    /**
     * Releases item bitmaps of the retained collection and clears the references; items of one
     * user share a cached bitmap, and the isRecycled check skips copies already released.
     */
    private void recycleBitmaps() {
        if (mapCollection != null && mapCollection.getList() != null) {
            for (final ItineraryItem item : mapCollection.getList()) {
                if (item.getBitmap() != null && !item.getBitmap().isRecycled()) {
                    item.getBitmap().recycle();
                    item.setBitmap(null);
                }
            }
        }
    }

    private class ItineraryMessageCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(final Message message) {
            switch (message.what) {
                // Creation answer: the text under CREATE_ITINERARY is shown in a dialog that
                // offers to edit the new itinerary.
                case 1003:
                    final String errorRes = message.getData().getString("CREATE_ITINERARY");
                    if (itineraryDialog != null) {
                        itineraryDialog.dismiss();
                    }
                    showNewItineraryDialog(errorRes);
                    break;
                case 112:
                    // Switches the host to tab index 1.
                    if (getActivity() instanceof LoomActivity) {
                        ((LoomActivity) getActivity()).selectTab(1);
                    }
                    break;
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
            // Whatever the outcome, the add-itinerary dialog is closed.
            if (itineraryDialog != null) {
                itineraryDialog.dismiss();
            }
            return false;
        }
    }

    private class MarkerMessageCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(final Message msg) {
            if (msg.obj != null) {
                // Runs on the handler's thread; items whose bitmap could not be built are skipped
                // and get no marker.
                final ItineraryItem item = (ItineraryItem) msg.obj;
                if (item.getBitmap() != null) {
                    final Marker marker = map.addMarker(createMarkerOptions(item, item.getBitmap()));
                    // The marker id stored in the note is what findItemByMarkerId and
                    // onInfoWindowClick match against.
                    item.setNote(marker.getId());

                    if (item.getLocation() != null && item.getLocation().getShortName() != null &&
                            item.getStartDate() != null && item.getEndDate() != null) {
                        // Single-friend markers get the friend's name and a "dates#/!city" snippet
                        // read by the info window adapter; merged markers get only the place name,
                        // no snippet, and so open the friends list on tap.
                        if (item.getCount() < 2) {
                            marker.setTitle((item.getFriends().get(0).getFirstName() != null ? item.getFriends().get(0).getFirstName().concat(" ") : "")
                                    .concat(item.getFriends().get(0).getLastName() != null ? item.getFriends().get(0).getLastName() : ""));
                            marker.setSnippet(AppUtils.formatDate(item.getStartDate(), "dd MMM yyyy") + "-"
                                    + AppUtils.formatDate(item.getEndDate(), "dd MMM yyyy").concat("#/!")
                                    .concat(item.getLocation().getShortName()));
                        } else {
                            marker.setTitle(item.getLocation().getShortName());
                        }
                    }
                }
            }
            return false;
        }
    }

    private class ItemBitmapTask implements Runnable {

        private final Handler handler;
        private final ItineraryItem item;

        ItemBitmapTask(final Handler handler, final ItineraryItem item) {
            this.handler = handler;
            this.item = item;
        }

        @Override
        public void run() {
            // Merged items get a count badge: white text at size 100, scaled with filtering to a
            // square of 0.83 pin widths, with the pin drawn over it.
            if (item.getCount() > 1) {
                Bitmap initial = createTextBitmap(String.valueOf(item.getCount()), 100, Color.WHITE);
                Bitmap scaled = Bitmap.createScaledBitmap(initial, (int) (pinBitmap.getWidth() * scaleRatio), (int) (pinBitmap.getWidth() * scaleRatio), true);
                Bitmap pinned = createPinBitmap(scaled, false);
                item.setBitmap(pinned);
                Message msg = handler.obtainMessage(0, item);
                handler.sendMessage(msg);
            } else {
                // Profile images are cached by URL, so several single items for one user download
                // the image only once. Lookups and puts are guarded by the fragment's lock; two
                // tasks may both miss and download the same URL, and the later one uses the cached
                // copy.
                Bitmap cached;
                synchronized (MapFragment.this) {
                    cached = bitmapCache.get(item.getUser().getProfileImage());
                }
                if (cached != null) {
                    item.setBitmap(cached);
                    Message msg = handler.obtainMessage(0, item);
                    handler.sendMessage(msg);
                } else {
                    Bitmap initial = downloadBitmap(item.getUser().getProfileImage());
                    // A failed download sends no message, so the item gets no marker.
                    if (initial != null) {
                        Bitmap scaled = Bitmap.createScaledBitmap(initial, (int) (pinBitmap.getWidth() * scaleRatio), (int) (pinBitmap.getWidth() * scaleRatio), false);
                        Bitmap pinned = createPinBitmap(scaled, true);
                        initial.recycle();
                        scaled.recycle();
                        synchronized (MapFragment.this) {
                            // Re-checks under the lock; when another task cached the same URL
                            // first, this copy is recycled so only one bitmap per URL stays alive.
                            final Bitmap existing = bitmapCache.get(item.getUser().getProfileImage());
                            if (existing != null) {
                                pinned.recycle();
                                pinned = existing;
                            } else {
                                bitmapCache.put(item.getUser().getProfileImage(), pinned);
                            }
                        }
                        item.setBitmap(pinned);
                        Message msg = handler.obtainMessage(0, item);
                        handler.sendMessage(msg);
                    }
                }
            }
        }
    }

    private void setOverlayVisibility(int visibility) {
        // The layout is null until onCreateView binds it, and setUserVisibleHint can call this
        // before that.
        if (backgroundLayout != null) {
            backgroundLayout.setVisibility(visibility);
        }
    }
}
