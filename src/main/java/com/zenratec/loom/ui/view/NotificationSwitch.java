package com.zenratec.loom.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.zenratec.loom.R;
import com.zenratec.loom.util.AppPreferences;
import com.zenratec.loom.util.NotificationUtils;

/**
 * Switch for the app's own notification flag (IS_NOTIFICATION in AppPreferences). It shows on
 * only while the flag is set and the system lets the app notify. Turning it on while the system
 * blocks the app's notifications asks whether to open the app's system settings.
 */
public class NotificationSwitch extends Switch implements CompoundButton.OnCheckedChangeListener,
        ViewTreeObserver.OnPreDrawListener {

    private Context mContext;
    private AlertDialog settingsDialog;

    public NotificationSwitch(Context context) {
        super(context);
        init(context);
    }

    public NotificationSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NotificationSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        showStoredState();
        setOnCheckedChangeListener(this);
        // The state is read again just before the first draw, once the view is in its window.
        getViewTreeObserver().addOnPreDrawListener(this);
    }

    /**
     * Reads the flag and the system setting again, e.g. when the screen comes back from the
     * system settings. The preference is left as it is.
     */
    @Override
    public boolean onPreDraw() {
        if (getViewTreeObserver().isAlive()) {
            getViewTreeObserver().removeOnPreDrawListener(this);
        }
        setOnCheckedChangeListener(null);
        showStoredState();
        setOnCheckedChangeListener(this);
        return true;
    }

    private void showStoredState() {
        setChecked(AppPreferences.getInstance(mContext).isNotification()
                && NotificationUtils.isNotificationEnabled(mContext));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppPreferences.getInstance(mContext).setNotification(isChecked);
        if (isChecked && !NotificationUtils.isNotificationEnabled(mContext)) {
            showSettingsDialog();
        }
    }

    private void showSettingsDialog() {
        if (settingsDialog == null) {
            settingsDialog = new AlertDialog.Builder(mContext)
                    .setMessage("Notifications are turned off for this app in the system settings.")
                    .setNegativeButton(mContext.getString(R.string.cancel), NotificationSwitchCancelClick.create(this))
                    .setPositiveButton(mContext.getString(R.string.settings), NotificationSwitchSettingsClick.create(this))
                    .setCancelable(false)
                    .create();
        }
        settingsDialog.show();
    }

    /**
     * The system still blocks notifications, so the switch goes back off, and the flag with it.
     */
    void onCancelClicked(DialogInterface dialog, int which) {
        settingsDialog.dismiss();
        setChecked(false);
    }

    /**
     * Opens the app's page in the system settings; onPreDraw shows the outcome on return.
     */
    void onSettingsClicked(DialogInterface dialog, int which) {
        settingsDialog.dismiss();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", mContext.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
