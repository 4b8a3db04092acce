package com.zenratec.loom.ui.fragment.create_itinerary;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Editor-action listener for the home selection screen; unlike the other two listeners it calls
 * the fragment's plain onEditorAction method.
 */
final class SelectYourHomeEditorListener implements TextView.OnEditorActionListener {

    private final SelectYourHomeFragment selectYourHomeFragment;

    private SelectYourHomeEditorListener(final SelectYourHomeFragment selectYourHomeFragment) {
        this.selectYourHomeFragment = selectYourHomeFragment;
    }

    public static TextView.OnEditorActionListener create(final SelectYourHomeFragment selectYourHomeFragment) {
        return new SelectYourHomeEditorListener(selectYourHomeFragment);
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
        // The event may be null when the action did not come from the enter key, so the fragment
        // must handle a null event.
        return selectYourHomeFragment.onEditorAction(v, actionId, event);
    }
}
