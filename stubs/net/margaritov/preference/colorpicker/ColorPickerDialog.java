/*
 * STAND-IN for net.margaritov.preference.colorpicker.ColorPickerDialog (the "android-color-picker"
 * library, not served by any registry here): a small colour-picker dialog of its own, with the
 * public names this app calls. Sliders for red, green, blue (and alpha when shown) change the new
 * colour; OK hands it to the listener, Cancel drops it.
 */
package net.margaritov.preference.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class ColorPickerDialog extends Dialog implements SeekBar.OnSeekBarChangeListener {

	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	private OnColorChangedListener listener;
	private final View newColorView;
	private final SeekBar alphaBar;
	private final SeekBar redBar;
	private final SeekBar greenBar;
	private final SeekBar blueBar;
	private final LinearLayout alphaRow;

	/**
	 * The library's dialog picks with a hue slider and a saturation-value panel and confirms by a
	 * click on the new-colour panel; this one uses RGB sliders with Cancel and OK buttons instead.
	 */
	public ColorPickerDialog(Context context, int initialColor) {
		super(context);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		int pad = Math.round(16 * context.getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);

		LinearLayout preview = new LinearLayout(context);
		View oldColorView = new View(context);
		oldColorView.setBackgroundColor(initialColor);
		newColorView = new View(context);
		newColorView.setBackgroundColor(initialColor);
		preview.addView(oldColorView, new LinearLayout.LayoutParams(0, pad * 3, 1f));
		preview.addView(newColorView, new LinearLayout.LayoutParams(0, pad * 3, 1f));
		root.addView(preview);

		alphaRow = new LinearLayout(context);
		alphaBar = addSlider(context, root, alphaRow, "A", Color.alpha(initialColor));
		redBar = addSlider(context, root, new LinearLayout(context), "R", Color.red(initialColor));
		greenBar = addSlider(context, root, new LinearLayout(context), "G", Color.green(initialColor));
		blueBar = addSlider(context, root, new LinearLayout(context), "B", Color.blue(initialColor));
		alphaRow.setVisibility(View.GONE);

		LinearLayout buttons = new LinearLayout(context);
		Button cancel = new Button(context);
		cancel.setText(android.R.string.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		Button ok = new Button(context);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onColorChanged(getColor());
				}
				dismiss();
			}
		});
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		root.addView(buttons);
		setContentView(root);
	}

	private SeekBar addSlider(Context context, LinearLayout root, LinearLayout row, String label, int value) {
		TextView name = new TextView(context);
		name.setText(label);
		SeekBar bar = new SeekBar(context);
		bar.setMax(255);
		bar.setProgress(value);
		bar.setOnSeekBarChangeListener(this);
		row.addView(name, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		row.addView(bar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		root.addView(row);
		return bar;
	}

	/** With the alpha slider hidden, the picked colour keeps the initial colour's alpha. */
	public void setAlphaSliderVisible(boolean visible) {
		alphaRow.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}

	/** The colour the sliders show now. */
	private int getColor() {
		return Color.argb(alphaBar.getProgress(), redBar.getProgress(), greenBar.getProgress(), blueBar.getProgress());
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		newColorView.setBackgroundColor(getColor());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
