/*
 * Builds the screen where the stamp and camera settings are edited: onCreate reads each value from
 * StampPrefs into a control, and the control's listener writes changes back to StampPrefs as they
 * happen. The listeners are mostly attached before the stored values are applied, so applying the
 * values passes through the same code that saves them. Three flows return through
 * onActivityResult: choosing a save folder (a plain path or a document tree whose real path must
 * be found), picking a logo image that is copied into a private file, and managing custom date
 * patterns kept in TimestampDbHelper. A Timer posts to a static Handler once a second to show the
 * adjusted camera clock, which onDateSet, onTimeSet and resetTime change through a stored offset.
 * When premium is enabled, rewarded video ads add to the UsageCounter count, and that count
 * decides whether the premium settings group is usable.
 */
package com.garretra.camera;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garretra.camera.core.DateUtility;
import com.garretra.camera.core.TimestampDbHelper;
import com.garretra.camera.core.UsageCounter;
import com.garretra.camera.settings.AppConfig;
import com.garretra.camera.settings.LabeledIndex;
import com.garretra.camera.settings.SettingEntry;
import com.garretra.camera.settings.StampPrefs;
import com.garretra.camera.ui.ColorChangeListener;
import com.garretra.camera.ui.DatePickerFragment;
import com.garretra.camera.ui.DateTimeSetListener;
import com.garretra.camera.ui.TimePickerFragment;
import com.garretra.middletier.util.StringResources;
import com.garretra.middletier.ui.AdvancedSeekBar;
import com.garretra.middletier.ui.BooleanCallback;
import com.garretra.middletier.ui.ConfirmDialog;
import com.garretra.middletier.ui.DotView;
import com.garretra.middletier.ui.MessageDialog;
import com.garretra.middletier.ui.OnOffSwitch;
import com.garretra.middletier.ui.SelectFolderActivity;
import com.garretra.middletier.ui.SeekBarListener;
import com.garretra.middletier.utility.AppLog;
import com.garretra.middletier.utility.DateFormatValidator;
import com.garretra.middletier.utility.FileUtility;
import com.garretra.middletier.utility.FontLoader;
import com.garretra.middletier.utility.Geocoder2;
import com.garretra.timestampcamera.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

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
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * The activity itself receives the callbacks from both seek bars, the color picker dialog, the
 * date and time picker fragments and the rewarded video ad, so those events arrive in the override
 * methods further down rather than in separate listener objects.
 */
public class SettingsActivity extends AppCompatActivity implements OnSeekBarChangeListener, ColorChangeListener,
		DateTimeSetListener, SeekBarListener, RewardedVideoAdListener,
		ColorPickerDialog.OnColorChangedListener {

	private Spinner dateFormatSpinner;
	private Spinner locationSpinner;
	private Spinner volumeKeySpinner;
	private Spinner fontSpinner;
	private Spinner textSizeSpinner;

	/**
	 * AdvancedSeekBar wraps a plain SeekBar, so the seek bar callbacks compare their argument
	 * against getSeekBar() to tell the size bar from the margin bar.
	 */
	private AdvancedSeekBar textSizeSeekBar;
	private AdvancedSeekBar textMarginSeekBar;
	private RadioButton autoMarginRadio;
	private RadioButton customMarginRadio;
	private RadioButton positionLowerLeftRadio;
	private RadioButton positionLowerRightRadio;
	private RadioButton positionUpperLeftRadio;
	private RadioButton positionUpperRightRadio;
	private RadioButton positionUpperCenterRadio;
	private RadioButton positionLowerCenterRadio;

	private OnOffSwitch shrinkTextSwitch;
	private OnOffSwitch vibrateSwitch;
	private OnOffSwitch viewPhotoSwitch;
	private OnOffSwitch extraTextSwitch;
	private OnOffSwitch rotatePhotoSwitch;
	private OnOffSwitch backgroundProcessingSwitch;
	private OnOffSwitch logoSwitch;
	
	private ImageButton logoButton;

	private int screenWidth;
	private int screenDensity;

	/**
	 * The bars run from 0 to max minus min, and min is added back when reading, so the stored
	 * range is 5 to 500; progress 0 means 5 and progress 495 means 500.
	 */
	private static int textSizeMax = 500;
	private static int textSizeMin = 5;

	private static int textMarginMax = 500;
	private static int textMarginMin = 5;

	private TextView textBorderView;
	private TextView photoDirectoryView;
	private TextView gpsFootnoteView;
	private TextView textSizeLabel;
	private DotView textColorDot;
	/**
	 * Static so the static handler can reach it. Each onCreate reassigns it, so the clock always
	 * writes into the label of the most recently created instance.
	 */
	private static TextView dateTimeView;
	/**
	 * Created once in the static initializer below and shared by every instance; ClockTask posts
	 * to it from the timer thread.
	 */
	static Handler timeHandler;
	/**
	 * A fixed US pattern for the on-screen clock only, independent of the date format the user
	 * picks for the stamp.
	 */
	private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);

	/**
	 * Filled from the launching intent's extras and used only to decide which volume key choices
	 * the spinner offers and how its positions map to flags.
	 */
	private boolean supportExposure = false;
	private boolean supportZoom = false;

	private EditText extraTextEdit;
	
	private ImageButton aboutButton;

	/**
	 * Cancelled in both onBackPressed and onDestroy so the once-a-second task stops with the
	 * screen.
	 */
	private Timer clockTimer;

	/**
	 * Stays null unless setupRewardedAds runs, which is why the lifecycle methods check it before
	 * forwarding pause, resume and destroy.
	 */
	private RewardedVideoAd rewardedVideoAd;

	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		getSupportActionBar().hide();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Draw system bar backgrounds
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

			// Custom status bar color
			getWindow().setStatusBarColor(0xFF59D9A4);
		}

		// With no extras both flags stay false, and the volume key spinner then offers only the
		// none and shutter choices.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {

			supportExposure = extras.getBoolean("supportExposure", false);
			supportZoom = extras.getBoolean("supportZoom", false);
		}

		photoDirectoryView = (TextView) findViewById(R.id.textViewPhotoDirectory);
		textColorDot = (DotView) findViewById(R.id.dotViewTextColor);
		textBorderView = (TextView) findViewById(R.id.textViewUseTextBorder);
		dateTimeView = (TextView) findViewById(R.id.textViewCameraDateTime);
		gpsFootnoteView = (TextView) findViewById(R.id.textViewGPSFootnote);
		textSizeLabel = (TextView) findViewById(R.id.textViewTextSize);
		extraTextEdit = (EditText) findViewById(R.id.editTextExtraText);

		// When the folder is stored as a document tree URI, the path label blinks if that tree no
		// longer exists or can no longer be written. The blinking goes on until a new folder is
		// accepted in onActivityResult, which calls clearAnimation.
		photoDirectoryView.setText(StampPrefs.getDirectory());
		if (StampPrefs.isUseDirectoryUri()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				DocumentFile treeFolder = DocumentFile.fromTreeUri(this,
						Uri.parse(StampPrefs.getDirectoryUri()));
				if (!(treeFolder.exists() && treeFolder.canWrite())) {
					// Fading alpha from 0 to 1 over 500 ms and reversing forever gives a steady
					// blink that starts 20 ms after the view draws.
					Animation anim = new AlphaAnimation(0.0f, 1.0f);
					anim.setDuration(500); // You can manage the blinking time
											// with this parameter
					anim.setStartOffset(20);
					anim.setRepeatMode(Animation.REVERSE);
					anim.setRepeatCount(Animation.INFINITE);
					photoDirectoryView.startAnimation(anim);

				}
			}
		} 
		extraTextEdit.setText(StampPrefs.getExtraText());

		RelativeLayout textColorLayout = (RelativeLayout) findViewById(R.id.relativeLayoutTextColor);
		RelativeLayout textBorderLayout = (RelativeLayout) findViewById(R.id.relativeLayoutUseTextBorder);
		RelativeLayout photofolderLayout = (RelativeLayout) findViewById(R.id.relativeLayoutPhotoFolder);

		extraTextSwitch = (OnOffSwitch) findViewById(R.id.switchExtraText);
		backgroundProcessingSwitch = (OnOffSwitch) findViewById(R.id.switchBackgroundProcessing);
		rotatePhotoSwitch = (OnOffSwitch) findViewById(R.id.switchRotatePhoto);
		shrinkTextSwitch = (OnOffSwitch) findViewById(R.id.switchShrinkTextToFit);
		viewPhotoSwitch = (OnOffSwitch) findViewById(R.id.switchViewPhotoWithDefaultApp);
		vibrateSwitch = (OnOffSwitch) findViewById(R.id.switchVibrateOnPictureTaken);
		logoSwitch = (OnOffSwitch)findViewById(R.id.switchAddLogo);
		
		
		textSizeSeekBar = (AdvancedSeekBar) findViewById(R.id.seekBarTextSize);
		textMarginSeekBar = (AdvancedSeekBar) findViewById(R.id.seekBarTextMargin);
		autoMarginRadio = (RadioButton) findViewById(R.id.radioButtonAutoMargin);
		customMarginRadio = (RadioButton) findViewById(R.id.radioButtonMyTextMargin);
		positionLowerLeftRadio = (RadioButton) findViewById(R.id.radioButtonTextPositionLowerLeft);
		positionLowerRightRadio = (RadioButton) findViewById(R.id.radioButtonTextPositionLowerRight);
		positionUpperLeftRadio = (RadioButton) findViewById(R.id.radioButtonTextPositionUpperLeft);
		positionUpperRightRadio = (RadioButton) findViewById(R.id.radioButtonTextPositionUpperRight);
		positionLowerCenterRadio = (RadioButton) findViewById(R.id.radioButtonTextPositionLowerCenter);
		positionUpperCenterRadio = (RadioButton) findViewById(R.id.radioButtonTextPositionUpperCenter);

		dateFormatSpinner = (Spinner) findViewById(R.id.spinnerDateFormat);
		locationSpinner = (Spinner) findViewById(R.id.spinnerIncludeLocation);
		volumeKeySpinner = (Spinner) findViewById(R.id.spinnerVolumeKeyUsage);
		fontSpinner = (Spinner) findViewById(R.id.spinnerFont);
		textSizeSpinner = (Spinner) findViewById(R.id.spinnerTextSize);

		
		
		// Stored values are shifted down by the minimum to become progress; a stored size of 40
		// becomes progress 35.
		textSizeSeekBar.setMax(textSizeMax - textSizeMin);
		textSizeSeekBar.setProgress(StampPrefs.getTextSize() - textSizeMin);

		textMarginSeekBar.setMax(textMarginMax - textMarginMin);
		textMarginSeekBar.setProgress(StampPrefs.getTextMargin() - textMarginMin);

		textColorLayout.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				showColorPicker();
			}

		});

		// Attached before the radio's checked state is set from preferences, so setting it
		// re-saves the same value and also sets whether the margin bar can be moved.
		autoMarginRadio.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				StampPrefs.setAutoTextMargin(isChecked);
				if (StampPrefs.isAutoTextMargin()) {
					textMarginSeekBar.setEnabled(false);
				} else {
					textMarginSeekBar.setEnabled(true);
				}
			}

		});

		// Type 3 is the custom size, the only type where the seek bar is shown and the label
		// carries the number; the text size spinner listener repeats this rule when the type
		// changes.
		if (StampPrefs.getTextSizeType() == 3) {
			textSizeSeekBar.setVisibility(View.VISIBLE);
			textSizeLabel
					.setText(StringResources.getString(R.string.text_size) + ": " + StampPrefs.getTextSize());
		} else {
			textSizeSeekBar.setVisibility(View.GONE);
		}

		if (StampPrefs.isAutoTextMargin()) {
			textMarginSeekBar.setEnabled(false);
		} else {
			textMarginSeekBar.setEnabled(true);
		}

		// The custom margin label carries the current value, and onProgressChanged keeps it up to
		// date while the bar is dragged.
		customMarginRadio.setText(StringResources.getString(R.string.custom) + ": "
				+ StampPrefs.getTextMargin());

		// The address is only looked up in the full version or when the usage count is above zero.
		// It uses the last known GPS fix without asking for a new one, takes the first geocoder
		// result, and ignores any exception, so the address simply stays null.
		Address address = null;
		if (AppConfig.fullVersion || UsageCounter.readCount(this) > 0) {
			try {

				LocationManager lm = null;
				lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
				if (lm != null) {
					Location location;
					location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);

					if (location != null) {
						Geocoder2 geocoder = new Geocoder2();
						List<Address> addresses = geocoder.getFromLocation(this, location.getLatitude(),
								location.getLongitude(), 1);
						if (addresses != null && addresses.size() > 0) {
							address = addresses.get(0);
						}

					}
				}
			} catch (Exception ex) {

			}
		}

		final CheckBox checkBoxLatLon = (CheckBox) findViewById(R.id.checkBoxLocationLatLon);
		final CheckBox checkBoxDMS = (CheckBox) findViewById(R.id.checkBoxLocationDMS);
		final CheckBox checkBoxCity = (CheckBox) findViewById(R.id.checkBoxLocationCityName);
		final CheckBox checkBoxCountry = (CheckBox) findViewById(R.id.checkBoxLocationCountryName);
		final CheckBox checkBoxAreaName = (CheckBox) findViewById(R.id.checkBoxLocationAreaName);
		final CheckBox checkBoxSubAreaName = (CheckBox) findViewById(R.id.checkBoxLocationSubAreaName);
		final CheckBox checkBoxSubCityName = (CheckBox) findViewById(R.id.checkBoxLocationSubCityName);
		final CheckBox checkBoxStreeName = (CheckBox) findViewById(R.id.checkBoxLocationStreeName);
		final CheckBox checkBoxStreetNumber = (CheckBox) findViewById(R.id.checkBoxLocationStreeNumber);
		final CheckBox checkBoxEmbedInfo = (CheckBox) findViewById(R.id.checkBoxLocationLatLonEmbed);

		// Each name box gets the value for that address part in parentheses, or the unavailable
		// text when the part is null. With no address at all the labels keep their plain text.
		if (address != null) {
			if (address.getLocality() != null) {
				checkBoxCity.setText(checkBoxCity.getText() + " (" + address.getLocality() + ")");
			} else {
				checkBoxCity.setText(checkBoxCity.getText() + " ("
						+ StringResources.getString(R.string.location_name_unavailable) + ")");
			}

			if (address.getSubLocality() != null) {
				checkBoxSubCityName.setText(checkBoxSubCityName.getText() + " ("
						+ address.getSubLocality() + ")");
			} else {
				checkBoxSubCityName.setText(checkBoxSubCityName.getText() + " ("
						+ StringResources.getString(R.string.location_name_unavailable) + ")");
			}

			if (address.getAdminArea() != null) {
				checkBoxAreaName.setText(checkBoxAreaName.getText() + " (" + address.getAdminArea() + ")");
			} else {
				checkBoxAreaName.setText(checkBoxAreaName.getText() + " ("
						+ StringResources.getString(R.string.location_name_unavailable) + ")");
			}

			if (address.getSubAdminArea() != null) {
				checkBoxSubAreaName.setText(checkBoxSubAreaName.getText() + " (" + address.getSubAdminArea()
						+ ")");
			} else {
				checkBoxSubAreaName.setText(checkBoxSubAreaName.getText() + " ("
						+ StringResources.getString(R.string.location_name_unavailable) + ")");
			}

			if (address.getCountryName() != null) {
				checkBoxCountry.setText(checkBoxCountry.getText() + " (" + address.getCountryName() + ")");
			} else {
				checkBoxCountry.setText(checkBoxCountry.getText() + " ("
						+ StringResources.getString(R.string.location_name_unavailable) + ")");
			}

			if (address.getThoroughfare() != null) {
				checkBoxStreeName.setText(checkBoxStreeName.getText() + " (" + address.getThoroughfare() + ")");
			} else {
				checkBoxStreeName.setText(checkBoxStreeName.getText() + " ("
						+ StringResources.getString(R.string.location_name_unavailable) + ")");
			}

			if (address.getSubThoroughfare() != null) {
				checkBoxStreetNumber.setText(checkBoxStreetNumber.getText() + " ("
						+ address.getSubThoroughfare() + ")");
			} else {
				checkBoxStreetNumber.setText(checkBoxStreetNumber.getText() + " ("
						+ StringResources.getString(R.string.location_name_unavailable) + ")");
			}
		}

		// Location option indexes as used here: 0 latitude and longitude, 1 city, 2 embed in the
		// photo, 3 degrees-minutes-seconds, 5 country, 6 area, 7 sub city, 8 sub area, 9 street
		// name, 10 street number.
		checkBoxLatLon.setChecked(StampPrefs.isLocationOption(0));
		checkBoxDMS.setChecked(StampPrefs.isLocationOption(3));
		checkBoxCity.setChecked(StampPrefs.isLocationOption(1));
		checkBoxCountry.setChecked(StampPrefs.isLocationOption(5));
		checkBoxAreaName.setChecked(StampPrefs.isLocationOption(6));
		checkBoxSubAreaName.setChecked(StampPrefs.isLocationOption(8));
		checkBoxSubCityName.setChecked(StampPrefs.isLocationOption(7));
		checkBoxStreeName.setChecked(StampPrefs.isLocationOption(9));
		checkBoxStreetNumber.setChecked(StampPrefs.isLocationOption(10));
		checkBoxEmbedInfo.setChecked(StampPrefs.isLocationOption(2));

		checkBoxEmbedInfo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Choosing embedding clears the location text and unchecks every text field box.
				// setChecked does not fire the click listeners, so only the boxes change; their
				// stored flags went with the cleared option list.
				StampPrefs.setLocationOptions("");
				StampPrefs.setLocationOption(2, checkBoxEmbedInfo.isChecked());

				checkBoxLatLon.setChecked(false);
				checkBoxDMS.setChecked(false);
				checkBoxCity.setChecked(false);
				checkBoxCountry.setChecked(false);
				checkBoxAreaName.setChecked(false);
				checkBoxSubAreaName.setChecked(false);
				checkBoxSubCityName.setChecked(false);
				checkBoxStreeName.setChecked(false);
				checkBoxStreetNumber.setChecked(false);

			}
		});

		// Every text box listener first saves its own flag and, when it was checked, clears option
		// 2 and unchecks the embed box. This keeps embedding and printed location text apart, the
		// mirror of the embed box's own listener.
		checkBoxLatLon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				StampPrefs.setLocationOption(0, checkBoxLatLon.isChecked());

				if (checkBoxLatLon.isChecked()) {
					StampPrefs.setLocationOption(2, false);
					checkBoxEmbedInfo.setChecked(false);
				}

			}
		});

		// The name-based boxes (country, area, sub area, city, sub city, street name and number)
		// show the name warning notice each time they are checked; the coordinate boxes do not.
		checkBoxCountry.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				StampPrefs.setLocationOption(5,
						checkBoxCountry.isChecked());

				if (checkBoxCountry.isChecked()) {
					new ConfirmDialog(SettingsActivity.this).showConfirmDefault(StringResources
							.getString(R.string.notice), StringResources.getString(R.string.city_name_warning),
							StringResources.getString(android.R.string.ok));

					StampPrefs.setLocationOption(2, false);
					checkBoxEmbedInfo.setChecked(false);

				}

			}
		});

		checkBoxAreaName.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				StampPrefs.setLocationOption(6,
						checkBoxAreaName.isChecked());

				if (checkBoxAreaName.isChecked()) {
					new ConfirmDialog(SettingsActivity.this).showConfirmDefault(StringResources
							.getString(R.string.notice), StringResources.getString(R.string.city_name_warning),
							StringResources.getString(android.R.string.ok));

					StampPrefs.setLocationOption(2, false);
					checkBoxEmbedInfo.setChecked(false);

				}

			}
		});

		checkBoxSubAreaName.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				StampPrefs.setLocationOption(8,
						checkBoxSubAreaName.isChecked());

				if (checkBoxSubAreaName.isChecked()) {
					new ConfirmDialog(SettingsActivity.this).showConfirmDefault(StringResources
							.getString(R.string.notice), StringResources.getString(R.string.city_name_warning),
							StringResources.getString(android.R.string.ok));

					StampPrefs.setLocationOption(2, false);
					checkBoxEmbedInfo.setChecked(false);

				}

			}
		});

		checkBoxDMS.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				StampPrefs.setLocationOption(3, checkBoxDMS.isChecked());

				if (checkBoxDMS.isChecked()) {
					StampPrefs.setLocationOption(2, false);
					checkBoxEmbedInfo.setChecked(false);
				}
			}
		});

		checkBoxCity.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				StampPrefs.setLocationOption(1, checkBoxCity.isChecked());

				if (checkBoxCity.isChecked()) {
					new ConfirmDialog(SettingsActivity.this).showConfirmDefault(StringResources
							.getString(R.string.notice), StringResources.getString(R.string.city_name_warning),
							StringResources.getString(android.R.string.ok));

					StampPrefs.setLocationOption(2, false);
					checkBoxEmbedInfo.setChecked(false);
				}
			}
		});

		checkBoxSubCityName.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				StampPrefs.setLocationOption(7,
						checkBoxSubCityName.isChecked());

				if (checkBoxSubCityName.isChecked()) {
					new ConfirmDialog(SettingsActivity.this).showConfirmDefault(StringResources
							.getString(R.string.notice), StringResources.getString(R.string.city_name_warning),
							StringResources.getString(android.R.string.ok));

					StampPrefs.setLocationOption(2, false);
					checkBoxEmbedInfo.setChecked(false);
				}
			}
		});

		checkBoxStreeName.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				StampPrefs.setLocationOption(9,
						checkBoxStreeName.isChecked());

				if (checkBoxStreeName.isChecked()) {
					new ConfirmDialog(SettingsActivity.this).showConfirmDefault(StringResources
							.getString(R.string.notice), StringResources.getString(R.string.city_name_warning),
							StringResources.getString(android.R.string.ok));

					StampPrefs.setLocationOption(2, false);
					checkBoxEmbedInfo.setChecked(false);
				}
			}
		});

		checkBoxStreetNumber.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				StampPrefs.setLocationOption(10,
						checkBoxStreetNumber.isChecked());

				if (checkBoxStreetNumber.isChecked()) {
					new ConfirmDialog(SettingsActivity.this).showConfirmDefault(StringResources
							.getString(R.string.notice), StringResources.getString(R.string.city_name_warning),
							StringResources.getString(android.R.string.ok));

					StampPrefs.setLocationOption(2, false);
					checkBoxEmbedInfo.setChecked(false);
				}
			}
		});

		// The location detail boxes are only visible while location is included; the location
		// spinner listener applies the same rule again after each change.
		final LinearLayout linearLayoutLocationOptions = (LinearLayout) findViewById(R.id.linearLayoutLocationOptions);

		linearLayoutLocationOptions.setVisibility(StampPrefs.isIncludeLocation() ? View.VISIBLE
				: View.GONE);

		// Each switch's listener only copies the new state into StampPrefs. The stored state is
		// applied to the switch after the listener is set.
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
		
		// With the logo on, the button shows the stored logo file, or a not-found icon when
		// decoding fails because the file is missing or unreadable; with the logo off it is
		// hidden.
		logoButton = (ImageButton) findViewById(R.id.imageButtonLogo);
		
		if (StampPrefs.isAddLogo()){
			Bitmap bmp = BitmapFactory.decodeFile(StampPrefs.getLogoFilePath());
			if (bmp!=null){
				logoButton.setImageBitmap(bmp);
			} else {
				logoButton.setImageResource(R.mipmap.ic_file_not_found);
			}
		} else {
			logoButton.setVisibility(View.GONE);
		}

		// A tap opens the image picker; the chosen image is copied and shown in onActivityResult
		// under the logo request code.
		logoButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
				photoPickerIntent.setType("image/*");
				startActivityForResult(photoPickerIntent, requestCodeLogoPick);
			}
		});
		
		// Turning the logo on with no stored path opens the picker at once and leaves the button
		// as it was until the result comes back. If the pick is cancelled and the path is still
		// empty, onActivityResult shows the not-found icon. Turning the logo off only hides the
		// button and keeps the stored path.
		logoSwitch.setListener(new BooleanCallback() {
			
			@Override
			public void onResult(boolean enabled) {
				StampPrefs.setAddLogo(enabled);
				if (enabled){
					if (StampPrefs.getLogoFilePath().isEmpty()){
						Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
						photoPickerIntent.setType("image/*");
						startActivityForResult(photoPickerIntent, requestCodeLogoPick);
					} else {
						Bitmap bmp = BitmapFactory.decodeFile(StampPrefs.getLogoFilePath());
						if (bmp!=null){
							logoButton.setImageBitmap(bmp);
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

			public void onResult(boolean enabled) {
				StampPrefs.setReduceTextSizeToFit(enabled);
			}
		});

		viewPhotoSwitch.setListener(new BooleanCallback() {

			public void onResult(boolean enabled) {
				StampPrefs.setViewPhotoWithDefaultApp(enabled);

			}
		});

		vibrateSwitch.setListener(new BooleanCallback() {

			public void onResult(boolean enabled) {
				StampPrefs.setVibrateOnPictureTaken(enabled);

			}
		});

		extraTextSwitch.setOn(StampPrefs.isIncludeExtraText());
		logoSwitch.setOn(StampPrefs.isAddLogo());
		shrinkTextSwitch.setOn(StampPrefs.isReduceTextSizeToFit());
		viewPhotoSwitch.setOn(StampPrefs.isViewPhotoWithDefaultApp());
		vibrateSwitch.setOn(StampPrefs.isVibrateOnPictureTaken());

		extraTextEdit.setText(StampPrefs.getExtraText());
		// Saves the extra text on each edit; onPause saves it once more if the field and the
		// stored value differ.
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

		// The dialog is given the label so it can rewrite the yes or no text after the user
		// chooses.
		textBorderLayout.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				new TextBorderDialog(SettingsActivity.this, textBorderView, false).showBorderDialog();
			}
		});

		photofolderLayout.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				chooseDirectory();

			}

		});

		// Stamp position codes: 0 lower left, 1 lower right, 2 upper left, 3 upper right, 4 lower
		// center, 5 upper center. Only the button being checked writes, so the call for the button
		// being unchecked changes nothing.
		positionLowerLeftRadio.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					StampPrefs.setStampPosition(0);
				}

			}
		});

		positionLowerRightRadio.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					StampPrefs.setStampPosition(1);
				}

			}
		});

		positionUpperRightRadio.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					StampPrefs.setStampPosition(3);
				}

			}
		});

		positionUpperLeftRadio.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					StampPrefs.setStampPosition(2);
				}

			}
		});
		
		positionUpperCenterRadio.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					StampPrefs.setStampPosition(5);
				}

			}
		});
		
		positionLowerCenterRadio.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					StampPrefs.setStampPosition(4);
				}

			}
		});

		// Applied after the listeners above, so restoring the radios runs those listeners and
		// stores the same values again.
		autoMarginRadio.setChecked(StampPrefs.isAutoTextMargin());
		customMarginRadio.setChecked(!StampPrefs.isAutoTextMargin());

		positionLowerLeftRadio.setChecked(StampPrefs.getStampPosition() == 0);
		positionLowerRightRadio.setChecked(StampPrefs.getStampPosition() == 1);
		positionUpperLeftRadio.setChecked(StampPrefs.getStampPosition() == 2);
		positionUpperRightRadio.setChecked(StampPrefs.getStampPosition() == 3);
		
		positionLowerCenterRadio.setChecked(StampPrefs.getStampPosition() == 4);
		positionUpperCenterRadio.setChecked(StampPrefs.getStampPosition() == 5);

		textBorderView.setText(StringResources.getString(R.string.add_text_border) + "? "
				+ StringResources.getString(StampPrefs.isUseTextBorder() ? R.string.yes : R.string.no));

		textColorDot.setColor(StampPrefs.getTextColor());

		textSizeSeekBar.setOnSeekBarChangeListener(this);
		textSizeSeekBar.setSeekBarButtonListener(this);
		textMarginSeekBar.setOnSeekBarChangeListener(this);
		textMarginSeekBar.setSeekBarButtonListener(this);

		populateDateFormats();

		// Spinner positions map to settings as 0 no location, 1 current GPS fix (gps option 1) and
		// 2 cached fix (gps option 0); the reverse mapping is applied after the listener is
		// attached.
		String[] values = new String[] { StringResources.getString(R.string.none),
				StringResources.getString(R.string.gps_tag_current),
				StringResources.getString(R.string.gps_tag_cached), };

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, values) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return super.getView(position, convertView, parent);
			}

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				final TextView v = (TextView) super.getDropDownView(position, convertView, parent);

				// Posting defers the call until after the current pass, so long entries can wrap
				// over several lines in the drop-down instead of being cut to one line.
				v.post(new Runnable() {

					@Override
					public void run() {
						v.setSingleLine(false);
					}
				});

				return v;
			}
		};

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		locationSpinner.setAdapter(adapter);
		locationSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					StampPrefs.setIncludeLocation(false);
					gpsFootnoteView.setVisibility(View.GONE);
				} else if (position == 1) {
					StampPrefs.setIncludeLocation(true);
					StampPrefs.setGpsOption(1);
					gpsFootnoteView.setVisibility(View.VISIBLE);
					gpsFootnoteView.setText(StringResources.getString(R.string.gps_tag_current2));
				} else if (position == 2) {
					StampPrefs.setIncludeLocation(true);
					StampPrefs.setGpsOption(0);
					gpsFootnoteView.setVisibility(View.VISIBLE);
					gpsFootnoteView.setText(StringResources.getString(R.string.gps_tag_cached2));
				}

				// The layout is looked up again here because the final local from onCreate is not
				// used inside this listener.
				LinearLayout linearLayoutLocationOptions = (LinearLayout) findViewById(R.id.linearLayoutLocationOptions);

				linearLayoutLocationOptions.setVisibility(StampPrefs.isIncludeLocation() ? View.VISIBLE
						: View.GONE);

			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// A stored gps option other than 0 or 1 leaves the spinner and footnote as they are while
		// location stays included.
		if (StampPrefs.isIncludeLocation()) {
			if (StampPrefs.getGpsOption() == 0) {
				locationSpinner.setSelection(2);
				gpsFootnoteView.setVisibility(View.VISIBLE);
				gpsFootnoteView.setText(StringResources.getString(R.string.gps_tag_cached2));
			} else if (StampPrefs.getGpsOption() == 1) {
				locationSpinner.setSelection(1);
				gpsFootnoteView.setVisibility(View.VISIBLE);
				gpsFootnoteView.setText(StringResources.getString(R.string.gps_tag_current2));
			}
		} else {
			locationSpinner.setSelection(0);
			gpsFootnoteView.setVisibility(View.GONE);
		}

		String[] values2;

		// The choice list depends on what the camera reported: four entries when both exposure and
		// zoom are supported, three when only one is (that one in the third slot), and two when
		// neither is.
		if (!supportExposure || !supportZoom) {
			if (supportExposure) {
				values2 = new String[] { StringResources.getString(R.string.none),
						StringResources.getString(R.string.volume_key_as_shutter),
						StringResources.getString(R.string.volume_key_as_exposure), };
			} else if (supportZoom) {
				values2 = new String[] { StringResources.getString(R.string.none),
						StringResources.getString(R.string.volume_key_as_shutter),
						StringResources.getString(R.string.volume_key_as_zoom), };
			} else {
				values2 = new String[] { StringResources.getString(R.string.none),
						StringResources.getString(R.string.volume_key_as_shutter), };
			}
		} else {
			values2 = new String[] { StringResources.getString(R.string.none),
					StringResources.getString(R.string.volume_key_as_shutter),
					StringResources.getString(R.string.volume_key_as_exposure),
					StringResources.getString(R.string.volume_key_as_zoom), };
		}

		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, values2) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return super.getView(position, convertView, parent);
			}

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				final TextView v = (TextView) super.getDropDownView(position, convertView, parent);

				v.post(new Runnable() {

					@Override
					public void run() {
						v.setSingleLine(false);
					}
				});

				return v;
			}
		};

		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		volumeKeySpinner.setAdapter(adapter2);
		volumeKeySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			// Position 2 means exposure when exposure is supported and zoom otherwise, because in
			// the zoom-only list that slot holds zoom. Position 3 exists only in the four-entry
			// list. Each branch sets all three flags, so at most one stays true.
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					StampPrefs.setVolumeKeyAdjustExposure(false);
					StampPrefs.setVolumeKeyShutter(false);
					StampPrefs.setVolumeKeyAdjustZoom(false);
				} else if (position == 1) {
					StampPrefs.setVolumeKeyAdjustExposure(false);
					StampPrefs.setVolumeKeyAdjustZoom(false);
					StampPrefs.setVolumeKeyShutter(true);

				} else if (position == 2) {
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

			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Exposure is checked first, then shutter, then zoom, so if more than one flag is stored
		// the earliest one decides the selection. Zoom maps to slot 3 when exposure is supported
		// and to slot 2 otherwise.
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

		// Entry 0 is an empty name meaning the system default font; the rest are the file names in
		// the assets fonts folder in listing order. If listing throws, fontFiles keeps the seven
		// entries from its field initializer.
		AssetManager am = getAssets();

		try {
			String[] assetFontFiles = am.list("fonts");
			fontFiles = new String[assetFontFiles.length + 1];
			fontFiles[0] = "";
			for (int i = 0; i < assetFontFiles.length; i++) {
				fontFiles[i + 1] = assetFontFiles[i];
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		ArrayAdapter<String> fontAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, fontFiles) {

			// Each row is drawn in its own typeface so the list previews the fonts. Entry 0 is
			// labeled Android in the default typeface, and other entries show the file name up to
			// its first dot.
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				View v = super.getView(position, convertView, parent);

				if (position == 0) {
					TextView v1 = (TextView) v;
					v1.setTypeface(Typeface.DEFAULT);
					v1.setText("Android");

				} else {
					TextView v1 = (TextView) v;
					Typeface customFont = FontLoader.loadTypeface(getAssets(), fontFiles[position],
							Typeface.DEFAULT);
					v1.setTypeface(customFont);
					v1.setText(stripExtension(fontFiles[position]));
				}

				return v;
			}

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {

				View v = super.getDropDownView(position, convertView, parent);

				if (position == 0) {
					TextView v1 = (TextView) v;
					v1.setTypeface(Typeface.DEFAULT);
					v1.setText("Android");

				} else {
					TextView v1 = (TextView) v;
					Typeface customFont = FontLoader.loadTypeface(getAssets(), fontFiles[position],
							Typeface.DEFAULT);
					v1.setTypeface(customFont);
					v1.setText(stripExtension(fontFiles[position]));
				}

				return v;
			}
		};

		fontAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		fontSpinner.setAdapter(fontAdapter);
		// The stored value is the asset file name itself, an empty string for the default font.
		fontSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				StampPrefs.setFontFile(fontFiles[position]);

			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Selects the first entry whose name equals the stored font; with no match the explicit
		// selection is skipped.
		for (int i = 0; i < fontFiles.length; i++) {
			if (fontFiles[i].equals(StampPrefs.getFontFile())) {
				fontSpinner.setSelection(i);
				break;
			}
		}

		// Spinner positions equal the stored size types: 0 large, 1 medium, 2 small, 3 custom. The
		// restore call below passes the stored type straight in as the position.
		String[] textSizeStrings = new String[] { StringResources.getString(R.string.large),
				StringResources.getString(R.string.medium), StringResources.getString(R.string.small),
				StringResources.getString(R.string.custom) };

		ArrayAdapter<String> textSizeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, textSizeStrings) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				return super.getView(position, convertView, parent);
			}

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {

				return super.getDropDownView(position, convertView, parent);
			}
		};

		textSizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		textSizeSpinner.setAdapter(textSizeAdapter);
		textSizeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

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

				if (StampPrefs.getTextSizeType() == 3) {
					textSizeLabel.setText(StringResources.getString(R.string.text_size) + ": "
							+ StampPrefs.getTextSize());
					textSizeSeekBar.setVisibility(View.VISIBLE);
				} else {
					textSizeLabel.setText(StringResources.getString(R.string.text_size));
					textSizeSeekBar.setVisibility(View.GONE);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		textSizeSpinner.setSelection(StampPrefs.getTextSizeType());

		// Reads the screen size and density into fields once; they are not read again in the
		// methods shown here.
		clockTimer = new Timer();
		// A timer thread ticks every second, starting at once. It posts to the static handler so
		// the label is updated on the handler's thread. The timer is cancelled in onBackPressed and
		// onDestroy.
		clockTimer.scheduleAtFixedRate(new ClockTask(), 0, 1000);

		DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
		
		screenWidth = displaymetrics.widthPixels;
		screenDensity = displaymetrics.densityDpi;

		// The full version hides both the upgrade and the rewards entry points.
		if (AppConfig.fullVersion) {
			TextView buttonUpgrade = (TextView) findViewById(R.id.buttonUpgrade);
			buttonUpgrade.setVisibility(View.GONE);

			TextView buttonRewards = (TextView) findViewById(R.id.buttonRewards);
			buttonRewards.setVisibility(View.GONE);
		}

		// With premium enabled and no remaining count, the premium group and everything inside it
		// is disabled; onRewarded recreates the activity so this check runs again with the new
		// count.
		if (AppConfig.premiumEnabled && UsageCounter.readCount(this) <= 0) {
			LinearLayout premiumSettingsLayout = (LinearLayout) findViewById(R.id.linearLayoutPremiumSettings);
			setGroupEnabled(premiumSettingsLayout, false);
		}

		if (AppConfig.premiumEnabled) {
			setupRewardedAds();
		}
		
		
		// Opens the about screen on tap.
		aboutButton = (ImageButton) findViewById(R.id.imageButtonAbout);
		aboutButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getBaseContext(), AboutUsActivity.class));
				
			}
		});
	}

	/**
	 * Walks the view tree depth first and sets each nested ViewGroup as well as each leaf, so
	 * nothing inside the layout stays clickable when disabled.
	 */
	public static void setGroupEnabled(ViewGroup layout, boolean enabled) {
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

	/**
	 * For example "Antonio-Bold.ttf" becomes "Antonio-Bold". A name with no dot, or one whose
	 * first character is the dot, is returned whole.
	 */
	private String stripExtension(String str) {
		int pos = str.indexOf(".");

		// Return string before first '.'.
		if (pos > 0)
			return str.substring(0, pos);

		return str;
	}

	/**
	 * Rebuilds the whole date format spinner: 15 built-in entries (None, then built-in formats 0
	 * to 13), then one entry per custom pattern from the database, then a final add entry.
	 * Previews use the adjusted camera time from StampPrefs rather than the device clock. It runs
	 * again after each add or delete so positions stay in step with the list.
	 */
	private void populateDateFormats() {

		final ArrayList<LabeledIndex> dateFormats = new TimestampDbHelper(this).getDateFormats();

		java.util.Date timeNow = new Date(StampPrefs.getElapsedTime());

		List<SettingEntry> entries = new ArrayList<SettingEntry>();

		final String[] dateFormatList = new String[15];
		dateFormatList[0] = StringResources.getString(R.string.none);
		dateFormatList[1] = DateUtility.formatDate(timeNow, 0);
		dateFormatList[2] = DateUtility.formatDate(timeNow, 1);
		dateFormatList[3] = DateUtility.formatDate(timeNow, 2);
		dateFormatList[4] = DateUtility.formatDate(timeNow, 3);
		dateFormatList[5] = DateUtility.formatDate(timeNow, 4);
		dateFormatList[6] = DateUtility.formatDate(timeNow, 5);
		dateFormatList[7] = DateUtility.formatDate(timeNow, 6);
		dateFormatList[8] = DateUtility.formatDate(timeNow, 7);
		dateFormatList[9] = DateUtility.formatDate(timeNow, 8);
		dateFormatList[10] = DateUtility.formatDate(timeNow, 9);
		dateFormatList[11] = DateUtility.formatDate(timeNow, 10);
		dateFormatList[12] = DateUtility.formatDate(timeNow, 11);
		dateFormatList[13] = DateUtility.formatDate(timeNow, 12);
		dateFormatList[14] = DateUtility.formatDate(timeNow, 13);

		// Built-in entries are marked disabled so their rows get no delete button.
		for (int i = 0; i < dateFormatList.length; i++) {
			SettingEntry entry = new SettingEntry();
			entry.setName(dateFormatList[i]);
			entry.setValue(i);
			entry.setEnabled(false);
			entries.add(entry);
		}

		// Custom entries keep their database id as value and are enabled, which gives their rows a
		// working delete button.
		for (int i = 0; i < dateFormats.size(); i++) {
			SimpleDateFormat customFormat = new SimpleDateFormat(dateFormats.get(i).getPattern(), Locale.getDefault());
			SettingEntry entry = new SettingEntry();
			entry.setName(customFormat.format(timeNow));
			entry.setValue(dateFormats.get(i).getId());
			entry.setEnabled(true);
			entries.add(entry);
		}

		// The trailing entry with value -1 is the add action; choosing it opens the add dialog
		// instead of storing a format.
		SettingEntry entry = new SettingEntry();
		entry.setName(StringResources.getString(R.string.add_date_format));
		entry.setValue(-1);
		entry.setEnabled(false);
		entries.add(entry);

		DateFormatAdapter adapter = new DateFormatAdapter(entries);

		dateFormatSpinner.setAdapter(adapter);
		dateFormatSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// Positions 0 to 14 store position minus one, so None stores -1 and position 3
				// stores built-in format 2. With two custom patterns, positions 15 and 16 store
				// their ids and position 17 is the add entry.
				if (position <= dateFormatList.length - 1) {
					StampPrefs.setDateTimeFormat(position - 1);
				} else if (position <= dateFormatList.length + dateFormats.size() - 1) {
					StampPrefs.setDateTimeFormat(dateFormats.get(position - dateFormatList.length).getId());
				} else {
					// "Add date format" entry: restore the previous selection, then open the dialog
					int selectedDateFormat = StampPrefs.getDateTimeFormat();

					// Stored values of 1000 or more are treated as custom ids and searched among
					// the loaded patterns; smaller values are built-in and sit at value plus one.
					// Re-selecting here fires this listener again with the restored position,
					// which re-stores the same value.
					if (StampPrefs.getDateTimeFormat() >= 1000) {
						for (int i = 0; i < dateFormats.size(); i++) {
							if (dateFormats.get(i).getId() == selectedDateFormat) {
								dateFormatSpinner.setSelection(i + dateFormatList.length);
								break;
							}
						}
					} else {
						dateFormatSpinner.setSelection(selectedDateFormat + 1);
					}

					showAddDateFormatDialog();
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// The same restore rule as the add branch above. A custom id that is not in the loaded
		// list leaves the selection untouched.
		int selectedDateFormat = StampPrefs.getDateTimeFormat();

		if (StampPrefs.getDateTimeFormat() >= 1000) {
			for (int i = 0; i < dateFormats.size(); i++) {
				if (dateFormats.get(i).getId() == selectedDateFormat) {
					dateFormatSpinner.setSelection(i + dateFormatList.length);
					break;
				}
			}
		} else {
			dateFormatSpinner.setSelection(selectedDateFormat + 1);
		}
	}

	/**
	 * Rows are inflated afresh for each call without reusing convertView, and getItem and
	 * getItemId both return the position itself.
	 */
	private class DateFormatAdapter extends BaseAdapter {
		private List<SettingEntry> items;

		private LayoutInflater inflater = null;

		public DateFormatAdapter(List<SettingEntry> items) {
			this.items = items;
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return items.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			View row = inflater.inflate(R.layout.timeformat_item, null);

			TextView text = (TextView) row.findViewById(R.id.textViewItem);
			text.setText(items.get(position).getName());

			// Rows that cannot be deleted hide the button with INVISIBLE rather than GONE, so the
			// text lines up with the rows that have one.
			ImageButton imageButtonDelete = (ImageButton) row.findViewById(R.id.imageButtonDelete);
			if (items.get(position).isEnabled()) {
				imageButtonDelete.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Confirming deletes the row by its database id, resets the stored format
						// to 0 (the first built-in format) and rebuilds the spinner, even when the
						// deleted pattern was not the one in use.
						new MessageDialog(SettingsActivity.this).showOneButtonDialog(null, StringResources
								.getString(R.string.delete_item), StringResources.getString(R.string.yes),
								StringResources.getString(R.string.no), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								new TimestampDbHelper(SettingsActivity.this)
										.deleteDateFormat(items.get(position).getValue());
								StampPrefs.setDateTimeFormat(0);

								populateDateFormats();

							}
						});

					}
				});
			} else {
				imageButtonDelete.setVisibility(View.INVISIBLE);
			}

			return row;
		}

	}

	private String[] fontLabels = new String[] { "Android", "Alex Brush", "Amatic Bold", "Amatic Regular",
			"Antonio Bold", "Antonio Light", "Antonio Regular" };
	/**
	 * Default list of font names; onCreate replaces it with the asset listing when that succeeds.
	 */
	private String[] fontFiles = new String[] { "", "AlexBrush-Regular", "Amatic-Bold", "AmaticSC-Regular",
			"Antonio-Bold", "Antonio-Light", "Antonio-Regular" };

	@Override
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The folder picker activity returns a plain path in the selectedDirectory extra. It is
		// accepted only if it exists and can be read and written; accepting switches off tree URI
		// mode and stops the blinking label.
		if (requestCode == requestCodeFolder || requestCode == requestCodeFolderTree) {

			if (resultCode == RESULT_OK) {
				String directoryPath = (String) data.getExtras().get("selectedDirectory");

				File directory = new File(directoryPath);

				if (!directory.exists()) {
					Toast.makeText(SettingsActivity.this, R.string.directory_not_exist, Toast.LENGTH_LONG).show();
				}

				else if ((!directory.canRead()) || (!directory.canWrite())) {
					Toast.makeText(SettingsActivity.this, R.string.directory_cant_write, Toast.LENGTH_LONG)
							.show();
				}

				else {
					StampPrefs.setDirectory(directoryPath);
					StampPrefs.setUseDirectoryUri(false);
					photoDirectoryView.setText(directoryPath);
					photoDirectoryView.clearAnimation();
				}

			}
		} else if (requestCode == requestCodeDocumentTree) {
			// The document tree result gives a URI, not a path. The read and write grants are made
			// persistable so the tree stays usable after a restart, then the real folder path is
			// found through the media index so the label and StampPrefs can hold a path.
			if (resultCode == RESULT_OK) {
				if (data != null) {
					Uri treeUri = data.getData();

					int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

					
					getContentResolver().takePersistableUriPermission(treeUri, takeFlags);

					try {

						DocumentFile pickedDirectory = DocumentFile.fromTreeUri(SettingsActivity.this, treeUri);

						if (!pickedDirectory.exists()) {
							Toast.makeText(SettingsActivity.this, R.string.directory_not_exist, Toast.LENGTH_LONG)
									.show();
							return;
						}
						if (!(pickedDirectory.canRead() && pickedDirectory.canWrite())) {
							Toast.makeText(SettingsActivity.this, R.string.directory_cant_write,
									Toast.LENGTH_LONG).show();
							return;
						}

						// The first listed file whose media lookup does not throw decides the
						// path. A folder outside primary external storage keeps the tree URI and
						// uses it for saving; one inside it is saved as a plain path.
						DocumentFile selectedDir = DocumentFile.fromTreeUri(SettingsActivity.this, treeUri);
						DocumentFile[] sampleFiles = selectedDir.listFiles();

						boolean found = false;
						for (DocumentFile dFile : sampleFiles) {
							try {

								String fullPath = FileUtility.findMediaPath(dFile.getName(), SettingsActivity.this);

								File newFile = new File(fullPath);

								if (isOutsideExternalStorage(newFile.getParentFile())) {
									StampPrefs.setDirectory(newFile.getParentFile().getAbsolutePath());
									StampPrefs.setDirectoryUri(treeUri.toString());
									StampPrefs.setUseDirectoryUri(true);

									photoDirectoryView.setText(newFile.getParentFile().getAbsolutePath());
									photoDirectoryView.clearAnimation();

								} else {
									StampPrefs.setDirectory(newFile.getParentFile().getAbsolutePath());
									StampPrefs.setUseDirectoryUri(false);
									photoDirectoryView.setText(newFile.getParentFile().getAbsolutePath());
									photoDirectoryView.clearAnimation();
								}
								
								found = true;
								break;

							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}

						if (found) {
							return;
						}

						// No usable file in the folder: write a temporary image to resolve the folder's path
						DocumentFile dummyFile = selectedDir.createFile("image/jpg", UUID.randomUUID()
								.toString() + ".jpg");

						// A real JPEG is written so the media index has an entry with a known name
						// to look up.
						OutputStream output = getContentResolver().openOutputStream(dummyFile.getUri());

						Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_gallery);

						try {
							bmp.compress(CompressFormat.JPEG, 90, output);
						} finally {
							output.close();
						}
						
						String tempFilePath = FileUtility.findMediaPath(dummyFile.getName(), SettingsActivity.this);
						
						// The lookup is retried once a second, up to five more times, on the
						// calling thread. If the path is still empty after those five tries, an
						// error dialog is shown, the temporary file is deleted and the stored
						// folder stays as it was.
						int tryCount = 0;
						while (tempFilePath.equals("")) {
							if (tryCount<5){
								Thread.sleep(1000);
								tempFilePath = FileUtility.findMediaPath(dummyFile.getName(), SettingsActivity.this);
								tryCount++;
							} else {
								new ConfirmDialog(this).showConfirmDefault(StringResources.getString(R.string.error), 
										StringResources.getString(R.string.select_directory_error), StringResources.getString(android.R.string.ok));
								dummyFile.delete();
								return;
							}

						}

						File tempFile = new File(tempFilePath);


						if (isOutsideExternalStorage(tempFile.getParentFile())) {
							StampPrefs.setDirectory(tempFile.getParentFile().getAbsolutePath());
							StampPrefs.setDirectoryUri(treeUri.toString());
							StampPrefs.setUseDirectoryUri(true);

							photoDirectoryView.setText(tempFile.getParentFile().getAbsolutePath());
							photoDirectoryView.clearAnimation();

						} else {

							StampPrefs.setDirectory(tempFile.getParentFile().getAbsolutePath());
							StampPrefs.setUseDirectoryUri(false);
							photoDirectoryView.setText(tempFile.getParentFile().getAbsolutePath());
							photoDirectoryView.clearAnimation();
						}

						// The temporary image is removed both as a document and, when the media
						// index still returns its id, as a media row, so it leaves no trace in the
						// gallery.
						dummyFile.delete();
						
						String id = FileUtility.getMediaId(tempFile.getName(), SettingsActivity.this);
						if (id!=null){
							Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.parseLong(id));
							getContentResolver().delete(uri, null, null);
						}
						
						
						AppLog.logError("path", tempFilePath);



					} catch (Exception ex) {
						ex.printStackTrace();
					}

				}

			}
		} else if (requestCode == requestCodeLogoPick) {
			if (resultCode == RESULT_OK) {
				// Copies the picked image into a file named logo inside the app's logo directory,
				// replacing any earlier logo, then stores that path and shows the image. Any
				// failure shows the exception message in a dialog and leaves the stored path
				// unchanged.
				Uri selectedImage = data.getData();				

				File photoDirectory = new File(AppConfig.logoDirectory);

				if (!photoDirectory.exists()) {
					photoDirectory.mkdirs();
				}

				try {
					InputStream imageStream = getContentResolver().openInputStream(selectedImage);
					
					File logoFile = new File(photoDirectory, "logo");
					FileOutputStream fos = new FileOutputStream(logoFile);
					try {
						FileUtility.copyStream(imageStream, fos);
					} finally {
						imageStream.close();
						fos.close();
					}
					
					Bitmap bmp = BitmapFactory.decodeFile(logoFile.getAbsolutePath());
										
					
					StampPrefs.setLogoFilePath(logoFile.getAbsolutePath());
					logoButton.setImageBitmap(bmp);
					logoButton.setVisibility(View.VISIBLE);

				} catch (Exception ex) {
					new ConfirmDialog(this).showConfirmDefault(StringResources.getString(R.string.error), 
							ex.getMessage(), StringResources.getString(android.R.string.ok));
				}

			} else {
				// When the pick is cancelled and no logo path was ever stored, the not-found icon
				// is shown so the empty logo is visible while the switch is on.
				if (StampPrefs.getLogoFilePath().isEmpty()){
					logoButton.setImageResource(R.mipmap.ic_file_not_found);
					logoButton.setVisibility(View.VISIBLE);
				}
			}

		}
	}

	/**
	 * Starts from the stored color and shows the alpha slider, so translucent colors can be
	 * chosen; the result comes back through onColorChanged.
	 */
	protected void showColorPicker() {
		ColorPickerDialog dialog = new ColorPickerDialog(this,
				StampPrefs.getTextColor());
		dialog.setOnColorChangedListener(this);
		dialog.setAlphaSliderVisible(true);
		dialog.show();
	}

	// Call back of color picker dialog
	@Override
	public void onColorChanged(int color) {
		// The color is stored with its alpha channel, as chosen in the dialog.
		textColorDot.setColor(color);
		StampPrefs.setTextColor(color);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		// Dragging only updates the labels, adding the minimum back; progress 35 shows 40. The
		// value is stored on release in onStopTrackingTouch or through onProgressChanged2.
		if (seekBar == textSizeSeekBar.getSeekBar()) {
			textSizeLabel.setText(StringResources.getString(R.string.text_size) + ": "
					+ (progress + textSizeMin));
		} else if (seekBar == textMarginSeekBar.getSeekBar()) {
			customMarginRadio.setText(StringResources.getString(R.string.custom) + ": "
					+ (progress + textMarginMin));
		}

	}

	@Override
	public void onProgressChanged2(SeekBar seekBar, int progress) {

		// The AdvancedSeekBar's SeekBarListener callback; it stores the bar's current progress
		// plus the minimum and ignores the passed progress value.
		if (seekBar == textSizeSeekBar.getSeekBar()) {
			StampPrefs.setTextSize(seekBar.getProgress() + textSizeMin);
		} else if (seekBar == textMarginSeekBar.getSeekBar()) {
			StampPrefs.setTextMargin(seekBar.getProgress() + textMarginMin);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (seekBar == textSizeSeekBar.getSeekBar()) {
			StampPrefs.setTextSize(seekBar.getProgress() + textSizeMin);
		} else if (seekBar == textMarginSeekBar.getSeekBar()) {
			StampPrefs.setTextMargin(seekBar.getProgress() + textMarginMin);
		}
	}


	@Override
	public void onRewardedVideoAdOpened() {

	}

	@Override
	public void onRewardedVideoStarted() {

	}

	@Override
	public void onRewardedVideoAdClosed() {

	}

	@Override
	public void onRewardedVideoAdLeftApplication() {

	}

	@Override
	public void onBackPressed() {
		// Stops the clock before leaving and returns RESULT_OK with an empty intent to the caller.
		clockTimer.cancel();
		setResult(RESULT_OK, new Intent());
		super.onBackPressed();
	}

	@Override
	public void onRewardedVideoAdFailedToLoad(int value) {

	}

	@Override
	public void onDateSet(int year, int monthOfYear, int dayOfMonth) {

		// Builds the picked date with the current camera hour, minute and second, and adds the
		// difference (camera time minus picked time) to the stored offset. For example, if the
		// camera shows 10 June and 12 June is picked at the same time of day, about minus
		// 172800000 ms is added.
		Calendar c1 = Calendar.getInstance();
		c1.setTimeInMillis(StampPrefs.getElapsedTime());
		int hour = c1.get(Calendar.HOUR_OF_DAY);
		int minute = c1.get(Calendar.MINUTE);
		int second = c1.get(Calendar.SECOND);

		Calendar c2 = Calendar.getInstance();
		c2.set(year, monthOfYear, dayOfMonth, hour, minute, second);

		long increment = c1.getTimeInMillis() - c2.getTimeInMillis();

		StampPrefs.setTimeOffSet(StampPrefs.getTimeOffSet() + increment);

	}

	@Override
	public void onTimeSet(int hourOfDay, int minute) {

		// The same offset rule as onDateSet, keeping the camera's date and seconds and replacing
		// only hour and minute.
		Calendar c1 = Calendar.getInstance();
		c1.setTimeInMillis(StampPrefs.getElapsedTime());
		int year = c1.get(Calendar.YEAR);
		int month = c1.get(Calendar.MONTH);
		int day = c1.get(Calendar.DAY_OF_MONTH);
		int second = c1.get(Calendar.SECOND);

		Calendar c2 = Calendar.getInstance();
		c2.set(year, month, day, hourOfDay, minute, second);

		long increment = c1.getTimeInMillis() - c2.getTimeInMillis();

		StampPrefs.setTimeOffSet(StampPrefs.getTimeOffSet() + increment);

	}

	/**
	 * The picker reports back to this activity through onDateSet, since the activity is set as its
	 * listener.
	 */
	public void showDatePickerDialog(View v) {
		DatePickerFragment newFragment = new DatePickerFragment();
		newFragment.setDateTimeSetListener(this);
		newFragment.show(getFragmentManager(), "datePicker");
	}

	/**
	 * The picker reports back through onTimeSet.
	 */
	public void showTimePickerDialog(View v) {
		TimePickerFragment newFragment = new TimePickerFragment();
		newFragment.setDateTimeSetListener(this);
		newFragment.show(getFragmentManager(), "timePicker");
	}

	public void resetTime(View view) {
		// Clears the offset built up by onDateSet and onTimeSet; the clock label shows the change
		// on its next tick.
		StampPrefs.setTimeOffSet(0L);
	}

	/**
	 * Request codes used by startActivityForResult and matched in onActivityResult to tell the
	 * folder, document tree and logo results apart.
	 */
	private static int requestCodeFolder = 1001;
	private static int requestCodeFolderTree = 1002;
	private static int requestCodeDocumentTree = 1003;
	private static int requestCodeLogoPick = 1007;

	/**
	 * The only message code the clock handler acts on.
	 */
	private static int MSG_UPDATE_TIME = 246;

	private static String TAG = "SettingsActivity";
	/**
	 * The count added by UsageCounter on each completed rewarded video.
	 */
	public static int rewardCoinAmount = 15;

	/**
	 * Runs on the Timer's own thread, so it touches no views and only sends a message to the
	 * handler.
	 */
	private class ClockTask extends TimerTask {
		public void run() {

			Message msg = Message.obtain(timeHandler, MSG_UPDATE_TIME);
			timeHandler.sendMessage(msg);
		}
	}

	static {
		// Created with no Looper argument, so it runs on the looper of the thread that first
		// initializes this class. Each tick shows the adjusted camera time in the fixed clock
		// pattern.
		timeHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == MSG_UPDATE_TIME) {

					dateTimeView.setText(StringResources.getString(R.string.camera_date_time) + " "
							+ dateTimeFormat.format(new Date(StampPrefs.getElapsedTime())));
				}
			}
		};
	}

	/**
	 * The dialog edits one pattern. Test previews it against the device clock. OK checks it with
	 * DateFormatValidator and by building a SimpleDateFormat, then saves it as a new custom format
	 * and selects it.
	 */
	private void showAddDateFormatDialog() {
		View view = View.inflate(SettingsActivity.this, R.layout.add_dateformat_dlg, null);
		Button buttonTest = (Button) view.findViewById(R.id.buttonTest);
		Button buttonOK = (Button) view.findViewById(R.id.buttonOK);
		Button buttonCancel = (Button) view.findViewById(R.id.buttonCancel);

		final TextView textViewDateTime = (TextView) view.findViewById(R.id.textViewDateTime);
		final EditText editTextDateFormat = (EditText) view.findViewById(R.id.editTextDateFormat);

		TextView textViewDateFormatInstruction = (TextView) view.findViewById(R.id.textViewDateFormatInstruction);
		textViewDateFormatInstruction.setText(Html.fromHtml(StringResources
				.getString(R.string.date_format_instruction)));

		textViewDateFormatInstruction.setMovementMethod(LinkMovementMethod.getInstance());
		textViewDateFormatInstruction.setClickable(true);

		buttonTest.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Two checks: the validator's own rule first, then SimpleDateFormat, whose
				// constructor throws on pattern syntax it rejects.
				if(DateFormatValidator.isInvalid(editTextDateFormat.getText().toString())){
					Toast.makeText(SettingsActivity.this, 
							StringResources.getString(R.string.wrong_date_format), Toast.LENGTH_LONG)
							.show();
					return;
				}
				
				try {
					SimpleDateFormat sdf = new SimpleDateFormat(editTextDateFormat.getText().toString(),
							Locale.getDefault());
					textViewDateTime.setText(sdf.format(new Date()));
				} catch (Exception ex) {
					Toast.makeText(SettingsActivity.this, 
							StringResources.getString(R.string.wrong_date_format), Toast.LENGTH_LONG)
							.show();
				}
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
		builder.setCancelable(true);
		if (view != null) {
			builder.setView(view);
		}
		final AlertDialog alertDialog = builder.create();
		alertDialog.show();

		// The click listeners are attached after show; they need the created dialog so they can
		// dismiss it.
		buttonOK.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// A pattern the validator rejects closes the dialog with a toast, so the user has
				// to open it again from the add entry.
				if(DateFormatValidator.isInvalid(editTextDateFormat.getText().toString())){
					alertDialog.dismiss();
					Toast.makeText(SettingsActivity.this, 
							StringResources.getString(R.string.wrong_date_format), Toast.LENGTH_LONG)
							.show();
					return;
				}
				
				boolean formatInvalid = false;

				try {
					SimpleDateFormat sdf = new SimpleDateFormat(editTextDateFormat.getText().toString(),
							Locale.getDefault());
					textViewDateTime.setText(sdf.format(new Date()));
				} catch (Exception ex) {
					Toast.makeText(SettingsActivity.this, 
							StringResources.getString(R.string.wrong_date_format), Toast.LENGTH_LONG)
							.show();
					formatInvalid = true;
				}

				if (!formatInvalid) {
					TimestampDbHelper db = new TimestampDbHelper(SettingsActivity.this);
					// The new row's id comes from getLastId. Custom ids are told apart from
					// built-in codes by the 1000-or-more check in populateDateFormats.
					int newId = db.getLastId();

					LabeledIndex dateFormat = new LabeledIndex();
					dateFormat.setPattern(editTextDateFormat.getText().toString());
					dateFormat.setId(newId);

					db.insertDateFormat(dateFormat);

					// Selecting the new id before the rebuild lets populateDateFormats restore the
					// spinner onto the new entry.
					StampPrefs.setDateTimeFormat(newId);

					alertDialog.dismiss();

					populateDateFormats();
				}
			}
		});

		buttonCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();

			}
		});
	}

	@Override
	public void onResume() {

		// The ad is resumed before super.onResume, and paused and destroyed before the matching
		// super calls below.
		if (rewardedVideoAd != null) {
			rewardedVideoAd.resume();
		}

		super.onResume();

	}

	@Override
	public void onDestroy() {
		if (rewardedVideoAd != null) {
			rewardedVideoAd.destroy();
		}
		clockTimer.cancel();
		super.onDestroy();

	}

	@Override
	public void onPause() {

		if (rewardedVideoAd != null) {
			rewardedVideoAd.pause();
		}

		// Writes the field to StampPrefs only when it differs from the stored text, so an
		// unchanged field causes no write.
		if (extraTextEdit.getText() != null){
			String extraText = extraTextEdit.getText().toString();
			if (extraText != null && !extraText.equals(StampPrefs.getExtraText())){
				StampPrefs.setExtraText(extraTextEdit.getText().toString());
			}
		}
		
		super.onPause();
	}

	/**
	 * Lollipop and later: when FileUtility.isAvailable is true, a dialog asks which storage to
	 * use; the internal choice opens the folder picker, and the other choice shows an explanation
	 * and then the system document tree picker. KitKat goes straight to the folder picker with a
	 * warning flag. Older versions root the picker one level above external storage so other
	 * volumes can be browsed.
	 */
	private void chooseDirectory() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (FileUtility.isAvailable()) {

				View view = View.inflate(this, R.layout.photo_directory_selection1, null);

				Builder b = new Builder(this);
				b.setTitle(StringResources.getString(R.string.select_directory));
				b.setCancelable(true);
				b.setView(view);
				final AlertDialog dialog = b.create();
				dialog.show();

				final RadioGroup group = (RadioGroup) view.findViewById(R.id.radioGroupStorage);

				Button buttonOK = (Button) view.findViewById(R.id.buttonOK);

				buttonOK.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (group.getCheckedRadioButtonId() == View.NO_ID) {
							Toast.makeText(SettingsActivity.this, R.string.please_select,
									Toast.LENGTH_SHORT).show();
						} else {
							if (group.getCheckedRadioButtonId() == R.id.radioInternalStorage) {
								dialog.dismiss();
								launchFolderPicker();
							} else {
								dialog.dismiss();

								View view = View.inflate(SettingsActivity.this,
										R.layout.photo_directory_selection2, null);

								Builder b = new Builder(SettingsActivity.this);
								b.setTitle(StringResources.getString(R.string.select_directory));
								b.setCancelable(true);
								b.setView(view);
								final AlertDialog dialog2 = b.create();
								dialog2.show();

								Button buttonOK = (Button) view.findViewById(R.id.buttonOK);

								buttonOK.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										dialog2.dismiss();

										// Local only keeps the tree picker to on-device storage;
										// the result arrives under the document tree request code.
										Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
										i.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

										startActivityForResult(i, requestCodeDocumentTree);

									}
								});

							}
						}
					}
				});

			} else {
				launchFolderPicker();
			}
		}

		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Intent intent = new Intent(getBaseContext(), SelectFolderActivity.class);
			intent.putExtra("showCreateDirectoryButton", false);
			intent.putExtra("writableOnly", true);
			intent.putExtra("showWarning", FileUtility.isAvailable());
			intent.putExtra("notWritableMessage",
					StringResources.getString(R.string.directory_cant_write));
			startActivityForResult(intent, requestCodeFolder);

		} else {
			if (FileUtility.isAvailable()) {
				Intent intent = new Intent(getBaseContext(), SelectFolderActivity.class);
				intent.putExtra("allowExternalSdCard", true);
				intent.putExtra("writableOnly", true);
				intent.putExtra("showCreateDirectoryButton", false);
				intent.putExtra("notWritableMessage",
						StringResources.getString(R.string.directory_cant_write));
				intent.putExtra(SelectFolderActivity.EXTRA_ROOT_PATH, externalRootPath());
				startActivityForResult(intent, requestCodeFolder);

			} else {
				launchFolderPicker();
			}
		}
	}

	/**
	 * The plain folder picker, limited to writable folders and without a create button; results
	 * come back under the folder request code.
	 */
	private void launchFolderPicker() {
		Intent intent = new Intent(this, SelectFolderActivity.class);
		intent.putExtra("showCreateDirectoryButton", false);
		intent.putExtra("writableOnly", true);
		intent.putExtra("showWarning", false);
		intent.putExtra("notWritableMessage", StringResources.getString(R.string.directory_cant_write));
		startActivityForResult(intent, requestCodeFolder);
	}

	/**
	 * The parent of the primary external storage directory, for example /storage/emulated for
	 * /storage/emulated/0, or the root when there is no parent.
	 */
	private String externalRootPath() {
		if (Environment.getExternalStorageDirectory().getParentFile() != null) {
			return Environment.getExternalStorageDirectory().getParentFile().getAbsolutePath();
		}

		return "/";
	}
	
	/**
	 * A substring test on the absolute paths: /storage/1234-ABCD/DCIM does not contain
	 * /storage/emulated/0, so it counts as outside.
	 */
	private boolean isOutsideExternalStorage(File directory){
		File externalDir = Environment.getExternalStorageDirectory();
		return (!directory.getAbsolutePath().contains(externalDir.getAbsolutePath()));
	}
	
	/**
	 * Opens the store listing through the market scheme, and falls back to the store's web page
	 * when no app can handle that scheme.
	 */
	public void upgrade(View view) {
		String appId = AppConfig.getPackageName(false);
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId));
			startActivity(intent);
		} catch (ActivityNotFoundException anfe) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
					+ appId));
			startActivity(intent);
		}
	}
	
	public void tryIt(View view) {
		new ConfirmDialog(SettingsActivity.this).showConfirm(null, 
				StringResources.getString(R.string.try_starts_message), StringResources.getString(android.R.string.ok), 
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The trial is started with the current date format, and recreate rebuilds
						// the screen so onCreate applies the new state.
						StampPrefs.startTrial(StampPrefs.getDateTimeFormat());
						recreate();
					}
				});
	}
	
	/**
	 * onRewardedVideoAdLoaded only makes the rewards button visible.
	 */
	@Override
	public void onRewardedVideoAdLoaded() {
		((TextView) findViewById(R.id.buttonRewards)).setVisibility(View.VISIBLE);		
		
	}

	/**
	 * Shows the current usage count in the message in place of each "4" character, then shows the
	 * ad only if it has finished loading.
	 */
	public void earnRewards(View view) {

		MessageDialog dialog = new MessageDialog(SettingsActivity.this);
		
		int wantsAmount = UsageCounter.readCount(this);
		String msg = StringResources.getString(R.string.rewards_message).replace("4", ""+wantsAmount);

		dialog.showOneButtonDialog(StringResources.getString(R.string.earn_rewards), msg,
				StringResources.getString(R.string.watch_video), StringResources.getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// The ad is shown only when isLoaded() is true. A null ad object is caught
							// and logged.
							if (rewardedVideoAd.isLoaded()) {
								rewardedVideoAd.show();
							}
						} catch (NullPointerException ex) {
							ex.printStackTrace();
						}

					}
				});

	}

	@Override
	public void onRewarded(RewardItem reward) {

		// The count is read before the reward is added. If it was zero or less, the premium group
		// was disabled when the screen was built, so the user is asked to restart and recreate
		// runs onCreate again. Otherwise a notice is shown and the rewards button is hidden.
		final int spentAmount = UsageCounter.readCount(this);
		final int amount = UsageCounter.addCount(this, SettingsActivity.rewardCoinAmount);

		if (spentAmount <= 0) {
			new ConfirmDialog(SettingsActivity.this).showConfirm(null, 
					StringResources.getString(R.string.gold_coins_earned).replace("4", ""+amount) + " " + 
					StringResources.getString(R.string.restart_message), StringResources.getString(android.R.string.ok), 
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							recreate();
						}
					});
		} else {
			new ConfirmDialog(SettingsActivity.this).showConfirmDefault(null, 
					StringResources.getString(R.string.gold_coins_earned).replace("4", ""+amount), 
					StringResources.getString(android.R.string.ok));
			((TextView) findViewById(R.id.buttonRewards)).setVisibility(View.GONE);
		}

	}

	private void setupRewardedAds() {

		// This runs once per instance. The rewards button stays hidden until onRewardedVideoAdLoaded shows it.
		if (rewardedVideoAd == null) {
			((TextView) findViewById(R.id.buttonRewards)).setVisibility(View.GONE);
			// Loading is asynchronous; success or failure arrives through the
			// RewardedVideoAdListener methods of this activity.
			rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);

			rewardedVideoAd.setRewardedVideoAdListener(this);

			String testAdID = "ca-app-pub-0000000000000000/0000000000";
			rewardedVideoAd.loadAd(testAdID, new AdRequest.Builder().build());

		}
	}


	

}
