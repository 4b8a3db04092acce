/*
 * Screen for the authorization section: BaseActivity's onCreate inflates the layout this class
 * names and sets up the toolbar, then the screen view is reported to analytics. Clicks on the
 * sign-in and sign-up views are logged as analytics events, and the back view closes the activity.
 */
package com.zenratec.loom.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.zenratec.loom.R;
import com.zenratec.loom.util.analytics.Analytics;

/**
 * Activity for Authorization Section.
 */
public class AuthActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first: BaseActivity sets the content view and registers this instance as the
        // toolbar's click listener, so later lookups need the layout to exist.
        super.onCreate(savedInstanceState);

        initToolbar();
        initViews();

        Analytics.getInstance(this).trackScreen(AuthActivity.class.getSimpleName());
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_auth;
    }

    private void initToolbar() {
    }

    private void initViews() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // This replaces BaseActivity.onClick without calling super; toolbar views registered there
        // reach this method, so back finishes the activity and other toolbar ids do nothing.
        switch (v.getId()) {

            // sign in section
            case R.id.tv_sign_in:
                Analytics.getInstance(this).trackEvent("Authorization", "Sign in");
                break;

            // sign up section
            case R.id.tv_sign_up:
                Analytics.getInstance(this).trackEvent("Authorization", "Sign up");
                break;

            case R.id.iv_back:
                finish();
                break;
        }
    }

}
