/*
 * Updates the width preview while the seek bar moves; nothing is applied until OK.
 */
package com.garretra.cameraautograph;

import android.widget.SeekBar;

import com.garretra.cameraautograph.ui.StrokeWidthView;

/** Shows the width (progress + 2) while the bar moves. */
public class StrokeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	private StrokeWidthView strokeWidthView;

	public StrokeSeekBarListener(AutographActivity activity, StrokeWidthView strokeWidthView) {
		this.strokeWidthView = strokeWidthView;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Uses the same offset of 2 as StrokeDialogOkListener, so the preview matches the width
		// that OK applies.
		strokeWidthView.setStrokeWidth(progress + 2);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
