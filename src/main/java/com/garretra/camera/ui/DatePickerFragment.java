/*
 * Builds a DatePickerDialog preset from the stored camera clock and forwards the date the user
 * sets to a DateTimeSetListener.
 */
package com.garretra.camera.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import com.garretra.camera.settings.StampPrefs;

import java.util.Calendar;

/**
 * Date picker opened on the camera's clock (StampPrefs.getElapsedTime); the picked date goes to
 * the listener.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
	private DateTimeSetListener listener;

	public void setDateTimeSetListener(DateTimeSetListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(StampPrefs.getElapsedTime());
		// Calendar.MONTH is 0-based, and the dialog takes and returns months on the same base.
		return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// setDateTimeSetListener must be called before the user picks a date, or this throws
		// NullPointerException.
		listener.onDateSet(year, month, day);
	}
}
