package com.zenratec.loom.ui.fragment.create_itinerary;

import java.util.List;

import f.c.e_2;

/**
 * Maps an incoming list to the result of the handler's scrollToItinerary; non-list input fails the
 * cast.
 */
final class MonthListMapperC implements e_2 {
  private final MonthFragment.MessageHandler listener;

  private MonthListMapperC(MonthFragment.MessageHandler handler)
  {
    this.listener = handler;
  }

  public static e_2 create(MonthFragment.MessageHandler handler)
  {
    return new MonthListMapperC(handler);
  }

  @Override
  public Object p(Object itineraryListNext)
  {
      return this.listener.scrollToItinerary((List) itineraryListNext);
  }
}
