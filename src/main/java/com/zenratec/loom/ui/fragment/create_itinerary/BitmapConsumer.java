/*
 * Rx action that casts each emitted value to a Bitmap and hands it to the MonthFragment's
 * showCityImage, so any other value type throws a ClassCastException.
 */
package com.zenratec.loom.ui.fragment.create_itinerary;

import android.graphics.Bitmap;

import rx.functions.Action1;

final class BitmapConsumer implements Action1 {
  private final MonthFragment fragment;

  private BitmapConsumer(MonthFragment fragment)
  {
      this.fragment = fragment;
  }

  public static Action1 create(MonthFragment fragment)
  {
    return new BitmapConsumer(fragment);
  }

  @Override
  public void call(Object bitmap)
  {
    fragment.showCityImage((Bitmap) bitmap);
  }
}
