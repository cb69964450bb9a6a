/*
 * Wraps DialogBuilder.showDialog to show alert dialogs for a context supplied at construction.
 * Each method fills in fixed arguments (no custom view, the shared Integer.MIN_VALUE argument) and
 * returns the AlertDialog that DialogBuilder gives back.
 */
package com.garretra.middletier.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.garretra.middletier.util.StringResources;
import com.garretra.middletier.utility.DialogBuilder;

public class ConfirmDialog {

	public ConfirmDialog(Context context) {

		this.context = context;

	}

	Context context;

	public AlertDialog showConfirm(String title, String message, String positiveText, DialogInterface.OnClickListener callback) {

		// Only one button label is passed; the second label and the second listener are null.
		return DialogBuilder.showDialog(context, title, message, positiveText, null, null,
				Integer.MIN_VALUE, callback, null);
	}
	
	public AlertDialog showConfirmDefault(String title, String message, String positiveText) {

		// The anonymous listener does nothing, so pressing the button runs no action of its own.
		return DialogBuilder.showDialog(context, title, message, positiveText, null, null,
				Integer.MIN_VALUE, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}, null);
	}

	/**
	 * OK runs the listener; Cancel only closes the dialog.
	 */
	public AlertDialog show(String title, String message, DialogInterface.OnClickListener listener) {

		// Button labels come from the platform ok and cancel strings, resolved through
		// StringResources.
		return DialogBuilder.showDialog(context, title, message, StringResources.getString(android.R.string.ok),
				StringResources.getString(android.R.string.cancel), null, Integer.MIN_VALUE, listener, null);
	}
}
