/*
 * Hosts the itinerary-creation screens in one activity that swaps fragments into a single content
 * frame and routes toolbar clicks to whichever fragment is showing. At startup it picks one of
 * three modes from the launching intent. A LOCATION extra opens the month fragment with the tabs
 * hidden. A LATLONG extra opens city selection built from that point. Otherwise three tabs are
 * built, and selecting one swaps in the matching list fragment. Public show/hide helpers let
 * fragments adjust the toolbar.
 */
package com.zenratec.loom.ui.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.zenratec.loom.R;
import com.zenratec.loom.ui.dialog.EnterCodeDialog;
import com.zenratec.loom.ui.fragment.BaseFragment;
import com.zenratec.loom.ui.fragment.create_itinerary.CodeInfoFragment;
import com.zenratec.loom.ui.fragment.create_itinerary.MonthFragment;
import com.zenratec.loom.ui.fragment.create_itinerary.PopularCityFragment;
import com.zenratec.loom.ui.fragment.create_itinerary.SelectCityItineraryFragment;
import com.zenratec.loom.ui.fragment.create_itinerary.SelectHotelItineraryFragment;
import com.zenratec.loom.ui.observable.BackNavigable;
import com.zenratec.loom.ui.observable.DeletableFragment;
import com.zenratec.loom.util.AppUtils;
import com.zenratec.loom.util.analytics.FragmentNavigator;
import com.zenratec.loom.util.entity.ItineraryItem;
import com.zenratec.loom.util.entity.LocationItineraryItem;

public class CreateItineraryActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener, View.OnClickListener {

    private TabLayout tabLayout;
    private TextView titleText;
    private TextView addButton;
    private TextView addCodeButton;
    private ImageView backButton;
    private ImageView deleteButton;

    /**
     * Tab titles in tab order. onTabSelected maps a tab's position back to its name through this
     * array, so reordering it changes both the tab strip and the fragment each position opens.
     */
    String[] tabNames = {"places", "hotels", "top"};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_itinerary);

        // Views must be bound before the branches below, which use titleText, backButton,
        // tabLayout and deleteButton.
        initViews();

        if (getIntent() != null && getIntent().getParcelableExtra("LOCATION") != null) {
            // Location mode: the ITINERARY_ITEM extra may be null, and the check below then hides
            // the delete button. The second replaceFragment argument is true here and in the
            // LATLONG branch, but false for tab switches.
            FragmentNavigator.getInstance(this)
                    .replaceFragment(MonthFragment.newInstance((LocationItineraryItem) getIntent()
                            .getParcelableExtra("LOCATION"), (ItineraryItem) getIntent()
                            .
                                    getParcelableExtra("ITINERARY_ITEM")),
                            true);
            if (getIntent().getParcelableExtra("ITINERARY_ITEM") == null) {
                hideDeleteButton();
            } else {
                showDeleteButton();
            }
            // Only the title and back listeners are set in this branch. tabLayout gets no tab
            // listener, because its tabs are hidden and never added.
            titleText.setOnClickListener(this);
            backButton.setOnClickListener(this);
            tabLayout.setVisibility(View.GONE);
        } else if (getIntent() != null && getIntent().getParcelableExtra("LATLONG") != null) {
            titleText.setOnClickListener(this);
            backButton.setOnClickListener(this);
            tabLayout.setVisibility(View.GONE);
            hideDeleteButton();
            FragmentNavigator.getInstance(this)
                    .replaceFragment(SelectCityItineraryFragment.newInstanceWithLocation((LatLng) getIntent()
                            .getParcelableExtra("LATLONG")), true);
        } else {
            // Order matters here. Adding the first tab selects it, which fires onTabSelected and
            // loads the places fragment. If the listener were attached after setupTabs, no
            // fragment would be loaded at start.
            hideDeleteButton();
            initListeners();
            setupTabs();
        }

    }

    private void initListeners() {
        tabLayout.setOnTabSelectedListener(this);
        titleText.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * Toolbar children are looked up inside R.id.tb, so these fields stay null when that toolbar
     * is absent. The hide/show helpers and setToolbarTitle check for null before use.
     */
    private void initViews() {
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tb);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0);
        }
        if (toolbar != null) {
            titleText = (TextView) toolbar.findViewById(R.id.tv_toolbar_title);
            backButton = (ImageView) toolbar.findViewById(R.id.iv_back);
            deleteButton = (ImageView) toolbar.findViewById(R.id.iv_delete_itinerary);
            // The trash icon is scaled to the two dimension resources before being set, instead of
            // using the drawable's own size.
            int width = this.getResources().getDimensionPixelSize(R.dimen.delete_icon_width);
            int height = this.getResources().getDimensionPixelSize(R.dimen.delete_icon);
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_tarsh);
            deleteButton.setImageDrawable(AppUtils.scaleDrawableToSize(this, drawable, width, height));
            deleteButton.setOnClickListener(this);
            addCodeButton = (TextView) toolbar.findViewById(R.id.tv_add_code);
            addCodeButton.setOnClickListener(this);
            addButton = (TextView) toolbar.findViewById(R.id.tv_add);
            addButton.setOnClickListener(this);
        }
    }

    @Override
    public void onTabSelected(final TabLayout.Tab tab) {
        try {
            // The position indexes tabNames; for example, position 1 gives "hotels" and swaps in
            // SelectHotelItineraryFragment. Any exception, including an index past the array, is
            // caught and ignored, and the current fragment stays.
            String name = tabNames[tab.getPosition()];
            switch (name) {
                case "places": {
                    FragmentNavigator.getInstance(this).replaceFragment(SelectCityItineraryFragment.newInstance(), false);
                    break;
                }
                case "hotels": {
                    FragmentNavigator.getInstance(this).replaceFragment(SelectHotelItineraryFragment.newInstance(), false);
                    break;
                }
                case "top": {
                    FragmentNavigator.getInstance(this).replaceFragment(PopularCityFragment.newInstance(), false);
                    break;
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Unselect and reselect do nothing, so tapping the current tab again does not reload its
     * fragment.
     */
    @Override
    public void onTabUnselected(final TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(final TabLayout.Tab tab) {
    }

    @Override
    public void onClick(final View v) {
        // Every branch except add-code looks up the fragment currently in fl_tab_content_itinerary
        // and acts only if it has the matching type. Otherwise the click has no effect.
        switch (v.getId()) {
            // Title and back share one action, the fragment's BackNavigable.onItemClick, so each
            // fragment decides what going back means.
            case R.id.tv_toolbar_title:
            case R.id.iv_back:
                Fragment fragment = getSupportFragmentManager()
                        .findFragmentById(R.id.fl_tab_content_itinerary);
                if (fragment instanceof BackNavigable) {
                    ((BackNavigable) fragment).onItemClick();
                }
                break;
            case R.id.iv_delete_itinerary:
                Fragment fragment1 = getSupportFragmentManager()
                        .findFragmentById(R.id.fl_tab_content_itinerary);
                if (fragment1 instanceof DeletableFragment) {
                    ((DeletableFragment) fragment1).onRefresh();
                }
                break;
            case R.id.tv_add:
                Fragment fragment2 =
                        getSupportFragmentManager().findFragmentById(R.id.fl_tab_content_itinerary);
                if (fragment2 instanceof CodeInfoFragment) {
                    ((CodeInfoFragment) fragment2).openAddTripsDialog();
                }
                break;
            // The code dialog is shown whatever fragment is current, tagged with its class name.
            case R.id.tv_add_code:
                EnterCodeDialog enterCodeDialog = EnterCodeDialog.newInstance();
                enterCodeDialog.show(getSupportFragmentManager(), enterCodeDialog.getClass()
                        .getName());
                break;
            default:
        }
    }

    /**
     * The system back key goes to BaseFragment.onBackPressed when such a fragment is showing. The
     * activity's default back handling runs only when it is not.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment =
                getSupportFragmentManager().findFragmentById(R.id.fl_tab_content_itinerary);
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Public so fragments can call it. Like the other null-checked helpers, it does nothing when
     * the toolbar view was not found.
     */
    public void hideDeleteButton() {
        if (deleteButton != null) {
            deleteButton.setVisibility(View.GONE);
        }
    }

    public void showDeleteButton() {
        if (deleteButton != null) {
            deleteButton.setVisibility(View.VISIBLE);
        }
    }

    public void hideAddCodeButton() {
        if (addCodeButton != null) {
            addCodeButton.setVisibility(View.GONE);
        }
    }

    public void showAddCodeButton() {
        if (addCodeButton != null) {
            addCodeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Makes the strip visible, since the other modes set it GONE, then adds one tab for each
     * tabNames entry in order.
     */
    private void setupTabs() {
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.setBackgroundColor(
                ContextCompat.getColor(this, R.color.custom_blue));
        for (String name : tabNames) {
            tabLayout.addTab(tabLayout.newTab().setText(name));
        }
    }

    public void setToolbarTitle(String title) {
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    /**
     * Unlike the show/hide helpers, this method and setAddButtonVisibility touch their view
     * without a null check, so tabLayout and addButton must already be bound.
     */
    public void setTabsVisible(boolean isVisible) {
        if (isVisible) {
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Takes a raw View visibility constant such as View.GONE or View.VISIBLE.
     */
    public void setAddButtonVisibility(int visibility) {
        addButton.setVisibility(visibility);
    }

}
