/*
 * Launch screen that waits 500 ms, then opens AuthActivity when the stored user token is empty, or
 * MainActivity otherwise. It finishes itself, so Back does not return to it.
 */
package com.zenratec.loom.new_chat.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.zenratec.loom.R;
import com.zenratec.loom.ui.activity.AuthActivity;
import com.zenratec.loom.util.AppPreferences;
import com.zenratec.loom.util.analytics.ErrorNotifier;

public class SplashActivity extends BaseActivity {

    private static final String LOG_TAG = SplashActivity.class.getSimpleName();

    private Handler mNavigationHandler;


    @Override
    protected int getLayoutResource() {
        return R.layout.activity_splash;
    }


    // LIFECYCLE

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mNavigationHandler != null) {
            mNavigationHandler.removeCallbacksAndMessages(null);
        }
        // Releases the ErrorNotifier state kept for this class.
        ErrorNotifier.getInstance().release(getClass());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        scheduleNavigation();
    }


    // HELPERS

    private void scheduleNavigation() {
        // The Handler takes the looper of the thread creating it, here the main thread, so
        // navigateNext runs on the UI thread.
        mNavigationHandler = new Handler();
        mNavigationHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                navigateNext();
            }
        }, 500L);
    }


    private void navigateNext() {
        if (android.text.TextUtils.isEmpty(AppPreferences.getInstance(this).getUserToken())) {
            startActivity(new Intent(this, AuthActivity.class));
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }

        finish();
    }

}
