/*
 * Lets the user review a burst of photos passed in by intent, tick the ones to keep, and then
 * either copy them into the picture directory or encode them into one animated GIF. onCreate reads
 * the paths, rotation angle and target directory, then builds a Gallery of thumbnails whose
 * checkboxes write into the parallel selected array. PhotoSaveTask and GifSaveTask read that array
 * on a background thread. While either task runs, working blocks touch toggling and the back key.
 * GIF progress reaches the dialog through the static progressHandler, which finds the live screen
 * through the static instance field. Leaving through cancelSave deletes the folder that holds the
 * burst files.
 */
package com.garretra.silentcamera;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garretra.middletier.util.StringResources;
import com.garretra.middletier.ui.ConfirmDialog;
import com.garretra.middletier.ui.MediaScanNotifier;
import com.garretra.middletier.ui.MessageDialog;
import com.garretra.middletier.ui.ProgressDialog;
import com.garretra.middletier.ui.ScanListener;
import com.garretra.middletier.utility.BitmapUtils;
import com.garretra.middletier.utility.FileUtility;
import com.garretra.middletier.utility.GifEncoder;
import com.garretra.middletier.utility.SharedPrefs;
import com.garretra.timestampcamera.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Implements OnTouchListener so gallery touches can set ignoreTouch, and ScanListener so a
 * finished GIF can be opened in a viewer through onScanCompleted2.
 */
public class BurstShotsSelectActivity extends AppCompatActivity implements
		View.OnTouchListener, ScanListener {
	private ImageView previewImage;
	private Gallery gallery;
	/**
	 * Burst files in order; index i matches selected[i], the gallery position and the ids given to
	 * that row's checkbox and thumbnail.
	 */
	private ArrayList<String> photoPaths;
	private String pictureDirectory;
	/**
	 * Rotation in degrees applied to every decoded bitmap; at 90 or 270 the GIF size labels also
	 * swap width and height.
	 */
	private int angle;
	private ProgressBar progressBar;
	/**
	 * One flag per entry in photoPaths, sized in onCreate and read by both save tasks.
	 */
	private boolean selected[];
	private static SimpleDateFormat timestampFormat = new SimpleDateFormat(
			"yyyy-MM-dd-HH-mm-ss", Locale.US);
	/**
	 * True while a save task runs or the screen is being torn down; getView then catches thumbnail
	 * load failures instead of letting them propagate.
	 */
	private boolean saving = false;
	/**
	 * Static so the static progressHandler can reach the dialog of the current screen; set in
	 * onCreate before any task can start.
	 */
	private static BurstShotsSelectActivity instance;
	private LinearLayout taskBar;
	private int selectedPosition = 0;
	/**
	 * Set by onTouch when the gallery sees a touch, so the next event reaching onTouchEvent is
	 * swallowed instead of hiding the bars.
	 */
	private boolean ignoreTouch = false;
	private TextView selectionText;
	/**
	 * Kept in step with selected by checkbox clicks and by select or unselect all, and shown as
	 * "count/total".
	 */
	private int selectedCount = 0;
	private static int selectedColor = 0xff17bef7;
	private boolean hasError = false;
	private String errorMessage = "";
	/**
	 * Static and reset in onCreate; set after any successful save, and only used to pick the
	 * wording of the exit prompt.
	 */
	private static boolean saved;
	/**
	 * True from a task's onPreExecute to its onPostExecute; onTouchEvent and onBackPressed ignore
	 * input meanwhile.
	 */
	private boolean working = false;
	private ProgressDialog progressDialog;
	/**
	 * Frames encoded so far, written by GifSaveTask and read by progressHandler.
	 */
	private static int processedCount;
	/**
	 * Set by the progress dialog's cancel button and checked before each frame is encoded.
	 */
	private boolean cancelled = false;
	private static String progressText;
	/**
	 * inSampleSize for GIF frames, one of 1, 2, 4, 8 or 16 as chosen by the radio buttons, and
	 * persisted as a string.
	 */
	private int sampleSize = 1;
	/**
	 * Frames per second for the GIF, seek bar progress plus 2, so from 2 to 24.
	 */
	private int fps;
	// updates the GIF progress dialog from the background task
	static Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only message code 100 is handled; GifSaveTask sends it after each encoded frame. A
			// screen rebuilt on rotation while a GIF is saved has no dialog.
			if (msg.what == 100 && instance.progressDialog != null) {
				// The dialog bar shows the frame count, and its message shows the percentage
				// string built by the task.
				instance.progressDialog.setProgress(processedCount);
				instance.progressDialog.setMessage(progressText);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.burst_shots_gallery);
		getSupportActionBar().hide();
		instance = this;

		// PhotoPaths must hold at least one path, since index 0 is decoded below and is also used
		// by showGifOptions, PhotoSaveTask and cancelSave.
		photoPaths = this.getIntent().getStringArrayListExtra("PhotoPaths");
		angle = this.getIntent().getIntExtra("CurrentAngle", 0);
		pictureDirectory = this.getIntent().getStringExtra("PictureDirectory");

		selected = new boolean[photoPaths.size()];

		gallery = (Gallery) findViewById(R.id.galleryBurstShots);
		previewImage = (ImageView) findViewById(R.id.imageViewPhoto);
		taskBar = (LinearLayout) findViewById(R.id.layoutTaskBar);
		selectionText = (TextView) findViewById(R.id.textViewSelection);

		selectedCount = 0;
		// These are static, so they would keep values from an earlier screen unless reset here.
		saved = false;
		processedCount = 0;
		selectionText.setText(selectedCount + "/" + photoPaths.size());

		gallery.setSpacing(0);
		gallery.setAdapter(new ThumbnailAdapter(this));
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The tapped photo is decoded at screen size for the large preview, not at
				// thumbnail size.
				Bitmap bm = BitmapUtils.decodeToFitScreen(photoPaths.get(position), BurstShotsSelectActivity.this);

				if (angle != 0)
					bm = BitmapUtils.rotateBitmap(bm, angle, true);

				// Clears the highlight on every child; getChildAt returns null past the visible
				// children, hence the null check.
				for (int i = 0; i < gallery.getCount(); i++) {
					View v = gallery.getChildAt(i);
					if (v != null)
						v.setBackgroundColor(Color.WHITE);
				}

				previewImage.setImageBitmap(bm);

				// Remembered so getView re-highlights the right row when views are rebuilt or
				// recycled.
				selectedPosition = position;
				view.setBackgroundColor(selectedColor);
			}
		});
		gallery.setOnTouchListener(this);
		// The empty click listener makes the task bar consume its taps, so they never reach
		// onTouchEvent and hide the bars.
		taskBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// The first photo is previewed on open, which matches selectedPosition starting at 0.
		Bitmap photoBitmap = BitmapUtils.decodeToFitScreen(photoPaths.get(0), this);
		if (angle != 0)
			photoBitmap = BitmapUtils.rotateBitmap(photoBitmap, angle,
					true);
		previewImage.setImageBitmap(photoBitmap);

		progressBar = (ProgressBar) findViewById(R.id.progressBarWait);
	}

	/**
	 * Receives only touches no view consumed; each ACTION_UP toggles the gallery and task bar
	 * together, and other actions return false.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (working)
			return false;

		if (ignoreTouch) {
			ignoreTouch = false;
			return false;
		}

		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (gallery.getVisibility() == View.VISIBLE) {
				gallery.setVisibility(View.GONE);
				taskBar.setVisibility(View.GONE);
			} else {
				gallery.setVisibility(View.VISIBLE);
				taskBar.setVisibility(View.VISIBLE);
			}
			return true;
		}

		return false;
	}

	/**
	 * Chooses a square bound from screen density, decodes the file scaled to it, then rotates. For
	 * example, an xhigh screen gives 144, while densities not listed, such as xxhigh, keep the
	 * default 192.
	 */
	private Bitmap loadThumbnail(final String path, final float rotationAngle) {
		// thumbnail size in pixels for the screen density
		int dimension = 192;
		switch (getResources().getDisplayMetrics().densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			dimension = 48;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			dimension = 64;
			break;
		case DisplayMetrics.DENSITY_TV:
			dimension = 94;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			dimension = 96;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			dimension = 144;
			break;
		case DisplayMetrics.DENSITY_XXXHIGH:
			dimension = 256;
			break;
		}

		Bitmap lBitmap = BitmapUtils.decodeScaledBitmap(path, dimension);

		if (rotationAngle != 0)
			lBitmap = BitmapUtils.rotateBitmap(lBitmap, rotationAngle, true);

		return lBitmap;
	}

	/**
	 * One item per burst photo; getItem and getItemId simply return the position.
	 */
	public class ThumbnailAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;

		public ThumbnailAdapter(Context context) {
			this.context = context;
			inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {
			return photoPaths.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflation and the thumbnail decode happen only when no recycled view is offered.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.burst_gallery_item,
						null);
				holder.thumbnail = (ImageView) convertView
						.findViewById(R.id.imageViewThumb);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.checkBoxSelect);
				holder.position = position;

				Bitmap lBitmap = null;
				if (!saving) {
					lBitmap = loadThumbnail(photoPaths.get(position), angle);
				} else {
					try {
						lBitmap = loadThumbnail(photoPaths.get(position),
								angle);
					} catch (Exception e) {
						// while saving, a thumbnail that fails to load is skipped
					}
				}

				if (lBitmap != null)
					holder.thumbnail.setImageBitmap(lBitmap);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Ids are set to the position so the checkbox click handler can index selected through
			// getId.
			holder.checkBox.setId(position);
			holder.thumbnail.setId(position);
			holder.position = position;
			// The tick is restored from selected on every bind, so recycled rows and rebuilt
			// adapters show the stored state.
			holder.checkBox.setChecked(selected[position]);
			holder.checkBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					int id = cb.getId();
					// For example, ticking the third of ten photos sets selected[2] to true, and a
					// count of 1 becomes 2, shown as "2/10".
					selected[id] = cb.isChecked();

					if (cb.isChecked()) {
						selectedCount++;
						selectionText.setText(selectedCount + "/"
								+ photoPaths.size());
					} else {
						selectedCount--;
						selectionText.setText(selectedCount + "/"
								+ photoPaths.size());
					}
				}
			});

			// The highlighted row follows selectedPosition, so it matches the photo in the
			// preview.
			if (position == selectedPosition) {
				convertView.setBackgroundColor(selectedColor);
			} else {
				convertView.setBackgroundColor(Color.WHITE);
			}

			return convertView;
		}
	}

	class ViewHolder {
		ImageView thumbnail;
		CheckBox checkBox;
		int position;
	}

	/**
	 * Marks every photo, then swaps in a fresh adapter so every row rebinds its checkbox from
	 * selected. The scroll offset and selection are restored so the strip stays near the previewed
	 * photo.
	 */
	public void selectAllPhotos(View view) {
		int scrollX = gallery.getScrollX();
		int scrollY = gallery.getScrollY();
		for (int i = 0; i < selected.length; i++) {
			selected[i] = true;
		}
		gallery.setAdapter(new ThumbnailAdapter(this));
		gallery.setSelection(selectedPosition);
		gallery.scrollTo(scrollX, scrollY);
		selectedCount = photoPaths.size();
		selectionText.setText(selectedCount + "/" + photoPaths.size());
	}

	/**
	 * Mirrors selectAllPhotos, clearing every flag and resetting the count to 0.
	 */
	public void unselectAllPhotos(View view) {
		int scrollX = gallery.getScrollX();
		int scrollY = gallery.getScrollY();
		for (int i = 0; i < selected.length; i++) {
			selected[i] = false;
		}
		gallery.setAdapter(new ThumbnailAdapter(this));
		gallery.setSelection(selectedPosition);
		gallery.scrollTo(scrollX, scrollY);
		selectedCount = 0;
		selectionText.setText(selectedCount + "/" + photoPaths.size());
	}

	/**
	 * Copies each selected file into pictureDirectory under its own name. A name that already
	 * exists there is neither overwritten nor rescanned.
	 */
	private class PhotoSaveTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// This first value is replaced inside the loop before it is used.
			File sourceFile = new File(photoPaths.get(0));
			File targetDir = new File(pictureDirectory);
			if (!targetDir.exists()) {
				targetDir.mkdirs();
			}

			File targetFile;

			ArrayList<String> copyFiles = new ArrayList<String>();

			for (int i = 0; i < selected.length; i++) {
				if (selected[i]) {
					sourceFile = new File(photoPaths.get(i));
					targetFile = new File(targetDir, sourceFile.getName());
					if (!targetFile.exists()) {
						try {
							FileUtility.copyFile(sourceFile, targetFile);
						} catch (IOException e) {
							// A part-written copy would be skipped as saved by the next try.
							targetFile.delete();
							hasError = true;
							errorMessage = e.getMessage();
							// Files copied before the failure stay in place and are not passed to
							// the media scanner.
							return null;
						}
						copyFiles.add(targetFile.getAbsolutePath());
					}

				}
			}
			String paths[] = new String[copyFiles.size()];
			for (int i = 0; i < copyFiles.size(); i++)
				paths[i] = copyFiles.get(i);

			// Registers the new copies with the media store so gallery apps list them; the array
			// is empty if every file already existed.
			MediaScannerConnection.scanFile(BurstShotsSelectActivity.this,
					paths, null, new MediaScannerConnection.OnScanCompletedListener() {

						@Override
						public void onScanCompleted(String path, Uri uri) {
						}
					});

			return null;
		}

		/**
		 * Runs on the UI thread before the background work. Clearing hasError keeps a past failure
		 * from being reported again.
		 */
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
			gallery.setVisibility(View.GONE);
			taskBar.setVisibility(View.GONE);
			saving = true;
			working = true;
			hasError = false;
		}

		/**
		 * Both branches restore the bars; only success sets saved, which changes the exit prompt
		 * text.
		 */
		protected void onPostExecute(Void result) {
			if (hasError) {
				progressBar.setVisibility(View.INVISIBLE);
				gallery.setVisibility(View.VISIBLE);
				taskBar.setVisibility(View.VISIBLE);
				saving = false;
				ConfirmDialog dialog = new ConfirmDialog(
						BurstShotsSelectActivity.this);
				dialog.showConfirmDefault(null, errorMessage,
						StringResources.getString(android.R.string.ok));
			} else {
				saved = true;
				progressBar.setVisibility(View.INVISIBLE);
				gallery.setVisibility(View.VISIBLE);
				taskBar.setVisibility(View.VISIBLE);
				saving = false;
				Toast.makeText(BurstShotsSelectActivity.this,
						StringResources.getString(R.string.photos_saved),
						Toast.LENGTH_SHORT).show();
			}

			working = false;
		}
	}

	/**
	 * Shows a toast and stops when nothing is ticked; otherwise starts the copy task.
	 */
	public void savePhotos(View view) {

		boolean noSelection = true;
		for (int i = 0; i < selected.length; i++) {
			if (selected[i]) {
				noSelection = false;
				break;
			}
		}

		if (noSelection) {
			Toast.makeText(this, StringResources.getString(R.string.no_photo_selected), Toast.LENGTH_SHORT).show();
			return;
		}
		new PhotoSaveTask().execute();
	}

	/**
	 * Applies the same empty-selection check, then opens the options dialog, whose OK button
	 * starts the encoding.
	 */
	public void saveGIF(View view) {

		boolean noSelection = true;
		for (int i = 0; i < selected.length; i++) {
			if (selected[i]) {
				noSelection = false;
				break;
			}
		}

		if (noSelection) {
			Toast.makeText(this, StringResources.getString(R.string.no_photo_selected), Toast.LENGTH_SHORT).show();
			return;
		}

		showGifOptions();
	}

	/**
	 * Asks for confirmation before leaving. On OK it deletes every file in the folder of the first
	 * burst photo, then that folder, and finishes the activity.
	 */
	public void cancelSave(View view) {
		MessageDialog messageDialog = new MessageDialog(this);
		DialogInterface.OnClickListener onOK = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				gallery.setVisibility(View.GONE);
				taskBar.setVisibility(View.GONE);
				// With the files about to be deleted, setting saving makes any thumbnail load
				// during teardown swallow its failure.
				saving = true;

				File tempFile = new File(photoPaths.get(0));
				File targetDir = tempFile.getParentFile();
				File[] files = targetDir.listFiles();
				for (int i = 0; i < files.length; i++) {
					files[i].delete();
				}
				// File.delete removes a directory only when it is empty, so the files must be
				// deleted first.
				targetDir.delete();

				finish();
			}
		};

		messageDialog.showOkCancelDialog(null,
				StringResources.getString(
						saved ? R.string.exit : R.string.exit_without_save),
				onOK);
	}

	/**
	 * Builds the GIF dialog with resolution radios and an fps seek bar, both preloaded from
	 * SharedPrefs. A resolution change is stored at once, but fps is stored only on OK.
	 */
	private void showGifOptions() {
		View alertLayout = View.inflate(this, R.layout.animated_gif_option, null);
		final SeekBar seekBar = (SeekBar) alertLayout
				.findViewById(R.id.seekBarFRS);
		final TextView fpsText = (TextView) alertLayout
				.findViewById(R.id.textViewFRS);
		RadioButton resOriginal = (RadioButton) alertLayout
				.findViewById(R.id.radioResolutionOriginal);
		RadioButton resHalf = (RadioButton) alertLayout
				.findViewById(R.id.radioResolutionHalf);
		RadioButton resFourth = (RadioButton) alertLayout
				.findViewById(R.id.radioResolutionFourth);
		RadioButton resEighth = (RadioButton) alertLayout
				.findViewById(R.id.radioResolutionEighth);
		RadioButton resSixteenth = (RadioButton) alertLayout
				.findViewById(R.id.radioResolutionSixteenth);
		RadioGroup resRadioGroup = (RadioGroup) alertLayout
				.findViewById(R.id.radioGroupResolution);

		// Stored as a string, so it is parsed back to an int here.
		sampleSize = Integer.parseInt(SharedPrefs.getString(
				this, "SAMPLE_SIZE_CONFIG", "1"));

		// With inJustDecodeBounds set, only the size of the first photo is read, not its pixels;
		// the labels assume every frame has that size.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(photoPaths.get(0),
				options);
		int originalWidth = options.outWidth;
		int originalHeight = options.outHeight;

		// For example, a 4000 x 3000 photo at angle 90 is labelled 3000 x 4000, and half gives
		// 1500 x 2000 by integer division.
		if (angle == 0 || angle == 180) {
			originalWidth = options.outWidth;
			originalHeight = options.outHeight;
		} else {
			originalWidth = options.outHeight;
			originalHeight = options.outWidth;

		}

		resOriginal.setText(originalWidth + " x " + originalHeight);
		resHalf.setText((originalWidth / 2) + " x " + (originalHeight / 2));
		resFourth.setText((originalWidth / 4) + " x "
				+ (originalHeight / 4));
		resEighth.setText((originalWidth / 8) + " x "
				+ (originalHeight / 8));
		resSixteenth.setText((originalWidth / 16) + " x "
				+ (originalHeight / 16));

		// A stored value outside 1, 2, 4, 8 and 16 leaves no radio checked, but sampleSize keeps
		// that value.
		switch (sampleSize) {
		case 1:
			resRadioGroup.check(R.id.radioResolutionOriginal);
			break;
		case 2:
			resRadioGroup.check(R.id.radioResolutionHalf);
			break;
		case 4:
			resRadioGroup.check(R.id.radioResolutionFourth);
			break;
		case 8:
			resRadioGroup.check(R.id.radioResolutionEighth);
			break;
		case 16:
			resRadioGroup.check(R.id.radioResolutionSixteenth);
			break;
		}

		resRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.radioResolutionOriginal) {
					sampleSize = 1;
					SharedPrefs.putString(BurstShotsSelectActivity.this, "SAMPLE_SIZE_CONFIG", "" + sampleSize);
				} else if (checkedId == R.id.radioResolutionHalf) {
					sampleSize = 2;
					SharedPrefs.putString(BurstShotsSelectActivity.this, "SAMPLE_SIZE_CONFIG", "" + sampleSize);
				} else if (checkedId == R.id.radioResolutionFourth) {
					sampleSize = 4;
					SharedPrefs.putString(BurstShotsSelectActivity.this, "SAMPLE_SIZE_CONFIG", "" + sampleSize);
				} else if (checkedId == R.id.radioResolutionEighth) {
					sampleSize = 8;
					SharedPrefs.putString(BurstShotsSelectActivity.this, "SAMPLE_SIZE_CONFIG", "" + sampleSize);
				} else if (checkedId == R.id.radioResolutionSixteenth) {
					sampleSize = 16;
					SharedPrefs.putString(BurstShotsSelectActivity.this, "SAMPLE_SIZE_CONFIG", "" + sampleSize);
				}
			}
		});

		// A max of 22 with an offset of 2 gives 2 to 24 fps; the default of 5 sits at progress 3.
		seekBar.setMax(22);
		fps = Integer.parseInt(SharedPrefs.getString(this, "FPS_CONFIG", "5"));

		fpsText.setText(StringResources.getString(R.string.fps) + ": " + fps);
		seekBar.setProgress(fps - 2);
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setCancelable(true);

		if (alertLayout != null) {
			alert.setView(alertLayout);
			alert.setTitle(StringResources
					.getString(R.string.animated_gif));
			// sampleSize is already current from the radio listener, so only fps is taken from the
			// dialog here.
			alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					fps = seekBar.getProgress() + 2;
					SharedPrefs.putString(BurstShotsSelectActivity.this, "FPS_CONFIG", "" + fps);
					new GifSaveTask().execute();
				}
			});
			// Cancel discards seek bar moves, but any resolution change has already been stored.
			alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});

			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					// Only updates the label; fps itself is read when OK is pressed.
					fpsText.setText(StringResources.getString(R.string.fps)
							+ ": " + (progress + 2));
				}
			});
		}

		AlertDialog dialog = alert.create();
		dialog.show();

	}

	/**
	 * Encodes the selected photos in order into a timestamp-named GIF under pictureDirectory/GIF,
	 * decoding each at sampleSize and rotating it, and reporting progress after each frame.
	 */
	private class GifSaveTask extends AsyncTask<Void, Void, Void> {
		private String outputPath;

		@Override
		protected Void doInBackground(Void... params) {
			FileOutputStream gifOut = null;
			try {
				File outputDir = new File(pictureDirectory + "/GIF");
				if (!outputDir.exists()) {
					outputDir.mkdirs();
				}
				File gifFile = new File(outputDir,
						timestampFormat.format(new Date()) + ".gif");
				outputPath = gifFile.getAbsolutePath();

				GifEncoder encoder = new GifEncoder();
				gifOut = new FileOutputStream(
						gifFile.getAbsolutePath());

				encoder.start(gifOut);
				encoder.setFrameRate(fps);

				Bitmap temp;
				BitmapFactory.Options options = new BitmapFactory.Options();
				// For example, 4 decodes a 4000 x 3000 file to 1000 x 750.
				options.inSampleSize = sampleSize;
				processedCount = 0;
				progressText = "";

				temp = null;

				for (int i = 0; i < selected.length; i++) {
					// On cancel, the encoder is finished and the stream closed before the partial
					// file is deleted.
					if (cancelled) {
						encoder.finish();
						gifOut.close();
						gifFile.delete();
						return null;
					}

					if (selected[i]) {
						// Recycles the previous frame before decoding the next, so this loop holds
						// at most one decoded frame.
						if (temp != null && !temp.isRecycled())
							temp.recycle();

						temp = BitmapFactory.decodeFile(photoPaths.get(i),
								options);

						if (angle != 0)
							temp = BitmapUtils.rotateBitmap(
									temp, angle, true);
						encoder.addFrame(temp);

						processedCount++;
						// The percentage is taken over all burst photos, not over the selected
						// ones. With 5 of 10 ticked, the last frame shows 5/10, which is "50%".
						progressText = Math.round((((float) processedCount)
								/ ((float) selected.length)) * 100f) + "%";
						// Progress goes through progressHandler rather than touching the dialog
						// from this background thread.
						Message message = Message.obtain(progressHandler, 100);
						progressHandler.sendMessage(message);
					}
				}

				// finish is called before the stream is closed so the encoder can finish writing
				// the file.
				encoder.finish();
				gifOut.close();

				String[] paths = new String[] { gifFile.getAbsolutePath() };

				MediaScannerConnection.scanFile(BurstShotsSelectActivity.this,
						paths, null, new MediaScannerConnection.OnScanCompletedListener() {

							@Override
							public void onScanCompleted(String path, Uri uri) {

							}

						});
			} catch (IOException ie) {
				hasError = true;
				errorMessage = ie.getMessage();
				try {
					// Close errors are ignored so the first IOException message is the one shown.
					if (gifOut != null) gifOut.close();
				} catch (IOException ignored) {
				}
				return null;
			}

			return null;
		}

		protected void onPreExecute() {
			// The dialog maximum is the length of selected, and its cancel button only sets
			// cancelled, which the loop checks.
			progressDialog = new ProgressDialog(BurstShotsSelectActivity.this);
			progressText = "";

			cancelled = false;

			progressDialog.show(null, null,
					StringResources.getString(android.R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							cancelled = true;
						}
					}, selected.length);

			gallery.setVisibility(View.GONE);
			taskBar.setVisibility(View.GONE);
			saving = true;
			working = true;
			hasError = false;
		}

		protected void onPostExecute(Void result) {
			// Error, cancel and success branches each dismiss the dialog and restore the bars.
			// Only success sets saved.
			if (hasError) {
				progressDialog.dismiss();
				gallery.setVisibility(View.VISIBLE);
				taskBar.setVisibility(View.VISIBLE);
				saving = false;
				ConfirmDialog dialog = new ConfirmDialog(
						BurstShotsSelectActivity.this);
				dialog.showConfirmDefault(null, errorMessage,
						StringResources.getString(android.R.string.ok));
			} else if (cancelled) {
				progressDialog.dismiss();
				gallery.setVisibility(View.VISIBLE);
				taskBar.setVisibility(View.VISIBLE);
				saving = false;
			} else {
				saved = true;
				progressDialog.dismiss();
				gallery.setVisibility(View.VISIBLE);
				taskBar.setVisibility(View.VISIBLE);
				saving = false;
				working = false;

				// Passes this activity as the ScanListener, so onScanCompleted2 opens the new GIF
				// once it is scanned.
				new MediaScanNotifier(
						BurstShotsSelectActivity.this, new File(outputPath),
						BurstShotsSelectActivity.this);
			}

			working = false;

		}
	}

	@Override
	public void onBackPressed() {
		if (working)
			return;

		cancelSave(null);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ignoreTouch = true;
		return false;
	}

	@Override
	public void onScanCompleted2(String path, Uri uri) {
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "image/*");
		startActivity(intent);
	}
}
