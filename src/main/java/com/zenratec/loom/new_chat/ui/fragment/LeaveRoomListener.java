/*
 * Adapts a dialog's confirm button to RoomsFragment. The static factory wraps a fragment, and each
 * click forwards the dialog and button index to that fragment's onLeaveRoomConfirmed method.
 */
package com.zenratec.loom.new_chat.ui.fragment;

import android.content.DialogInterface;

final class LeaveRoomListener
        implements DialogInterface.OnClickListener {

    private final RoomsFragment fragment;

    private LeaveRoomListener(RoomsFragment fragment) {
        this.fragment = fragment;
    }

    public static DialogInterface.OnClickListener create(RoomsFragment fragment) {
        return new LeaveRoomListener(fragment);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.onLeaveRoomConfirmed(dialog, which);
    }
}
