/*
 * Declares one callback that hands over a colour as an int.
 */
package com.garretra.camera.ui;

/**
 * Receives the colour chosen for the stamp text.
 */
public interface ColorChangeListener {
	public void onColorChanged(int color);
}
