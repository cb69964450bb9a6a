/*
 * Mutable holder for a button's id, label and View click listener, filled through setters after
 * the empty constructor.
 */
package com.garretra.middletier.ui;

import android.view.View;

public class DialogButton {

	private int id;
	private String text;
	/**
	 * A View listener, not a DialogInterface one, so it receives the clicked View.
	 */
	private View.OnClickListener listener;

	public DialogButton() {
		;
	}

	public void setId(int id) {
		this.id = id;

	}

	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public View.OnClickListener getListener() {
		return listener;
	}
	public void setListener(View.OnClickListener listener) {
		this.listener = listener;
	}
	
}
