/*
 * Reports the stroke state to the host screen so it can show or hide the buttons that need
 * strokes.
 */
package com.garretra.cameraautograph.ui;

public interface SignatureChangedListener {
	/** Told after each stroke, with true while strokes exist. */
	public void setActionButtonsVisible(boolean visible);
}
