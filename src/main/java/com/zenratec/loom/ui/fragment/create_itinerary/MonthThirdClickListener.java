/*
 * Dialog button listener that forwards every click, with its dialog and button index unchanged, to
 * onNewItineraryDismissed on the MonthFragment given to create; it adds no logic of its own.
 */
package com.zenratec.loom.ui.fragment.create_itinerary;

import android.content.DialogInterface;

final class MonthThirdClickListener implements DialogInterface.OnClickListener {
  private final MonthFragment fragment;

  private MonthThirdClickListener(MonthFragment fragment)
  {
      this.fragment = fragment;
  }

  public static DialogInterface.OnClickListener create(MonthFragment fragment)
  {
    return new MonthThirdClickListener(fragment);
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    fragment.onNewItineraryDismissed(dialog, which);
  }
}
