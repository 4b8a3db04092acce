package com.zenratec.loom.ui.observable;

/**
 * A fragment of itinerary creation that closes its screen when the toolbar's back is tapped.
 */
public interface BackNavigable {
    void onItemClick();
}
