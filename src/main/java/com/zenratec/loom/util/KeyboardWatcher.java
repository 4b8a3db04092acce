/*
 * Each attach call adds another listener; all of them share keyboardOpen, so only the first to see
 * a change posts its event.
 */
package com.zenratec.loom.util;

import android.content.Context;
import android.view.View;

public class KeyboardWatcher {
    static final String LOG_TAG = KeyboardWatcher.class.getSimpleName();
    static boolean keyboardOpen;

    public static void attachKeyboardListener(Context context, View rootView) {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(KeyboardLayoutListener.create(context, rootView));
    }
}
