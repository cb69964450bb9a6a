/*
 * Shows a dialog with a progress bar and message text from the progress_dialog layout, then lets
 * the caller update both while it is open. show must come first: it creates the views and dialog
 * that setProgress, setMessage and dismiss use, and a later show replaces them.
 */
package com.garretra.middletier.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garretra.middletier.R;
import com.garretra.middletier.utility.DialogBuilder;

public class ProgressDialog {

	public ProgressDialog(Context context) {

		this.context = context;

	}

	Context context;
	AlertDialog dialog;
	ProgressBar progressBar;
	TextView messageView;

	public void show(String title,String message, String negativeText,DialogInterface.OnClickListener callback,int maxProgress) {

		final View view = View.inflate(context, R.layout.progress_dialog, null);
		progressBar=(ProgressBar)view.findViewById(R.id.progressBar);
		messageView = (TextView)view.findViewById(R.id.textViewProgress);
		// Later progress values are measured against this maximum; e.g. max 200 and progress 50
		// fills a quarter.
		progressBar.setMax(maxProgress);
		// No positive label or listener; only the negative label and callback are supplied.
		dialog= DialogBuilder.showDialog(context, title,message, null, negativeText,
				view, Integer.MIN_VALUE, null, callback);

	}
	
	public void setProgress(int progress) {
			progressBar.setProgress(progress);
		
	}
	
	public void setMessage(String message){
		messageView.setText(message);
	}

	public void dismiss() {
		// Any exception from dismissing is swallowed, including the null dialog when show was
		// never called.
		try {
			dialog.dismiss();
		} catch (Exception e) {
			;
		}

	}

}
