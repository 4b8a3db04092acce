package com.zenratec.loom.ui.observable;

import com.zenratec.loom.util.entity.LocationItineraryItem;

/**
 * A fragment told of the place the user picked.
 */
public interface LocationItineraryObserver {
    void onLocationSelected(LocationItineraryItem locationItem);
}
