/*
 * Runs fragment transactions on an activity's support FragmentManager, picking the container from
 * the views the activity holds at that moment. Each factory builds a wrapper; replaceFragment or
 * addFragment then inserts the fragment tagged with its class name, and commit optionally records
 * a back-stack entry before committing. The with, getInstance, of and compat factories are the
 * same, as are the show and open variants of replaceFragment.
 */
package com.zenratec.loom.util.analytics;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.zenratec.loom.R;

/**
 * Puts a fragment into the content frame of an activity: R.id.fl_tab_content_itinerary where the
 * activity has it (itinerary creation), R.id.fl_tab_content elsewhere. With addToBackStack the
 * back button returns to the fragment shown before.
 */
public class FragmentNavigator {

    private final FragmentActivity activity;

    private FragmentNavigator(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Builds a new wrapper on every call; it keeps nothing but the activity.
     */
    public static FragmentNavigator with(FragmentActivity activity) {
        return new FragmentNavigator(activity);
    }

    public static FragmentNavigator withCompat(FragmentActivity activity) {
        return with(activity);
    }

    public static FragmentNavigator getInstance(FragmentActivity activity) {
        return with(activity);
    }

    public static FragmentNavigator of(FragmentActivity activity) {
        return with(activity);
    }

    public static FragmentNavigator ofCompat(FragmentActivity activity) {
        return with(activity);
    }

    /**
     * Looked up on every transaction, so the choice follows the layout at that moment.
     */
    private int containerId() {
        return activity.findViewById(R.id.fl_tab_content_itinerary) != null
                ? R.id.fl_tab_content_itinerary : R.id.fl_tab_content;
    }

    public void replaceFragment(Fragment fragment, boolean addToBackStack) {
        // The tag is the fragment's class name, so findFragmentByTag with that name finds it; two
        // fragments of one class share the tag.
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction()
                .replace(containerId(), fragment, fragment.getClass().getName());
        commit(transaction, fragment, addToBackStack);
    }

    /**
     * Adds on top of whatever the container holds, leaving earlier fragments in place.
     */
    public void addFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction()
                .add(containerId(), fragment, fragment.getClass().getName());
        commit(transaction, fragment, addToBackStack);
    }

    public void showFragment(Fragment fragment, boolean addToBackStack) {
        replaceFragment(fragment, addToBackStack);
    }

    public void openFragment(Fragment fragment, boolean addToBackStack) {
        replaceFragment(fragment, addToBackStack);
    }

    public void show(Fragment fragment, boolean addToBackStack) {
        replaceFragment(fragment, addToBackStack);
    }

    public void open(Fragment fragment, boolean addToBackStack) {
        replaceFragment(fragment, addToBackStack);
    }

    private void commit(FragmentTransaction transaction, Fragment fragment, boolean addToBackStack) {
        if (addToBackStack) {
            // The back-stack entry is named by the fragment's class name.
            transaction.addToBackStack(fragment.getClass().getName());
        }
        // Commits even after the activity has saved its state instead of throwing; the change can
        // then be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
    }
}
