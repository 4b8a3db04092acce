/*
 * Settings screen offering a notification toggle, a link to the user's profile, and logout. The
 * toggle reads and writes the notification flag in AppPreferences directly, with no network call.
 * Logout shows progress and starts a GCIntentService request tagged with this class's simple name.
 * The tagged ResultEvent hides that progress and then either restarts the app at login or shows a
 * toast for network or unknown errors. This screen listens on AppEventBus and uses the new_chat
 * event types.
 */
package com.zenratec.loom.new_chat.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.common.eventbus.Subscribe;
import com.zenratec.loom.R;
import com.zenratec.loom.new_chat.io.api.url.ApiUrls;
import com.zenratec.loom.new_chat.io.bus.AppEventBus;
import com.zenratec.loom.new_chat.io.bus.event.BaseEvent;
import com.zenratec.loom.new_chat.io.bus.event.ResultEvent;
import com.zenratec.loom.new_chat.io.service.GCIntentService;
import com.zenratec.loom.util.AppPreferences;
import com.zenratec.loom.util.AppUtils;
import com.zenratec.loom.util.analytics.ErrorNotifier;
import com.zenratec.loom.util.analytics.ToastUtils;

public class SettingsActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private static final String LOG_TAG = SettingsActivity.class.getSimpleName();


    // VIEWS

    private TextView userInfoText;
    private SwitchCompat notificationSwitch;
    private TextView logoutText;


    // LIFECYCLE

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_settings;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops receiving bus events and clears any logout progress still showing.
        AppEventBus.unregister(this);
        ErrorNotifier.getInstance().hideProgress(getClass());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppEventBus.register(this);
        initViews();
        bindClickListeners();
        setScreenTitle();
        loadNotificationSetting();
    }


    // OPTIONS MENU

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    // EVENTS

    @Subscribe
    public void onEventReceived(BaseEvent event) {
        // getClass().getSimpleName() matches the tag passed to startSync in onClick, so only
        // replies to this screen's own requests are handled.
        if (event instanceof ResultEvent && event.getMessage().equals(getClass().getSimpleName())) {
            handleRoomEvent((ResultEvent) event);
        }
    }


    private void handleRoomEvent(ResultEvent event) {
        // Every tagged reply ends the logout progress before its type is checked.
        ErrorNotifier.getInstance().hideProgress(getClass());

        switch (event.getEventType()) {
            case 103:
                // This result leaves the screen through AppUtils.restartToLogin.
                AppUtils.restartToLogin(this);
                break;
            case 201:
                ToastUtils.show(this, getString(R.string.msg_network_connection_error), 4000);
                break;
            case 203:
                String errorMessage = (String) event.getPayload();
                ToastUtils.show(this, getString(R.string.msg_bad_request), 4000);
                break;
            case 299:
                ToastUtils.show(this, getString(R.string.msg_unknown_error), 4000);
                break;

            default:
                break;
        }
    }


    // CLICK LISTENERS

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_settings_logout:
                // Progress stays up until the tagged reply arrives or the screen is destroyed.
                ErrorNotifier.getInstance().showProgress(this);

                GCIntentService.startSync(this,
                        ApiUrls.buildUrl("/api/auth/logout/"),
                        9,
                        getClass().getSimpleName());
                break;

            case R.id.tv_settings_user_info:
                // Opened without EXTRA_USER, so UserActivity loads the signed-in user by the
                // stored id.
                startActivity(new Intent(this, UserActivity.class));
                break;

        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        saveNotificationSetting(isChecked);
    }


    // HELPERS

    private void bindClickListeners() {
        // The listener is attached before loadNotificationSetting applies the stored value.
        // Opening the screen therefore may write that same value back through
        // saveNotificationSetting.
        notificationSwitch.setOnCheckedChangeListener(this);
        logoutText.setOnClickListener(this);
        userInfoText.setOnClickListener(this);

    }


    private void initViews() {
        logoutText = (TextView) findViewById(R.id.tv_settings_logout);
        notificationSwitch = (SwitchCompat) findViewById(R.id.sw_settings_notifications);
        userInfoText = (TextView) findViewById(R.id.tv_settings_user_info);

    }


    private void setScreenTitle() {
        setToolbarTitle(getString(R.string.screen_settings));
    }


    private void loadNotificationSetting() {
        notificationSwitch.setChecked(AppPreferences.getInstance(this).isPrefNotifications());
    }


    private void saveNotificationSetting(boolean isEnabled) {
        AppPreferences.getInstance(this).setPrefNotifications(isEnabled);
        // Calling setChecked with the value the switch already holds does not notify the listener
        // again, so this cannot recurse.
        notificationSwitch.setChecked(isEnabled);
    }

}
