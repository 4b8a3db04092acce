package com.zenratec.loom.ui.fragment.create_itinerary;

import java.util.List;

import f.c.e_2;

/**
 * Maps an incoming list to the result of the handler's collectSelection; non-list input fails the
 * cast.
 */
final class MonthListMapperB implements e_2 {
  private final MonthFragment.MessageHandler listener;

  private MonthListMapperB(MonthFragment.MessageHandler handler)
  {
    this.listener = handler;
  }

  public static e_2 create(MonthFragment.MessageHandler handler)
  {
    return new MonthListMapperB(handler);
  }

  @Override
  public Object p(Object itineraryListNext)
  {
      return this.listener.collectSelection((List) itineraryListNext);
  }
}
