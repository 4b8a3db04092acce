/*
 * One shared, stateless dialog button listener whose onClick does nothing. ChatSettingsActivity
 * passes it as the leave dialog's other button, so choosing that button leaves the room untouched.
 */
package com.zenratec.loom.new_chat.ui.activity;

import android.content.DialogInterface;

final class DismissDialogListener implements android.content.DialogInterface.OnClickListener {
    private static final DismissDialogListener INSTANCE = new DismissDialogListener();
    
    private DismissDialogListener() {
    }
    
    public static android.content.DialogInterface.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
