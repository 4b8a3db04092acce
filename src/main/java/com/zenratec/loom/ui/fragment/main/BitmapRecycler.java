/*
 * Shared stateless Consumer that recycles each Bitmap passed to it, freeing its pixels; accept
 * casts, so any non-Bitmap input throws ClassCastException.
 */
package com.zenratec.loom.ui.fragment.main;

import android.graphics.Bitmap;

import java.util.function.Consumer;

final class BitmapRecycler implements Consumer {
    private static final BitmapRecycler INSTANCE = new BitmapRecycler();

    private BitmapRecycler() {
    }

    public static Consumer getInstance() {
        return INSTANCE;
    }

    @Override
    public void accept(Object obj) {
        ((Bitmap) obj).recycle();
    }
}
