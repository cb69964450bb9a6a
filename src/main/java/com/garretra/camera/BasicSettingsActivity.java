/*
 * Lets the user edit the photo stamp settings of the camera app, and most controls write each
 * change straight back to StampPrefs, so there is no separate save step. onCreate reads every
 * widget's starting state from StampPrefs, attaches listeners and builds the spinners;
 * populateDateFormats can run again later to rebuild the date-format list. Folder and logo choices
 * go out through startActivityForResult and come back in onActivityResult, matched by request
 * code. A Timer task sends a message each second to a static Handler, which refreshes the camera
 * clock label; onBackPressed and onDestroy cancel that timer. Several options are disabled or
 * reset while AppConfig.fullVersion is off and UsageCounter.readCount is not positive, or while
 * AppConfig.premiumEnabled is on and that count is zero or less.
 */
package com.garretra.camera;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garretra.camera.core.DateUtility;
import com.garretra.camera.core.TimestampDbHelper;
import com.garretra.camera.core.UsageCounter;
import com.garretra.camera.settings.AppConfig;
import com.garretra.camera.settings.LabeledIndex;
import com.garretra.camera.settings.StampPrefs;
import com.garretra.camera.ui.DatePickerFragment;
import com.garretra.camera.ui.DateTimeSetListener;
import com.garretra.camera.ui.TimePickerFragment;
import com.garretra.middletier.util.StringResources;
import com.garretra.middletier.ui.DotView;
import com.garretra.middletier.ui.OnOffSwitch;
import com.garretra.middletier.ui.SelectFolderActivity;
import com.garretra.middletier.ui.MessageDialog;
import com.garretra.middletier.ui.BooleanCallback;
import com.garretra.middletier.utility.FileUtility;
import com.garretra.middletier.utility.DateFormatValidator;
import com.garretra.middletier.utility.AppLog;
import com.garretra.middletier.utility.FontLoader;
import com.garretra.timestampcamera.R;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Serves as the listener for both seek bars (text size and margin), for the date and time picker
 * fragments (which shift the stored time offset) and for the color picker.
 */
public class BasicSettingsActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, DateTimeSetListener, ColorPickerDialog.OnColorChangedListener {
	/**
	 * Static so the static timeHandler can reach it; it holds the label of whichever instance last
	 * ran onCreate.
	 */
	private static TextView cameraDateTimeText;
	/**
	 * Text-size seek bar progress is stored shifted by TEXT_SIZE_MIN: the bar runs 0..495, which
	 * maps to sizes 5..500.
	 */
	private static int TEXT_SIZE_MAX = 500;
	private static int TEXT_SIZE_MIN = 5;
	/**
	 * Margin seek bar uses the same shift: progress 0..495 maps to margins 5..500.
	 */
	private static int MARGIN_MAX = 500;
	private static int MARGIN_MIN = 5;
	/**
	 * Request codes below are matched in onActivityResult to decide how to read the returned
	 * intent.
	 */
	private static int REQUEST_SELECT_FOLDER = 1001;
	private static int REQUEST_SELECT_FOLDER_ALT = 1002; // handled like REQUEST_SELECT_FOLDER
	private static int REQUEST_OPEN_DOCUMENT_TREE = 1003;
	/**
	 * The "what" value that TimeUpdateTask sends and handleMessage checks for.
	 */
	private static int MSG_UPDATE_TIME = 246;
	private static int REQUEST_PICK_LOGO = 1007;

	/**
	 * Fixed US pattern for the camera clock label only; the stamp itself uses the format chosen in
	 * the date-format spinner.
	 */
	private static SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);

	/**
	 * Builds the date-format spinner with this layout: position 0 is "none", positions 1..14 are
	 * built-in formats 0..13, the next n positions are custom patterns from the database, and the
	 * last item opens the add dialog. Built-in choices are stored as position minus 1 (so "none"
	 * is -1), and custom ones are stored as their database id; stored values of 1000 or more are
	 * read as custom ids.
	 */
	private void populateDateFormats() {
		ArrayList<LabeledIndex> formats = new TimestampDbHelper(this).getDateFormats();
		// Previews use the camera's adjusted clock (StampPrefs elapsed time), the same time source
		// as the clock label, so each entry shows what the stamp would print.
		Date currentDateTime = new Date(StampPrefs.getElapsedTime());
		// Example: with 3 custom formats the array holds 14 + 1 + 3 + 1 = 19 entries, and the add
		// item sits at index 18.
		String[] strDateFormats = new String[14 + 1 + formats.size() + 1]; // last item opens the add-date-format dialog

		strDateFormats[0] = StringResources.getString(R.string.none);
		strDateFormats[1] = DateUtility.formatDate(currentDateTime, 0);
		strDateFormats[2] = DateUtility.formatDate(currentDateTime, 1);
		strDateFormats[3] = DateUtility.formatDate(currentDateTime, 2);
		strDateFormats[4] = DateUtility.formatDate(currentDateTime, 3);
		strDateFormats[5] = DateUtility.formatDate(currentDateTime, 4);
		strDateFormats[6] = DateUtility.formatDate(currentDateTime, 5);
		strDateFormats[7] = DateUtility.formatDate(currentDateTime, 6);
		strDateFormats[8] = DateUtility.formatDate(currentDateTime, 7);
		strDateFormats[9] = DateUtility.formatDate(currentDateTime, 8);
		strDateFormats[10] = DateUtility.formatDate(currentDateTime, 9);
		strDateFormats[11] = DateUtility.formatDate(currentDateTime, 10);
		strDateFormats[12] = DateUtility.formatDate(currentDateTime, 11);
		strDateFormats[13] = DateUtility.formatDate(currentDateTime, 12);
		strDateFormats[14] = DateUtility.formatDate(currentDateTime, 13);

		// Custom entries keep the database order, so a custom format at list index i appears at
		// spinner position 15 + i; the listener and the restore code below rely on that offset.
		for (int i = 0; i < formats.size(); i++) {
			LabeledIndex dfe = formats.get(i);
			SimpleDateFormat sdf = new SimpleDateFormat(dfe.getPattern(), Locale.getDefault());
			strDateFormats[15 + i] = sdf.format(currentDateTime);
		}

		strDateFormats[15 + formats.size()] = StringResources.getString(R.string.add_date_format);

		ArrayAdapter<String> dateFormatAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strDateFormats) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return super.getView(position, convertView, parent);
			}

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				return super.getDropDownView(position, convertView, parent);
			}
		};

		dateFormatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dateFormatSpinner.setAdapter(dateFormatAdapter);

		// Selecting an entry stores it at once; selecting the last entry restores the previous
		// choice and opens the add dialog.
		dateFormatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
				// Built-in range: position 0 stores -1, and position 3 stores built-in format 2.
				if (pos <= 14) {
					StampPrefs.setDateTimeFormat(pos - 1); // position 0 is "none"
				} else if (pos <= 15 + formats.size() - 1) {
					StampPrefs.setDateTimeFormat(formats.get(pos - 15).getId());
				} else {
					int preIndex = StampPrefs.getDateTimeFormat();

					// A stored custom id is found by a linear search; if no custom format has that
					// id, the selection is left where it is.
					if (StampPrefs.getDateTimeFormat() >= 1000) {
						for (int i = 0; i < formats.size(); i++) {
							if (formats.get(i).getId() == preIndex) {
								dateFormatSpinner.setSelection(15 + i);
								break;
							}
						}
					} else {
						// A built-in value v maps back to position v + 1, so -1 returns the
						// spinner to "none".
						dateFormatSpinner.setSelection(preIndex + 1);
					}

					showAddDateFormatDialog();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Initial selection uses the same mapping as above; it runs after the listener is
		// attached, so the callback may write back the value that is already stored.
		int index = StampPrefs.getDateTimeFormat();

		if (StampPrefs.getDateTimeFormat() >= 1000) {
			for (int i = 0; i < formats.size(); i++) {
				if (formats.get(i).getId() == index) {
					dateFormatSpinner.setSelection(15 + i);
					break;
				}
			}
		} else {
			dateFormatSpinner.setSelection(index + 1);
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Result from SelectFolderActivity; the chosen path arrives as the "selectedDirectory"
		// extra.
		if (requestCode == REQUEST_SELECT_FOLDER || requestCode == REQUEST_SELECT_FOLDER_ALT) {
			if (resultCode == RESULT_OK) {
				String selectedDir = (String) intent.getExtras().get("selectedDirectory");
				File f = new File(selectedDir);

				// The path is saved only if it exists and is both readable and writable; otherwise
				// a toast explains why and the preferences stay unchanged.
				if (!f.exists()) {
					Toast.makeText(BasicSettingsActivity.this, R.string.directory_not_exist, Toast.LENGTH_LONG).show();
				} else {
					boolean writable = f.canRead() && f.canWrite();

					if (writable) {
						// Plain-path mode: the directory is stored as a filesystem path and URI
						// mode is switched off; clearAnimation stops the blinking that onCreate
						// starts for an invalid saved folder.
						StampPrefs.setDirectory(selectedDir);
						StampPrefs.setUseDirectoryUri(false);
						directoryText.setText(selectedDir);
						directoryText.clearAnimation();
					} else {
						Toast.makeText(BasicSettingsActivity.this, R.string.directory_cant_write, Toast.LENGTH_LONG).show();
					}
				}
			}
		} else if (requestCode == REQUEST_OPEN_DOCUMENT_TREE) {
			if (resultCode == RESULT_OK && intent != null) {
				Uri treeUri = intent.getData();

				// Only the read and write grant bits from the returned flags are kept, and they
				// are made persistable so the tree stays usable after the app restarts.
				int takeFlags = intent.getFlags();
				takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION
						| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

				getContentResolver().takePersistableUriPermission(treeUri, takeFlags);

				try {
					android.support.v4.provider.DocumentFile df;
					df = android.support.v4.provider.DocumentFile.fromTreeUri(this, treeUri);
					// The tree must exist and be both readable and writable before any path lookup
					// is tried.
					if (df.exists()) {
						if (df.canRead() && df.canWrite()) {
							android.support.v4.provider.DocumentFile pickedDir = android.support.v4.provider.DocumentFile.fromTreeUri(this, treeUri);
							// The first approach looks up an existing file of the folder in the
							// media database by its name and takes that file's parent as the
							// folder path.
							android.support.v4.provider.DocumentFile[] files = pickedDir.listFiles();

							// The first file whose lookup and path handling complete without an
							// exception decides the folder, and the method returns; if a lookup
							// yields no usable path, the exception is caught and the next file is
							// tried.
							for (android.support.v4.provider.DocumentFile file : files) {
								try {
									String filePath = FileUtility.findMediaPath(file.getName(), this);
									File f = new File(filePath);
									// Folders outside the primary external storage path are saved
									// together with the tree URI and URI mode on; folders inside
									// it are saved as a plain path with URI mode off.
									if (isOutsideExternalStorage(f.getParentFile())) {
										StampPrefs.setDirectory(f.getParentFile().getAbsolutePath());
										StampPrefs.setDirectoryUri(treeUri.toString());
										StampPrefs.setUseDirectoryUri(true);
										directoryText.setText(f.getParentFile().getAbsolutePath());
										directoryText.clearAnimation();
									} else {
										StampPrefs.setDirectory(f.getParentFile().getAbsolutePath());
										StampPrefs.setUseDirectoryUri(false);
										directoryText.setText(f.getParentFile().getAbsolutePath());
										directoryText.clearAnimation();
									}

									return;
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}

							//create a temp file to get file path
							android.support.v4.provider.DocumentFile newFile = pickedDir.createFile("image/jpg", UUID.randomUUID().toString() + ".jpg");
							OutputStream os = getContentResolver().openOutputStream(newFile.getUri());
							// The app's gallery icon serves only as image content for the
							// temporary file, compressed as JPEG at quality 90.
							Bitmap gallery = BitmapFactory.decodeResource(getResources(), R.drawable.ic_gallery);
							try {
								gallery.compress(Bitmap.CompressFormat.JPEG, 90, os);
							} finally {
								os.close();
							}

							String path = FileUtility.findMediaPath(newFile.getName(), this);
							// Polls up to 5 more times, 1 second apart, so this can block for
							// about 5 seconds on the thread that delivers activity results.
							int count = 0;

							// wait for the media database to pick up the temp file
							while (path.equals("") && count < 5) {
								Thread.sleep(1000);
								path = FileUtility.findMediaPath(newFile.getName(), this);
								count++;
							}

							// An empty string from findMediaPath means the file was never found;
							// any other value is taken as its full path.
							if (!path.equals("")) {
								File f = new File(path);

								if (isOutsideExternalStorage(f.getParentFile())) {
									StampPrefs.setDirectory(f.getParentFile().getAbsolutePath());
									StampPrefs.setDirectoryUri(treeUri.toString());
									StampPrefs.setUseDirectoryUri(true);
									directoryText.setText(f.getParentFile().getAbsolutePath());
									directoryText.clearAnimation();
								} else {
									StampPrefs.setDirectory(f.getParentFile().getAbsolutePath());
									StampPrefs.setUseDirectoryUri(false);
									directoryText.setText(f.getParentFile().getAbsolutePath());
									directoryText.clearAnimation();
								}

								// Both the temporary document and its media database row (looked
								// up by file name and deleted by id) are removed, so the probe
								// file leaves no trace in the gallery.
								newFile.delete();

								String mediaId = FileUtility.getMediaId(f.getName(), this);

								if (mediaId != null) {
									// The media id string is parsed as a long and appended to the
									// external images content URI to form the row to delete.
									Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.parseLong(mediaId));
									getContentResolver().delete(deleteUri, null, null);
								}

								AppLog.logError("path", path);
							} else {
								new MessageDialog(this).show(StringResources.getString(R.string.error), StringResources.getString(R.string.select_directory_error), StringResources.getString(android.R.string.ok), null, android.R.style.Theme_Material_Dialog);
								newFile.delete();
							}
						} else {
							Toast.makeText(this, R.string.directory_cant_write, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.directory_not_exist, Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					new MessageDialog(this).show(StringResources.getString(R.string.error), StringResources.getString(R.string.select_directory_error), StringResources.getString(android.R.string.ok), null, android.R.style.Theme_Material_Dialog);
				}
			}
		} else if (requestCode == REQUEST_PICK_LOGO) {
			if (resultCode == RESULT_OK) {
				Uri selectedLogo = intent.getData();
				// The logo directory is created on first use so the copy below has a place to go.
				File dir = new File(AppConfig.logoDirectory);
				File f;

				if (!dir.exists()) {
					dir.mkdirs();
				}

				try {
					InputStream inputStream = getContentResolver().openInputStream(selectedLogo);
					// The picked image is copied to a single file named "logo", so each new pick
					// overwrites the previous logo.
					f = new File(dir, "logo");
					FileOutputStream fos = new FileOutputStream(f);
					try {
						FileUtility.copyStream(inputStream, fos);
					} finally {
						inputStream.close();
						fos.close();
					}

					// The preview decodes the saved copy rather than the picked URI, so it shows
					// exactly what the stamp will use.
					Bitmap b = BitmapFactory.decodeFile(f.getAbsolutePath());
					StampPrefs.setLogoFilePath(f.getAbsolutePath());
					logoButton.setImageBitmap(b);
					logoButton.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					new MessageDialog(this).show(StringResources.getString(R.string.error), e.getMessage(), StringResources.getString(android.R.string.ok), null, android.R.style.Theme_Material_Dialog);
				}
			} else {
				if (StampPrefs.getLogoFilePath().isEmpty()) {
					//No existing logo
					logoButton.setImageResource(R.mipmap.ic_file_not_found);
					logoButton.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No title bar, fullscreen and portrait only; the support action bar is hidden as well.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_basic_settings);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		getSupportActionBar().hide();

		// Caller extras say whether the camera supports exposure and zoom; they decide which
		// volume-key options are listed. Without extras both stay false.
		if (getIntent().getExtras() != null) {
			supportExposure = getIntent().getExtras().getBoolean("supportExposure", false);
			supportZoom = getIntent().getExtras().getBoolean("supportZoom", false);
		}

		directoryText = (TextView) findViewById(R.id.textViewPhotoDirectory);
		textColorDot = (DotView) findViewById(R.id.dotViewTextColor);
		textBorderText = (TextView) findViewById(R.id.textViewUseTextBorder);
		cameraDateTimeText = (TextView) findViewById(R.id.textViewCameraDateTime);
		gpsFootnoteText = (TextView) findViewById(R.id.textViewGPSFootnote);
		textSizeText = (TextView) findViewById(R.id.textViewTextSize);
		extraTextEdit = (EditText) findViewById(R.id.editTextExtraText);
		directoryText.setText(StampPrefs.getDirectory());

		// In URI mode, the saved tree is checked again at each start; if it is gone or not
		// writable, the folder label blinks until a new folder is chosen (the onActivityResult
		// paths clear the animation).
		if (StampPrefs.isUseDirectoryUri() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			android.support.v4.provider.DocumentFile directoryDocument = android.support.v4.provider.DocumentFile.fromTreeUri(this, Uri.parse(StampPrefs.getDirectoryUri()));

			if (!directoryDocument.exists() || !directoryDocument.canWrite()) {
				//If directory is not valid, make the text blinking

				Animation anim = new AlphaAnimation(0.0f, 1.0f);
				anim.setDuration(500); //You can manage the blinking time with this parameter
				anim.setStartOffset(20);
				anim.setRepeatMode(Animation.REVERSE);
				anim.setRepeatCount(Animation.INFINITE);
				directoryText.startAnimation(anim);
			}
		}

		// The same text is set again just before the TextWatcher is attached further down.
		extraTextEdit.setText(StampPrefs.getExtraText());

		RelativeLayout textColorLayout = (RelativeLayout) findViewById(R.id.relativeLayoutTextColor);
		RelativeLayout textBorderLayout = (RelativeLayout) findViewById(R.id.relativeLayoutUseTextBorder);
		RelativeLayout relativeLayoutPhotoFolder = (RelativeLayout) findViewById(R.id.relativeLayoutPhotoFolder);

		extraTextSwitch = (OnOffSwitch) findViewById(R.id.switchExtraText);
		backgroundProcessingSwitch = (OnOffSwitch) findViewById(R.id.switchBackgroundProcessing);
		rotatePhotoSwitch = (OnOffSwitch) findViewById(R.id.switchRotatePhoto);
		shrinkTextSwitch = (OnOffSwitch) findViewById(R.id.switchShrinkTextToFit);
		viewPhotoSwitch = (OnOffSwitch) findViewById(R.id.switchViewPhotoWithDefaultApp);
		addLogoSwitch = (OnOffSwitch) findViewById(R.id.switchAddLogo);

		textSizeSeekBar = (SeekBar) findViewById(R.id.seekBarTextSize);
		textMarginSeekBar = (SeekBar) findViewById(R.id.seekBarTextMargin);
		autoMarginRadio = (RadioButton) findViewById(R.id.radioButtonAutoMargin);
		customMarginRadio = (RadioButton) findViewById(R.id.radioButtonMyTextMargin);
		lowerLeftRadio = (RadioButton) findViewById(R.id.radioButtonTextPositionLowerLeft);
		lowerRightRadio = (RadioButton) findViewById(R.id.radioButtonTextPositionLowerRight);
		upperLeftRadio = (RadioButton) findViewById(R.id.radioButtonTextPositionUpperLeft);
		upperRightRadio = (RadioButton) findViewById(R.id.radioButtonTextPositionUpperRight);
		lowerCenterRadio = (RadioButton) findViewById(R.id.radioButtonTextPositionLowerCenter);
		upperCenterRadio = (RadioButton) findViewById(R.id.radioButtonTextPositionUpperCenter);
		locationOptionGroup = (RadioGroup) findViewById(R.id.radioGroupLocationOption);
		cityRadio = (RadioButton) findViewById(R.id.radioButtonLocationCity);
		separateLineCheckBox = (CheckBox) findViewById(R.id.checkboxLocationSeparateLine);

		// The separate-line checkbox saves its state on each click.
		separateLineCheckBox.setChecked(StampPrefs.isSeparateLine());
		separateLineCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				StampPrefs.setSeparateLine(separateLineCheckBox.isChecked());
			}
		});

		dateFormatSpinner = (Spinner) findViewById(R.id.spinnerDateFormat);
		includeLocationSpinner = (Spinner) findViewById(R.id.spinnerIncludeLocation);
		volumeKeySpinner = (Spinner) findViewById(R.id.spinnerVolumeKeyUsage);
		fontSpinner = (Spinner) findViewById(R.id.spinnerFont);
		textSizeSpinner = (Spinner) findViewById(R.id.spinnerTextSize);

		// Example: a stored text size of 24 gives progress 24 - 5 = 19 on a bar whose maximum is
		// 495.
		textSizeSeekBar.setMax(TEXT_SIZE_MAX - TEXT_SIZE_MIN);
		textSizeSeekBar.setProgress(StampPrefs.getTextSize() - TEXT_SIZE_MIN);

		textMarginSeekBar.setMax(MARGIN_MAX - MARGIN_MIN);
		textMarginSeekBar.setProgress(StampPrefs.getTextMargin() - MARGIN_MIN);

		textColorLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showColorPicker();
			}
		});

		// The stored flag is written first and then read back to enable the margin bar only in
		// custom-margin mode.
		autoMarginRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				StampPrefs.setAutoTextMargin(isChecked);

				if (StampPrefs.isAutoTextMargin()) {
					textMarginSeekBar.setEnabled(false);
				} else {
					textMarginSeekBar.setEnabled(true);
				}
			}
		});

		// option 3 is the custom text size
		if (StampPrefs.getTextSizeType() == 3) {
			textSizeSeekBar.setVisibility(View.VISIBLE);
			textSizeText.setText(StringResources.getString(R.string.text_size) + ": " + StampPrefs.getTextSize());
		} else {
			textSizeSeekBar.setVisibility(View.GONE);
		}

		// if auto margin, disable user-adjusted margin
		if (StampPrefs.isAutoTextMargin()) {
			textMarginSeekBar.setEnabled(false);
		} else {
			textMarginSeekBar.setEnabled(true);
		}

		// Labels the custom-margin radio with the stored margin; onProgressChanged keeps this
		// label in step while dragging.
		customMarginRadio.setText(StringResources.getString(R.string.custom) + ": " + StampPrefs.getTextMargin());

		// Stored location option to radio mapping: 0 lat/lon, 3 DMS, 1 city, 4 city and country, 2
		// embedded lat/lon; any other value leaves no radio checked. This runs before the group's
		// listener is attached, so the initial check is not written back.
		if (StampPrefs.getLocationOption() == 0) {
			locationOptionGroup.check(R.id.radioButtonLocationLatLon);
		} else if (StampPrefs.getLocationOption() == 3) {
			locationOptionGroup.check(R.id.radioButtonLocationDMS);
		} else if (StampPrefs.getLocationOption() == 1) {
			locationOptionGroup.check(R.id.radioButtonLocationCity);
		} else if (StampPrefs.getLocationOption() == 4) {
			locationOptionGroup.check(R.id.radioButtonLocationCityAndCountry);
		} else if (StampPrefs.getLocationOption() == 2) {
			locationOptionGroup.check(R.id.radioButtonLocationLatLonEmbed);
		}

		locationOptionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup parent, int checked) {
				if (checked == R.id.radioButtonLocationLatLon) {
					StampPrefs.setLocationOption(0);
				} else if (checked == R.id.radioButtonLocationDMS) {
					StampPrefs.setLocationOption(3);
				} else if (checked == R.id.radioButtonLocationCity) {
					StampPrefs.setLocationOption(1);
				} else if (checked == R.id.radioButtonLocationCityAndCountry) {
					StampPrefs.setLocationOption(4);
				} else if (checked == R.id.radioButtonLocationLatLonEmbed) {
					StampPrefs.setLocationOption(2);
				}
			}
		});

		// The format radios and the separate-line box are shown only when location is included;
		// the city radio is also hidden when no Geocoder backend is present.
		locationOptionGroup.setVisibility(StampPrefs.isIncludeLocation() ? View.VISIBLE : View.GONE);
		separateLineCheckBox.setVisibility(StampPrefs.isIncludeLocation() ? View.VISIBLE : View.GONE);
		cityRadio.setVisibility(Geocoder.isPresent() ? View.VISIBLE : View.GONE);

		// Each switch gets its save callback first and its stored state afterwards (for several
		// switches further down).
		backgroundProcessingSwitch.setListener(new BooleanCallback() {
			@Override
			public void onResult(boolean enabled) {
				StampPrefs.setBackgroundProcessing(enabled);
			}
		});

		backgroundProcessingSwitch.setOn(StampPrefs.isBackgroundProcessing());

		rotatePhotoSwitch.setListener(new BooleanCallback() {
			@Override
			public void onResult(boolean enabled) {
				StampPrefs.setRotatePhoto(enabled);
			}
		});

		rotatePhotoSwitch.setOn(StampPrefs.isRotatePhoto());

		extraTextSwitch.setListener(new BooleanCallback() {
			@Override
			public void onResult(boolean enabled) {
				StampPrefs.setIncludeExtraText(enabled);
			}
		});

		// extra text only available to premium users
		if (AppConfig.premiumEnabled && UsageCounter.readCount(this) <= 0) {
			extraTextSwitch.setEnabled(false);
		}

		logoButton = (ImageButton) findViewById(R.id.imageButtonLogo);

		// Logo preview: a saved path that fails to decode shows the not-found icon instead of an
		// empty button.
		if (StampPrefs.isAddLogo()) {
			Bitmap b = BitmapFactory.decodeFile(StampPrefs.getLogoFilePath());
			if (b != null) {
				logoButton.setImageBitmap(b);
			} else {
				logoButton.setImageResource(R.mipmap.ic_file_not_found);
			}
		} else {
			logoButton.setVisibility(View.GONE);
		}

		// Tapping the preview opens the image picker; the choice is handled under
		// REQUEST_PICK_LOGO.
		logoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent pickIntent = new Intent(Intent.ACTION_PICK);
				pickIntent.setType("image/*");
				startActivityForResult(pickIntent, REQUEST_PICK_LOGO);
			}
		});

		// Turning the logo on with no saved file opens the picker straight away; with a saved file
		// it only shows the preview. Turning it off hides the preview but keeps the saved path.
		addLogoSwitch.setListener(new BooleanCallback() {
			@Override
			public void onResult(boolean on) {
				StampPrefs.setAddLogo(on);

				if (on) {
					if (StampPrefs.getLogoFilePath().isEmpty()) {
						Intent picIntent = new Intent(Intent.ACTION_PICK);
						picIntent.setType("image/*"); //start picking a logo
						startActivityForResult(picIntent, REQUEST_PICK_LOGO);
					} else {
						Bitmap b = BitmapFactory.decodeFile(StampPrefs.getLogoFilePath());
						if (b != null) {
							logoButton.setImageBitmap(b);
						} else {
							logoButton.setImageResource(R.mipmap.ic_file_not_found);
						}
						logoButton.setVisibility(View.VISIBLE);
					}
				} else {
					logoButton.setVisibility(View.GONE);
				}
			}
		});

		shrinkTextSwitch.setListener(new BooleanCallback() {
			@Override
			public void onResult(boolean enabled) {
				StampPrefs.setReduceTextSizeToFit(enabled);
			}
		});

		viewPhotoSwitch.setListener(new BooleanCallback() {
			@Override
			public void onResult(boolean enabled) {
				StampPrefs.setViewPhotoWithDefaultApp(enabled);
			}
		});

		// Stored states are applied after all listeners exist.
		extraTextSwitch.setOn(StampPrefs.isIncludeExtraText());
		viewPhotoSwitch.setOn(StampPrefs.isViewPhotoWithDefaultApp());
		addLogoSwitch.setOn(StampPrefs.isAddLogo());
		shrinkTextSwitch.setOn(StampPrefs.isReduceTextSizeToFit());

		// Set before the watcher is attached, so loading the stored text does not trigger a save.
		extraTextEdit.setText(StampPrefs.getExtraText());
		// Every change, typed on any keyboard or pasted, saves the whole text.
		extraTextEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				StampPrefs.setExtraText(s.toString());
			}
		});

		// The dialog receives the border label view along with the activity.
		textBorderLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextBorderDialog dialog = new TextBorderDialog(BasicSettingsActivity.this, textBorderText, false);
				dialog.showBorderDialog();
			}
		});

		relativeLayoutPhotoFolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseDirectory();
			}
		});

		// photo folder only available to premium users
		if (AppConfig.premiumEnabled && UsageCounter.readCount(this) <= 0) {
			relativeLayoutPhotoFolder.setEnabled(false);
		}

		// Stamp position codes: 0 lower left, 1 lower right, 2 upper left, 3 upper right, 4 lower
		// center, 5 upper center; each listener writes only when its button becomes checked.
		lowerLeftRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					StampPrefs.setStampPosition(0);
				}
			}
		});

		lowerRightRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					StampPrefs.setStampPosition(1);
				}
			}
		});

		upperRightRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					StampPrefs.setStampPosition(3);
				}
			}
		});

		upperLeftRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					StampPrefs.setStampPosition(2);
				}
			}
		});

		upperCenterRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					StampPrefs.setStampPosition(5);
				}
			}
		});

		lowerCenterRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					StampPrefs.setStampPosition(4);
				}
			}
		});

		// Restored after the listeners are attached, so the auto-margin listener also runs here
		// and sets the margin bar's enabled state again.
		autoMarginRadio.setChecked(StampPrefs.isAutoTextMargin());
		customMarginRadio.setChecked(!StampPrefs.isAutoTextMargin());

		// Exactly one of these comparisons is true for a stored position 0..5, and that button's
		// listener writes the same value back.
		lowerLeftRadio.setChecked(StampPrefs.getStampPosition() == 0);
		lowerRightRadio.setChecked(StampPrefs.getStampPosition() == 1);
		upperLeftRadio.setChecked(StampPrefs.getStampPosition() == 2);
		upperRightRadio.setChecked(StampPrefs.getStampPosition() == 3);
		lowerCenterRadio.setChecked(StampPrefs.getStampPosition() == 4);
		upperCenterRadio.setChecked(StampPrefs.getStampPosition() == 5);
		// Label reads as a yes/no question built from the stored border flag.
		textBorderText.setText(StringResources.getString(R.string.add_text_border) + "? " + (StampPrefs.isUseTextBorder() ? StringResources.getString(R.string.yes) : StringResources.getString(R.string.no)));

		textColorDot.setColor(StampPrefs.getTextColor());

		// Both bars share this activity as their listener; the callbacks below tell them apart by
		// identity.
		textSizeSeekBar.setOnSeekBarChangeListener(this);
		textMarginSeekBar.setOnSeekBarChangeListener(this);
		// Run after dateFormatSpinner has been looked up, since populateDateFormats uses it.
		populateDateFormats();

		// Location spinner positions: 0 none, 1 current GPS fix (gps option 1), 2 cached location
		// (gps option 0).
		String locationOptions[] = new String[3];

		locationOptions[0] = StringResources.getString(R.string.none);
		locationOptions[1] = StringResources.getString(R.string.gps_tag_current);
		locationOptions[2] = StringResources.getString(R.string.gps_tag_cached);

		ArrayAdapter<String> spinnerLocationOption = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, locationOptions) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return super.getView(position, convertView, parent);
			}

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				// Dropdown rows are allowed to wrap; the change is posted so it runs on the UI
				// thread after the row has been returned and set up.
				final TextView label = (TextView) super.getDropDownView(position, convertView, parent);

				label.post(new Runnable() {
					@Override
					public void run() {
						label.setSingleLine(false);
					}
				});

				return label;
			}
		};

		spinnerLocationOption.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		includeLocationSpinner.setAdapter(spinnerLocationOption);
		includeLocationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Without the full version or a positive usage count, any choice snaps back to
				// "none"; in that case the stored preferences are not changed.
				if (AppConfig.fullVersion || UsageCounter.readCount(BasicSettingsActivity.this) > 0) {
					if (position == 0) {
						StampPrefs.setIncludeLocation(false);
						gpsFootnoteText.setVisibility(View.GONE);
					} else if (position == 1) {
						StampPrefs.setIncludeLocation(true);
						StampPrefs.setGpsOption(1);
						gpsFootnoteText.setVisibility(View.VISIBLE);
						gpsFootnoteText.setText(StringResources.getString(R.string.gps_tag_current2));
					} else if (position == 2) {
						StampPrefs.setIncludeLocation(true);
						StampPrefs.setGpsOption(0);
						gpsFootnoteText.setVisibility(View.VISIBLE);
						gpsFootnoteText.setText(StringResources.getString(R.string.gps_tag_cached2));
					}

					// Visibility is recomputed from the saved flag, matching the initial setup in
					// onCreate.
					locationOptionGroup.setVisibility(StampPrefs.isIncludeLocation() ? View.VISIBLE : View.GONE);
					separateLineCheckBox.setVisibility(StampPrefs.isIncludeLocation() ? View.VISIBLE : View.GONE);
					cityRadio.setVisibility(Geocoder.isPresent() ? View.VISIBLE : View.GONE);
				} else {
					includeLocationSpinner.setSelection(0);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Restore: when location is included, gps option 0 selects "cached" and 1 selects
		// "current"; any other option value leaves the spinner at its default first item.
		if (StampPrefs.isIncludeLocation()) {
			if (StampPrefs.getGpsOption() == 0) {
				includeLocationSpinner.setSelection(2);
				gpsFootnoteText.setVisibility(View.VISIBLE);
				gpsFootnoteText.setText(StringResources.getString(R.string.gps_tag_cached2));
			} else if (StampPrefs.getGpsOption() == 1) {
				includeLocationSpinner.setSelection(1);
				gpsFootnoteText.setVisibility(View.VISIBLE);
				gpsFootnoteText.setText(StringResources.getString(R.string.gps_tag_current2));
			}
		} else {
			includeLocationSpinner.setSelection(0);
			gpsFootnoteText.setVisibility(View.GONE);
		}

		// The option list depends on camera support. Position 2 means exposure when exposure is
		// supported and zoom otherwise; position 3 exists only when both are supported.
		String volumekeyOptions[] = null;

		if (supportExposure && supportZoom) {
			volumekeyOptions = new String[4];

			volumekeyOptions[0] = StringResources.getString(R.string.none);
			volumekeyOptions[1] = StringResources.getString(R.string.volume_key_as_shutter);
			volumekeyOptions[2] = StringResources.getString(R.string.volume_key_as_exposure);
			volumekeyOptions[3] = StringResources.getString(R.string.volume_key_as_zoom);
		} else if (supportExposure) {
			volumekeyOptions = new String[3];

			volumekeyOptions[0] = StringResources.getString(R.string.none);
			volumekeyOptions[1] = StringResources.getString(R.string.volume_key_as_shutter);
			volumekeyOptions[2] = StringResources.getString(R.string.volume_key_as_exposure);
		} else if (supportZoom) {
			volumekeyOptions = new String[3];

			volumekeyOptions[0] = StringResources.getString(R.string.none);
			volumekeyOptions[1] = StringResources.getString(R.string.volume_key_as_shutter);
			volumekeyOptions[2] = StringResources.getString(R.string.volume_key_as_zoom);
		} else {
			volumekeyOptions = new String[2];

			volumekeyOptions[0] = StringResources.getString(R.string.none);
			volumekeyOptions[1] = StringResources.getString(R.string.volume_key_as_shutter);
		}

		ArrayAdapter<String> spinnerVolumn = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, volumekeyOptions) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return super.getView(position, convertView, parent);
			}

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				final TextView label = (TextView) super.getDropDownView(position, convertView, parent);

				label.post(new Runnable() {
					@Override
					public void run() {
						label.setSingleLine(false);
					}
				});

				return label;
			}
		};

		spinnerVolumn.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		volumeKeySpinner.setAdapter(spinnerVolumn);

		volumeKeySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (AppConfig.fullVersion || UsageCounter.readCount(BasicSettingsActivity.this) > 0) {
					// Each branch sets all three volume-key flags, so at most one of them is on
					// after a selection.
					if (position == 0) {
						StampPrefs.setVolumeKeyAdjustExposure(false);
						StampPrefs.setVolumeKeyShutter(false);
						StampPrefs.setVolumeKeyAdjustZoom(false);
					} else if (position == 1) {
						StampPrefs.setVolumeKeyAdjustExposure(false);
						StampPrefs.setVolumeKeyAdjustZoom(false);
						StampPrefs.setVolumeKeyShutter(true);
					} else if (position == 2) {
						// Example: zoom supported but exposure not gives the list none, shutter,
						// zoom, so position 2 turns zoom on.
						if (supportExposure) {
							StampPrefs.setVolumeKeyAdjustExposure(true);
							StampPrefs.setVolumeKeyShutter(false);
							StampPrefs.setVolumeKeyAdjustZoom(false);
						} else {
							StampPrefs.setVolumeKeyAdjustExposure(false);
							StampPrefs.setVolumeKeyShutter(false);
							StampPrefs.setVolumeKeyAdjustZoom(true);
						}
					} else if (position == 3) {
						StampPrefs.setVolumeKeyAdjustExposure(false);
						StampPrefs.setVolumeKeyShutter(false);
						StampPrefs.setVolumeKeyAdjustZoom(true);
					}
				} else {
					volumeKeySpinner.setSelection(0);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Reverse mapping, checked in the order exposure, shutter, zoom; zoom maps to position 3
		// when exposure is also listed and to 2 otherwise.
		if (StampPrefs.isVolumeKeyAdjustExposure()) {
			volumeKeySpinner.setSelection(2);
		} else if (StampPrefs.isVolumeKeyShutter()) {
			volumeKeySpinner.setSelection(1);
		} else if (StampPrefs.isVolumeKeyAdjustZoom()) {
			if (supportExposure) {
				volumeKeySpinner.setSelection(3);
			} else {
				volumeKeySpinner.setSelection(2);
			}
		} else {
			volumeKeySpinner.setSelection(0);
		}

		//Begin font spinner
		AssetManager assetManager = getAssets();

		try {
			String[] fontFiles = assetManager.list("fonts");
			fontFileNames = new String[fontFiles.length + 1];
			fontFileNames[0] = ""; // default font

			for (int i = 0; i < fontFiles.length; i++) {
				fontFileNames[i + 1] = fontFiles[i];
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Each row is drawn in its own typeface and labelled with the file name without its
		// extension; position 0 is labelled "Android" in the default typeface.
		ArrayAdapter<String> spinnerFontAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, fontFileNames) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);

				// Position 0 holds the empty file name, so it is handled separately instead of
				// being loaded as a font.
				if (position == 0) {
					((TextView) view).setTypeface(Typeface.DEFAULT);
					((TextView) view).setText("Android");
				} else {
					((TextView) view).setTypeface(FontLoader.loadTypeface(getAssets(), fontFileNames[position], Typeface.DEFAULT));
					((TextView) view).setText(stripExtension(fontFileNames[position]));
				}

				return view;
			}

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View view = super.getDropDownView(position, convertView, parent);

				if (position == 0) {
					((TextView) view).setTypeface(Typeface.DEFAULT);
					((TextView) view).setText("Android");
				} else {
					((TextView) view).setTypeface(FontLoader.loadTypeface(getAssets(), fontFileNames[position], Typeface.DEFAULT));
					((TextView) view).setText(stripExtension(fontFileNames[position]));
				}

				return view;
			}
		};

		spinnerFontAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		fontSpinner.setAdapter(spinnerFontAdapter);

		fontSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The selected file name is stored as it is; without the full version or a
				// positive usage count, the spinner returns to the default font.
				if (AppConfig.fullVersion || UsageCounter.readCount(BasicSettingsActivity.this) > 0) {
					StampPrefs.setFontFile(fontFileNames[position]);
				} else {
					fontSpinner.setSelection(0);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Restore by exact file-name match; if nothing matches, the spinner keeps its default
		// first entry.
		for (int i = 0; i < fontFileNames.length; i++) {
			if (fontFileNames[i].equals(StampPrefs.getFontFile())) {
				fontSpinner.setSelection(i);
				break;
			}
		}
		//End font spinner

		//begin text size spinner

		String textSizeValues[] = new String[4];

		// Text size positions match the stored type directly: 0 large, 1 medium, 2 small, 3
		// custom.
		textSizeValues[0] = StringResources.getString(R.string.large);
		textSizeValues[1] = StringResources.getString(R.string.medium);
		textSizeValues[2] = StringResources.getString(R.string.small);
		textSizeValues[3] = StringResources.getString(R.string.custom);

		ArrayAdapter<String> spinnerTextSizeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, textSizeValues) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return super.getView(position, convertView, parent);
			}

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				return super.getDropDownView(position, convertView, parent);
			}
		};

		spinnerTextSizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		textSizeSpinner.setAdapter(spinnerTextSizeAdapter);

		textSizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					StampPrefs.setTextSizeType(0);
				} else if (position == 1) {
					StampPrefs.setTextSizeType(1);
				} else if (position == 2) {
					StampPrefs.setTextSizeType(2);
				} else {
					StampPrefs.setTextSizeType(3);
				}

				// Only the custom type shows the size bar and the numeric size in the label.
				if (StampPrefs.getTextSizeType() == 3) {
					textSizeText.setText(StringResources.getString(R.string.text_size) + ": " + StampPrefs.getTextSize());
					textSizeSeekBar.setVisibility(View.VISIBLE);
				} else {
					textSizeText.setText(StringResources.getString(R.string.text_size));
					textSizeSeekBar.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// The stored type is used directly as the position, so it must stay within 0..3.
		textSizeSpinner.setSelection(StampPrefs.getTextSizeType());

		// The tick runs every second on the timer's own thread, so the view update is posted
		// through the handler rather than made directly. onBackPressed and onDestroy cancel it.
		clockTimer = new Timer();
		// Zero delay fills the clock label at once; after that it ticks every 1000 ms.
		clockTimer.scheduleAtFixedRate(new BasicSettingsActivity.TimeUpdateTask(), 0, 1000);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenDensity = metrics.densityDpi;

		// Upgrade and rewards buttons are hidden in the full version.
		if (AppConfig.fullVersion) {
			((TextView) findViewById(R.id.buttonUpgrade)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.buttonRewards)).setVisibility(View.GONE);
		}

		// When gated, the whole premium section is disabled recursively, including nested layouts.
		if (AppConfig.premiumEnabled && UsageCounter.readCount(this) <= 0) {
			setGroupEnabled((LinearLayout) findViewById(R.id.linearLayoutPremiumSettings), false);
		}

		// Opens AboutUsActivity.
		aboutButton = (ImageButton) findViewById(R.id.imageButtonAbout);
		aboutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), AboutUsActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Cuts the name at its first dot: "Amatic-Bold.ttf" gives "Amatic-Bold" and "a.b.ttf" gives
	 * "a"; a name with no dot, or one whose only dot is at index 0, is returned unchanged.
	 */
	private String stripExtension(String fileName) {
		int dotIndex = fileName.indexOf(".");

		if (dotIndex > 0) {
			return fileName.substring(0, dotIndex);
		} else {
			return fileName;
		}
	}

	/**
	 * Dialog for adding a custom date pattern. Test previews the pattern against the current time
	 * and keeps the dialog open; OK validates it, stores it, selects it and rebuilds the spinner,
	 * while an invalid pattern on OK closes the dialog with a toast.
	 */
	private void showAddDateFormatDialog() {
		final Dialog addDateFormatDialog;
		LayoutInflater factory = LayoutInflater.from(this);
		View view = factory.inflate(R.layout.add_dateformat_dlg, null);
		Button buttonTest = (Button) view.findViewById(R.id.buttonTest);
		Button buttonOK = (Button) view.findViewById(R.id.buttonOK);
		Button buttonCancel = (Button) view.findViewById(R.id.buttonCancel);
		final TextView resultText = (TextView) view.findViewById(R.id.textViewDateTime);
		final EditText inputText = (EditText) view.findViewById(R.id.editTextDateFormat);
		TextView instructionText = (TextView) view.findViewById(R.id.textViewDateFormatInstruction);

		// The instruction text is HTML with clickable links, so a link movement method is
		// attached.
		instructionText.setText(Html.fromHtml(StringResources.getString(R.string.date_format_instruction)));
		instructionText.setMovementMethod(LinkMovementMethod.getInstance());
		instructionText.setClickable(true);

		buttonTest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Two checks: DateFormatValidator first, then SimpleDateFormat construction, which
				// throws IllegalArgumentException on a pattern it cannot parse.
				if (DateFormatValidator.isInvalid(inputText.getText().toString())) {
					Toast.makeText(BasicSettingsActivity.this, StringResources.getString(R.string.wrong_date_format), Toast.LENGTH_LONG).show();
				} else {
					try {
						SimpleDateFormat sdf = new SimpleDateFormat(inputText.getText().toString(), Locale.getDefault());
						Date currentTime = new Date();
						resultText.setText(sdf.format(currentTime));
					} catch (Exception ex) {
						Toast.makeText(BasicSettingsActivity.this, StringResources.getString(R.string.wrong_date_format), Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);

		if (view != null) {
			builder.setView(view);
		}

		// The dialog is created and shown before the OK listener is attached; OK and Cancel both
		// close it through this reference.
		addDateFormatDialog = builder.create();
		addDateFormatDialog.show();

		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (DateFormatValidator.isInvalid(inputText.getText().toString())) {
					addDateFormatDialog.dismiss();
					Toast.makeText(BasicSettingsActivity.this, StringResources.getString(R.string.wrong_date_format), Toast.LENGTH_LONG).show();
				} else {
					boolean wrongDataFormat = false;

					try {
						SimpleDateFormat sdf = new SimpleDateFormat(inputText.getText().toString(), Locale.getDefault());
						Date currentTime = new Date();
						resultText.setText(sdf.format(currentTime));
					} catch (Exception ex) {
						Toast.makeText(BasicSettingsActivity.this, StringResources.getString(R.string.wrong_date_format), Toast.LENGTH_LONG).show();
						wrongDataFormat = true;
					}

					if (!wrongDataFormat) {
						TimestampDbHelper store = new TimestampDbHelper(BasicSettingsActivity.this);
						// The id returned by getLastId is used as the new format's id; that id is
						// what populateDateFormats and the spinner listener match against custom
						// entries.
						int newId = store.getLastId();
						LabeledIndex dfe = new LabeledIndex();

						dfe.setPattern(inputText.getText().toString());
						dfe.setId(newId);

						store.insertDateFormat(dfe);

						// Stored before populateDateFormats runs, so the rebuilt spinner selects
						// the new format.
						StampPrefs.setDateTimeFormat(newId);

						addDateFormatDialog.dismiss();

						populateDateFormats();
					}
				}
			}
		});

		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addDateFormatDialog.dismiss();
			}
		});
	}

	/**
	 * Started in onCreate and cancelled in onBackPressed and onDestroy.
	 */
	private Timer clockTimer;
	private TextView directoryText;
	private DotView textColorDot;
	private TextView textBorderText;
	private TextView textSizeText;
	private TextView gpsFootnoteText;
	private OnOffSwitch extraTextSwitch;
	private OnOffSwitch backgroundProcessingSwitch;
	private OnOffSwitch rotatePhotoSwitch;
	private OnOffSwitch shrinkTextSwitch;
	private OnOffSwitch viewPhotoSwitch;
	private OnOffSwitch addLogoSwitch;
	private EditText extraTextEdit;
	private SeekBar textSizeSeekBar;
	private SeekBar textMarginSeekBar;
	private Spinner dateFormatSpinner;
	private Spinner includeLocationSpinner;
	private Spinner volumeKeySpinner;
	private Spinner fontSpinner;
	private RadioButton autoMarginRadio;
	private RadioButton customMarginRadio;
	private RadioButton lowerLeftRadio;
	private RadioButton lowerRightRadio;
	private RadioButton upperLeftRadio;
	private RadioButton upperRightRadio;
	private RadioButton upperCenterRadio;
	private RadioButton lowerCenterRadio;
	private RadioGroup locationOptionGroup;
	private RadioButton cityRadio;
	private CheckBox separateLineCheckBox;
	private int screenWidth;
	private int screenDensity;
	private Spinner textSizeSpinner;
	private ImageButton logoButton;
	/**
	 * Set from intent extras in onCreate; they decide the volume-key list and how positions 2 and
	 * 3 map to flags.
	 */
	private boolean supportExposure = false;
	private boolean supportZoom = false;
	private ImageButton aboutButton;
	private String[] fontDisplayNames = {"Android", "Alex Brush", "Amatic Bold", "Amatic Regular", "Antonio Bold", "Antonio Light",
			"Antonio Regular"};
	/**
	 * Replaced in onCreate by the asset listing when it succeeds; index 0 is the empty name for
	 * the default font.
	 */
	private String[] fontFileNames = {"", "AlexBrush-Regular", "Amatic-Bold", "AmaticSC-Regular", "Antonio-Bold", "Antonio-Light",
			"Antonio-Regular"};

	/**
	 * Called by the color picker; updates the preview dot and saves the color together.
	 */
	@Override
	public void onColorChanged(int color) {
		textColorDot.setColor(color);
		StampPrefs.setTextColor(color);
	}

	/**
	 * The picker opens with the saved color and shows its alpha slider, so the saved color can
	 * include transparency.
	 */
	protected void showColorPicker() {
		ColorPickerDialog picker = new ColorPickerDialog(this, StampPrefs.getTextColor());
		picker.setOnColorChangedListener(this);
		picker.setAlphaSliderVisible(true);
		picker.show();
	}

	/**
	 * Updates only the labels while dragging; saving waits for onStopTrackingTouch. Example:
	 * text-size progress 19 shows "Text size: 24".
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (seekBar == textSizeSeekBar) {
			textSizeText.setText(StringResources.getString(R.string.text_size) + ": " + (TEXT_SIZE_MIN + progress));
		} else if (seekBar == textMarginSeekBar) {
			customMarginRadio.setText(StringResources.getString(R.string.custom) + ": " + (MARGIN_MIN + progress));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Values are saved when the user releases the bar, so intermediate drag positions are not
		// written.
		if (seekBar == textSizeSeekBar) {
			StampPrefs.setTextSize(seekBar.getProgress() + TEXT_SIZE_MIN);
		} else if (seekBar == textMarginSeekBar) {
			StampPrefs.setTextMargin(seekBar.getProgress() + MARGIN_MIN);
		}
	}

	/**
	 * Stops the clock timer and returns RESULT_OK, with an empty intent, to the caller.
	 */
	@Override
	public void onBackPressed() {
		clockTimer.cancel();
		Intent returnIntent = new Intent();
		setResult(RESULT_OK, returnIntent);
		super.onBackPressed();
	}

	/**
	 * Keeps the camera clock's current time of day, sets the picked date, and adds the difference
	 * to the stored offset. Example: the camera clock shows the 10th at 12:00:00 and the user
	 * picks the 12th, so current minus selected is -172800000 ms, which is added to the existing
	 * offset.
	 */
	@Override
	public void onDateSet(int year, int month, int day) {
		Calendar currentCalendar = Calendar.getInstance();

		currentCalendar.setTimeInMillis(StampPrefs.getElapsedTime());

		int hour = currentCalendar.get(Calendar.HOUR_OF_DAY);
		int minute = currentCalendar.get(Calendar.MINUTE);
		int second = currentCalendar.get(Calendar.SECOND);

		Calendar selectedCal = Calendar.getInstance();

		selectedCal.set(year, month, day, hour, minute, second);

		StampPrefs.setTimeOffSet((currentCalendar.getTimeInMillis() - selectedCal.getTimeInMillis()) + StampPrefs.getTimeOffSet());
	}

	/**
	 * Same scheme as onDateSet, keeping the camera clock's date and seconds and replacing only the
	 * hour and minute.
	 */
	@Override
	public void onTimeSet(int hour, int minute) {
		Calendar currentCalendar = Calendar.getInstance();

		currentCalendar.setTimeInMillis(StampPrefs.getElapsedTime());

		int year = currentCalendar.get(Calendar.YEAR);
		int month = currentCalendar.get(Calendar.MONTH);
		int day = currentCalendar.get(Calendar.DATE);
		int second = currentCalendar.get(Calendar.SECOND);

		Calendar selectedCal = Calendar.getInstance();

		selectedCal.set(year, month, day, hour, minute, second);

		StampPrefs.setTimeOffSet((currentCalendar.getTimeInMillis() - selectedCal.getTimeInMillis()) + StampPrefs.getTimeOffSet());
	}

	/**
	 * Takes a View so it fits the android:onClick handler form; the picker reports back through
	 * onDateSet.
	 */
	public void showDatePickerDialog(View v) {
		DatePickerFragment dialogFragment = new DatePickerFragment();
		dialogFragment.setDateTimeSetListener(this);
		dialogFragment.show(getFragmentManager(), "datePicker");
	}

	/**
	 * Same pattern as showDatePickerDialog; the result arrives in onTimeSet.
	 */
	public void showTimePickerDialog(View v) {
		TimePickerFragment dialogFragment = new TimePickerFragment();
		dialogFragment.setDateTimeSetListener(this);
		dialogFragment.show(getFragmentManager(), "timePicker");
	}

	/**
	 * Static handler, shared by all instances, that handles only MSG_UPDATE_TIME by writing the
	 * adjusted camera time into the static clock label.
	 */
	static Handler timeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_UPDATE_TIME) {
				// set date
				cameraDateTimeText.setText(StringResources.getString(R.string.camera_date_time) + " " + DATE_TIME_FORMAT.format(new Date(StampPrefs.getElapsedTime())));
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Also cancels the timer here, so it stops when the activity is destroyed without going
	 * through back navigation.
	 */
	@Override
	public void onDestroy() {
		clockTimer.cancel();
		super.onDestroy();
	}

	/**
	 * Runs on the Timer's background thread and only queues a message, leaving the view update to
	 * the handler.
	 */
	private class TimeUpdateTask extends TimerTask {
		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			Message m = Message.obtain(timeHandler, MSG_UPDATE_TIME);
			timeHandler.sendMessage(m);
		}
	}

	/**
	 * Clears the offset; the clock label shows the result on the next one-second tick.
	 */
	public void resetTime(View v) {
		StampPrefs.setTimeOffSet(0);
	}

	/**
	 * Tries the store app's market scheme first and falls back to the store's web page when no app
	 * handles it.
	 */
	public void upgrade(View v) {
		String pkgId = AppConfig.getPackageName(false);

		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgId));
			startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + pkgId));
			startActivity(intent);
		}
	}

	/**
	 * After the user confirms, starts the trial with the current date-format value, then recreates
	 * the activity so onCreate applies the gating checks again.
	 */
	public void tryIt(View v) {
		new MessageDialog(this).show(null, StringResources.getString(R.string.try_starts_message), StringResources.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				StampPrefs.startTrial(StampPrefs.getDateTimeFormat());
				recreate();
			}
		}, android.R.style.Theme_Material_Dialog);
	}

	/**
	 * Picks a folder by platform level. On Lollipop and later, when FileUtility.isAvailable is
	 * true, a dialog offers internal storage (the folder picker) or another location (an
	 * explanation dialog, then the system tree picker); when it is false, the folder picker opens
	 * directly. KitKat uses the folder picker with a warning flag, and older versions allow the
	 * external card starting from the parent of primary storage.
	 */
	private void chooseDirectory() {
		AlertDialog alertDialog;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (FileUtility.isAvailable()) {
				View view = View.inflate(this, R.layout.photo_directory_selection1, null);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(StringResources.getString(R.string.select_directory));
				builder.setCancelable(true);
				builder.setView(view);
				alertDialog = builder.create();
				alertDialog.show();

				final AlertDialog storageDialog = alertDialog;
				final RadioGroup storageGroup = (RadioGroup) view.findViewById(R.id.radioGroupStorage);

				Button buttonOK = (Button) view.findViewById(R.id.buttonOK);
				buttonOK.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// NO_ID means no radio button is checked.
						if (storageGroup.getCheckedRadioButtonId() == View.NO_ID) {
							Toast.makeText(BasicSettingsActivity.this, R.string.please_select, Toast.LENGTH_SHORT).show();
						} else if (storageGroup.getCheckedRadioButtonId() == R.id.radioInternalStorage) {
							storageDialog.dismiss();
							launchFolderPicker();
						} else {
							storageDialog.dismiss();

							View view = View.inflate(BasicSettingsActivity.this, R.layout.photo_directory_selection2, null);

							AlertDialog.Builder builder = new AlertDialog.Builder(BasicSettingsActivity.this);
							builder.setTitle(StringResources.getString(R.string.select_directory));
							builder.setCancelable(true);
							builder.setView(view);
							final AlertDialog dlg = builder.create();
							dlg.show();

							Button buttonOK = (Button) view.findViewById(R.id.buttonOK);
							buttonOK.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									dlg.dismiss();

									Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
									// Asks the tree picker to offer only local storage.
									intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
									startActivityForResult(intent, REQUEST_OPEN_DOCUMENT_TREE);
								}
							});
						}
					}
				});
			} else {
				launchFolderPicker();
			}
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Intent intent = new Intent(getBaseContext(), SelectFolderActivity.class);
			intent.putExtra("showCreateDirectoryButton", false);
			intent.putExtra("writableOnly", true);
			intent.putExtra("showWarning", FileUtility.isAvailable());
			intent.putExtra("notWritableMessage", StringResources.getString(R.string.directory_cant_write));
			startActivityForResult(intent, REQUEST_SELECT_FOLDER);
		} else {
			if (FileUtility.isAvailable()) {
				Intent intent = new Intent(getBaseContext(), SelectFolderActivity.class);
				intent.putExtra("allowExternalSdCard", true);
				intent.putExtra("writableOnly", true);
				intent.putExtra("showCreateDirectoryButton", false);
				intent.putExtra("notWritableMessage", StringResources.getString(R.string.directory_cant_write));
				intent.putExtra(SelectFolderActivity.EXTRA_ROOT_PATH, defaultStorageRoot());
				startActivityForResult(intent, REQUEST_SELECT_FOLDER);
			} else {
				launchFolderPicker();
			}
		}
	}

	/**
	 * Opens the folder picker with write-only selection; its result returns under
	 * REQUEST_SELECT_FOLDER.
	 */
	private void launchFolderPicker() {
		Intent intent = new Intent(this, SelectFolderActivity.class);
		intent.putExtra("showCreateDirectoryButton", false);
		intent.putExtra("writableOnly", true);
		intent.putExtra("showWarning", false);
		intent.putExtra("notWritableMessage", StringResources.getString(R.string.directory_cant_write));
		startActivityForResult(intent, REQUEST_SELECT_FOLDER);
	}

	/**
	 * Parent of the primary external storage directory, for example "/storage/emulated/0" gives
	 * "/storage/emulated"; "/" when that directory has no parent.
	 */
	private String defaultStorageRoot() {
		return Environment.getExternalStorageDirectory().getParentFile() != null ? Environment.getExternalStorageDirectory().getParentFile().getAbsolutePath() : "/";
	}

	/**
	 * Containment test on absolute paths: with external storage at "/storage/emulated/0", the path
	 * "/storage/emulated/0/DCIM" counts as inside and "/storage/sdcard1/DCIM" as outside. The
	 * argument must not be null.
	 */
	private boolean isOutsideExternalStorage(File f) {
		File externalDir = Environment.getExternalStorageDirectory();
		return !f.getAbsolutePath().contains(externalDir.getAbsolutePath());
	}

	/**
	 * Applies the flag to the group itself and, recursively, to every descendant, so nested
	 * controls are disabled too.
	 */
	private static void setGroupEnabled(ViewGroup layout, boolean enabled) {
		layout.setEnabled(enabled);

		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			if (child instanceof ViewGroup) {
				setGroupEnabled((ViewGroup) child, enabled);
			} else {
				child.setEnabled(enabled);
			}
		}
	}
}
