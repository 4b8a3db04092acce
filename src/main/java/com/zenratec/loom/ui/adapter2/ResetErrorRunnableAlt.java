/*
 * A delayed check that CitySearchAdapterAlt posts when its loading footer appears: if that row's
 * spinner is still visible when it runs, the spinner is made invisible and the connection-error
 * text is shown instead.
 */
package com.zenratec.loom.ui.adapter2;

import android.view.View;

final class ResetErrorRunnableAlt implements Runnable {
    private final CitySearchAdapterAlt.ViewHolderAlt holder;

    private ResetErrorRunnableAlt(CitySearchAdapterAlt.ViewHolderAlt holder) {
        this.holder = holder;
    }

    public static Runnable create(CitySearchAdapterAlt.ViewHolderAlt holder) {
        return new ResetErrorRunnableAlt(holder);
    }

    @Override
    public void run() {
        if (holder.contextProgress.getVisibility() == View.VISIBLE) {
            holder.connectionError.setVisibility(View.VISIBLE);
            holder.contextProgress.setVisibility(View.INVISIBLE);
        }
    }
}
