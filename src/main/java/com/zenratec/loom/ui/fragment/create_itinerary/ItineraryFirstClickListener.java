/*
 * Dialog button listener that forwards every click, with its dialog and button index unchanged, to
 * onDeleteCancelled on the ItineraryDetalsFragment given to create; it adds no logic of its own.
 */
package com.zenratec.loom.ui.fragment.create_itinerary;

import android.content.DialogInterface;

final class ItineraryFirstClickListener implements DialogInterface.OnClickListener {
  private final ItineraryDetalsFragment fragment;

  private ItineraryFirstClickListener(ItineraryDetalsFragment fragment)
  {
      this.fragment = fragment;
  }

  public static DialogInterface.OnClickListener create(ItineraryDetalsFragment fragment)
  {
    return new ItineraryFirstClickListener(fragment);
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    fragment.onDeleteCancelled(dialog, which);
  }
}
