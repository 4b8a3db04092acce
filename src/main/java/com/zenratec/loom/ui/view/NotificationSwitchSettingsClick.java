/*
 * Has the same adapter shape as the cancel listener, but each dialog click is passed unchanged,
 * dialog and button index, to the switch's onSettingsClicked; outside callers build one through
 * create, since the constructor is private.
 */
package com.zenratec.loom.ui.view;

import android.content.DialogInterface;

final class NotificationSwitchSettingsClick implements DialogInterface.OnClickListener {
    private final NotificationSwitch notificationSwitch;

    private NotificationSwitchSettingsClick(NotificationSwitch notificationSwitch) {
        this.notificationSwitch = notificationSwitch;
    }

    public static DialogInterface.OnClickListener create(NotificationSwitch notificationSwitch) {
        return new NotificationSwitchSettingsClick(notificationSwitch);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.notificationSwitch.onSettingsClicked(dialog, which);
    }
}
