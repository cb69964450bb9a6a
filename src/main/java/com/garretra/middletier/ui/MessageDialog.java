/*
 * Convenience wrappers that show dialogs through DialogBuilder for a context held since
 * construction, varying button labels, listeners and an optional theme. None of them return the
 * dialog. Several pass an empty listener for the second button so pressing it runs no action; the
 * theme variants go through showDialogWithStyle.
 */
package com.garretra.middletier.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.garretra.middletier.util.StringResources;
import com.garretra.middletier.utility.DialogBuilder;

public class MessageDialog {

	public MessageDialog(Context context) {

		this.context = context;

	}

	Context context;
	
	

	/**
	 * Both labels and both listeners come from the caller, with no defaults.
	 */
	public void showTwoButtonDialog(String title, String message, String defaultButton1Label,
			String defaultButton2Label, DialogInterface.OnClickListener onClickListener1, DialogInterface.OnClickListener onClickListener2) {

		DialogBuilder.showDialog(context, title, message, defaultButton1Label, defaultButton2Label, null,
				Integer.MIN_VALUE, onClickListener1, onClickListener2);
	}

	/**
	 * Passes two labels: defaultButtonLabel is paired with customClickListener and
	 * customButtonName with a do-nothing listener.
	 */
	public void showOneButtonDialog(String title, String message, String defaultButtonLabel,
			String customButtonName, DialogInterface.OnClickListener customClickListener) {

		DialogBuilder.showDialog(context, title, message, defaultButtonLabel, customButtonName, null,
				Integer.MIN_VALUE, customClickListener, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
	}

	/**
	 * Labels come from the platform ok and cancel strings; the cancel side gets a listener that
	 * does nothing.
	 */
	public void showOkCancelDialog(String title, String message, DialogInterface.OnClickListener okClickListener) {

		DialogBuilder.showDialog(context, title, message, StringResources.getString(android.R.string.ok),
				StringResources.getString(android.R.string.cancel), null, Integer.MIN_VALUE,
				okClickListener, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
	}

	/**
	 * Same as showOkCancelDialog but routed through showDialogWithStyle with the caller's theme.
	 */
	public void showOkCancelDialogWithStyle(String title, String message, DialogInterface.OnClickListener okClickListener,Integer theme) {

		DialogBuilder.showDialogWithStyle(context, title, message, StringResources.getString(android.R.string.ok),
				StringResources.getString(android.R.string.cancel), null, Integer.MIN_VALUE,
				okClickListener, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				},theme);
	}

	/**
	 * One button that only closes the dialog.
	 */
	public void show(String title, String message, String okText) {

		// Delegates with a null listener and a null theme.
		show(title, message, okText, null, null);
	}

	/**
	 * One button running the listener (null: it only closes the dialog), with the given theme.
	 */
	public void show(String title, String message, String okText, DialogInterface.OnClickListener listener, Integer theme) {

		// A single label; the second label, the view and the second listener are null.
		DialogBuilder.showDialogWithStyle(context, title, message, okText, null, null, Integer.MIN_VALUE,
				listener, null, theme);
	}

}
