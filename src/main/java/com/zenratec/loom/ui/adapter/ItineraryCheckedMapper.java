package com.zenratec.loom.ui.adapter;

import com.zenratec.loom.util.entity.ItineraryItem;

/**
 * Shared stateless mapper that turns an ItineraryItem into its active flag.
 */
final class ItineraryCheckedMapper implements f.c.e_2 {
  private static final ItineraryCheckedMapper instance = new ItineraryCheckedMapper();

  private ItineraryCheckedMapper() {
  }

  public static f.c.e_2 getInstance() {
    return instance;
  }

  @Override public Object p(Object itineraryItem) {
    return ((ItineraryItem)itineraryItem).isActive();
  }
}
