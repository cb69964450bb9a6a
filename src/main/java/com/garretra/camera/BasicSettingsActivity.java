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
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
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

import com.garretra.camera.settings.AppFlags;
import com.garretra.camera.settings.AppSettings;
import com.garretra.camera.settings.DateFormatEntry;
import com.garretra.camera.ui.DatePickedListener;
import com.garretra.camera.ui.DatePickerDialogFragment;
import com.garretra.camera.ui.TimePickedListener;
import com.garretra.camera.ui.TimePickerDialogFragment;
import com.garretra.camera.util.DateFormatStore;
import com.garretra.camera.util.DateFormatter;
import com.garretra.middletier.resources.StringResources;
import com.garretra.middletier.ui.DotView;
import com.garretra.middletier.ui.OnOffSwitch;
import com.garretra.middletier.ui.SelectFolderActivity;
import com.garretra.middletier.ui.MessageDialog;
import com.garretra.middletier.ui.OnSwitchChangeListener;
import com.garretra.middletier.utility.FileUtils;
import com.garretra.middletier.utility.DateFormatValidator;
import com.garretra.middletier.utility.Logger;
import com.garretra.middletier.utility.TypefaceLoader;
import com.garretra.timestampcamera.resources.AppResources.DrawableResources;
import com.garretra.timestampcamera.resources.AppResources.IdResources;
import com.garretra.timestampcamera.resources.AppResources.ImageResources;
import com.garretra.timestampcamera.resources.AppResources.LayoutResources;
import com.garretra.timestampcamera.resources.AppResources.StringResIds;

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

public class BasicSettingsActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, DatePickedListener, TimePickedListener, ColorPickerDialog.OnColorChangedListener {
	private static TextView cameraDateTimeText;
	private static int TEXT_SIZE_MAX = 500;
	private static int TEXT_SIZE_MIN = 5;
	private static int MARGIN_MAX = 500;
	private static int MARGIN_MIN = 5;
	private static int REQUEST_SELECT_FOLDER = 1001;
	private static int REQUEST_SELECT_FOLDER_ALT = 1002; // handled like REQUEST_SELECT_FOLDER
	private static int REQUEST_OPEN_DOCUMENT_TREE = 1003;
	private static int MSG_UPDATE_TIME = 246;
	private static int REQUEST_PICK_LOGO = 1007;

	private static SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);

	private void populateDateFormats() {
		ArrayList<DateFormatEntry> formats = new DateFormatStore(this).getDateFormats();
		// Previews use the adjusted time, so they show the camera clock rather than the device
		// clock.
		Date currentDateTime = new Date(AppSettings.getAdjustedTime());
		// Slot layout: 0 is "none", 1 to 14 are the built-in formats 0 to 13, then one slot per
		// stored custom format, and the last slot is the add item. With 3 custom formats the array
		// has 19 entries, customs at 15 to 17 and the add item at 18. The 14 and 15 used here and
		// in the listener must change together if the built-in count changes.
		String[] strDateFormats = new String[14 + 1 + formats.size() + 1]; // last item opens the add-date-format dialog

		strDateFormats[0] = StringResources.getString(StringResIds.none);
		strDateFormats[1] = DateFormatter.formatDate(currentDateTime, 0);
		strDateFormats[2] = DateFormatter.formatDate(currentDateTime, 1);
		strDateFormats[3] = DateFormatter.formatDate(currentDateTime, 2);
		strDateFormats[4] = DateFormatter.formatDate(currentDateTime, 3);
		strDateFormats[5] = DateFormatter.formatDate(currentDateTime, 4);
		strDateFormats[6] = DateFormatter.formatDate(currentDateTime, 5);
		strDateFormats[7] = DateFormatter.formatDate(currentDateTime, 6);
		strDateFormats[8] = DateFormatter.formatDate(currentDateTime, 7);
		strDateFormats[9] = DateFormatter.formatDate(currentDateTime, 8);
		strDateFormats[10] = DateFormatter.formatDate(currentDateTime, 9);
		strDateFormats[11] = DateFormatter.formatDate(currentDateTime, 10);
		strDateFormats[12] = DateFormatter.formatDate(currentDateTime, 11);
		strDateFormats[13] = DateFormatter.formatDate(currentDateTime, 12);
		strDateFormats[14] = DateFormatter.formatDate(currentDateTime, 13);

		for (int i = 0; i < formats.size(); i++) {
			DateFormatEntry dfe = formats.get(i);
			// Custom patterns use the default locale, while the camera clock line uses a fixed US
			// pattern.
			SimpleDateFormat sdf = new SimpleDateFormat(dfe.getPattern(), Locale.getDefault());
			strDateFormats[15 + i] = sdf.format(currentDateTime);
		}

		strDateFormats[15 + formats.size()] = StringResources.getString(StringResIds.add_date_format);

		ArrayAdapter<String> spinnerArrayAdapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strDateFormats) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View layout = super.getView(position, convertView, parent);
				return layout;
			}

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				return super.getDropDownView(position, convertView, parent);
			}
		};

		spinnerArrayAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dateFormatSpinner.setAdapter(spinnerArrayAdapter1);

		dateFormatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int pos, long arg3) {
				// Spinner position p up to 14 stores p - 1, so position 0 stores -1 for "none" and
				// position 5 stores built-in format 4.
				if (pos <= 14) {
					AppSettings.setDateFormatIndex(pos - 1); // position 0 is "none"
				} else if (pos <= 15 + formats.size() - 1) {
					AppSettings.setDateFormatIndex(formats.get(pos - 15).getId());
				} else {
					// The add item was tapped. The previous selection is put back so the spinner
					// does not stay on "add", then the dialog opens. If the stored custom id is no
					// longer in the store, the selection is left as it is.
					int preIndex = AppSettings.getDateFormatIndex();

					if (AppSettings.getDateFormatIndex() >= 1000) {
						for (int i = 0; i < formats.size(); i++) {
							if (formats.get(i).getId() == preIndex) {
								dateFormatSpinner.setSelection(15 + i);
								break;
							}
						}
					} else {
						dateFormatSpinner.setSelection(preIndex + 1);
					}

					showAddDateFormatDialog();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// The stored index maps back to a position the same way: -1 gives 0, a built-in index i
		// gives i + 1, and a custom id gives 15 plus its place in the list. A custom id that is
		// missing from the store selects nothing here.
		int index = AppSettings.getDateFormatIndex();

		if (AppSettings.getDateFormatIndex() >= 1000) {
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
		// The chosen folder must exist and be both readable and writable. Otherwise a toast is
		// shown and the setting stays as it was.
		if (requestCode == REQUEST_SELECT_FOLDER || requestCode == REQUEST_SELECT_FOLDER_ALT) {
			if (resultCode == RESULT_OK) {
				String selectedDir = (String) intent.getExtras().get("selectedDirectory");
				File f = new File(selectedDir);

				if (!f.exists()) {
					Toast.makeText(BasicSettingsActivity.this, StringResIds.directory_not_exist, Toast.LENGTH_LONG).show();
				} else {
					boolean writable = f.canRead() && f.canWrite();

					if (writable) {
						AppSettings.setSaveDirectory(selectedDir);
						// A plain file path clears the SAF flag so the earlier tree URI is no
						// longer used.
						AppSettings.setSafDirectory(false);
						directoryText.setText(selectedDir);
						directoryText.clearAnimation();
					} else {
						Toast.makeText(BasicSettingsActivity.this, StringResIds.directory_cant_write, Toast.LENGTH_LONG).show();
					}
				}
			}
		} else if (requestCode == REQUEST_OPEN_DOCUMENT_TREE) {
			if (resultCode == RESULT_OK && intent != null) {
				Uri treeUri = intent.getData();

				int takeFlags = intent.getFlags();
				takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION
						| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

				// This keeps access to the tree after a restart. The flags are masked first
				// because only the read and write grant bits may be passed to
				// takePersistableUriPermission.
				getContentResolver().takePersistableUriPermission(treeUri, takeFlags);

				try {
					android.support.v4.c.a df;
					df = android.support.v4.c.a.b(this, treeUri);
					if (df.f()) {
						if (df.d() && df.e()) {
							android.support.v4.c.a pickedDir = android.support.v4.c.a.b(this, treeUri);
							android.support.v4.c.a[] files = pickedDir.g();

							// The first child whose path resolves sets the directory from its
							// parent folder and ends the method. A child that throws is skipped
							// and the next one is tried.
							for (android.support.v4.c.a file : files) {
								try {
									String filePath = FileUtils.getPathFromUri(file.b(), this);
									File f = new File(filePath);
									// The SAF flag and the tree URI are stored only when the
									// folder lies outside primary external storage. A folder
									// inside it is saved as a plain path with the flag cleared.
									if (isOutsideExternalStorage(f.getParentFile())) {
										AppSettings.setSaveDirectory(f.getParentFile().getAbsolutePath());
										AppSettings.setDirectoryUri(treeUri.toString());
										AppSettings.setSafDirectory(true);
										directoryText.setText(f.getParentFile().getAbsolutePath());
										directoryText.clearAnimation();
									} else {
										AppSettings.setSaveDirectory(f.getParentFile().getAbsolutePath());
										AppSettings.setSafDirectory(false);
										directoryText.setText(f.getParentFile().getAbsolutePath());
										directoryText.clearAnimation();
									}

									return;
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}

							//create a temp file to get file path
							android.support.v4.c.a newFile = pickedDir.a("image/jpg", UUID.randomUUID().toString() + ".jpg");
							OutputStream os = getContentResolver().openOutputStream(newFile.a());
							Bitmap gallery = BitmapFactory.decodeResource(getResources(), ImageResources.ic_gallery);
							gallery.compress(Bitmap.CompressFormat.JPEG, 90, os);
							os.close();

							String path = FileUtils.getPathFromUri(newFile.b(), this);
							int count = 0;

							// wait for the media database to pick up the temp file
							while (path.equals("") && count < 5) {
								Thread.sleep(1000);
								path = FileUtils.getPathFromUri(newFile.b(), this);
								count++;
							}

							if (!path.equals("")) {
								File f = new File(path);

								if (isOutsideExternalStorage(f.getParentFile())) {
									AppSettings.setSaveDirectory(f.getParentFile().getAbsolutePath());
									AppSettings.setDirectoryUri(treeUri.toString());
									AppSettings.setSafDirectory(true);
									directoryText.setText(f.getParentFile().getAbsolutePath());
									directoryText.clearAnimation();
								} else {
									AppSettings.setSaveDirectory(f.getParentFile().getAbsolutePath());
									AppSettings.setSafDirectory(false);
									directoryText.setText(f.getParentFile().getAbsolutePath());
									directoryText.clearAnimation();
								}

								// After its parent path is taken, the temp file is removed from
								// the tree and also from the media store row found by its file
								// name. That keeps it out of the gallery.
								newFile.delete();

								String mediaId = FileUtils.getMediaId(f.getName(), this);

								if (mediaId != null) {
									Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.parseLong(mediaId));
									getContentResolver().delete(deleteUri, null, null);
								}

								Logger.log("path", path);
							} else {
								new MessageDialog(this).show(StringResources.getString(StringResIds.error), StringResources.getString(StringResIds.select_directory_error), StringResources.getString(android.R.string.ok), null, android.R.style.Theme_Material_Dialog);
							}
						} else {
							Toast.makeText(this, StringResIds.directory_cant_write, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, StringResIds.directory_not_exist, Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == REQUEST_PICK_LOGO) {
			if (resultCode == RESULT_OK) {
				Uri selectedLogo = intent.getData();
				// The picked image is always copied to the same "logo" file in the logo directory,
				// replacing any earlier logo.
				File dir = new File(AppFlags.logoDirectory);
				File f;

				if (!dir.exists()) {
					dir.mkdirs();
				}

				try {
					InputStream inputStream = getContentResolver().openInputStream(selectedLogo);
					f = new File(dir, "logo");
					FileOutputStream fos = new FileOutputStream(f);
					FileUtils.copy(inputStream, fos);
					inputStream.close();
					fos.close();

					Bitmap b = BitmapFactory.decodeFile(f.getAbsolutePath());
					AppSettings.setLogoPath(f.getAbsolutePath());
					logoButton.setImageBitmap(b);
					logoButton.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					new MessageDialog(this).show(StringResources.getString(StringResIds.error), e.getMessage(), StringResources.getString(android.R.string.ok), null, android.R.style.Theme_Material_Dialog);
				}
			} else {
				// When the pick is cancelled and no logo exists, the not-found icon is shown so
				// the user can tap it to pick again.
				if (AppSettings.getLogoPath().isEmpty()) {
					//No existing logo
					logoButton.setImageResource(DrawableResources.ic_file_not_found);
					logoButton.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(LayoutResources.activity_basic_settings);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		f().b();

		if (getIntent().getExtras() != null) {
			supportExposure = getIntent().getExtras().getBoolean("supportExposure", false);
			supportZoom = getIntent().getExtras().getBoolean("supportZoom", false);
		}

		directoryText = (TextView) findViewById(IdResources.textViewPhotoDirectory);
		textColorDot = (DotView) findViewById(IdResources.dotViewTextColor);
		textBorderText = (TextView) findViewById(IdResources.textViewUseTextBorder);
		cameraDateTimeText = (TextView) findViewById(IdResources.textViewCameraDateTime);
		gpsFootnoteText = (TextView) findViewById(IdResources.textViewGPSFootnote);
		textSizeText = (TextView) findViewById(IdResources.textViewTextSize);
		extraTextEdit = (EditText) findViewById(IdResources.editTextExtraText);
		directoryText.setText(AppSettings.getSaveDirectory());

		// A stored SAF folder that no longer checks out makes the path blink. Choosing a new
		// folder calls clearAnimation to stop it.
		if (AppSettings.isSafDirectory() && Build.VERSION.SDK_INT >= 21) {
			android.support.v4.c.a directoryDocument = android.support.v4.c.a.b(this, Uri.parse(AppSettings.getDirectoryUri()));

			if (!directoryDocument.f() || !directoryDocument.e()) {
				//If directory is not valid, make the text blinking

				Animation anim = new AlphaAnimation(0.0f, 1.0f);
				anim.setDuration(500); //You can manage the blinking time with this parameter
				anim.setStartOffset(20);
				anim.setRepeatMode(Animation.REVERSE);
				anim.setRepeatCount(Animation.INFINITE);
				directoryText.startAnimation(anim);
			}
		}

		extraTextEdit.setText(AppSettings.getExtraText());

		RelativeLayout textColorLayout = (RelativeLayout) findViewById(IdResources.relativeLayoutTextColor);
		RelativeLayout textBorderLayout = (RelativeLayout) findViewById(IdResources.relativeLayoutUseTextBorder);
		RelativeLayout relativeLayoutPhotoFolder = (RelativeLayout) findViewById(IdResources.relativeLayoutPhotoFolder);

		extraTextSwitch = (OnOffSwitch) findViewById(IdResources.switchExtraText);
		backgroundProcessingSwitch = (OnOffSwitch) findViewById(IdResources.switchBackgroundProcessing);
		rotatePhotoSwitch = (OnOffSwitch) findViewById(IdResources.switchRotatePhoto);
		shrinkTextSwitch = (OnOffSwitch) findViewById(IdResources.switchShrinkTextToFit);
		viewPhotoSwitch = (OnOffSwitch) findViewById(IdResources.switchViewPhotoWithDefaultApp);
		addLogoSwitch = (OnOffSwitch) findViewById(IdResources.switchAddLogo);

		textSizeSeekBar = (SeekBar) findViewById(IdResources.seekBarTextSize);
		textMarginSeekBar = (SeekBar) findViewById(IdResources.seekBarTextMargin);
		autoMarginRadio = (RadioButton) findViewById(IdResources.radioButtonAutoMargin);
		customMarginRadio = (RadioButton) findViewById(IdResources.radioButtonMyTextMargin);
		lowerLeftRadio = (RadioButton) findViewById(IdResources.radioButtonTextPositionLowerLeft);
		lowerRightRadio = (RadioButton) findViewById(IdResources.radioButtonTextPositionLowerRight);
		upperLeftRadio = (RadioButton) findViewById(IdResources.radioButtonTextPositionUpperLeft);
		upperRightRadio = (RadioButton) findViewById(IdResources.radioButtonTextPositionUpperRight);
		lowerCenterRadio = (RadioButton) findViewById(IdResources.radioButtonTextPositionLowerCenter);
		upperCenterRadio = (RadioButton) findViewById(IdResources.radioButtonTextPositionUpperCenter);
		locationOptionGroup = (RadioGroup) findViewById(IdResources.radioGroupLocationOption);
		cityRadio = (RadioButton) findViewById(IdResources.radioButtonLocationCity);
		separateLineCheckBox = (CheckBox) findViewById(IdResources.checkboxLocationSeparateLine);

		separateLineCheckBox.setChecked(AppSettings.isSeparateLine());
		separateLineCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppSettings.setSeparateLine(separateLineCheckBox.isChecked());
			}
		});

		dateFormatSpinner = (Spinner) findViewById(IdResources.spinnerDateFormat);
		includeLocationSpinner = (Spinner) findViewById(IdResources.spinnerIncludeLocation);
		volumeKeySpinner = (Spinner) findViewById(IdResources.spinnerVolumeKeyUsage);
		fontSpinner = (Spinner) findViewById(IdResources.spinnerFont);
		textSizeSpinner = (Spinner) findViewById(IdResources.spinnerTextSize);

		// SeekBar progress starts at 0, so the 5 to 500 range is shifted down. The max is 495, and
		// a stored size of 40 becomes progress 35. Stored values below the minimum end up at
		// progress 0.
		textSizeSeekBar.setMax(TEXT_SIZE_MAX - TEXT_SIZE_MIN);
		textSizeSeekBar.setProgress(AppSettings.getTextSize() - TEXT_SIZE_MIN);

		textMarginSeekBar.setMax(MARGIN_MAX - MARGIN_MIN);
		textMarginSeekBar.setProgress(AppSettings.getCustomMargin() - MARGIN_MIN);

		textColorLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showColorPicker();
			}
		});

		// This reacts to both checked and unchecked, so moving off auto margin turns the setting
		// off and enables the margin bar.
		autoMarginRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppSettings.setAutoMargin(isChecked);

				if (AppSettings.isAutoMargin()) {
					textMarginSeekBar.setEnabled(false);
				} else {
					textMarginSeekBar.setEnabled(true);
				}
			}
		});

		// option 3 is the custom text size
		if (AppSettings.getTextSizeOption() == 3) {
			textSizeSeekBar.setVisibility(View.VISIBLE);
			textSizeText.setText(StringResources.getString(StringResIds.text_size) + ": " + AppSettings.getTextSize());
		} else {
			textSizeSeekBar.setVisibility(View.GONE);
		}

		// if auto margin, disable user-adjusted margin
		if (AppSettings.isAutoMargin()) {
			textMarginSeekBar.setEnabled(false);
		} else {
			textMarginSeekBar.setEnabled(true);
		}

		customMarginRadio.setText(StringResources.getString(StringResIds.custom) + ": " + AppSettings.getCustomMargin());

		if (AppSettings.getLocationOption() == 0) {
			locationOptionGroup.check(IdResources.radioButtonLocationLatLon);
		} else if (AppSettings.getLocationOption() == 3) {
			locationOptionGroup.check(IdResources.radioButtonLocationDMS);
		} else if (AppSettings.getLocationOption() == 1) {
			locationOptionGroup.check(IdResources.radioButtonLocationCity);
		} else if (AppSettings.getLocationOption() == 4) {
			locationOptionGroup.check(IdResources.radioButtonLocationCityAndCountry);
		} else if (AppSettings.getLocationOption() == 2) {
			locationOptionGroup.check(IdResources.radioButtonLocationLatLonEmbed);
		}

		locationOptionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup parent, int checked) {
				// Radio ids map to the stored location option as 0 lat/lon, 1 city, 2 lat/lon
				// embedded, 3 DMS, 4 city and country. The restore above must use the same
				// numbers.
				if (checked == IdResources.radioButtonLocationLatLon) {
					AppSettings.setLocationOption(0);
				} else if (checked == IdResources.radioButtonLocationDMS) {
					AppSettings.setLocationOption(3);
				} else if (checked == IdResources.radioButtonLocationCity) {
					AppSettings.setLocationOption(1);
				} else if (checked == IdResources.radioButtonLocationCityAndCountry) {
					AppSettings.setLocationOption(4);
				} else if (checked == IdResources.radioButtonLocationLatLonEmbed) {
					AppSettings.setLocationOption(2);
				}
			}
		});

		// The option group and the separate-line box show only while location is on. The city
		// option shows only when a Geocoder is present.
		locationOptionGroup.setVisibility(AppSettings.isLocationEnabled() ? View.VISIBLE : View.GONE);
		separateLineCheckBox.setVisibility(AppSettings.isLocationEnabled() ? View.VISIBLE : View.GONE);
		cityRadio.setVisibility(Geocoder.isPresent() ? View.VISIBLE : View.GONE);

		backgroundProcessingSwitch.setListener(new OnSwitchChangeListener() {
			@Override
			public void onSwitchChanged(boolean enabled) {
				AppSettings.setBackgroundProcessing(enabled);
			}
		});

		backgroundProcessingSwitch.setOn(AppSettings.isBackgroundProcessing());

		rotatePhotoSwitch.setListener(new OnSwitchChangeListener() {
			@Override
			public void onSwitchChanged(boolean enabled) {
				AppSettings.setRotatePhoto(enabled);
			}
		});

		rotatePhotoSwitch.setOn(AppSettings.isRotatePhoto());

		extraTextSwitch.setListener(new OnSwitchChangeListener() {
			@Override
			public void onSwitchChanged(boolean enabled) {
				AppSettings.setExtraTextEnabled(enabled);
			}
		});

		// extra text only available to premium users
		if (AppFlags.premiumOnly && SettingsActivity.getCredits(this) <= 0) {
			extraTextSwitch.setEnabled(false);
		}

		logoButton = (ImageButton) findViewById(IdResources.imageButtonLogo);

		if (AppSettings.hasLogo()) {
			Bitmap b = BitmapFactory.decodeFile(AppSettings.getLogoPath());
			if (b != null) {
				logoButton.setImageBitmap(b);
			} else {
				logoButton.setImageResource(DrawableResources.ic_file_not_found);
			}
		} else {
			logoButton.setVisibility(View.GONE);
		}

		logoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent pickIntent = new Intent(Intent.ACTION_PICK);
				pickIntent.setType("image/*");
				startActivityForResult(pickIntent, REQUEST_PICK_LOGO);
			}
		});

		addLogoSwitch.setListener(new OnSwitchChangeListener() {
			@Override
			public void onSwitchChanged(boolean on) {
				AppSettings.setLogoEnabled(on);

				// Turning the logo on with no saved image opens the picker right away. Otherwise
				// the saved image is shown, or the not-found icon if it cannot be decoded.
				if (on) {
					if (AppSettings.getLogoPath().isEmpty()) {
						Intent picIntent = new Intent(Intent.ACTION_PICK);
						picIntent.setType("image/*"); //start picking a logo
						startActivityForResult(picIntent, REQUEST_PICK_LOGO);
					} else {
						Bitmap b = BitmapFactory.decodeFile(AppSettings.getLogoPath());
						if (b != null) {
							logoButton.setImageBitmap(b);
						} else {
							logoButton.setImageResource(DrawableResources.ic_file_not_found);
						}
						logoButton.setVisibility(View.VISIBLE);
					}
				} else {
					logoButton.setVisibility(View.GONE);
				}
			}
		});

		shrinkTextSwitch.setListener(new OnSwitchChangeListener() {
			@Override
			public void onSwitchChanged(boolean enabled) {
				AppSettings.setShrinkText(enabled);
			}
		});

		viewPhotoSwitch.setListener(new OnSwitchChangeListener() {
			@Override
			public void onSwitchChanged(boolean enabled) {
				AppSettings.setViewPhoto(enabled);
			}
		});

		extraTextSwitch.setOn(AppSettings.isExtraTextEnabled());
		viewPhotoSwitch.setOn(AppSettings.isViewPhoto());
		addLogoSwitch.setOn(AppSettings.hasLogo());
		shrinkTextSwitch.setOn(AppSettings.isShrinkText());

		extraTextEdit.setText(AppSettings.getExtraText());
		// Every key event saves the whole text. Returning false lets the key still reach the
		// field.
		extraTextEdit.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				AppSettings.setExtraText(extraTextEdit.getText().toString());
				return false;
			}
		});

		textBorderLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextBorderDialog dialog = new TextBorderDialog(BasicSettingsActivity.this, textBorderText);
				dialog.show();
			}
		});

		relativeLayoutPhotoFolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseDirectory();
			}
		});

		// photo folder only available to premium users
		if (AppFlags.premiumOnly && SettingsActivity.getCredits(this) <= 0) {
			relativeLayoutPhotoFolder.setEnabled(false);
		}

		// Text position codes are 0 lower-left, 1 lower-right, 2 upper-left, 3 upper-right, 4
		// lower-center, 5 upper-center. Only the newly checked button writes, so the unchecked
		// ones do not overwrite it.
		lowerLeftRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					AppSettings.setTextPosition(0);
				}
			}
		});

		lowerRightRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					AppSettings.setTextPosition(1);
				}
			}
		});

		upperRightRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					AppSettings.setTextPosition(3);
				}
			}
		});

		upperLeftRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					AppSettings.setTextPosition(2);
				}
			}
		});

		upperCenterRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					AppSettings.setTextPosition(5);
				}
			}
		});

		lowerCenterRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					AppSettings.setTextPosition(4);
				}
			}
		});

		// The listeners are already attached, so these setChecked calls write the same stored
		// values back.
		autoMarginRadio.setChecked(AppSettings.isAutoMargin());
		customMarginRadio.setChecked(!AppSettings.isAutoMargin());

		lowerLeftRadio.setChecked(AppSettings.getTextPosition() == 0);
		lowerRightRadio.setChecked(AppSettings.getTextPosition() == 1);
		upperLeftRadio.setChecked(AppSettings.getTextPosition() == 2);
		upperRightRadio.setChecked(AppSettings.getTextPosition() == 3);
		lowerCenterRadio.setChecked(AppSettings.getTextPosition() == 4);
		upperCenterRadio.setChecked(AppSettings.getTextPosition() == 5);
		textBorderText.setText(StringResources.getString(StringResIds.add_text_border) + "? " + (AppSettings.isTextBorder() ? StringResources.getString(StringResIds.yes) : StringResources.getString(StringResIds.no)));

		int textColor = AppSettings.getTextColor();
		textColorDot.setColor(textColor);

		textSizeSeekBar.setOnSeekBarChangeListener(this);
		textMarginSeekBar.setOnSeekBarChangeListener(this);
		populateDateFormats();

		String locationOptions[] = new String[3];

		locationOptions[0] = StringResources.getString(StringResIds.none);
		locationOptions[1] = StringResources.getString(StringResIds.gps_tag_current);
		locationOptions[2] = StringResources.getString(StringResIds.gps_tag_cached);

		ArrayAdapter<String> spinnerLocationOption = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, locationOptions) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View label = super.getView(position, convertView, parent);
				return label;
			}

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				final TextView label = (TextView) super.getDropDownView(position, convertView, parent);

				// Posted so it runs after the current pass. This lets long option text wrap onto
				// several lines in the dropdown.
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
				// Without the full version or credits the spinner snaps back to 0 and nothing is
				// saved, so the stored choice stays as it was.
				if (AppFlags.fullVersion || SettingsActivity.getCredits(BasicSettingsActivity.this) > 0) {
					// Position 1 uses source 1 (current fix) and position 2 uses source 0
					// (cached). The order is the reverse of the source numbers, and the restore
					// below follows the same rule.
					if (position == 0) {
						AppSettings.setLocationEnabled(false);
						gpsFootnoteText.setVisibility(View.GONE);
					} else if (position == 1) {
						AppSettings.setLocationEnabled(true);
						AppSettings.setLocationSource(1);
						gpsFootnoteText.setVisibility(View.VISIBLE);
						gpsFootnoteText.setText(StringResources.getString(StringResIds.gps_tag_current2));
					} else if (position == 2) {
						AppSettings.setLocationEnabled(true);
						AppSettings.setLocationSource(0);
						gpsFootnoteText.setVisibility(View.VISIBLE);
						gpsFootnoteText.setText(StringResources.getString(StringResIds.gps_tag_cached2));
					}

					locationOptionGroup.setVisibility(AppSettings.isLocationEnabled() ? View.VISIBLE : View.GONE);
					separateLineCheckBox.setVisibility(AppSettings.isLocationEnabled() ? View.VISIBLE : View.GONE);
					cityRadio.setVisibility(Geocoder.isPresent() ? View.VISIBLE : View.GONE);
				} else {
					includeLocationSpinner.setSelection(0);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// A stored source other than 0 or 1 leaves the spinner unchanged.
		if (AppSettings.isLocationEnabled()) {
			if (AppSettings.getLocationSource() == 0) {
				includeLocationSpinner.setSelection(2);
				gpsFootnoteText.setVisibility(View.VISIBLE);
				gpsFootnoteText.setText(StringResources.getString(StringResIds.gps_tag_cached2));
			} else if (AppSettings.getLocationSource() == 1) {
				includeLocationSpinner.setSelection(1);
				gpsFootnoteText.setVisibility(View.VISIBLE);
				gpsFootnoteText.setText(StringResources.getString(StringResIds.gps_tag_current2));
			}
		} else {
			includeLocationSpinner.setSelection(0);
			gpsFootnoteText.setVisibility(View.GONE);
		}

		String volumekeyOptions[] = null;

		// The list length depends on the extras: 4 entries with both exposure and zoom, 3 with one
		// of them, 2 with neither.
		if (supportExposure && supportZoom) {
			volumekeyOptions = new String[4];

			volumekeyOptions[0] = StringResources.getString(StringResIds.none);
			volumekeyOptions[1] = StringResources.getString(StringResIds.volume_key_as_shutter);
			volumekeyOptions[2] = StringResources.getString(StringResIds.volume_key_as_exposure);
			volumekeyOptions[3] = StringResources.getString(StringResIds.volume_key_as_zoom);
		} else if (supportExposure) {
			volumekeyOptions = new String[3];

			volumekeyOptions[0] = StringResources.getString(StringResIds.none);
			volumekeyOptions[1] = StringResources.getString(StringResIds.volume_key_as_shutter);
			volumekeyOptions[2] = StringResources.getString(StringResIds.volume_key_as_exposure);
		} else if (supportZoom) {
			volumekeyOptions = new String[3];

			volumekeyOptions[0] = StringResources.getString(StringResIds.none);
			volumekeyOptions[1] = StringResources.getString(StringResIds.volume_key_as_shutter);
			volumekeyOptions[2] = StringResources.getString(StringResIds.volume_key_as_zoom);
		} else {
			volumekeyOptions = new String[2];

			volumekeyOptions[0] = StringResources.getString(StringResIds.none);
			volumekeyOptions[1] = StringResources.getString(StringResIds.volume_key_as_shutter);
		}

		final String volumeKeyOptionsFinal[] = volumekeyOptions;

		ArrayAdapter<String> spinnerVolumn = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, volumeKeyOptionsFinal) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View label = super.getView(position, convertView, parent);
				return label;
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
				if (AppFlags.fullVersion || SettingsActivity.getCredits(BasicSettingsActivity.this) > 0) {
					if (position == 0) {
						AppSettings.setVolumeKeyExposure(false);
						AppSettings.setVolumeKeyShutter(false);
						AppSettings.setVolumeKeyZoom(false);
					} else if (position == 1) {
						AppSettings.setVolumeKeyExposure(false);
						AppSettings.setVolumeKeyZoom(false);
						AppSettings.setVolumeKeyShutter(true);
					} else if (position == 2) {
						// Position 2 means exposure when the camera supports it, otherwise zoom,
						// because the exposure entry is left out of the list. Position 3 exists
						// only when both are supported. Each branch leaves at most one of the
						// three flags on.
						if (supportExposure) {
							AppSettings.setVolumeKeyExposure(true);
							AppSettings.setVolumeKeyShutter(false);
							AppSettings.setVolumeKeyZoom(false);
						} else {
							AppSettings.setVolumeKeyExposure(false);
							AppSettings.setVolumeKeyShutter(false);
							AppSettings.setVolumeKeyZoom(true);
						}
					} else if (position == 3) {
						AppSettings.setVolumeKeyExposure(false);
						AppSettings.setVolumeKeyShutter(false);
						AppSettings.setVolumeKeyZoom(true);
					}
				} else {
					volumeKeySpinner.setSelection(0);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// The restore mirrors the position rules above. Zoom sits at 3 only when the exposure
		// entry is present, and at 2 otherwise.
		if (AppSettings.isVolumeKeyExposure()) {
			volumeKeySpinner.setSelection(2);
		} else if (AppSettings.isVolumeKeyShutter()) {
			volumeKeySpinner.setSelection(1);
		} else if (AppSettings.isVolumeKeyZoom()) {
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
			// Slot 0 is the empty name meaning the system default font, and the asset files
			// follow. If listing fails, the field keeps its initial array.
			String[] fontFiles = assetManager.list("fonts");
			fontFileNames = new String[fontFiles.length + 1];
			fontFileNames[0] = ""; // default font

			for (int i = 0; i < fontFiles.length; i++) {
				fontFileNames[i + 1] = fontFiles[i];
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		ArrayAdapter<String> spinnerFontAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, fontFileNames) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);

				// The empty name is shown as "Android". Other entries are shown in their own
				// typeface without the extension.
				if (position == 0) {
					((TextView) view).setTypeface(Typeface.DEFAULT);
					((TextView) view).setText("Android");
				} else {
					((TextView) view).setTypeface(TypefaceLoader.loadFont(getAssets(), fontFileNames[position], Typeface.DEFAULT));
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
					((TextView) view).setTypeface(TypefaceLoader.loadFont(getAssets(), fontFileNames[position], Typeface.DEFAULT));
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
				if (AppFlags.fullVersion || SettingsActivity.getCredits(BasicSettingsActivity.this) > 0) {
					AppSettings.setFontName(fontFileNames[position]);
				} else {
					fontSpinner.setSelection(0);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// The stored name must match an entry exactly. If none matches, no selection is made here.
		for (int i = 0; i < fontFileNames.length; i++) {
			if (fontFileNames[i].equals(AppSettings.getFontName())) {
				fontSpinner.setSelection(i);
				break;
			}
		}
		//End font spinner

		//begin text size spinner

		String textSizeValues[] = new String[4];

		textSizeValues[0] = StringResources.getString(StringResIds.large);
		textSizeValues[1] = StringResources.getString(StringResIds.medium);
		textSizeValues[2] = StringResources.getString(StringResIds.small);
		textSizeValues[3] = StringResources.getString(StringResIds.custom);

		ArrayAdapter<String> spinnerTextSizeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, textSizeValues) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);

				return view;
			}

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View view = super.getDropDownView(position, convertView, parent);

				return view;
			}
		};

		spinnerTextSizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		textSizeSpinner.setAdapter(spinnerTextSizeAdapter);

		textSizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					AppSettings.setTextSizeOption(0);
				} else if (position == 1) {
					AppSettings.setTextSizeOption(1);
				} else if (position == 2) {
					AppSettings.setTextSizeOption(2);
				} else {
					AppSettings.setTextSizeOption(3);
				}

				// The numeric size and the bar appear only for the custom option.
				if (AppSettings.getTextSizeOption() == 3) {
					textSizeText.setText(StringResources.getString(StringResIds.text_size) + ": " + AppSettings.getTextSize());
					textSizeSeekBar.setVisibility(View.VISIBLE);
				} else {
					textSizeText.setText(StringResources.getString(StringResIds.text_size));
					textSizeSeekBar.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// The spinner position equals the stored option, with 3 meaning custom. An option outside
		// 0 to 3 is not handled here.
		textSizeSpinner.setSelection(AppSettings.getTextSizeOption());

		// The tick runs every second on the timer's own thread, so the view update is posted
		// through the handler rather than made directly.
		clockTimer = new Timer();
		clockTimer.scheduleAtFixedRate(new BasicSettingsActivity.TimeUpdateTask(), 0, 1000);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenDensity = metrics.densityDpi;

		if (AppFlags.fullVersion) {
			((TextView) findViewById(IdResources.buttonUpgrade)).setVisibility(View.GONE);
			((TextView) findViewById(IdResources.buttonRewards)).setVisibility(View.GONE);
		}

		if (AppFlags.premiumOnly && SettingsActivity.getCredits(this) <= 0) {
			setGroupEnabled((LinearLayout) findViewById(IdResources.linearLayoutPremiumSettings), false);
		}

		aboutButton = (ImageButton) findViewById(IdResources.imageButtonAbout);
		aboutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), AboutUsActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Everything from the first dot on is cut: "Antonio-Bold.ttf" gives "Antonio-Bold" and
	 * "a.b.ttf" gives "a". A name starting with a dot, or with no dot, is returned as is.
	 */
	private String stripExtension(String fileName) {
		int findValue = fileName.indexOf(".");

		if (findValue > 0) {
			return fileName.substring(0, findValue);
		} else {
			return fileName;
		}
	}

	private void showAddDateFormatDialog() {
		final Dialog addDateFormatDialog;
		LayoutInflater factory = LayoutInflater.from(this);
		View view = factory.inflate(LayoutResources.add_dateformat_dlg, null);
		Button buttonTest = (Button) view.findViewById(IdResources.buttonTest);
		Button buttonOK = (Button) view.findViewById(IdResources.buttonOK);
		Button buttonCancel = (Button) view.findViewById(IdResources.buttonCancel);
		final TextView resultText = (TextView) view.findViewById(IdResources.textViewDateTime);
		final EditText inputText = (EditText) view.findViewById(IdResources.editTextDateFormat);
		TextView instructionText = (TextView) view.findViewById(IdResources.textViewDateFormatInstruction);

		instructionText.setText(Html.fromHtml(StringResources.getString(StringResIds.date_format_instruction)));
		instructionText.setMovementMethod(LinkMovementMethod.getInstance());
		instructionText.setClickable(true);

		buttonTest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DateFormatValidator.isInvalid(inputText.getText().toString())) {
					Toast.makeText(BasicSettingsActivity.this, StringResources.getString(StringResIds.wrong_date_format), Toast.LENGTH_LONG).show();
				} else {
					try {
						SimpleDateFormat sdf = new SimpleDateFormat(inputText.getText().toString(), Locale.getDefault());
						Date currentTime = new Date();
						resultText.setText(sdf.format(currentTime));
					} catch (Exception ex) {
						Toast.makeText(BasicSettingsActivity.this, StringResources.getString(StringResIds.wrong_date_format), Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);

		if (view != null) {
			builder.setView(view);
		}

		addDateFormatDialog = builder.create();
		addDateFormatDialog.show();

		// A pattern must pass both the validator and the SimpleDateFormat constructor, which
		// throws on a bad pattern. Only then is it saved under the store's next id and made the
		// current format. The spinner is rebuilt so the new entry appears and is selected.
		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// An invalid pattern closes the dialog. The text typed so far is lost.
				if (DateFormatValidator.isInvalid(inputText.getText().toString())) {
					addDateFormatDialog.dismiss();
					Toast.makeText(BasicSettingsActivity.this, StringResources.getString(StringResIds.wrong_date_format), Toast.LENGTH_LONG).show();
				} else {
					boolean wrongDataFormat = false;

					try {
						SimpleDateFormat sdf = new SimpleDateFormat(inputText.getText().toString(), Locale.getDefault());
						Date currentTime = new Date();
						resultText.setText(sdf.format(currentTime));
					} catch (Exception ex) {
						Toast.makeText(BasicSettingsActivity.this, StringResources.getString(StringResIds.wrong_date_format), Toast.LENGTH_LONG).show();
						wrongDataFormat = true;
					}

					if (!wrongDataFormat) {
						DateFormatStore store = new DateFormatStore(BasicSettingsActivity.this);
						int newId = store.getNextId();
						DateFormatEntry dfe = new DateFormatEntry();

						dfe.setPattern(inputText.getText().toString());
						dfe.setId(newId);

						store.save(dfe);

						AppSettings.setDateFormatIndex(newId);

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
	private boolean supportExposure = false;
	private boolean supportZoom = false;
	private ImageButton aboutButton;
	private String[] fontDisplayNames = {"Android", "Alex Brush", "Amatic Bold", "Amatic Regular", "Antonio Bold", "Antonio Light",
			"Antonio Regular"};
	private String[] fontFileNames = {"", "AlexBrush-Regular", "Amatic-Bold", "AmaticSC-Regular", "Antonio-Bold", "Antonio-Light",
			"Antonio-Regular"};

	@Override
	public void onColorChanged(int color) {
		textColorDot.setColor(color);
		AppSettings.setTextColor(color);
	}

	protected void showColorPicker() {
		ColorPickerDialog picker = new ColorPickerDialog(this, AppSettings.getTextColor());
		picker.setOnColorChangedListener(this);
		picker.a(true);
		picker.show();
	}

	/**
	 * This only updates the label while the bar moves. The value is written in
	 * onStopTrackingTouch.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (seekBar == textSizeSeekBar) {
			textSizeText.setText(StringResources.getString(StringResIds.text_size) + ": " + (TEXT_SIZE_MIN + progress));
		} else if (seekBar == textMarginSeekBar) {
			customMarginRadio.setText(StringResources.getString(StringResIds.custom) + ": " + (MARGIN_MIN + progress));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Settings are saved only when a touch drag ends, by adding the minimum back: progress 35
	 * saves text size 40.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (seekBar == textSizeSeekBar) {
			AppSettings.setTextSize(seekBar.getProgress() + TEXT_SIZE_MIN);
		} else if (seekBar == textMarginSeekBar) {
			AppSettings.setCustomMargin(seekBar.getProgress() + MARGIN_MIN);
		}
	}

	@Override
	public void onBackPressed() {
		// The timer is stopped here so no more clock messages are sent after leaving. The caller
		// always gets RESULT_OK.
		clockTimer.cancel();
		Intent returnIntent = new Intent();
		setResult(RESULT_OK, returnIntent);
		super.onBackPressed();
	}

	@Override
	public void onDatePicked(int year, int month, int day) {
		Calendar currentCalendar = Calendar.getInstance();

		currentCalendar.setTimeInMillis(AppSettings.getAdjustedTime());

		int hour = currentCalendar.get(Calendar.HOUR_OF_DAY);
		int minute = currentCalendar.get(Calendar.MINUTE);
		int second = currentCalendar.get(Calendar.SECOND);

		Calendar selectedCal = Calendar.getInstance();

		selectedCal.set(year, month, day, hour, minute, second);

		// The offset changes by how far the picked date lies from the shown adjusted time. The
		// hour, minute and second of that time are kept. If the shown time is noon on day 10 and
		// day 8 is picked, the offset grows by 2 × 86,400,000 = 172,800,000 ms. Picking a later
		// day makes the change negative.
		AppSettings.setTimeOffset((currentCalendar.getTimeInMillis() - selectedCal.getTimeInMillis()) + AppSettings.getTimeOffset());
	}

	@Override
	public void onTimePicked(int hour, int minute) {
		Calendar currentCalendar = Calendar.getInstance();

		currentCalendar.setTimeInMillis(AppSettings.getAdjustedTime());

		int year = currentCalendar.get(Calendar.YEAR);
		int month = currentCalendar.get(Calendar.MONTH);
		int day = currentCalendar.get(Calendar.DATE);
		int second = currentCalendar.get(Calendar.SECOND);

		Calendar selectedCal = Calendar.getInstance();

		selectedCal.set(year, month, day, hour, minute, second);

		// Same rule as the date picker, but here the date and seconds are kept and only the hour
		// and minute move. Moving from 14:30 to 13:30 adds 3,600,000 ms to the offset.
		AppSettings.setTimeOffset((currentCalendar.getTimeInMillis() - selectedCal.getTimeInMillis()) + AppSettings.getTimeOffset());
	}

	public void showDatePickerDialog(View v) {
		DatePickerDialogFragment dialogFragment = new DatePickerDialogFragment();
		dialogFragment.setListener(this);
		dialogFragment.show(getFragmentManager(), "datePicker");
	}

	public void showTimePickerDialog(View v) {
		TimePickerDialogFragment dialogFragment = new TimePickerDialogFragment();
		dialogFragment.setListener(this);
		dialogFragment.show(getFragmentManager(), "timePicker");
	}

	/**
	 * The handler and the text view it writes are static, so the latest onCreate decides which
	 * view is updated.
	 */
	static Handler timeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_UPDATE_TIME) {
				// set date
				cameraDateTimeText.setText(StringResources.getString(StringResIds.camera_date_time) + " " + DATE_TIME_FORMAT.format(new Date(AppSettings.getAdjustedTime())));
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
	}

	private class TimeUpdateTask extends TimerTask {
		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			Message m = Message.obtain(timeHandler, MSG_UPDATE_TIME);
			timeHandler.sendMessage(m);
		}
	}

	public void resetTime(View v) {
		AppSettings.setTimeOffset(0);
	}

	/**
	 * The store app link is tried first. If no app handles it, the web page is opened instead.
	 */
	public void upgrade(View v) {
		String pkgId = AppFlags.getMarketId(false);

		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgId));
			startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + pkgId));
			startActivity(intent);
		}
	}

	/**
	 * The current format index is kept as the trial format before recreate() rebuilds the screen.
	 */
	public void tryIt(View v) {
		new MessageDialog(this).show(null, StringResources.getString(StringResIds.try_starts_message), StringResources.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AppSettings.setTrialDateFormat(AppSettings.getDateFormatIndex());
				recreate();
			}
		}, android.R.style.Theme_Material_Dialog);
	}

	private void chooseDirectory() {
		AlertDialog alertDialog;

		// On API 21 and up with an SD card the user picks a storage volume. The SD card path goes
		// through the document tree picker, which needs API 21.
		if (Build.VERSION.SDK_INT >= 21) {
			if (FileUtils.hasExternalSdCard()) {
				View view = View.inflate(this, LayoutResources.photo_directory_selection1, null);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(StringResources.getString(StringResIds.select_directory));
				builder.setCancelable(true);
				builder.setView(view);
				alertDialog = builder.create();
				alertDialog.show();

				final AlertDialog storageDialog = alertDialog;
				final RadioGroup storageGroup = (RadioGroup) view.findViewById(IdResources.radioGroupStorage);

				Button buttonOK = (Button) view.findViewById(IdResources.buttonOK);
				buttonOK.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// -1 means no radio button is checked.
						if (storageGroup.getCheckedRadioButtonId() == -1) {
							Toast.makeText(BasicSettingsActivity.this, StringResIds.please_select, Toast.LENGTH_SHORT).show();
						} else if (storageGroup.getCheckedRadioButtonId() == IdResources.radioInternalStorage) {
							storageDialog.dismiss();
							launchFolderPicker();
						} else {
							storageDialog.dismiss();

							View view = View.inflate(BasicSettingsActivity.this, LayoutResources.photo_directory_selection2, null);

							AlertDialog.Builder builder = new AlertDialog.Builder(BasicSettingsActivity.this);
							builder.setTitle(StringResources.getString(StringResIds.select_directory));
							builder.setCancelable(true);
							builder.setView(view);
							final AlertDialog dlg = builder.create();
							dlg.show();

							Button buttonOK = (Button) view.findViewById(IdResources.buttonOK);
							buttonOK.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									dlg.dismiss();

									Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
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
		} else if (Build.VERSION.SDK_INT >= 19) {
			Intent intent = new Intent(getBaseContext(), SelectFolderActivity.class);
			intent.putExtra("showCreateDirectoryButton", false);
			intent.putExtra("writableOnly", true);
			intent.putExtra("showWarning", FileUtils.hasExternalSdCard());
			intent.putExtra("notWritableMessage", StringResources.getString(StringResIds.directory_cant_write));
			startActivityForResult(intent, REQUEST_SELECT_FOLDER);
		} else {
			// Below API 19 the picker may browse the SD card, starting from the parent of primary
			// external storage.
			if (FileUtils.hasExternalSdCard()) {
				Intent intent = new Intent(getBaseContext(), SelectFolderActivity.class);
				intent.putExtra("allowExternalSdCard", true);
				intent.putExtra("writableOnly", true);
				intent.putExtra("showCreateDirectoryButton", false);
				intent.putExtra("notWritableMessage", StringResources.getString(StringResIds.directory_cant_write));
				intent.putExtra(SelectFolderActivity.EXTRA_ROOT_DIRECTORY, defaultStorageRoot());
				startActivityForResult(intent, REQUEST_SELECT_FOLDER);
			} else {
				launchFolderPicker();
			}
		}
	}

	private void launchFolderPicker() {
		Intent intent = new Intent(this, SelectFolderActivity.class);
		intent.putExtra("showCreateDirectoryButton", false);
		intent.putExtra("writableOnly", true);
		intent.putExtra("showWarning", false);
		intent.putExtra("notWritableMessage", StringResources.getString(StringResIds.directory_cant_write));
		startActivityForResult(intent, REQUEST_SELECT_FOLDER);
	}

	/**
	 * For "/storage/emulated/0" this gives "/storage/emulated". With no parent it falls back to
	 * "/".
	 */
	private String defaultStorageRoot() {
		return Environment.getExternalStorageDirectory().getParentFile() != null ? Environment.getExternalStorageDirectory().getParentFile().getAbsolutePath() : "/";
	}

	/**
	 * This is a substring test on absolute paths. It returns true when the path does not contain
	 * the primary external storage path anywhere.
	 */
	private boolean isOutsideExternalStorage(File f) {
		File parent = Environment.getExternalStorageDirectory();
		return !f.getAbsolutePath().contains(parent.getAbsolutePath());
	}

	/**
	 * This walks nested groups so every leaf view under the layout gets the flag.
	 */
	private static void setGroupEnabled(ViewGroup layout, boolean enabled) {
		layout.setEnabled(false);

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
