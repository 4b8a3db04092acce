/*
 * Touch listener that passes each view and event to the MonthFragment's onCalendarTouch and
 * returns its result, which tells the framework whether the touch was consumed.
 */
package com.zenratec.loom.ui.fragment.create_itinerary;

import android.view.MotionEvent;
import android.view.View;

final class MonthTouchListener implements View.OnTouchListener {
  private final MonthFragment fragment;

  private MonthTouchListener(MonthFragment fragment)
  {
      this.fragment = fragment;
  }

  public static View.OnTouchListener create(MonthFragment fragment)
  {
    return new MonthTouchListener(fragment);
  }

  @Override
  public boolean onTouch(View v, MotionEvent event)
  {
    return fragment.onCalendarTouch(v, event);
  }
}
