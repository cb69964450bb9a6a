/*
 * Builds a TimePickerDialog preset from the stored camera clock and forwards the time the user
 * sets to a DateTimeSetListener.
 */
package com.garretra.camera.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import com.garretra.camera.settings.StampPrefs;

import java.util.Calendar;

/**
 * Time picker opened on the camera's clock (StampPrefs.getElapsedTime); the picked time goes to
 * the listener.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
	private DateTimeSetListener listener;

	public void setDateTimeSetListener(DateTimeSetListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(StampPrefs.getElapsedTime());
		// Shows a 12- or 24-hour picker to match the device's time format setting; the hour passed
		// on is 0–23 either way.
		return new TimePickerDialog(getActivity(), this, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
				DateFormat.is24HourFormat(getActivity()));
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// setDateTimeSetListener must be called before the user picks a time, or this throws
		// NullPointerException.
		listener.onTimeSet(hourOfDay, minute);
	}
}
