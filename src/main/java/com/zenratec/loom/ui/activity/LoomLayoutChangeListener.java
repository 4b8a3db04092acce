/*
 * Forwards every layout change of the view it is registered on, with both the new and the old
 * bounds, to LoomActivity.onViewLayoutChanged. The private constructor means instances come only
 * from create.
 */
package com.zenratec.loom.ui.activity;

import android.view.View;

final class LoomLayoutChangeListener implements View.OnLayoutChangeListener {

    private final LoomActivity activity;


    private LoomLayoutChangeListener(LoomActivity activity)
    {
        this.activity = activity;
    }


    public static View.OnLayoutChangeListener create(LoomActivity activity)
    {
        return new LoomLayoutChangeListener(activity);
    }


    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
    {
        activity.onViewLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
    }

}
