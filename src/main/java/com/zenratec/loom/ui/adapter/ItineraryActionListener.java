/*
 * Ties one itinerary item to a dialog click: the item is captured at creation and handed, with the
 * dialog and clicked index, to the handler's onItineraryActionClick on each click.
 */
package com.zenratec.loom.ui.adapter;

import android.content.DialogInterface;

import com.zenratec.loom.util.entity.ItineraryItem;

final class ItineraryActionListener implements DialogInterface.OnClickListener {

	private final ItineraryDialogHandler	presenter;
	/**
	 * Fixed for the listener's lifetime, so a dialog for another item needs a new listener from
	 * create.
	 */
	private final ItineraryItem						item;

	private ItineraryActionListener(ItineraryDialogHandler presenter, ItineraryItem item) {
		this.presenter = presenter;
		this.item = item;
	}

	public static DialogInterface.OnClickListener create(ItineraryDialogHandler presenter, ItineraryItem item) {
		return new ItineraryActionListener(presenter, item);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		presenter.onItineraryActionClick(item, dialog, which);
	}

}
