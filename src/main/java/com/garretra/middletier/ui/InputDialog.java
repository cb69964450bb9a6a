/*
 * Shows a themed dialog holding an EditText pre-filled with a value, and reads back what was
 * typed. show creates the field and stores it in input; getText reads from it, so getText before
 * any show fails on a null field.
 */
package com.garretra.middletier.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextWatcher;
import android.widget.EditText;

import com.garretra.middletier.utility.DialogBuilder;

public class InputDialog {

	public InputDialog(Context context) {

		this.context = context;

	}

	EditText input;
	Context context;

	public void show(String title, String message, String positiveButton, String negativeButton,
			String initialValue,
			DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener,
			TextWatcher textWatcher,Integer theme) {

		
		
		// A new field on every call, so getText reflects the most recently shown dialog.
		input = new EditText(context);
		input.setText(initialValue);
		
		// The watcher is optional; null leaves the field unfiltered. A TrailingCharWatcher, for
		// example, fits here.
		if (textWatcher != null) {
			
			input.addTextChangedListener(textWatcher);
		}
		

		// theme is forwarded as given, including null.
		DialogBuilder.showDialogWithStyle(context, title, message, positiveButton, negativeButton,
				input, Integer.MIN_VALUE, positiveListener, negativeListener,theme);
	}

	public String getText() {
		return input.getText().toString();
	}
	
	
}
