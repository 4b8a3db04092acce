/*
 * Adapts a dialog click to the shared handler: onClick passes the dialog and the clicked index
 * unchanged to onChoiceClick, so all the logic for these choices stays in one handler method.
 */
package com.zenratec.loom.ui.adapter;

import android.content.DialogInterface;

final class DialogChoiceListener implements DialogInterface.OnClickListener {

	private final ItineraryDialogHandler	presenter;

	private DialogChoiceListener(ItineraryDialogHandler presenter) {
		this.presenter = presenter;
	}

	public static DialogInterface.OnClickListener create(ItineraryDialogHandler presenter) {
		return new DialogChoiceListener(presenter);
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		presenter.onChoiceClick(dialogInterface, i);
	}
}
