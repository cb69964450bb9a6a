/*
 * Dismisses the stroke width dialog without applying the bar's value.
 */
package com.garretra.cameraautograph;

import android.content.DialogInterface;

/** Keeps the width as it was. */
public class StrokeDialogCancelListener implements DialogInterface.OnClickListener {

	public StrokeDialogCancelListener(AutographActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
