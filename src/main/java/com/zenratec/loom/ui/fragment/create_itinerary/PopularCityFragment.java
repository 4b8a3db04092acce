/*
 * Shows a searchable list of popular cities for picking a place in an itinerary, with a
 * tap-and-drag letter strip that fills the search box. Each text change in the search box drives a
 * lookup: usually a Retrofit call whose callback refills the shared cities list, or, when a
 * LOCATION argument is present and the box is empty, a LoomService sync whose reply reaches
 * SearchResultHandler. Both paths write into the same list that CitySearchAdapter displays, then
 * notify it. onCreateView must run bindViews, then setupListeners, then refreshContent, because
 * the last one sets the text that fires the first search. Picking a row swaps this screen for
 * MonthFragment.
 */
package com.zenratec.loom.ui.fragment.create_itinerary;

import android.app.Activity;
import android.content.Context;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenratec.loom.R;
import com.zenratec.loom.io.service.LoomService;
import com.zenratec.loom.ui.adapter2.CitySearchAdapter;
import com.zenratec.loom.ui.activity.BaseActivity;
import com.zenratec.loom.ui.activity.CreateItineraryActivity;
import com.zenratec.loom.ui.activity.LoomActivity;
import com.zenratec.loom.ui.fragment.BaseFragment;
import com.zenratec.loom.ui.observable.BackNavigable;
import com.zenratec.loom.ui.observable.GetSearchPopular;
import com.zenratec.loom.ui.view.EqualsTextView;
import com.zenratec.loom.util.AppPreferences;
import com.zenratec.loom.util.AppUtils;
import com.zenratec.loom.util.entity.CollectionSearchCity;
import com.zenratec.loom.util.entity.LocationItineraryItem;
import com.zenratec.loom.util.analytics.ErrorNotifier;
import com.zenratec.loom.util.analytics.FragmentNavigator;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PopularCityFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener, BackNavigable {

    /*
     * Fields
     */
    private Call<CollectionSearchCity> popularCall;

    /**
     * The letters for the side index strip; read from resources before bindViews, which builds one
     * view per character.
     */
    private String alphabet;
    private EditText searchEdit;
    private ListView cityList;
    private ProgressBar loadingBar;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout indexerLayout;
    private RelativeLayout sectionToastLayout;
    private TextView sectionToastText;
    private TextWatcher mTextWatcher;

    private CitySearchAdapter cityAdapter;

    /**
     * Position of the highlighted letter in the index strip; -1 means none is highlighted yet, so
     * there is nothing to clear.
     */
    private int selectedIndex = -1;

    /**
     * Shared with CitySearchAdapter, which is built on this same list, so the code changes it in
     * place (clear, then addAll) and never replaces it.
     */
    private List<LocationItineraryItem> cities = new ArrayList<>();

    private Gson gson = new GsonBuilder()
            .create();

    /**
     * Built once per fragment instance with the Gson converter, so searchService is ready as soon
     * as the fields are set.
     */
    private Retrofit retrofit = new Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create(gson))
            .baseUrl("https://api.itinerary.example")
            .build();

    private GetSearchPopular searchService = retrofit.create(GetSearchPopular.class);

    /**
     * Answers the Retrofit search. Only a 200 reply replaces the list; any other code shows the
     * error and keeps the old rows.
     */
    private Callback<CollectionSearchCity> searchCallback = new Callback<CollectionSearchCity>() {
        @Override
        public void onResponse(Call<CollectionSearchCity> call, Response<CollectionSearchCity> response) {
            // A reply can land after the fragment is detached; then its views and activity are not
            // touched.
            if (isAdded()) {
                loadingBar.setVisibility(View.GONE);
                CollectionSearchCity body = response.body();
                if (response.code() == 200) {
                    // The list is cleared even when the body or its results are null, so a 200
                    // reply with no results leaves the list empty.
                    cities.clear();
                    if (body != null && body.getResults() != null) {
                        cities.addAll(body.getResults());
                        cityAdapter.setSearchQuery(body.getNext());
                    }
                    cityAdapter.notifyDataSetChanged();
                } else {
                    ErrorNotifier.getInstance().showError(getActivity(), 5);
                }
            }
        }

        @Override
        public void onFailure(Call<CollectionSearchCity> call, Throwable t) {
            // Calls cancelled by afterTextChanged, when a newer keystroke replaces them, also end
            // here; they show no error.
            if (isAdded() && !call.isCanceled()) {
                loadingBar.setVisibility(View.GONE);
                ErrorNotifier.getInstance().showError(getActivity(), 5);
            }
        }
    };

    public static PopularCityFragment newInstance() {
        return new PopularCityFragment();
    }

    /*
    * Interface Implementations
    */
    @Override
    public void onItemClick() {
        // Closes the whole host activity rather than just popping this fragment.
        getActivity().finish();
    }

    /*
     * Other Methods
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order of the calls below matters: bindViews needs alphabet, and refreshContent needs
        // the watcher from setupListeners to start the first search.
        View view = inflater.inflate(R.layout.fragment_popular_location, container, false);
        alphabet = getString(R.string.alphabet);
        bindViews(view);
        setupListeners();
        refreshContent();
        return view;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {
        if (isAdded()) {
            // The host sees RESULT_OK even on a back press without a pick.
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Pops this screen first so that it is not left on the back stack under MonthFragment.
        // BaseActivity hosts get a replace and a title; other hosts are cast to AppCompatActivity
        // and get an add.
        if (getActivity() instanceof BaseActivity) {
            getActivity().getSupportFragmentManager().popBackStack();
            FragmentNavigator.with((BaseActivity) getActivity()).replaceFragment(MonthFragment.newInstance(cities.get(position), null), true);
            ((BaseActivity) getActivity()).setTitle("Itinerary");
        } else {
            getActivity().getSupportFragmentManager().popBackStack();
            FragmentNavigator.withCompat((AppCompatActivity) getActivity()).addFragment(MonthFragment.newInstance(cities.get(position), null), true);
        }
    }

    @Override
    public void onDestroyView() {
        // Runs before super while searchEdit still has a window token to hide the keyboard from.
        hideKeyboard();
        cities.clear();
        // Tells the adapter that the shared list is now empty.
        cityAdapter.notifyDataSetChanged();
        searchEdit.removeTextChangedListener(mTextWatcher);
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        if (isAdded()) {
            if (AppUtils.isNetworkAvailable(getActivity())) {
                // Clearing the box fires the watcher, which reloads with an empty query; the
                // spinner is turned off on that path.
                searchEdit.setText("");
            } else {
                refreshLayout.setRefreshing(false);
                ErrorNotifier.getInstance().showError(getActivity(), 5);
            }
        }
    }

    private void setupListeners() {

        // Every edit, including setText calls from code, onRefresh and the letter strip, ends in
        // afterTextChanged and starts a new search.
        mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isAdded()) {
                    // The LoomService path is taken only when the LOCATION argument is present and
                    // the box is empty; all other cases go through Retrofit.
                    if (getArguments() != null
                            && getArguments().getParcelable("LOCATION") != null
                            && s.toString().equals("")
                            && (LatLng) getArguments().getParcelable("LOCATION") != null) {
                        LoomService.stopSync(getActivity());
                        // The reply comes back through SearchResultHandler, which also turns the
                        // refresh spinner off.
                        LoomService.startSimpleSync(getActivity(), new SearchResultHandler(), "https://api.itinerary.example/api/popular_location/?search=", 13);
                    } else {
                        // Only the newest query may deliver results; the older in-flight call is
                        // cancelled so that its late reply cannot overwrite the list.
                        if (popularCall != null) {
                            popularCall.cancel();
                        }

                        // The query is passed through AppUtils.quote, and the stored user token is
                        // sent as "Token <token>".
                        popularCall = searchService.listPopular(AppUtils.quote(s.toString()), "Token ".concat(AppPreferences.getInstance(getActivity()).getUserToken()));
                        popularCall.enqueue(searchCallback);

                        // The refresh indicator is turned off as soon as the call is queued; the
                        // spinner is hidden when the reply arrives.
                        refreshLayout.setRefreshing(false);
                    }
                }
            }
        };
        searchEdit.addTextChangedListener(mTextWatcher);

        cityList.setOnItemClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        cityList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Any change of scroll state hides the soft keyboard so it does not cover the
                // list.
                if (isAdded()) {
                    AppUtils.hideKeyboard(getActivity());
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });
    }

    private void bindViews(View view) {
        searchEdit = (EditText) view.findViewById(R.id.et_search);
        // Raw text input with a Go key; pressing it only hides the keyboard (see
        // onSearchEditorAction).
        searchEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_GO);
        searchEdit.setOnEditorActionListener(this::onSearchEditorAction);
        cityList = (ListView) view.findViewById(R.id.lv_city);
        loadingBar = (ProgressBar) view.findViewById(R.id.pb_load);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_hotel);
        indexerLayout = (LinearLayout) view.findViewById(R.id.indexer_layout);
        sectionToastLayout = (RelativeLayout) view.findViewById(R.id.section_toast_layout);
        sectionToastText = (TextView) view.findViewById(R.id.section_toast_text);

        // Adds one letter view per alphabet character, each with zero height and weight 1, so the
        // strip splits into equal slots, which is what the touch mapping in indexTouchListener
        // assumes.
        for (int i = 0; i < alphabet.length(); i++) {
            EqualsTextView textView = new EqualsTextView(getActivity());
            textView.setText(String.valueOf(alphabet.charAt(i)) + "");
            textView.setTextSize(12);
            textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1.0f));
            textView.setPadding(4, 0, 2, 0);
            indexerLayout.addView(textView);
            indexerLayout.setBackgroundResource(R.drawable.letter_background);
        }

        indexerLayout.setOnTouchListener(indexTouchListener);
    }

    /**
     * Hides the keyboard on Enter, Done or Go. It returns false so the default editor handling
     * still runs; the search itself is driven by text changes, not by this key.
     */
    boolean onSearchEditorAction(TextView v, int actionId, KeyEvent event) {
        if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
            hideKeyboard();
        }

        return false;
    }


    public void refreshContent() {
        if (isAdded()) {
            // Sets up the toolbar for whichever host activity holds the fragment; any other host
            // is left as it is.
            if (getActivity() instanceof LoomActivity) {
                ((LoomActivity) getActivity()).setTabsVisible(false);
                ((LoomActivity) getActivity()).setTitle("Choose Place");
                ((LoomActivity) getActivity()).hideProfileIcon();
                ((LoomActivity) getActivity()).hideDeleteIcon();
                ((LoomActivity) getActivity()).hideDoneButton();
                ((LoomActivity) getActivity()).hideBackButton();
            } else if (getActivity() instanceof CreateItineraryActivity) {
                ((CreateItineraryActivity) getActivity()).setToolbarTitle("Choose Place");
                ((CreateItineraryActivity) getActivity()).setTabsVisible(true);
                ((CreateItineraryActivity) getActivity()).showAddCodeButton();
                ((CreateItineraryActivity) getActivity()).setAddButtonVisibility(View.GONE);
            }

            // A new adapter over the same cities list is set each time this runs.
            cityAdapter = new CitySearchAdapter(getActivity(), cities);
            cityList.setAdapter(cityAdapter);
            // Setting the text, even to the same empty value, notifies the watcher, which starts
            // the first search once the adapter exists.
            if (searchEdit.getText().toString().isEmpty()) {
                searchEdit.setText("");
            }
            // Scales the search icon to the search_icon dimension before placing it at the left of
            // the box.
            final int size = getResources().getDimensionPixelSize(R.dimen.search_icon);
            Drawable d = ContextCompat.getDrawable(getActivity(), R.drawable.search);
            searchEdit.setCompoundDrawablesWithIntrinsicBounds(AppUtils.scaleDrawable(getActivity(), d, size), null, null, null);
        }


    }

    /*
     * Private Methods
     */

    private void hideKeyboard() {
        // searchEdit is null until bindViews runs.
        if (searchEdit != null) {
            InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }
    }

    /*
     * Inner Classes
     */

    private class SearchResultHandler implements Handler.Callback {

        /**
         * Handles replies from LoomService. The loading bar is hidden and the refresh spinner
         * stopped for every message code.
         */
        @Override
        public boolean handleMessage(Message msg) {
            loadingBar.setVisibility(View.GONE);

            switch (msg.what) {
                case 111:
                    Bundle data = msg.getData();
                    if (data != null) {
                        // Unlike the Retrofit callback, the list is kept unchanged when the body
                        // or its results are null; the adapter is still notified.
                        CollectionSearchCity body = (CollectionSearchCity) data.getParcelable("CITY_SEARCH");
                        if (body != null && body.getResults() != null) {
                            cities.clear();
                            cities.addAll(body.getResults());
                            cityAdapter.setSearchQuery(body.getNext());
                        }
                        cityAdapter.notifyDataSetChanged();
                    }
                    break;
                case 201:
                    if (isAdded()) {
                        ErrorNotifier.getInstance().showError(getActivity(), 5);
                    }
                    break;
                case 204:
                    if (isAdded()) {
                        // Code 204 shows an alert rather than the error message used for 201 and
                        // unknown codes.
                        ErrorNotifier.getInstance().showAlert(getActivity());
                    }
                    break;

                default:
                    if (isAdded()) {
                        ErrorNotifier.getInstance().showError(getActivity(), 5);
                    }
                    break;
            }

            refreshLayout.setRefreshing(false);
            // Returns false, so the message is reported as not handled here.
            return false;
        }
    }

    private View.OnTouchListener indexTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Read on each touch, so the mapping follows the strip's current laid-out height.
            int mTotalHeight = indexerLayout.getHeight();
            float ratio = (float) 1 / alphabet.length();

            // Maps the touch's Y to a letter slot, with the strip split into one equal slot per
            // letter. On a 540 px strip with 27 letters each slot is 20 px, so y = 130 gives
            // 130 / 540 * 27 = 6.5, which
            // truncates to 6. A touch above or below the strip gives a negative or too-large
            // value, and the clamp below pulls it back into range.
            int index = (int) (event.getY() / mTotalHeight / ratio);

            // The clamp stops at the last letter, so touches below the strip land on it. This
            // index is later used for both alphabet.charAt and getChildAt, so it must stay below
            // the alphabet length.
            if (index < 0) {
                index = 0;
            } else if (index > alphabet.length() - 1) {
                index = alphabet.length() - 1;
            }

            // Select a new TextView
            if (selectedIndex != index) {

                // Deselect the last selected.
                if (-1 != selectedIndex) {
                    indexerLayout.getChildAt(selectedIndex).setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
                }

                selectedIndex = index;
            }

            // Both lookups rely on the clamp above keeping index inside the alphabet, and on the
            // strip's children being the letter views in alphabet order.
            String idx = String.valueOf(alphabet.charAt(index));
            TextView selectTV = (TextView) indexerLayout.getChildAt(index);

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    // While the finger is down or moving, the chosen letter is highlighted and
                    // shown in the floating section toast.
                    indexerLayout.setBackgroundResource(R.drawable.letter_background);
                    selectTV.setBackgroundResource(R.drawable.select_letter);
                    sectionToastLayout.setVisibility(View.VISIBLE);
                    sectionToastText.setText(idx);
                    break;
                case MotionEvent.ACTION_UP:
                    sectionToastLayout.setVisibility(View.GONE);
                    // On release the letter becomes the search text, which fires the watcher and
                    // searches by that letter. Control then falls into default, which hides the
                    // toast again.
                    searchEdit.setText(idx);
                default:
                    sectionToastLayout.setVisibility(View.GONE);
            }
            // Returning true keeps the strip receiving the MOVE and UP events of the same gesture.
            return true;
        }
    };


}
