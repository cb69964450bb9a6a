/*
 * Lets one receiver handle both pickers' results for the camera clock.
 */
package com.garretra.camera.ui;

/**
 * Receives the date or the time picked for the camera clock; the month is 0-based.
 */
public interface DateTimeSetListener {
	public void onDateSet(int year, int monthOfYear, int dayOfMonth);

	public void onTimeSet(int hourOfDay, int minute);
}
