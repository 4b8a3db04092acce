/*
 * Forwards each click on a dialog to the handler's onSecondaryClick with the same dialog and
 * index, so the handler keeps all dialog logic and this object only holds the reference.
 */
package com.zenratec.loom.ui.adapter;

import android.content.DialogInterface;

final class DialogSecondaryListener implements DialogInterface.OnClickListener {

	private final ItineraryDialogHandler	presenter;

	private DialogSecondaryListener(ItineraryDialogHandler presenter) {
		this.presenter = presenter;
	}

	public static DialogInterface.OnClickListener create(ItineraryDialogHandler presenter) {
		return new DialogSecondaryListener(presenter);
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		presenter.onSecondaryClick(dialogInterface, i);
	}

}
