/*
 * Lets the user pick a place by searching as they type. Each change to the search field cancels
 * any pending request and starts a new one through the Retrofit service. The shared callback then
 * refills the locations list that the list adapter shows. A vertical letter strip turns a touch
 * into one letter and, on release, writes it into the search field, which starts a search the same
 * way. Tapping a result opens a MonthFragment for that location. onCreateView must load the
 * alphabet before bindViews builds the strip from it, and setupLayout creates the adapter that the
 * callback and onDestroyView rely on.
 */
package com.zenratec.loom.ui.fragment.create_itinerary;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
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
import com.zenratec.loom.ui.activity.BaseActivity;
import com.zenratec.loom.ui.activity.CreateItineraryActivity;
import com.zenratec.loom.ui.activity.LoomActivity;
import com.zenratec.loom.ui.adapter2.CitySearchAdapter;
import com.zenratec.loom.ui.fragment.BaseFragment;
import com.zenratec.loom.ui.observable.BackNavigable;
import com.zenratec.loom.ui.observable.GetSearchHotel;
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

public class SelectHotelItineraryFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, BackNavigable {

    private EditText searchEditText;
    private ListView cityListView;
    private TextView startEnterView;
    private LinearLayout indexerLayout;
    private RelativeLayout sectionToastLayout;
    private TextView sectionToastText;
    private ProgressBar loadProgressBar;

    private CitySearchAdapter cityAdapter;
    /**
     * The adapter is given this same list instance, so the callback clears and refills it in place
     * and then calls notifyDataSetChanged; assigning a new list to this field would leave the
     * adapter showing the old one.
     */
    private List<LocationItineraryItem> locations = new ArrayList<>();
    /**
     * The touch listener reads positions 0 to 25 of this string and of the strip's children, so it
     * relies on at least 26 letters being present.
     */
    private String indexLetters;

    /**
     * Holds the request in flight so that the next keystroke, or clearing the field, can cancel it
     * before starting another.
     */
    private Call<CollectionSearchCity> hotelSearchCall;
    /**
     * -1 means no letter has been touched yet; otherwise it is the strip child whose highlight
     * must be cleared when the finger moves to another letter.
     */
    private int selectedIndex = -1;
    private TextWatcher mTextWatcher;
    private Gson gson = new GsonBuilder().create();

    private Retrofit retrofit = new Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create(gson))
            .baseUrl("https://api.travel-app.example")
            .build();
    /**
     * Field initializers run in declaration order, so retrofit must be declared above this line or
     * this call would see null.
     */
    private GetSearchHotel hotelSearchService = retrofit.create(GetSearchHotel.class);

    public static SelectHotelItineraryFragment newInstance(){
        return new SelectHotelItineraryFragment();
    }

    private View.OnTouchListener indexTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float y = event.getY();
            final float sectionHeight = indexerLayout.getHeight();
            // map the touch position onto one of the 26 index letters
            int currentPosition = (int) (y / sectionHeight * 26);
            if (currentPosition < 0) {
                currentPosition = 0;
            } else if (currentPosition > 25) {
                currentPosition = 25;
            }
            // Only a move to a different letter clears the old highlight; the new letter is
            // highlighted in the DOWN and MOVE cases below.
            if (selectedIndex != currentPosition) {
                if (-1 != selectedIndex) {
                    indexerLayout.getChildAt(selectedIndex)
                            .setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
                }
                selectedIndex = currentPosition;
            }
            String letter = String.valueOf(indexLetters.charAt(currentPosition));
            TextView selectedLetter = (TextView) indexerLayout
                    .getChildAt(currentPosition);
            // DOWN and MOVE show the floating letter preview. UP hides it and writes the letter
            // into the search field, which fires afterTextChanged and starts a search. Any other
            // action, such as cancel, only hides the preview.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    indexerLayout.setBackgroundResource(R.drawable.letter_background);
                    selectedLetter.setBackgroundResource(R.drawable.select_letter);
                    sectionToastLayout.setVisibility(View.VISIBLE);
                    sectionToastText.setText(letter);
                    break;
                case MotionEvent.ACTION_MOVE:
                    indexerLayout.setBackgroundResource(R.drawable.letter_background);
                    selectedLetter.setBackgroundResource(R.drawable.select_letter);
                    sectionToastLayout.setVisibility(View.VISIBLE);
                    sectionToastText.setText(letter);
                    break;
                case MotionEvent.ACTION_UP:
                    sectionToastLayout.setVisibility(View.GONE);
                    searchEditText.setText(letter);
                    break;
                default:
                    sectionToastLayout.setVisibility(View.GONE);
                    break;
            }
            // Returning true consumes the gesture, which keeps MOVE and UP events coming to this
            // listener.
            return true;
        }
    };

    private Callback<CollectionSearchCity> searchCallback = new Callback<CollectionSearchCity>() {
        @Override
        public void onResponse(Call<CollectionSearchCity> call, Response<CollectionSearchCity> response) {
            // The response can arrive after the fragment has detached, when getActivity and the
            // views can no longer be used, so it is dropped then.
            if(isAdded()) {
                loadProgressBar.setVisibility(View.GONE);
                CollectionSearchCity searchCity = response.body();
                if (response.code() == 200) {
                    // On a 200 the list is cleared even when the body or its results are null, so
                    // an empty answer shows an empty list. Any other code shows an error and keeps
                    // the previous results.
                    locations.clear();
                    if (searchCity != null && searchCity.getResults() != null) {
                        locations.addAll(searchCity.getResults());
                        cityAdapter.setSearchQuery(searchCity.getNext());
                    }
                    cityListView.setVisibility(View.VISIBLE);
                    startEnterView.setVisibility(View.INVISIBLE);
                    cityAdapter.notifyDataSetChanged();
                } else {
                    ErrorNotifier.getInstance().showError(getActivity(), 5);
                }
            }
        }

        @Override
        public void onFailure(Call<CollectionSearchCity> call, Throwable t) {
            // Calls cancelled by a newer keystroke also end up here; skipping them keeps a stale
            // cancellation from showing an error.
            if (isAdded() && !call.isCanceled()) {
                loadProgressBar.setVisibility(View.GONE);
                ErrorNotifier.getInstance().showError(getActivity(), 5);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_select_hotel, container, false);

        // This must be read before bindViews, which creates one strip child per character.
        indexLetters = getString(R.string.alphabet);
        bindViews(v);
        setupSearchListeners();
        setupLayout();

        return v;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_OK to whoever started the host activity, then closes it.
        if(isAdded()) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Under a BaseActivity, the back stack is popped, the MonthFragment is shown for the
        // tapped location and the header is retitled. Any other host is cast to AppCompatActivity,
        // so a host of neither type throws ClassCastException.
        if (getActivity() instanceof BaseActivity) {
            getActivity().getSupportFragmentManager().popBackStack();
            FragmentNavigator
                    .of(
                            (BaseActivity) getActivity()
                    ).show(MonthFragment.newInstance(locations.get(position),
                    null), true);
            ((BaseActivity) getActivity()).setHeaderTitle("Itinerary");
        } else {
            FragmentNavigator
                    .ofCompat(
                            (AppCompatActivity) getActivity()
                    ).open(MonthFragment.newInstance(locations.get(position),
                    null), true);
        }
    }


    @Override
    public void onDestroyView() {
        // Runs while the views are still attached, so the keyboard can be dismissed through the
        // search field's window token.
        hideKeyboard();

        locations.clear();
        cityAdapter.notifyDataSetChanged();

        // Detaching the watcher stops this view from starting further searches once it is torn
        // down.
        searchEditText.removeTextChangedListener(mTextWatcher);

        super.onDestroyView();
    }

    private void setupSearchListeners() {
        mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(isAdded()) {
                    if (s.toString().length() > 0) {
                        // The spinner is shown only when nothing is listed yet, so existing
                        // results stay visible while a refined query loads.
                        if (cityListView.getCount() == 0) {
                            loadProgressBar.setVisibility(View.VISIBLE);
                            startEnterView.setVisibility(View.INVISIBLE);
                        }
                        // Cancelling first ensures only the latest query's response updates the
                        // list; the cancelled call's failure is ignored by the callback.
                        if(hotelSearchCall != null) {
                            hotelSearchCall.cancel();
                        }
                        // The typed text goes through AppUtils.quote, and the authorization value
                        // is the stored user token prefixed with "Token ".
                        hotelSearchCall = hotelSearchService.listHotel(AppUtils.quote(s.toString()), "Token ".concat(AppPreferences.getInstance(getActivity()).getUserToken()));
                        hotelSearchCall.enqueue(searchCallback);
                    } else {
                        // Emptying the field cancels any pending search and returns to the prompt,
                        // with the list hidden.
                        if(hotelSearchCall != null) {
                            hotelSearchCall.cancel();
                        }
                        loadProgressBar.setVisibility(View.GONE);
                        cityListView.setVisibility(View.INVISIBLE);
                        startEnterView.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        searchEditText.addTextChangedListener(mTextWatcher);
        cityListView.setOnItemClickListener(this);
        // Any change of scroll state, such as the start of a drag, dismisses the keyboard so it
        // does not cover the results.
        cityListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(isAdded()) {
                    AppUtils.hideKeyboard(getActivity());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private void bindViews(View v) {
        searchEditText = (EditText) v.findViewById(R.id.et_search);
        searchEditText.setRawInputType(InputType.TYPE_CLASS_TEXT);
        // GO becomes the keyboard's action key, which the listener below treats like Done or
        // Enter.
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_GO);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Enter on a hardware keyboard or the IME Done or Go action hides the keyboard;
                // returning false lets the default handling continue.
                if (((event != null)
                        && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_DONE)
                        || (actionId == EditorInfo.IME_ACTION_GO))
                    hideKeyboard();
                return false;
            }
        });

        startEnterView = (TextView) v.findViewById(R.id.tv_start_enter);

        cityListView = (ListView) v.findViewById(R.id.lv_city);
        loadProgressBar = (ProgressBar) v.findViewById(R.id.pb_load);

        indexerLayout = (LinearLayout) v.findViewById(R.id.indexer_layout);
        sectionToastLayout = (RelativeLayout) v.findViewById(R.id.section_toast_layout);
        sectionToastText = (TextView) v.findViewById(R.id.section_toast_text);
        // Each child gets weight 1 and zero height, so all letters share the strip height equally.
        // The touch listener's height-times-26 mapping depends on this equal split.
        for (int i = 0; i < indexLetters.length(); i++) {
            EqualsTextView child = new EqualsTextView(getActivity());
            child.setText(String.valueOf(indexLetters.charAt(i)) + "");
            child.setTextSize(12);
            child.setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(50, 0);
            param.weight = 1;
            child.setLayoutParams(param);
            child.setPadding(4, 0, 2, 0);
            indexerLayout.addView(child);
            indexerLayout.setBackgroundResource(R.drawable.letter_background);
        }
        indexerLayout.setOnTouchListener(indexTouchListener);
    }

    /**
     * Adjusts the host's toolbar according to its type, puts a scaled search icon at the start of
     * the field and binds the adapter to the shared locations list.
     */
    public void setupLayout() {
        if(isAdded()) {
            if (getActivity() instanceof LoomActivity) {
                ((LoomActivity) getActivity()).setTabsVisible(false);
                ((LoomActivity) getActivity()).setHeaderTitle("Choose Place");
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
            int searchIconSize = getResources().getDimensionPixelSize(R.dimen.search_icon);
            Drawable searchIcon = ContextCompat.getDrawable(getActivity(), R.drawable.search);
            Drawable iconScaled = AppUtils.scaleDrawable(getActivity(), searchIcon, searchIconSize);
            searchEditText.setCompoundDrawablesWithIntrinsicBounds(iconScaled, null, null, null);
            cityAdapter = new CitySearchAdapter(getActivity(), locations);
            cityListView.setAdapter(cityAdapter);
        }
        // setText on the field runs the attached watcher. With empty text, that takes the empty
        // branch, so the screen starts with the prompt visible and the list hidden.
        if (searchEditText.getText().toString().isEmpty()) {
            searchEditText.setText("");
        }
    }

    private void hideKeyboard() {
        // The guard covers calls made before bindViews has run.
        if (searchEditText != null) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Copies the checked button's label into the search field, which starts a search for it
        // through the watcher.
        RadioButton button = (RadioButton) group.findViewById(group.getCheckedRadioButtonId());
        searchEditText.setText(button.getText().toString());
    }

    @Override
    public void onItemClick() {
        getActivity().finish();
    }
}
