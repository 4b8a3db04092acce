/*
 * Routes a dialog click to the handler's onOptionClick, passing the dialog and the clicked index
 * through unchanged; instances come only from the static factory.
 */
package com.zenratec.loom.ui.adapter;

import android.content.DialogInterface;

final class DialogOptionListener implements DialogInterface.OnClickListener {

	private final ItineraryDialogHandler presenter;

	private DialogOptionListener(ItineraryDialogHandler presenter) {
		this.presenter = presenter;
	}

	public static DialogInterface.OnClickListener create(ItineraryDialogHandler presenter) {
		return new DialogOptionListener(presenter);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		presenter.onOptionClick(dialog, which);
	}
}
