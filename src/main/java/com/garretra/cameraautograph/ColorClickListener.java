/*
 * Forwards a click to the activity's colour picker for the next strokes.
 */
package com.garretra.cameraautograph;

import android.view.View;

public class ColorClickListener implements View.OnClickListener {
	private AutographActivity activity;

	public ColorClickListener(AutographActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showColorPicker();
	}
}
