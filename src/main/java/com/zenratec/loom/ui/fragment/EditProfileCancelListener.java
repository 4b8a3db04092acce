/*
 * Forwards every click of a dialog button, with the dialog and button index, to onLogoutConfirmed
 * on the EditProfileFragment given to create.
 */
package com.zenratec.loom.ui.fragment;

import android.content.DialogInterface;

final class EditProfileCancelListener implements DialogInterface.OnClickListener {

    private final EditProfileFragment fragment;

    private EditProfileCancelListener(EditProfileFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Each call builds a new listener bound to the given fragment.
     */
    public static DialogInterface.OnClickListener create(EditProfileFragment fragment) {
        return new EditProfileCancelListener(fragment);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.fragment.onLogoutConfirmed(dialog, which);
    }
}
