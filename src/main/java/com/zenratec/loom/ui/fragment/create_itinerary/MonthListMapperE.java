/*
 * Rx mapping step that casts each emitted value to a raw List and replaces it with whatever
 * filterItineraries on the MonthFragment.MessageHandler given to create returns for it.
 */
package com.zenratec.loom.ui.fragment.create_itinerary;

import java.util.List;

import rx.functions.Func1;

final class MonthListMapperE implements Func1 {
  private final MonthFragment.MessageHandler listener;

  private MonthListMapperE(MonthFragment.MessageHandler handler)
  {
    this.listener = handler;
  }

  public static Func1 create(MonthFragment.MessageHandler handler)
  {
    return new MonthListMapperE(handler);
  }

  @Override
  public Object call(Object itineraryListNext)
  {
      return this.listener.filterItineraries((List) itineraryListNext);
  }
}
