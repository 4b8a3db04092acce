package com.zenratec.loom.ui.adapter;

import java.util.List;

/**
 * Passes the collected list back to the adapter to update share visibility.
 */
final class ItineraryListConsumer implements f.c.b_2 {
  private final ItineraryAdapter adapter;

  private ItineraryListConsumer(ItineraryAdapter adapter) {
    this.adapter = adapter;
  }

  public static f.c.b_2 create(ItineraryAdapter adapter) {
    return new ItineraryListConsumer(adapter);
  }

  @Override public void call(Object itineraries) {
    adapter.onItemsLoaded((List)itineraries);
  }
}
