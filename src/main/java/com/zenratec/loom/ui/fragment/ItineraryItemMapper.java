/*
 * Maps an ItineraryItem to its isActive value through p. It holds no state, so getInstance always
 * returns one shared instance.
 */
package com.zenratec.loom.ui.fragment;

import com.zenratec.loom.util.entity.ItineraryItem;

final class ItineraryItemMapper implements rx.functions.Func1 {

    private static final ItineraryItemMapper INSTANCE = new ItineraryItemMapper();

    private ItineraryItemMapper() {
    }

    public static rx.functions.Func1 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object itineraryItem) {
        // Input that is not an ItineraryItem fails the cast.
        return ((ItineraryItem) itineraryItem).isActive();
    }
}
