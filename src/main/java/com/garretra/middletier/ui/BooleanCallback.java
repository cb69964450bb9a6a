/*
 * Callback contract that hands a single boolean result to its implementer.
 */
package com.garretra.middletier.ui;

public interface BooleanCallback {
	public void onResult(boolean result);
}
