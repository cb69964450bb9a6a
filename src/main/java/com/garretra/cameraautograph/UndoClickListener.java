/*
 * Drops the newest stroke, redraws, and shows the action buttons only while strokes remain.
 */
package com.garretra.cameraautograph;

import android.view.View;

/** Removes the last stroke. */
public class UndoClickListener implements View.OnClickListener {
	private AutographActivity activity;

	public UndoClickListener(AutographActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		int size = activity.signatureView.strokes.size();
		// Guards an empty list, where there is nothing to undo.
		if (size > 0) {
			activity.signatureView.strokes.remove(size - 1);
		}
		activity.signatureView.invalidate();
		activity.setActionButtonsVisible(activity.signatureView.strokes.size() > 0);
	}
}
