package com.zenratec.loom.util.analytics;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Toast;

/**
 * Short messages. The duration is Toast.LENGTH_SHORT / LENGTH_LONG or a time in milliseconds:
 * 3500 ms and more show long, anything shorter short.
 */
public class ToastUtils {

    private static final int LONG_MILLIS = 3500;

    public static void show(Context context, String message, int duration) {
        if (context == null) {
            return;
        }
        boolean isLong = duration == Toast.LENGTH_LONG || duration >= LONG_MILLIS;
        Toast.makeText(context, message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String message, int duration) {
        show(context, message, duration);
    }

    /**
     * On a view, as a Snackbar with its own durations (Snackbar.LENGTH_SHORT is -1); without one,
     * as a toast.
     */
    public static void show(View view, Context context, String message, int duration) {
        if (view == null) {
            show(context, message, duration == Snackbar.LENGTH_LONG || duration == Snackbar.LENGTH_INDEFINITE
                    ? Toast.LENGTH_LONG : duration);
            return;
        }
        Snackbar.make(view, message, duration).show();
    }
}
