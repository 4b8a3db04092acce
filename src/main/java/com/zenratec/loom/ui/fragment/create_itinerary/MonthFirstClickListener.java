/*
 * Dialog button listener that forwards every click, with its dialog and button index unchanged, to
 * onDeleteCancelled on the MonthFragment given to create; it adds no logic of its own.
 */
package com.zenratec.loom.ui.fragment.create_itinerary;

import android.content.DialogInterface;

final class MonthFirstClickListener implements DialogInterface.OnClickListener {
  private final MonthFragment fragment;

  private MonthFirstClickListener(MonthFragment fragment)
  {
      this.fragment = fragment;
  }

  public static DialogInterface.OnClickListener create(MonthFragment fragment)
  {
    return new MonthFirstClickListener(fragment);
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    fragment.onDeleteCancelled(dialog, which);
  }
}
