package com.zenratec.loom.ui.fragment.create_itinerary;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Editor-action listener that forwards search keyboard actions to the popular-city fragment
 * through a static factory.
 */
final class PopularCityEditorListener implements TextView.OnEditorActionListener {

    private final PopularCityFragment popularCityFragment;

    private PopularCityEditorListener(final PopularCityFragment popularCityFragment) {
        this.popularCityFragment = popularCityFragment;
    }

    public static TextView.OnEditorActionListener create(final PopularCityFragment popularCityFragment) {
        return new PopularCityEditorListener(popularCityFragment);
    }


    /**
     * Called when an action is being performed.
     *
     * @param v        The view that was clicked.
     * @param actionId Identifier of the action.  This will be either the
     *                 identifier you supplied, or {@link EditorInfo#IME_NULL
     *                 EditorInfo.IME_NULL} if being called due to the enter key
     *                 being pressed.
     * @param event    If triggered by an enter key, this is the event;
     *                 otherwise, this is null.
     * @return Return true if you have consumed the action, else false.
     */
    @Override public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        // Delegates straight to the fragment; whether the editor action counts as consumed is
        // decided entirely by the fragment's return value.
        return popularCityFragment.onSearchEditorAction(v, actionId, event);
    }
}
