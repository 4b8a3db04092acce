/*
 * Dialog click listener whose onClick does nothing. The private constructor makes the static
 * instance returned by getInstance the only object, so every caller shares it.
 */
package com.zenratec.loom.new_chat.ui.fragment;

import android.content.DialogInterface;

final class NoOpClickListener
        implements DialogInterface.OnClickListener {

    private static final NoOpClickListener INSTANCE = new NoOpClickListener();

    private NoOpClickListener() {
    }

    public static DialogInterface.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
