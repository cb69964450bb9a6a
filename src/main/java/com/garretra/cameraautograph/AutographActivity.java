/*
 * Shows a photo, scaled to fit the display and rotated by its EXIF orientation, and lets the user
 * draw strokes on it through SignatureView. Saving replays those strokes onto the full-size
 * decoded bitmap in a background SaveTask, writes a JPEG, copies the EXIF data and bumps a
 * persisted signed count. It then starts a media scan, and onScanCompleted2 opens the scanned uri
 * in a viewer. The static savedScale and savedStrokes carry the drawing across activity
 * recreation. The saving flag keeps onDestroy from recycling the bitmap the task is drawing into.
 */
package com.garretra.cameraautograph;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.garretra.cameraautograph.common.AppConfig;
import com.garretra.cameraautograph.common.Stroke;
import com.garretra.cameraautograph.ui.SignatureChangedListener;
import com.garretra.cameraautograph.ui.SignatureView;
import com.garretra.cameraautograph.ui.StrokeWidthView;
import com.garretra.middletier.ui.ConfirmDialog;
import com.garretra.middletier.ui.MediaScanNotifier;
import com.garretra.middletier.ui.MessageDialog;
import com.garretra.middletier.ui.ScanListener;
import com.garretra.middletier.util.StringResources;
import com.garretra.middletier.utility.BitmapUtils;
import com.garretra.middletier.utility.DateFormatValidator;
import com.garretra.middletier.utility.DialogBuilder;
import com.garretra.middletier.utility.ExifUtils;
import com.garretra.middletier.utility.FileUtility;
import com.garretra.middletier.utility.SharedPrefs;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class AutographActivity extends Activity implements SignatureChangedListener,
		ScanListener, ColorPickerDialog.OnColorChangedListener {

	/**
	 * Static id passed to initLoader when the trial flag is set.
	 */
	static int loaderId = 1032;
	
	String photoPath;
	String outputPath;
	Bitmap originalBitmap;
	Bitmap scaledBitmap; 
	SignatureView signatureView;
	ImageButton colorButton;
	ImageButton strokeWidthButton;
	ImageButton saveButton;
	ImageButton cancelButton;
	ImageButton clearButton;
	ImageButton undoButton;
	ProgressBar progressBar;
	int strokeWidth = 10;
	// semi-transparent red
	int color = 0x55ff0000;
	boolean signed = false;
	/**
	 * Degrees (0, 90, 180 or 270) taken from the EXIF orientation in onCreate; it drives both the
	 * display rotation and the inverse rotation applied when saving.
	 */
	int rotation;
	/**
	 * Display scale of the current image; it is static so the next instance can rescale restored
	 * strokes, and SaveTask divides by it to map strokes back to original pixels.
	 */
	static float savedScale;
	/**
	 * Set in onDestroy only when the activity is being recreated rather than finishing, and read
	 * back in onCreate.
	 */
	static List<Stroke> savedStrokes;
	boolean exiting = false;
	// While a SaveTask draws and compresses originalBitmap, onDestroy leaves it to the task.
	boolean saving = false;
	/**
	 * Lower bound for the signed count used by getRemainingCount; the larger of this and the
	 * stored count is used.
	 */
	int minSignedCount;

	/**
	 * A missing or empty stored value counts as 0, and a non-numeric one makes Integer.parseInt
	 * throw; e.g. stored "2" with minSignedCount 0 gives 3, and stored "7" gives 0 because of the
	 * clamp.
	 */
	int getRemainingCount(Context context)
	{

		String numPicsSignedStr = SharedPrefs.getString(context,
				"NUM_PICS_SIGNED");
		int numPicsSigned;
		if (!DateFormatValidator.isEmpty(numPicsSignedStr)) 
		{
			numPicsSigned = Integer.parseInt(numPicsSignedStr);
		} 
		else
		{
			numPicsSigned = 0;
		}

		int remainingCount = 5 - Math.max(numPicsSigned, minSignedCount);
		return Math.max(remainingCount, 0);
	}

	/**
	 * Read-modify-write of the same key, stored as a decimal string; e.g. stored "3" with diff 1
	 * becomes "4".
	 */
	private void incrementSignedCount(Context context, int diff) 
	{
		String numPicsSignedStr = SharedPrefs.getString(context,
				"NUM_PICS_SIGNED");
		int numPicsSigned;
		if (!DateFormatValidator.isEmpty(numPicsSignedStr)) 
		{
			numPicsSigned = Integer.parseInt(numPicsSignedStr);
		} 
		else
		{
			numPicsSigned = 0;
		}
		int totalPicsSigned = numPicsSigned + diff;
		SharedPrefs.putString(context,
				"NUM_PICS_SIGNED", "" + totalPicsSigned);
	}

	private void showMessage(String message) {
		new MessageDialog(this).show(null, message, StringResources
				.getString(android.R.string.ok));
	}

	/**
	 * Creates the directory first so the exists checks and the later write target it; e.g. with
	 * IMG_AAAGC.jpg and IMG_AAAGC_2.jpg already present, IMG_AAAGC_3.jpg is returned.
	 */
	private String buildOutputPath() 
	{
		String outputFileName = FileUtility.getBaseName(photoPath);
		String extension = FileUtility.getExtension(photoPath);
		String outputDir = AppConfig.outputDir;
		FileUtility.createDirectory(outputDir);
		String path = outputDir + File.separator + outputFileName + "_AAAGC." + extension;
		File outputFile = new File(path);
		int i = 2;
		while (outputFile.exists()) {
			String numberedPath = outputDir + File.separator + outputFileName + "_AAAGC_" + i + "." + extension;
			outputFile = new File(numberedPath);
			i++;
		}
		return outputFile.getAbsolutePath();
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread around the background drawing and
	 * writing; on success the activity scans and finishes, on failure it stays open with a
	 * message.
	 */
	class SaveTask extends AsyncTask<Void, Void, Void> {
		String errorMessage;

		protected Void doInBackground(Void... params) {
			// Assigned on the background thread and read later by onSaveFinished.
			outputPath = buildOutputPath();

			Paint paint;
			// sign the image
			Canvas canvas = new Canvas(originalBitmap);
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeWidth(strokeWidth);

			// Maps view coordinates to original pixels: undo the display scale, shift for 90/270,
			// then rotate back about the original centre; e.g. a 4000x3000 original at 90 degrees
			// unscales to a 3000x4000 space centred at (1500,2000), and the (500,-500) shift moves
			// it to (2000,1500) before the -90 rotation.
			Matrix matrix = new Matrix();
			int originBitmapCenterX = originalBitmap.getWidth() / 2;
			int originBitmapCenterY = originalBitmap.getHeight() / 2;
			matrix.postScale(1f / savedScale, 1f / savedScale);
			if (rotation == 90 || rotation == 270) {
				matrix.postTranslate(originBitmapCenterX - originBitmapCenterY,
						originBitmapCenterY - originBitmapCenterX);
			}
			matrix.postRotate(-rotation, originBitmapCenterX,
					originBitmapCenterY);
			canvas.setMatrix(matrix);
			// Each stroke uses its own colour and width, overriding the paint width set above; the
			// canvas matrix scales the width too, so lines keep their thickness relative to the
			// photo.
			for (int i = 0; i < signatureView.strokes.size(); i++) {
				Stroke stroke = signatureView.strokes.get(i);
				paint.setColor(stroke.getColor());
				paint.setStrokeWidth(stroke.getWidth());
				canvas.drawPath(stroke.getPath(), paint);
			}
			// Declared outside the try so the catch can close the stream.
			FileOutputStream fout = null;
			try {
				fout = new FileOutputStream(outputPath);
				originalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
				fout.flush();
				fout.close();
				// Reached only if the file write raised no IOException, so the signed count grows
				// only for a completed save.
				ExifUtils.copyExif(new File(photoPath), new File(outputPath));
				incrementSignedCount(AutographActivity.this, 1);
			} catch (IOException e) {
				// The dialog is shown from onPostExecute, on the UI thread.
				errorMessage = e.getMessage();
				try {
					if (fout != null) fout.close();
				} catch (IOException ignored) {
				}
			}
			return null;
		}

		@Override
		protected void onPreExecute () 
		{
			// Set before the background work starts so an onDestroy during the save leaves
			// originalBitmap alone.
			saving = true;
			progressBar.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			// On error the progress bar is hidden and the activity stays open; on success it stays
			// visible until finish.
			saving = false;
			if (errorMessage != null) {
				progressBar.setVisibility(View.GONE);
				showMessage(errorMessage);
				return;
			}
			onSaveFinished(result);
		}
		
		protected void onSaveFinished(Void result) 
		{
			new MediaScanNotifier(AutographActivity.this, new File(outputPath), AutographActivity.this);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window w = getWindow(); // in Activity's onCreate() for instance
		w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		                     WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_autograph);
		// set window options
		// FEATURE_NO_TITLE: Turn off action bar
		// FLAG_FULLSCREEN: Turn off status bar
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // don't
																			// turn
																			// off
																			// the
																			// screen

		if (getIntent().getExtras().get("photoPath") != null) {
			// An in-app launch passes a file path; a share passes a content Uri in EXTRA_STREAM,
			// resolved to a path below.
			photoPath = (String) getIntent().getExtras().get("photoPath");
		} else {
			photoPath = FileUtility
					.getPathFromUri(this,
							(Uri) getIntent().getExtras().get(
									Intent.EXTRA_STREAM));
			// A shared item with no file behind it is reported below as a photo that cannot be
			// opened.
			if (photoPath == null) {
				photoPath = "" + getIntent().getExtras().get(Intent.EXTRA_STREAM);
			}
		}
		// Colour and width are persisted as decimal strings by onColorChanged and the stroke-width
		// dialog.
		color = Integer.parseInt(SharedPrefs.getStringOrDefault(this, "AUTO_GRAPH_COLOR",
				"1442775040"));
		strokeWidth = Integer.parseInt(SharedPrefs.getStringOrDefault(this, "AUTO_GRAPH_WIDTH",
				"10"));

		signatureView = (SignatureView) findViewById(R.id.signatureView);
		signatureView.setOnChangedListener(this);
		signatureView.setColor(color);
		signatureView.setStrokeWidth(strokeWidth);
		progressBar = (ProgressBar) findViewById(R.id.progressBarWait);
		ExifInterface exif = null;
		try {
			// If the EXIF cannot be read, exif stays null and the orientation falls back to -1000,
			// which leaves rotation at 0.
			exif = new ExifInterface(photoPath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		int orientation = exif != null
				? exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1000) : -1000;
		rotation = 0;  
		// Any other value, such as the flip orientations or -1000, keeps rotation 0.
		switch(orientation) {
		    case ExifInterface.ORIENTATION_NORMAL:  
		        break;  
		    case ExifInterface.ORIENTATION_ROTATE_90:  
		        rotation = 90; 
		        break;
		    case ExifInterface.ORIENTATION_ROTATE_180:  
		        rotation = 180; 
		        break;
		    case ExifInterface.ORIENTATION_ROTATE_270:  
		        rotation = 270; 
		        break;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A mutable bitmap lets SaveTask's Canvas draw straight onto it; Canvas rejects immutable
		// bitmaps.
		options.inMutable = true;
		originalBitmap = BitmapFactory.decodeFile(photoPath, options);
		// On failure only the message is shown; the buttons are never looked up or wired.
		if (originalBitmap == null)
		{
			showMessage(StringResources.getString(
					R.string.decode_fail).replace(
					"xxxxx", photoPath));
		}
		else
		{
			Display display = getWindowManager().getDefaultDisplay();
			float maxWidth = display.getWidth();
			float maxHeight = display.getHeight() ;
			float scale;
			if (rotation == 90 || rotation == 270)
			{
				// At 90 or 270 the width and height swap after rotation; e.g. a 1080x1920 display
				// and a 4000x3000 photo give min(1080/3000, 1920/4000) = 0.36, for 1080x1440 on
				// screen.
				scale = Math.min(maxWidth / originalBitmap.getHeight() , maxHeight / originalBitmap.getWidth()) ;
			}
			else
			{
				scale = Math.min(maxWidth / originalBitmap.getWidth() , maxHeight / originalBitmap.getHeight()) ;
			}
			scaledBitmap = BitmapUtils.rotateAndScale(originalBitmap, rotation, scale, false);

			signatureView.setImageBitmap(scaledBitmap);

			if (savedStrokes != null) {
				// Strokes are in the previous instance's view pixels; e.g. old scale 0.36 and new
				// 0.48 multiply them by 1.333.
				float correctionScale = scale / savedScale;
				for (int i = 0; i < savedStrokes.size(); i++) {
					savedStrokes.get(i).scale(correctionScale);
				}
				signatureView.strokes = savedStrokes;
				signatureView.invalidate();
			}
			// Must come after the correction above, which still needs the old value.
			savedScale = scale;

			saveButton = (ImageButton) findViewById(R.id.buttonSave);
			cancelButton = (ImageButton) findViewById(R.id.buttonCancel);
			clearButton = (ImageButton) findViewById(R.id.buttonClear);
			undoButton = (ImageButton) findViewById(R.id.buttonUndo);
			colorButton = (ImageButton) findViewById(R.id.imageButtonColor);
			strokeWidthButton = (ImageButton) findViewById(R.id.imageButtonStrokeWidth);

			clearButton.setOnClickListener(new ClearClickListener(this));
			undoButton.setOnClickListener(new UndoClickListener(this));
			colorButton.setOnClickListener(new ColorClickListener(this));
			strokeWidthButton.setOnClickListener(new StrokeWidthClickListener(this));
			cancelButton.setOnClickListener(new CancelClickListener(this));
			saveButton.setOnClickListener(new SaveClickListener(this));
			// Action buttons appear only once strokes exist and are toggled afterwards through
			// setActionButtonsVisible.
			if ((savedStrokes == null) || (savedStrokes.size() == 0)) {
				saveButton.setVisibility(View.GONE);
				clearButton.setVisibility(View.GONE);
				undoButton.setVisibility(View.GONE);
			}
			
			if (AppConfig.trial)
			{
				getLoaderManager().initLoader(loaderId, null,
						new SignatureLoaderCallbacks(this));
			}
		}
	}

	@Override
	public void onDestroy() {
		// While a save is running, the task still draws into and compresses this bitmap.
		if ((originalBitmap != null) && (!originalBitmap.isRecycled()) && !saving) {
			originalBitmap.recycle();
		}
		if ((scaledBitmap != null) && (!scaledBitmap.isRecycled())) {
			scaledBitmap.recycle();
		}
		// Finishing drops the strokes so the next launch starts blank; recreation keeps them for
		// the new onCreate.
		if (isFinishing()) {
			AutographActivity.savedStrokes = null;
		} else {
			AutographActivity.savedStrokes = signatureView.strokes;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Once exiting is set, back goes straight through; otherwise unsaved strokes trigger a
		// confirmation.
		if (exiting) {
			super.onBackPressed();
		} else {
			if (signatureView.strokes.size() > 0) {
				new ConfirmDialog(this).show(
						null,
						StringResources
								.getString(R.string.exit_without_saving),
						new ExitConfirmListener(AutographActivity.this));
			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	public void onScanCompleted2(String path, Uri uri) {
		// Opens the scanned image in a viewer and closes this screen.
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "image/*");
		this.startActivity(intent);
		finish();
	}

	@Override
	public void onColorChanged(int color) {
		this.color = color;
		signatureView.setColor(color);
		// Stored so the next onCreate starts with this colour.
		SharedPrefs.putString(this,
				"AUTO_GRAPH_COLOR", "" + color);
	}

	protected void showStrokeWidthPicker() {
		LayoutInflater factory = (LayoutInflater) this
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View view = factory.inflate(R.layout.stroke_width, null);
		SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBarStrokeWidth);
		StrokeWidthView strokeWidthView = (StrokeWidthView)view.findViewById(R.id.strokeWidthView);
		// Progress is set to the width minus 2; with a max of 58, a width of 10 starts the bar at
		// 8.
		seekBar.setMax(58);
		seekBar.setProgress(strokeWidth - 2);
		strokeWidthView.setStrokeWidth(strokeWidth);
		seekBar.setOnSeekBarChangeListener(new StrokeSeekBarListener(AutographActivity.this,
				strokeWidthView));
		DialogBuilder.showDialog(this,
				StringResources.getString(R.string.stroke_width), null, StringResources
						.getString(android.R.string.ok),
				StringResources.getString(android.R.string.cancel), view,
				Integer.MIN_VALUE, new StrokeDialogOkListener(AutographActivity.this,
						seekBar), new StrokeDialogCancelListener(
						 AutographActivity.this));
	}

	protected void showColorPicker() {
		ColorPickerDialog colorPicker;
		colorPicker = new ColorPickerDialog(this, color);
			colorPicker.setOnColorChangedListener(AutographActivity.this);
			// The alpha slider lets the user keep or change the colour's transparency.
			colorPicker.setAlphaSliderVisible(true);
			colorPicker.show();
	}

	@Override
	public void setActionButtonsVisible(boolean visible) {
		if (visible) {
			// While exiting, save stays hidden even as new strokes appear.
			if (!exiting)
			{
				saveButton.setVisibility(View.VISIBLE);
			}
			clearButton.setVisibility(View.VISIBLE);
			undoButton.setVisibility(View.VISIBLE);
		} else {
			saveButton.setVisibility(View.GONE);
			clearButton.setVisibility(View.GONE);
			undoButton.setVisibility(View.GONE);
		}
	}
}
