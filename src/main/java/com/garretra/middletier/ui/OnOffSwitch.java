/*
 * A TextView made into a tappable ON/OFF toggle whose text and background colour follow the on
 * field. performClick flips the state through setOn and then tells the BooleanCallback. Calling
 * setOn directly changes only the display, so programmatic updates never fire the listener.
 */
package com.garretra.middletier.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.garretra.middletier.R;

/**
 * An ON/OFF switch. setOn only shows the state; a tap toggles it and reports the new state to the
 * listener. While disabled a tap changes nothing.
 */
public class OnOffSwitch extends TextView {

	private boolean on = false;
	private BooleanCallback listener;

	public OnOffSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setGravity(Gravity.CENTER);
		// 64 dp and 8 dp are converted to pixels with the display density; for example, density 2
		// gives a 128 px minimum width and 16 px padding.
		setMinWidth((int) (64 * getResources().getDisplayMetrics().density));
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		setTextColor(Color.WHITE);
		setOn(false);
	}

	public void setListener(BooleanCallback listener) {
		this.listener = listener;
	}

	public void setOn(boolean on) {
		this.on = on;
		setText(on ? R.string.mt_switch_on : R.string.mt_switch_off);
		setBackgroundColor(getResources().getColor(on ? R.color.emerald_color : R.color.mt_switch_off_color));
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Disabled switches are drawn at 40% opacity as the visual cue, while performClick checks
		// isEnabled itself to ignore taps.
		setAlpha(enabled ? 1f : 0.4f);
	}

	@Override
	public boolean performClick() {
		if (!isEnabled()) {
			return false;
		}
		// The state changes before the listener runs, so onResult receives the new value.
		setOn(!on);
		if (listener != null) {
			listener.onResult(on);
		}
		return super.performClick();
	}
}
