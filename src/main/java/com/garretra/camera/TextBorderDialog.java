/*
 * Shows a dialog for the stamp text border, with a checkbox that turns the border on or off, a
 * seek bar that picks its width and a colour row that opens a colour picker. Every read and write
 * goes to VideoSettings when useInstanceSettings is set and to StampPrefs otherwise. Each change
 * is stored as soon as it happens, so the OK button has nothing left to save. showBorderDialog
 * must run before any listener callback, because it assigns the colorDot and widthLabel fields
 * that those callbacks update.
 */
package com.garretra.camera;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garretra.camera.settings.StampPrefs;
import com.garretra.middletier.util.StringResources;
import com.garretra.middletier.ui.DotView;
import com.garretra.middletier.utility.DialogBuilder;
import com.garretra.timestampcamera.R;
import com.garretra.videocamera.settings.VideoSettings;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

public class TextBorderDialog implements SeekBar.OnSeekBarChangeListener, ColorPickerDialog.OnColorChangedListener{
	/**
	 * The bar covers widths from minBorderWidth to maxBorderWidth as progress 0 to 9, with width
	 * equal to progress plus minBorderWidth; a stored width of 4 shows as progress 3.
	 */
	private static int minBorderWidth=1;
	private static int maxBorderWidth=10;
	private Context context;
	private TextView stampTextView;
	private DotView colorDot;
	private TextView widthLabel;
	private boolean useInstanceSettings;
	public TextBorderDialog(Context context, TextView stampTextView, boolean useInstanceSettings){
		this.context=context;
		this.stampTextView=stampTextView;
		this.useInstanceSettings = useInstanceSettings;
	}
	public void showBorderDialog(){
		View view=View.inflate(context, R.layout.text_border, null);
		RelativeLayout layout=(RelativeLayout) view.findViewById(R.id.relativeLayoutTextBorderColor);
		SeekBar seekBarTextBorderWidth=(SeekBar) view.findViewById(R.id.seekBarTextBorderWidth);
		
		CheckBox checkBoxUseTextBorder=(CheckBox) view.findViewById(R.id.checkBoxUseTextBorder);
		checkBoxUseTextBorder.setChecked(useInstanceSettings?VideoSettings.isUseTextBorder():StampPrefs.isUseTextBorder());
		checkBoxUseTextBorder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Besides storing the choice, rewrites the caller's stampTextView with the caption
				// and yes or no, so the settings row shows the new state while the dialog is still
				// open.
				if (useInstanceSettings) VideoSettings.setUseTextBorder(isChecked); else StampPrefs.setUseTextBorder(isChecked);
				stampTextView.setText(StringResources.getString(R.string.add_text_border)+"? "+StringResources.getString(isChecked?R.string.yes:R.string.no));
			}
		});
		colorDot=(DotView) view.findViewById(R.id.dotViewBorderColor);
		widthLabel=(TextView) view.findViewById(R.id.textViewTextBorderWidth);
		seekBarTextBorderWidth.setMax((maxBorderWidth-minBorderWidth));
		seekBarTextBorderWidth.setProgress((useInstanceSettings?VideoSettings.getTextBorderWidth():StampPrefs.getTextBorderWidth())-minBorderWidth);
		// The listener is attached after setProgress, so the initial position fires no callback
		// through it; that is why the width label is filled in by hand on the next line.
		seekBarTextBorderWidth.setOnSeekBarChangeListener(this);
		widthLabel.setText(StringResources.getString(R.string.text_border_width)+": "+(useInstanceSettings?VideoSettings.getTextBorderWidth():StampPrefs.getTextBorderWidth()));
		colorDot.setColor(useInstanceSettings?VideoSettings.getTextBorderColor():StampPrefs.getTextBorderColor());
		
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showColorPicker(null);
			}
		});
		
		DialogBuilder.showDialog(context, null, null, StringResources.getString(android.R.string.ok), null, view, Integer.MIN_VALUE, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}, null, true);
	}
	protected void showColorPicker(Bundle savedInstanceState) {
		// The picker opens on the colour currently stored, and with the alpha slider shown the
		// alpha byte of the colour can change as well.
		ColorPickerDialog cpd = new ColorPickerDialog(context, useInstanceSettings?VideoSettings.getTextBorderColor():StampPrefs.getTextBorderColor());
		cpd.setOnColorChangedListener(this);
		cpd.setAlphaSliderVisible(true);
	    cpd.show();
	}
	@Override
	public void onColorChanged(int color) {
		colorDot.setColor(color);
		if (useInstanceSettings) VideoSettings.setTextBorderColor(color); else StampPrefs.setTextBorderColor(color);
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// During a drag only the label follows the bar, so progress 6 shows 7; saving waits for
		// onStopTrackingTouch.
		widthLabel.setText(StringResources.getString(R.string.text_border_width)+": "+(progress+minBorderWidth));
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Stores progress plus minBorderWidth once the finger lifts, so a drag writes the store
		// one time instead of on every step.
		if (useInstanceSettings) VideoSettings.setTextBorderWidth(seekBar.getProgress()+minBorderWidth);else StampPrefs.setTextBorderWidth(seekBar.getProgress()+minBorderWidth);
	}
}
