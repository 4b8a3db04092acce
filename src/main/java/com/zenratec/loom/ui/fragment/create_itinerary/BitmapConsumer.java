package com.zenratec.loom.ui.fragment.create_itinerary;

import android.graphics.Bitmap;

import f.c.b_2;

/**
 * Passes each incoming Bitmap to the fragment's showCityImage.
 */
final class BitmapConsumer implements b_2 {
  private final MonthFragment fragment;

  private BitmapConsumer(MonthFragment fragment)
  {
      this.fragment = fragment;
  }

  public static b_2 create(MonthFragment fragment)
  {
    return new BitmapConsumer(fragment);
  }

  @Override
  public void call(Object bitmap)
  {
    fragment.showCityImage((Bitmap) bitmap);
  }
}
