/*
 * Dialog button listener that forwards every click, with its dialog and button index unchanged, to
 * onApplyTripSet on the CodeInfoFragment given to create; it adds no logic of its own.
 */
package com.zenratec.loom.ui.fragment.create_itinerary;

import android.content.DialogInterface;

final class CodeInfoSecondClickListener implements DialogInterface.OnClickListener {
  private final CodeInfoFragment fragment;

  private CodeInfoSecondClickListener(CodeInfoFragment fragment)
  {
      this.fragment = fragment;
  }

  public static DialogInterface.OnClickListener create(CodeInfoFragment fragment)
  {
    return new CodeInfoSecondClickListener(fragment);
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    fragment.onApplyTripSet(dialog, which);
  }
}
