package com.zenratec.loom.ui.fragment.create_itinerary;

import android.graphics.Bitmap;

import f.c.e_2;

/**
 * Maps each incoming Bitmap to the result of the fragment's scaleBitmap.
 */
final class BitmapMapper implements e_2 {
  private final MonthFragment fragment;

  private BitmapMapper(MonthFragment fragment)
  {
      this.fragment = fragment;
  }

  public static e_2 create(MonthFragment fragment)
  {
    return new BitmapMapper(fragment);
  }

  @Override
  public Object p(Object bitmap)
  {
    return fragment.scaleBitmap((Bitmap) bitmap);
  }
}
