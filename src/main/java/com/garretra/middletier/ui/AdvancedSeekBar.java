/*
 * Compound horizontal control that builds a SeekBar flanked by minus and plus buttons in code, so
 * a layout only needs this one element. The buttons step the progress by one through step, which
 * then calls the SeekBarListener. Drags on the bar itself go only to the OnSeekBarChangeListener
 * handed to setOnSeekBarChangeListener. setEnabled keeps the three children in step with the
 * container.
 */
package com.garretra.middletier.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A SeekBar between a "-" and a "+" button. Each button moves the progress by one, then reports
 * the inner SeekBar and its progress to the SeekBarListener.
 */
public class AdvancedSeekBar extends LinearLayout {

	private SeekBar seekBar;
	private Button minusButton;
	private Button plusButton;
	private SeekBarListener buttonListener;

	public AdvancedSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		minusButton = new Button(context);
		minusButton.setText("-");
		seekBar = new SeekBar(context);
		plusButton = new Button(context);
		plusButton.setText("+");

		addView(minusButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Width 0 with weight 1 lets the SeekBar take all the space the two wrap-content buttons
		// leave.
		addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(plusButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		minusButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				step(-1);
			}
		});
		plusButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				step(1);
			}
		});
	}

	/**
	 * The listener gets the progress read back after setProgress, which SeekBar clamps to 0..max.
	 * At max, a plus tap therefore reports max again rather than max + 1.
	 */
	private void step(int delta) {
		seekBar.setProgress(seekBar.getProgress() + delta);
		if (buttonListener != null) {
			buttonListener.onProgressChanged2(seekBar, seekBar.getProgress());
		}
	}

	public SeekBar getSeekBar() {
		return seekBar;
	}

	public void setMax(int max) {
		seekBar.setMax(max);
	}

	public void setProgress(int progress) {
		seekBar.setProgress(progress);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		seekBar.setEnabled(enabled);
		minusButton.setEnabled(enabled);
		plusButton.setEnabled(enabled);
	}

	public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
		seekBar.setOnSeekBarChangeListener(listener);
	}

	public void setSeekBarButtonListener(SeekBarListener listener) {
		this.buttonListener = listener;
	}
}
