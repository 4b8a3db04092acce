/*
 * Rx mapping function that casts each emitted value to a Bitmap and replaces it with what the
 * MonthFragment's scaleBitmap returns, so later steps receive that result.
 */
package com.zenratec.loom.ui.fragment.create_itinerary;

import android.graphics.Bitmap;

import rx.functions.Func1;

final class BitmapMapper implements Func1 {
  private final MonthFragment fragment;

  private BitmapMapper(MonthFragment fragment)
  {
      this.fragment = fragment;
  }

  public static Func1 create(MonthFragment fragment)
  {
    return new BitmapMapper(fragment);
  }

  @Override
  public Object call(Object bitmap)
  {
    return fragment.scaleBitmap((Bitmap) bitmap);
  }
}
