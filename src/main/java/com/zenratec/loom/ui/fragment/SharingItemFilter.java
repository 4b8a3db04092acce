/*
 * Evaluates SharingFragment.filterItem for each ItineraryItem it receives, using the enabled flag
 * captured at creation, so that flag stays the same for every item.
 */
package com.zenratec.loom.ui.fragment;

import com.zenratec.loom.util.entity.ItineraryItem;

final class SharingItemFilter implements rx.functions.Func1 {

    private final boolean enabled;

    private SharingItemFilter(boolean enabled) {
        this.enabled = enabled;
    }

    public static rx.functions.Func1 create(boolean enabled) {
        return new SharingItemFilter(enabled);
    }

    @Override
    public Object call(Object o) {
        return SharingFragment.filterItem(this.enabled, (ItineraryItem) o);
    }
}
