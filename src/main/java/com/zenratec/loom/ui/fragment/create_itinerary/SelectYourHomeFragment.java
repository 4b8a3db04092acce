/*
 * Lets the user pick a city from a searchable list and sends it back to the host activity, which
 * then finishes. Empty search text cancels any pending query and starts a sync for the full city
 * list, whose messages reach SearchResultHandler; other text sends a Retrofit query, whose reply
 * reaches searchCallback. Both paths refill the cities list and refresh the adapter when results
 * arrive. Clearing the field, whether by swipe-to-refresh, by updateViews or by the user, reloads
 * the full list, while choosing an indexer letter or radio button writes text into the field and
 * so starts a search.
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
import android.text.Editable;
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

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenratec.loom.R;
import com.zenratec.loom.io.service.LoomService;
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
import com.zenratec.loom.util.entity.CollectionSearchCity;
import com.zenratec.loom.util.entity.LocationItineraryItem;
import com.zenratec.loom.util.analytics.ErrorNotifier;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The fragment is itself the swipe-refresh, item-click, radio-group and back-navigation handler,
 * and its click handler reacts only to the add-code view.
 */
public class SelectYourHomeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, BackNavigable {

    private EditText searchEditText;
    private SwipeRefreshLayout refreshLayout;
    private ListView cityList;
    private CitySearchAdapter cityAdapter;
    private ProgressBar progressBar;
    private TextWatcher mTextWatcher;

    /**
     * Rows behind the city list: each reply clears and refills this list in place, and onItemClick
     * reads it by the clicked position, so it must match what the adapter shows.
     */
    private List<LocationItineraryItem> cities = new ArrayList<>();

    private Gson gson = new GsonBuilder().create();
    /**
     * Each instance builds its own Retrofit client with a Gson converter at construction, and
     * searchService below is created from it in the same step.
     */
    private Retrofit retrofit = new Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create(gson))
            .baseUrl("https://api.itinerary.example")
            .build();
    private GetSearchCity searchService = retrofit.create(GetSearchCity.class);
    /**
     * The last text search sent, kept so the next keystroke, or clearing the field, can cancel it
     * before a newer query takes its place.
     */
    private Call<CollectionSearchCity> searchCall;

    private LinearLayout indexerLayout;
    private RelativeLayout sectionToastLayout;
    private TextView sectionToastText;

    /**
     * Index of the indexer letter highlighted last, or -1 before any touch; it lets the touch
     * listener clear that highlight when the finger moves to another letter.
     */
    private int selectedIndexerPosition = -1;
    /**
     * Letters of the side indexer, loaded from resources in onCreateView before bindViews builds
     * one view per character.
     */
    private String alphabet;

    /**
     * Handles replies to text searches. A successful reply with status 200 clears the list and,
     * when the body has results, refills it and hands the body's next value to the adapter; a
     * success with any other status leaves the list as it was. An unsuccessful reply shows an
     * error. Every path past the isAdded guard stops the refresh spinner and hides the progress
     * bar.
     */
    private Callback<CollectionSearchCity> searchCallback = new Callback<CollectionSearchCity>() {
        @Override
        public void onResponse(Call<CollectionSearchCity> call, Response<CollectionSearchCity> response) {
            // A reply can land after the fragment is detached, when getActivity can return null,
            // so nothing is touched then.
            if (!isAdded()) return;
            if (response.isSuccessful()) {
                CollectionSearchCity collectionSearchCity = response.body();
                if (response.code() == 200) {
                    cities.clear();
                    if (collectionSearchCity != null && collectionSearchCity.getResults() != null) {
                        // The list is shown only when results exist; a null body or null results
                        // still leave the rows cleared above.
                        cityList.setVisibility(View.VISIBLE);
                        cities.addAll(collectionSearchCity.getResults());
                        cityAdapter.setSearchQuery(collectionSearchCity.getNext());
                    }
                    cityAdapter.notifyDataSetChanged();
                }
            } else {
                ErrorNotifier.getInstance().showError(getActivity(), 5);
            }
            refreshLayout.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(Call<CollectionSearchCity> call, Throwable t) {
            // Retrofit reports a cancelled call through onFailure, and typing cancels the previous
            // search, so those cancellations are ignored instead of being shown as errors.
            if (!isAdded() || call.isCanceled()) return;
            ErrorNotifier.getInstance().showError(getActivity(), 5);
            refreshLayout.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
        }
    };


    /**
     * Takes no arguments; updateViews looks for a LOCATION parcelable in getArguments, so callers
     * that need that branch must set arguments on the returned instance.
     */
    public static SelectYourHomeFragment newInstance() {
        return new SelectYourHomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_select_your_home, container, false);

        // Read before bindViews, whose indexer loop needs it.
        alphabet = getString(R.string.alphabet);

        // Order matters: bindViews fills the view fields the listeners attach to, and
        // setupListeners registers the text watcher before updateViews, whose setText on an empty
        // field fires that watcher and starts loading the full city list.
        bindViews(root);
        setupListeners();
        updateViews();

        return root;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add_code:
                // Shows the code entry dialog on the activity's fragment manager, tagged with the
                // dialog's class name.
                EnterCodeDialog dialog = EnterCodeDialog.newInstance();
                dialog.show(getActivity().getSupportFragmentManager(), dialog.getClass().getName());
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (isAdded()) {
            // Returns RESULT_OK with the activity's own launching intent, so no city is attached
            // on this path.
            getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
            getActivity().finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent data = new Intent();
        // The chosen city goes back under the LOCATION key with result code 0; position indexes
        // cities directly.
        data.putExtra("LOCATION", cities.get(position));
        getActivity().setResult(0, data);
        getActivity().finish();
    }

    @Override
    public void onDestroyView() {
        hideKeyboard();
        cityAdapter.notifyDataSetChanged();
        // Detaching the watcher stops later changes to the old EditText from starting searches.
        searchEditText.removeTextChangedListener(mTextWatcher);
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        if (!isAdded()) return;
        if (AppUtils.isNetworkAvailable(getActivity())) {
            // With a network, clearing the field fires the watcher, which cancels any text search
            // and reloads the full city list; without one the pull spinner is stopped at once and
            // an error shown.
            searchEditText.setText("");
        } else {
            refreshLayout.setRefreshing(false);
            ErrorNotifier.getInstance().showError(getActivity(), 5);
        }
    }

    private void setupListeners() {
        mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!isAdded()) return;
                // Empty text means the full list: the pending search is cancelled so its reply
                // cannot overwrite that list, and any running sync is stopped before a new one
                // starts, with SearchResultHandler receiving its messages.
                if (s.toString().isEmpty()) {
                    if (searchCall != null) {
                        searchCall.cancel();
                    }
                    LoomService.stopSync(getActivity());
                    LoomService.startSimpleSync(getActivity(), new SearchResultHandler(), "https://api.itinerary.example/api/location/?is_city=true", 13);
                } else {
                    // Cancelling the previous call keeps only the newest query's reply, since
                    // cancelled calls are ignored in onFailure.
                    if (searchCall != null) {
                        searchCall.cancel();
                    }
                    // The progress bar appears only while the list is empty; otherwise the old
                    // rows stay visible until the reply replaces them.
                    if (cityList.getCount() == 0) progressBar.setVisibility(View.VISIBLE);
                    // The text goes through AppUtils.quote, and the user token from AppPreferences
                    // is sent with a "Token " prefix.
                    searchCall = searchService.listCity(AppUtils.quote(s.toString()), "Token ".concat(AppPreferences.getInstance(getActivity()).getUserToken()));
                    searchCall.enqueue(searchCallback);
                    // The spinner is hidden when the reply arrives.
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        searchEditText.addTextChangedListener(mTextWatcher);

        //Clicks
        cityList.setOnItemClickListener(this);

        //Listeners
        refreshLayout.setOnRefreshListener(this);
        cityList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (!isAdded()) return;
                // Any change of scroll state, including the start of a drag, hides the keyboard so
                // it does not cover the list.
                AppUtils.hideKeyboard(getActivity());
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

    }

    private void bindViews(View v) {
        searchEditText = (EditText) v.findViewById(R.id.et_search);
        searchEditText.setRawInputType(1);
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_GO);
        // Editor actions are routed through SelectYourHomeEditorListener to onEditorAction below.
        searchEditText.setOnEditorActionListener(SelectYourHomeEditorListener.create(this));


        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.srl_city);
        cityList = (ListView) v.findViewById(R.id.lv_city);
        progressBar = (ProgressBar) v.findViewById(R.id.pb_load);

        indexerLayout = (LinearLayout) v.findViewById(R.id.indexer_layout);
        sectionToastLayout = (RelativeLayout) v.findViewById(R.id.section_toast_layout);
        sectionToastText = (TextView) v.findViewById(R.id.section_toast_text);

        //init indexer
        for (int i = 0; i < alphabet.length(); i++) {
            EqualsTextView alphaText = new EqualsTextView(getActivity());
            alphaText.setText(String.valueOf(alphabet.charAt(i)).concat(""));
            alphaText.setTextSize(12);
            // Height 0 with weight 1 gives every letter an equal share of the indexer height,
            // which indexerTouchListener relies on when it maps a y coordinate to a letter.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, 0, 1);
            alphaText.setLayoutParams(lp);
            alphaText.setPadding(4, 0, 2, 0);
            indexerLayout.addView(alphaText);
        }
        // indexerTouchListener is a field set when the instance is built, so it is already
        // assigned by the time onCreateView gets here.
        indexerLayout.setOnTouchListener(indexerTouchListener);
    }

    boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Enter or the Go action only hides the keyboard; false is returned in every case, so the
        // event is not consumed and the editor's default handling still runs.
        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_GO)) {
            hideKeyboard();
            return false;
        }
        return false;
    }

    /**
     * Sets the host's toolbar for choosing a place, puts the search icon in the field and attaches
     * a new adapter over cities, all only while attached. Under the itinerary-creation host, a
     * LOCATION parcelable in the arguments hides the tabs and the add-code button; without it both
     * are shown. The final setText on an empty field fires the watcher, which loads the full city
     * list; when the field holds text, no reload happens.
     */
    public void updateViews() {
        if (isAdded()) {
            if (getActivity() instanceof LoomActivity) {
                ((LoomActivity) getActivity()).setTabsVisible(false);
                ((LoomActivity) getActivity()).setTitle("Choose Place");
                ((LoomActivity) getActivity()).hideProfileIcon();
                ((LoomActivity) getActivity()).hideDeleteIcon();
                ((LoomActivity) getActivity()).hideDoneButton();
                ((LoomActivity) getActivity()).hideBackButton();
            } else if (getActivity() instanceof CreateItineraryActivity) {
                ((CreateItineraryActivity) getActivity()).setToolbarTitle("Choose Place");
                if (getArguments() != null && getArguments().getParcelable("LOCATION") != null) {
                    ((CreateItineraryActivity) getActivity()).setTabsVisible(false);
                } else {
                    ((CreateItineraryActivity) getActivity()).setTabsVisible(true);
                }
                if (getArguments() != null && getArguments().getParcelable("LOCATION") != null) {
                    ((CreateItineraryActivity) getActivity()).hideAddCodeButton();
                } else {
                    ((CreateItineraryActivity) getActivity()).showAddCodeButton();
                }
                ((CreateItineraryActivity) getActivity()).setAddButtonVisibility(View.GONE);

            }
            int size = getResources().getDimensionPixelSize(R.dimen.search_icon);
            // The search icon is scaled to the search_icon dimension and placed at the start of
            // the field.
            Drawable drawable = AppUtils.scaleDrawable(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable.search), size);
            searchEditText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

            cityAdapter = new CitySearchAdapter(getActivity(), cities);
            cityList.setAdapter(cityAdapter);

        }
        if (searchEditText.getText().toString().isEmpty()) {
            searchEditText.setText("");
        }

    }

    private void hideKeyboard() {
        // Does nothing until bindViews has set the field.
        if (searchEditText != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        }
    }

    //RADIO BUTTONS listener
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        RadioButton rb = (RadioButton) group.findViewById(group.getCheckedRadioButtonId());
        // Copying the checked button's label into the field fires the watcher, which searches for
        // that label.
        searchEditText.setText(rb.getText().toString());
    }

    //Indexer listener
    private View.OnTouchListener indexerTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int viewHeight = indexerLayout.getHeight();
            // share of the indexer height taken by one of its letters
            float proportion = 1F / alphabet.length();
            // Example: with 26 letters and an indexer 520 px high, proportion is 1/26, and a touch
            // at y 130 gives 130 / 520 / (1/26) = 6.5, truncated to 6, the seventh letter; y 600
            // gives 30, which is clamped to 25.
            int index = (int) (event.getY() / viewHeight / proportion);
            // Clamped to the letter range, so touches above or below the indexer select the first
            // or last letter.
            if (index < 0) {
                index = 0;
            } else if (index > alphabet.length() - 1) {
                index = alphabet.length() - 1;
            }

            // Only the previous highlight is cleared when the letter changes; the new letter is
            // highlighted below on down or move.
            if (selectedIndexerPosition != index) {
                if (-1 != selectedIndexerPosition) {
                    View lView = indexerLayout.getChildAt(selectedIndexerPosition);
                    lView.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
                }
                selectedIndexerPosition = index;
            }
            final String currentText = String.valueOf(alphabet.charAt(index));
            TextView curTextView = ((TextView) indexerLayout.getChildAt(index));

            switch (event.getAction()) {
                // Down and move highlight the letter under the finger and show it in the section
                // toast.
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    curTextView.setBackgroundResource(R.drawable.select_letter);
                    sectionToastLayout.setVisibility(View.VISIBLE);
                    sectionToastText.setText(currentText);

                    break;
                // Lifting the finger writes the letter into the search field, which starts a
                // search; with no break this falls into default, which hides the toast again, as
                // it does for any other action.
                case MotionEvent.ACTION_UP:
                    sectionToastLayout.setVisibility(View.GONE);
                    searchEditText.setText(currentText);
                default:
                    sectionToastLayout.setVisibility(View.GONE);
                    break;
            }
            // Returning true for every event keeps later move and up events coming to this
            // listener.
            return true;
        }
    };

    /**
     * Finishes the host activity without setting a result here.
     */
    @Override
    public void onItemClick() {
        getActivity().finish();
    }


    /**
     * Receives messages from the full-list sync started by the watcher when the field is empty. A
     * 111 message carries the list under CITY_SEARCH; 204 shows the auth error, and every other
     * code shows a general error, each only while attached.
     */
    private class SearchResultHandler implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // A late all-cities reply is dropped once text has been typed, so it cannot replace
            // that text's results.
            if (!searchEditText.getText().toString().isEmpty()) return false;
            // The progress bar is hidden for every code, but only after the empty-text check
            // passes.
            progressBar.setVisibility(View.GONE);

            switch (msg.what) {
                case 111:
                    final Bundle data = msg.getData();
                    if (data != null) {
                        final CollectionSearchCity collectionSearchCity = data.getParcelable("CITY_SEARCH");
                        if (collectionSearchCity != null && collectionSearchCity.getResults() != null) {
                            // Rows are replaced only when results are present; a message without
                            // them still refreshes the adapter but keeps the old rows.
                            cities.clear();
                            cities.addAll(collectionSearchCity.getResults());
                            cityAdapter.setSearchQuery(collectionSearchCity.getNext());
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
                        ErrorNotifier.getInstance().showAuthError(getActivity());
                    }
                    break;
                default:
                    if (isAdded()) {
                        ErrorNotifier.getInstance().showError(getActivity(), 5);
                    }
                    break;
            }

            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    }


}
