package com.zenratec.loom.ui.fragment.create_itinerary;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Editor-action listener that forwards search keyboard actions to the city selection fragment; it
 * holds a strong reference to that fragment for as long as the view keeps the listener.
 */
final class SelectCityItineraryEditorListener implements TextView.OnEditorActionListener {

    private final SelectCityItineraryFragment selectCityItineraryFragment;

    private SelectCityItineraryEditorListener(final SelectCityItineraryFragment selectCityItineraryFragment) {
        this.selectCityItineraryFragment = selectCityItineraryFragment;
    }

    public static TextView.OnEditorActionListener create(final SelectCityItineraryFragment selectCityItineraryFragment) {
        return new SelectCityItineraryEditorListener(selectCityItineraryFragment);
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
        // The fragment's return value decides whether the keyboard action is consumed or falls
        // through to the default handling.
        return selectCityItineraryFragment.onSearchEditorAction(v, actionId, event);
    }
}
