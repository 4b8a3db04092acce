/*
 * Lets the user pick a place from a searchable list and then either returns it to the caller or
 * opens the month view for it. Each text change in the search field goes through one TextWatcher.
 * Typed text starts a Retrofit city search whose callback refills the shared cities list. Empty
 * text with a LOCATION argument asks LoomService for nearby places, which arrive through
 * SearchResultHandler. Empty text without one resets the screen. The letter index strip, the radio
 * group and pull-to-refresh all write into the search field, so they reach the same watcher.
 * onCreateView must read the letters, bind the views, register the listeners and only then call
 * initViews, because initViews sets the text that fires the first load.
 */
package com.zenratec.loom.ui.fragment.create_itinerary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenratec.loom.R;
import com.zenratec.loom.io.service.LoomService;
import com.zenratec.loom.ui.activity.BaseActivity;
import com.zenratec.loom.ui.activity.CreateItineraryActivity;
import com.zenratec.loom.ui.activity.LoomActivity;
import com.zenratec.loom.ui.adapter2.CitySearchAdapter;
import com.zenratec.loom.ui.dialog.EnterCodeDialog;
import com.zenratec.loom.ui.fragment.BaseFragment;
import com.zenratec.loom.ui.observable.BackNavigable;
import com.zenratec.loom.ui.observable.GetSearchCity;
import com.zenratec.loom.ui.view.EqualsTextView;
import com.zenratec.loom.util.AppPreferences;
import com.zenratec.loom.util.AppUtils;
import com.zenratec.loom.util.UiEnums;
import com.zenratec.loom.util.analytics.ErrorNotifier;
import com.zenratec.loom.util.analytics.FragmentNavigator;
import com.zenratec.loom.util.entity.CollectionSearchCity;
import com.zenratec.loom.util.entity.LocationItineraryItem;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SelectCityItineraryFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        RadioGroup.OnCheckedChangeListener,BackNavigable {

    //ui
    private SwipeRefreshLayout refreshLayout;
    private ListView cityList;
    private EditText searchEdit;
    private ProgressBar loadProgress;
    private CitySearchAdapter adapter;
    private LinearLayout startEnterLayout;
    private TextWatcher mTextWatcher;
    private TextView addCodeView;
    private LinearLayout indexerLayout;
    private RelativeLayout sectionToastLayout;
    private TextView sectionToastText;
    private String indexLetters;
    /**
     * Index of the highlighted letter in the indexer strip; -1 means no letter has been
     * highlighted yet, so there is no background to reset.
     */
    private int selectedIndex = -1;
    //network
    private Call<CollectionSearchCity> searchCall;
    //data
    private UiEnums.ProfileSection editOption;

    /**
     * Handed to CitySearchAdapter in initViews and afterwards only cleared and refilled in place,
     * never reassigned. Row positions from the list view index straight into it.
     */
    private List<LocationItineraryItem> cities = new ArrayList<>();

    private Gson gson = new GsonBuilder().create();

    /**
     * Field initializers run in declaration order, so gson must exist before this builder and
     * retrofit before cityService below.
     */
    private Retrofit retrofit = new Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create(gson))
            .baseUrl("https://api.trips.example")
            .build();

    private GetSearchCity cityService = retrofit.create(GetSearchCity.class);

    /**
     * Handles replies to the typed-text search. Both branches stop the pull-to-refresh indicator
     * and the spinner, which the watcher leaves running while a search is in flight.
     */
    private Callback<CollectionSearchCity> responseCallback = new Callback<CollectionSearchCity>() {
        @Override
        public void onResponse(Call<CollectionSearchCity> call, Response<CollectionSearchCity> response) {
            // A reply can land after the fragment is detached; getActivity() and the error dialog
            // would then have no host.
            if (!isAdded()) {
                return;
            }

            if (response.isSuccessful()) {
                CollectionSearchCity collection = response.body();

                // Inside a successful reply only code 200 touches the list; any other successful
                // code leaves the old rows on screen but still stops the spinner.
                if (response.code() == 200) {

                    // The clear comes before the null checks, so a 200 reply with no body or no
                    // results empties the list instead of keeping the previous rows.
                    cities.clear();

                    if (collection != null
                            && collection.getResults() != null) {

                        cityList.setVisibility(View.VISIBLE);
                        cities.addAll(collection.getResults());
                        adapter.setSearchQuery(collection.getNext());

                    }

                    adapter.notifyDataSetChanged();
                }
            } else {
                ErrorNotifier.getInstance().showError(getActivity(), 5);
            }
            refreshLayout.setRefreshing(false);
            loadProgress.setVisibility(View.GONE);

            // The start-enter layout is hidden only if the field is empty when the reply arrives;
            // with text present it keeps whatever state the watcher gave it.
            if (searchEdit.getText() != null && !searchEdit.getText().toString().isEmpty()) {
                return;
            }

            startEnterLayout.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(Call<CollectionSearchCity> call, Throwable t) {
            // Every keystroke cancels the previous call, so a failure from a cancelled call is
            // expected and must not show an error.
            if (!isAdded() || call.isCanceled()) {
                return;
            }
            ErrorNotifier.getInstance().showError(getActivity(), 5);
            refreshLayout.setRefreshing(false);
            loadProgress.setVisibility(View.GONE);
        }
    };

    public SelectCityItineraryFragment() {
    }

    public static SelectCityItineraryFragment newInstance() {
        return new SelectCityItineraryFragment();
    }

    /**
     * The LOCATION argument switches the empty-text state from a blank screen to a nearby-places
     * load, and initViews also uses it to hide the tabs and the add-code button.
     */
    public static SelectCityItineraryFragment newInstanceWithLocation(LatLng location) {
        SelectCityItineraryFragment fragment = new SelectCityItineraryFragment();
        Bundle args = new Bundle();
        args.putParcelable("LOCATION", location);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_select_city_itinerary, container, false);

        // Must run before bindViews, which adds one indexer label per character of this string.
        indexLetters = getString(R.string.alphabet);

        bindViews(v);
        setupListeners();
        initViews();

        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add_code:
                EnterCodeDialog addCodeDialog = EnterCodeDialog.newInstance();
                // The dialog's class name serves as the fragment manager tag.
                addCodeDialog.show(getActivity().getSupportFragmentManager(), addCodeDialog.getClass().getName());
                break;
        }

    }

    @Override
    public void onBackPressed() {
        if (!isAdded()) {
            return;
        }
        // Finishes with RESULT_OK and hands back the activity's own starting intent unchanged.
        getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
        getActivity().finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // editOption is set only in initViews from the EDIT_OPTION argument, so without that
        // argument every row tap opens the itinerary.
        if (editOption != null && editOption == UiEnums.ProfileSection.PROFILE) {
            Intent intent = new Intent();
            // The tapped city goes back to the caller under the LOCATION extra, and the activity
            // closes.
            intent.putExtra("LOCATION", cities.get(position));
            getActivity().setResult(Activity.RESULT_CANCELED, intent);
            getActivity().finish();
        } else {
            openItinerary(position);
        }
    }

    @Override
    public void onDestroyView() {
        // Removing the watcher keeps later text changes on this view, such as those fired during
        // teardown, from starting searches after the views are gone.
        hideKeyboard();
        adapter.notifyDataSetChanged();
        searchEdit.removeTextChangedListener(mTextWatcher);
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        if (!isAdded()) {
            return;
        }
        // Without a network the refresh stops at once with an error. With one, clearing the field
        // sends the empty text through the watcher, which reloads nearby places or resets the
        // list.
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            refreshLayout.setRefreshing(false);
            ErrorNotifier.getInstance().showError(getActivity(), 5);
            return;
        }
        searchEdit.setText("");
    }

    private void setupListeners() {
        mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!isAdded()) {
                    return;
                }

                // The nearby search runs only for empty text and only when a LOCATION argument was
                // supplied; typed text always uses the Retrofit search below.
                if (getArguments() != null
                        && getArguments().getParcelable("LOCATION") != null
                        && s.toString().equals("")) {

                    LatLng location = getArguments().getParcelable("LOCATION");

                    if (location != null) {
                        LoomService.stopSync(getActivity());
                        LoomService.startSimpleSync(
                                getActivity(),
                                new SearchResultHandler(),
                                "https://api.trips.example/api/google_search/near/?location=" + location.latitude + "," + location.longitude,
                                13
                        );
                        startEnterLayout.setVisibility(View.GONE);
                        // Returning here skips the empty-text reset below, so the list stays
                        // visible for the nearby results.
                        return;
                    }
                }

                if (!s.toString().isEmpty()) {
                    if (searchCall != null) {
                        // Cancelling the earlier call leaves only the latest query's reply to fill
                        // the list; the cancelled call's onFailure returns silently.
                        searchCall.cancel();
                    }

                    // The spinner appears only while the list is empty; when results already show,
                    // they stay visible until the new reply replaces them.
                    if (cityList.getCount() == 0) {
                        loadProgress.setVisibility(View.VISIBLE);
                        startEnterLayout.setVisibility(View.INVISIBLE);
                    }

                    // The second argument is the word Token, one space and the stored user token.
                    searchCall = cityService.listCity(
                            AppUtils.quote(s.toString()),
                            "Token"
                                    .concat(" ")
                                    .concat(AppPreferences.getInstance(getActivity()).getUserToken())
                    );

                    searchCall.enqueue(responseCallback);

                } else {
                    if (searchCall != null) {
                        searchCall.cancel();
                    }

                    cities.clear();
                    adapter.notifyDataSetChanged();
                    loadProgress.setVisibility(View.GONE);
                    cityList.setVisibility(View.INVISIBLE);
                    startEnterLayout.setVisibility(View.VISIBLE);
                }
                // The spinner is hidden here only for an empty query; a running search hides it
                // when its response or failure arrives.
                if (s.toString().isEmpty()) {
                    loadProgress.setVisibility(View.GONE);
                }
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        searchEdit.addTextChangedListener(mTextWatcher);
        cityList.setOnItemClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        addCodeView.setOnClickListener(this);
        // Any change of scroll state, including the start of a fling, hides the soft keyboard.
        cityList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (!isAdded()) {
                    return;
                }
                AppUtils.hideKeyboard(getActivity());
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private void bindViews(View v) {
        searchEdit = ((EditText) v.findViewById(R.id.et_search));
        // Plain text input with a GO action key; the editor listener sends that key to
        // onSearchEditorAction.
        searchEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_GO);
        searchEdit.setOnEditorActionListener(SelectCityItineraryEditorListener.create(this));
        startEnterLayout = (LinearLayout) v.findViewById(R.id.tv_start_enter);
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.srl_city);
        cityList = (ListView) v.findViewById(R.id.lv_city);
        loadProgress = (ProgressBar) v.findViewById(R.id.pb_load);
        indexerLayout = (LinearLayout) v.findViewById(R.id.indexer_layout);
        sectionToastLayout = (RelativeLayout) v.findViewById(R.id.section_toast_layout);
        sectionToastText = (TextView) v.findViewById(R.id.section_toast_text);

        int i;
        for (i = 0; i < indexLetters.length(); i++) {
            TextView title = new EqualsTextView(getActivity());
            title.setText(String.valueOf(indexLetters.charAt(i)).concat(""));
            title.setTextSize(12);
            // Height 0 with weight 1 gives every letter an equal share of the strip's height,
            // which the section arithmetic in indexTouchListener relies on.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1.0f);
            title.setLayoutParams(params);
            title.setPadding(4, 0, 2, 0);
            indexerLayout.addView(title);
        }

        // Each touch on the strip is turned into a letter by indexTouchListener below.
        indexerLayout.setOnTouchListener(indexTouchListener);

        addCodeView = (TextView) v.findViewById(R.id.tv_add_code);

    }

    boolean onSearchEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Because && binds tighter than ||, an Enter key event counts only when the event is
        // non-null, while DONE or GO counts on its own.
        if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER
                || actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_GO) {
            hideKeyboard();
        }

        // Returning false leaves the action unhandled, so the default editor behaviour still runs
        // after the keyboard is hidden.
        return false;
    }

    private View.OnTouchListener indexTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int visHeight = indexerLayout.getHeight();
            // maps the touch position onto one of the index letters (height split into one part
            // per letter)
            int section = (int) (event.getY() / visHeight / (1f / indexLetters.length()));

            // Clamping keeps charAt and getChildAt in range while a finger slides outside the
            // strip.
            if (section < 0) {
                section = 0;
            } else if (section > indexLetters.length() - 1) {
                section = indexLetters.length() - 1;
            }

            // Only the old highlight is cleared here; the new one is drawn in the DOWN and MOVE
            // cases.
            if (selectedIndex != section) {
                if (-1 != selectedIndex) {
                    indexerLayout.getChildAt(selectedIndex).setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
                }
                selectedIndex = section;
            }

            String msg = String.valueOf(indexLetters.charAt(section));

            TextView tv = (TextView) indexerLayout.getChildAt(section);

            // ACTION_UP has no break and falls through into default, so the toast is hidden twice
            // on lift and other actions such as cancel just hide it.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    tv.setBackgroundResource(R.drawable.select_letter);
                    sectionToastLayout.setVisibility(View.VISIBLE);
                    sectionToastText.setText(msg);
                    break;
                case MotionEvent.ACTION_UP:
                    sectionToastLayout.setVisibility(View.GONE);
                    // Setting the letter as search text fires the watcher, which searches by that
                    // letter.
                    searchEdit.setText(msg);
                default:
                    sectionToastLayout.setVisibility(View.GONE);
                    break;
                case MotionEvent.ACTION_MOVE:
                    tv.setBackgroundResource(R.drawable.select_letter);
                    sectionToastLayout.setVisibility(View.VISIBLE);
                    sectionToastText.setText(msg);
                    break;
            }
            // Consuming every event keeps the MOVE and UP events of the same gesture coming to
            // this listener.
            return true;
        }
    };


    public void initViews() {
        if (isAdded()) {
            // Which toolbar calls are made depends on the host activity type; any other activity
            // gets no toolbar changes.
            if (getActivity() instanceof LoomActivity) {
                ((LoomActivity) getActivity()).setTabsVisible(false);
                ((LoomActivity) getActivity()).setTitle("Choose Place");
                ((LoomActivity) getActivity()).hideProfileIcon();
                ((LoomActivity) getActivity()).hideDeleteIcon();
                ((LoomActivity) getActivity()).hideDoneButton();
                ((LoomActivity) getActivity()).hideBackButton();
            } else if (getActivity() instanceof CreateItineraryActivity) {
                ((CreateItineraryActivity) getActivity()).setToolbarTitle("Choose Place");
                // With a LOCATION argument both the tabs and the add-code button are hidden;
                // without one both are shown.
                if (getArguments() != null
                        && getArguments().getParcelable("LOCATION") != null) {
                    ((CreateItineraryActivity) getActivity()).setTabsVisible(false);
                } else {
                    ((CreateItineraryActivity) getActivity()).setTabsVisible(true);
                }

                if (getArguments() != null
                        && getArguments().getParcelable("LOCATION") != null) {
                    ((CreateItineraryActivity) getActivity()).hideAddCodeButton();
                } else {
                    ((CreateItineraryActivity) getActivity()).showAddCodeButton();
                }

                ((CreateItineraryActivity) getActivity()).setAddButtonVisibility(View.GONE);
            }

            // The search icon is scaled to the search_icon dimension and placed at the start of
            // the field.
            int imageWidth = getResources().getDimensionPixelSize(R.dimen.search_icon);
            Drawable image = ContextCompat.getDrawable(getActivity(), R.drawable.search);
            searchEdit.setCompoundDrawablesWithIntrinsicBounds(AppUtils.scaleDrawable(getActivity(), image, imageWidth), null, null, null);

            // The adapter must exist before the setText below, because the watcher calls
            // adapter.notifyDataSetChanged.
            adapter = new CitySearchAdapter(getActivity(), cities);
            cityList.setAdapter(adapter);


            if (getArguments() != null) {
                // The stored value is cast to ProfileSection; if the key is absent, editOption
                // becomes null.
                editOption = (UiEnums.ProfileSection) getArguments().getSerializable("EDIT_OPTION");
            }
        }

        // Setting empty text fires the watcher and starts the first load: nearby places with a
        // LOCATION argument, otherwise the empty start state. Text already present is left as it
        // is.
        if (searchEdit.getText().toString().isEmpty()) {
            searchEdit.setText("");
        }
    }

    private void hideKeyboard() {
        if (searchEdit != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The checked button's label becomes the search text, which the watcher then searches for.
        RadioButton radioButton = (RadioButton) group.findViewById(group.getCheckedRadioButtonId());
        searchEdit.setText(radioButton.getText().toString());
    }

    @Override
    public void onItemClick() {
        // Closes the host activity without setting a result here.
        getActivity().finish();
    }

    /**
     * Receives the nearby-places reply from LoomService.startSimpleSync on the handler passed with
     * that call.
     */
    private class SearchResultHandler implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // A late nearby-places reply is dropped once text has been typed, so it cannot replace
            // that text's results.
            if (!searchEdit.getText().toString().isEmpty()) return false;
            // The spinner is hidden before the switch, so every message code stops it.
            loadProgress.setVisibility(View.GONE);
            switch (msg.what) {
                // Code 111 carries the results as a CollectionSearchCity parcel under the
                // CITY_SEARCH key.
                case 111:
                    Bundle resultData = msg.getData();
                    if (resultData != null) {
                        CollectionSearchCity collection = resultData.getParcelable("CITY_SEARCH");

                        // Unlike the Retrofit callback, the list is cleared only when results are
                        // present, so a reply without results keeps the previous rows.
                        if (collection != null && collection.getResults() != null) {

                            cities.clear();
                            cities.addAll(collection.getResults());
                            adapter.setSearchQuery(collection.getNext());

                        }

                        adapter.notifyDataSetChanged();

                    }
                    break;
                case 201:
                    if (isAdded()) {
                        ErrorNotifier.getInstance().showError(getActivity(), 5);
                    }
                    break;
                // Code 204 shows the empty-result notice instead of the generic error that 201 and
                // unknown codes get.
                case 204:
                    if (isAdded()) {
                        ErrorNotifier.getInstance().showEmptyResult(getActivity());
                    }
                    break;
                default:
                    if (isAdded()) {
                        ErrorNotifier.getInstance().showError(getActivity(), 5);
                    }

            }
            refreshLayout.setRefreshing(false);
            // Returning false means unhandled, so the Handler's own handleMessage also runs for
            // the message.
            return false;
        }
    }

    /**
     * The argument is a list position, used as an index into cities.
     */
    private void openItinerary(int id) {
        if (getActivity() instanceof BaseActivity) {
            // Inside a BaseActivity the back stack is popped, the month view is shown and the
            // title becomes Itinerary. Any other activity gets the month view added without
            // popping.
            getActivity().getSupportFragmentManager().popBackStack();
            FragmentNavigator
                    .with((BaseActivity) getActivity())
                    .showFragment(MonthFragment.newInstance(cities.get(id), null), true);
            ((BaseActivity) getActivity()).setTitle("Itinerary");
        } else {
            FragmentNavigator
                    .with((AppCompatActivity) getActivity())
                    .addFragment(MonthFragment.newInstance(cities.get(id), null), true);
        }
    }

}
