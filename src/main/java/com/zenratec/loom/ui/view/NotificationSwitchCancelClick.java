/*
 * Adapts a dialog button listener to NotificationSwitch: the private constructor keeps the switch,
 * create returns the adapter as a plain OnClickListener, and each click passes its dialog and
 * button code to onCancelClicked.
 */
package com.zenratec.loom.ui.view;

import android.content.DialogInterface;

/**
 * Forwards the cancel click to the switch
 */

final class NotificationSwitchCancelClick implements DialogInterface.OnClickListener {
    private final NotificationSwitch notificationSwitch;

    private NotificationSwitchCancelClick(NotificationSwitch notificationSwitch) {
        this.notificationSwitch = notificationSwitch;
    }

    public static DialogInterface.OnClickListener create(NotificationSwitch notificationSwitch) {
        return new NotificationSwitchCancelClick(notificationSwitch);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.notificationSwitch.onCancelClicked(dialog, which);
    }
}
