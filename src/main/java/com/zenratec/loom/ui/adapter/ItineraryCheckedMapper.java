/*
 * Rx filter predicate kept as one shared instance: call casts each element to ItineraryItem and
 * returns its active flag, so only active items pass.
 */
package com.zenratec.loom.ui.adapter;

import com.zenratec.loom.util.entity.ItineraryItem;

final class ItineraryCheckedMapper implements rx.functions.Func1 {
  private static final ItineraryCheckedMapper instance = new ItineraryCheckedMapper();

  private ItineraryCheckedMapper() {
  }

  public static rx.functions.Func1 getInstance() {
    return instance;
  }

  @Override public Object call(Object itineraryItem) {
    return ((ItineraryItem)itineraryItem).isActive();
  }
}
