/*
 * Routes the cancel button through the activity's back handling, so cancelling and the back key
 * behave alike.
 */
package com.garretra.cameraautograph;

import android.view.View;

/** Leaves as the back key does: asks first when strokes exist. */
public class CancelClickListener implements View.OnClickListener {
	private AutographActivity activity;

	public CancelClickListener(AutographActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}
}
