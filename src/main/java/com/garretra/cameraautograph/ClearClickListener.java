/*
 * Empties the activity's stroke list, redraws the view and hides the buttons that need strokes.
 */
package com.garretra.cameraautograph;

import android.view.View;

/** Removes every stroke. */
public class ClearClickListener implements View.OnClickListener {
	private AutographActivity activity;

	public ClearClickListener(AutographActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.signatureView.strokes.clear();
		activity.signatureView.invalidate();
		activity.setActionButtonsVisible(false);
	}
}
