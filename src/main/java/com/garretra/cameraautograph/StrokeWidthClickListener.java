/*
 * Forwards a click to the activity's stroke width picker dialog.
 */
package com.garretra.cameraautograph;

import android.view.View;

public class StrokeWidthClickListener implements View.OnClickListener {
	private AutographActivity activity;

	public StrokeWidthClickListener(AutographActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showStrokeWidthPicker();
	}
}
