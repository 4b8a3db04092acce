/*
 * Forwards every click of a dialog button, with the dialog and button index, to onLogoutCancelled
 * on the EditProfileFragment given to create.
 */
package com.zenratec.loom.ui.fragment;

import android.content.DialogInterface;

final class EditProfileClickListener implements DialogInterface.OnClickListener {

    private final EditProfileFragment fragment;

    private EditProfileClickListener(EditProfileFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Each call builds a new listener bound to the given fragment.
     */
    public static DialogInterface.OnClickListener create(EditProfileFragment fragment) {
        return new EditProfileClickListener(fragment);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.fragment.onLogoutCancelled(dialog, which);
    }
}
