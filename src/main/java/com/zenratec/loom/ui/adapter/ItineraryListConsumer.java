/*
 * Rx subscriber action that casts the emitted value to a List and passes it to the adapter's
 * onItemsLoaded, which toggles the share control.
 */
package com.zenratec.loom.ui.adapter;

import java.util.List;

final class ItineraryListConsumer implements rx.functions.Action1 {
  private final ItineraryAdapter adapter;

  private ItineraryListConsumer(ItineraryAdapter adapter) {
    this.adapter = adapter;
  }

  public static rx.functions.Action1 create(ItineraryAdapter adapter) {
    return new ItineraryListConsumer(adapter);
  }

  @Override public void call(Object itineraries) {
    adapter.onItemsLoaded((List)itineraries);
  }
}
