/*
 * A delayed check that CitySearchAdapter posts when its loading footer appears: if that row's
 * spinner is still visible when it runs, the spinner becomes invisible and the connection-error
 * text is shown.
 */
package com.zenratec.loom.ui.adapter2;

import android.view.View;

final class ResetErrorRunnable implements Runnable {
    private final CitySearchAdapter.ViewHolder holder;

    private ResetErrorRunnable(CitySearchAdapter.ViewHolder holder) {
        this.holder = holder;
    }

    public static Runnable create(CitySearchAdapter.ViewHolder holder) {
        return new ResetErrorRunnable(holder);
    }

    @Override
    public void run() {
        if (holder.contextProgress.getVisibility() == View.VISIBLE) {
            holder.connectionError.setVisibility(View.VISIBLE);
            holder.contextProgress.setVisibility(View.INVISIBLE);
        }
    }
}
