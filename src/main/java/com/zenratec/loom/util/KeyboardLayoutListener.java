/*
 * Detects the soft keyboard opening and closing on each layout pass and posts a SimpleEvent on the
 * event bus only when that state changes. It compares the root view's height with the visible
 * window frame plus the status and navigation bar heights. The state is recorded in
 * KeyboardWatcher's static keyboardOpen flag, which every listener shares.
 */
package com.zenratec.loom.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.zenratec.loom.io.event.EventManager;
import com.zenratec.loom.new_chat.io.bus.event.SimpleEvent;

final class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final Context context;

    private final View rootView;

    private KeyboardLayoutListener(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
    }

    public static ViewTreeObserver.OnGlobalLayoutListener create(Context context, View rootView) {
        return new KeyboardLayoutListener(context, rootView);
    }

    @Override
    public void onGlobalLayout() {

        int statusBarHeight = 0;
        int navBarHeight = 0;
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            navBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }

        resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }

        Rect r = new Rect();
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        // Example: root 1920, status 72, nav 144 and visible 1704 give 0, closed; with an 800 px
        // keyboard the visible height is 904 and the difference is 800, open.
        int heightDiff = rootView.getRootView().getHeight() - (statusBarHeight + navBarHeight + r.height());

        // 501 = keyboard opened, 502 = keyboard closed
        if (heightDiff <= 0) {
            // Posting only on a change keeps repeated layout passes from sending duplicate events.
            if (KeyboardWatcher.keyboardOpen) {
                Log.d(KeyboardWatcher.LOG_TAG, "Keyboard closed");

                EventManager.getEventBus()
                        .post(new SimpleEvent(502, context.getClass().getSimpleName()));
            }
            KeyboardWatcher.keyboardOpen = false;
        } else {

            if (!KeyboardWatcher.keyboardOpen) {
                Log.d(KeyboardWatcher.LOG_TAG, "Keyboard open");
                EventManager.getEventBus().post(new SimpleEvent(501, context.getClass().getSimpleName()));
            }

            KeyboardWatcher.keyboardOpen = true;
        }
    }
}
