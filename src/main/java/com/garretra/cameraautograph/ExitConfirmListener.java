/*
 * Confirms the exit dialog by setting the activity's exiting flag and calling onBackPressed again.
 */
package com.garretra.cameraautograph;

import android.content.DialogInterface;

/** Leaves without saving once the user confirms. */
public class ExitConfirmListener implements DialogInterface.OnClickListener {
	private AutographActivity activity;

	public ExitConfirmListener(AutographActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Set before onBackPressed so the activity's exit check sees the confirmation and leaves
		// instead of asking again.
		activity.exiting = true;
		activity.onBackPressed();
	}
}
