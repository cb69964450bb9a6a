/*
 * Shows a help dialog whose body is the gps_help layout, with the caller's message placed where
 * other wrappers put the positive button label.
 */
package com.garretra.middletier.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.garretra.middletier.R;
import com.garretra.middletier.utility.DialogBuilder;

public class GpsHelpDialog {

	public GpsHelpDialog(Context context) {

		this.context = context;

	}
	
	Context context;

	public void showHelp(String message) {

		// Inflated fresh with no parent on each call, so every dialog gets its own view.
		final View helpView = View.inflate(context, R.layout.gps_help, null);
		
		// Title and message are null; the listener does nothing.
		DialogBuilder.showDialog(context, null, null, message, null,
				helpView, Integer.MIN_VALUE, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}, null);
		
		
	}
}
