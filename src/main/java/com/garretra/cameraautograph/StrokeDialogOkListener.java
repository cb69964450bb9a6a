/*
 * Applies the width chosen on the seek bar to the activity and the signature view, and stores it
 * in shared preferences.
 */
package com.garretra.cameraautograph;

import android.content.DialogInterface;
import android.widget.SeekBar;

import com.garretra.middletier.utility.SharedPrefs;

/** Takes the width from the bar (progress + 2) and keeps it in AUTO_GRAPH_WIDTH. */
public class StrokeDialogOkListener implements DialogInterface.OnClickListener {
	private AutographActivity activity;
	private SeekBar seekBar;

	public StrokeDialogOkListener(AutographActivity activity, SeekBar seekBar) {
		this.activity = activity;
		this.seekBar = seekBar;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The bar starts at 0, so the width is at least 2: progress 0 gives 2, and progress 10
		// gives 12.
		activity.strokeWidth = seekBar.getProgress() + 2;
		activity.signatureView.setStrokeWidth(activity.strokeWidth);
		// Stored as a string under AUTO_GRAPH_WIDTH, so whatever reads it back must parse it.
		SharedPrefs.putString(activity, "AUTO_GRAPH_WIDTH", "" + activity.strokeWidth);
	}
}
