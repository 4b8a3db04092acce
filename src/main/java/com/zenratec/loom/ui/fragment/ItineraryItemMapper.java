/*
 * Maps an ItineraryItem to its isActive value through p. It holds no state, so getInstance always
 * returns one shared instance.
 */
package com.zenratec.loom.ui.fragment;

import com.zenratec.loom.util.entity.ItineraryItem;

final class ItineraryItemMapper implements f.c.e_2 {

    private static final ItineraryItemMapper INSTANCE = new ItineraryItemMapper();

    private ItineraryItemMapper() {
    }

    public static f.c.e_2 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object p(Object itineraryItem) {
        // Input that is not an ItineraryItem fails the cast.
        return ((ItineraryItem) itineraryItem).isActive();
    }
}
