/*
 * Every public method ends in the private show, which applies only the non-null parts to an
 * AlertDialog.Builder and sets whether the dialog can be cancelled. It then creates and shows the
 * dialog and returns it, so the caller can dismiss it or reach its buttons. The overloads differ
 * only in whether a theme is passed and whether cancelability can be chosen; showDialogWithStyle
 * always builds a non-cancelable dialog.
 */
package com.garretra.middletier.utility;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * Builds and shows a v7 AlertDialog. A null title, message, button label or view is left out;
 * icon Integer.MIN_VALUE means no icon. Unless told otherwise the dialog is not cancelable.
 */
public class DialogBuilder {

	public static AlertDialog showDialog(Context context, String title, String message, String positiveText,
			String negativeText, View view, int icon, DialogInterface.OnClickListener positiveListener,
			DialogInterface.OnClickListener negativeListener) {
		// Delegates with cancelable false, so Back and touches outside do not close the dialog;
		// only its buttons or code do.
		return showDialog(context, title, message, positiveText, negativeText, view, icon, positiveListener,
				negativeListener, false);
	}

	public static AlertDialog showDialog(Context context, String title, String message, String positiveText,
			String negativeText, View view, int icon, DialogInterface.OnClickListener positiveListener,
			DialogInterface.OnClickListener negativeListener, boolean cancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		return show(builder, title, message, positiveText, negativeText, view, icon, positiveListener,
				negativeListener, cancelable);
	}

	/** As showDialog, with the given dialog theme (null = the default theme). */
	public static AlertDialog showDialogWithStyle(Context context, String title, String message,
			String positiveText, String negativeText, View view, int icon,
			DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener,
			Integer theme) {
		// Integer rather than int lets null select the plain Builder constructor instead of
		// passing a theme id.
		AlertDialog.Builder builder = theme == null ? new AlertDialog.Builder(context)
				: new AlertDialog.Builder(context, theme);
		return show(builder, title, message, positiveText, negativeText, view, icon, positiveListener,
				negativeListener, false);
	}

	private static AlertDialog show(AlertDialog.Builder builder, String title, String message,
			String positiveText, String negativeText, View view, int icon,
			DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener,
			boolean cancelable) {
		if (title != null) {
			builder.setTitle(title);
		}
		if (message != null) {
			builder.setMessage(message);
		}
		if (positiveText != null) {
			// The listener is passed even when it is null; the button still closes the dialog when
			// tapped.
			builder.setPositiveButton(positiveText, positiveListener);
		}
		if (negativeText != null) {
			builder.setNegativeButton(negativeText, negativeListener);
		}
		if (view != null) {
			builder.setView(view);
		}
		// Integer.MIN_VALUE alone marks "no icon", so 0 is passed on to setIcon like any other id.
		if (icon != Integer.MIN_VALUE) {
			builder.setIcon(icon);
		}
		builder.setCancelable(cancelable);
		AlertDialog dialog = builder.create();
		// The dialog is already showing when it is returned.
		dialog.show();
		return dialog;
	}
}
