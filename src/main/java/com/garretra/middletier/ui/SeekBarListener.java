/*
 * Hands a seek bar and its new progress value to the implementer.
 */
package com.garretra.middletier.ui;

import android.widget.SeekBar;

public interface SeekBarListener {
	public void onProgressChanged2(SeekBar seekBar, int progress);
}
