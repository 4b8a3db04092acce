/*
 * Click listener tied to one row position: onClick forwards that position and the clicked view to
 * the adapter's onCheckToggled. Instances are built only through the static create factory.
 */
package com.zenratec.loom.ui.adapter;

import android.view.View;

final class ItineraryCheckListener implements View.OnClickListener {
  private final ItineraryAdapter adapter;
  private final int position;

  private ItineraryCheckListener(ItineraryAdapter adapter, int position) {
    this.adapter = adapter;
    this.position = position;
  }

  public static View.OnClickListener create(ItineraryAdapter adapter, int position) {
    return new ItineraryCheckListener(adapter, position);
  }

  @Override public void onClick(View clicked) {
    adapter.onCheckToggled(position, clicked);
  }
}
