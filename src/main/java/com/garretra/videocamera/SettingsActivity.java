/*
 * Builds a full-screen, portrait settings screen for video stamping and recording. Each control
 * change is written straight into VideoSettings as it happens, so there is no save step. onCreate
 * first loads the stored values into the controls and then attaches listeners, so loading does not
 * write settings back; the stamp-position buttons are the one exception. The storage choice is
 * checked against StorageUtil's removable path, and the directory label follows that choice. When
 * AppConfig enables premium features, a rewarded video ad grants coins through UsageCounter, and
 * the premium settings group stays disabled while the count is zero or less.
 */
package com.garretra.videocamera;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretra.camera.core.UsageCounter;
import com.garretra.camera.settings.AppConfig;
import com.garretra.middletier.ui.ConfirmDialog;
import com.garretra.middletier.ui.BooleanCallback;
import com.garretra.middletier.ui.DotView;
import com.garretra.middletier.ui.MessageDialog;
import com.garretra.middletier.ui.OnOffSwitch;
import com.garretra.middletier.util.StringResources;
import com.garretra.timestampcamera.R;
import com.garretra.videocamera.settings.VideoSettings;
import com.garretra.videocamera.util.StorageUtil;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

/**
 * Acts as its own color-picker and rewarded-ad listener, so dialog results and ad events arrive on
 * this instance.
 */
public class SettingsActivity extends Activity implements
		ColorPickerDialog.OnColorChangedListener, RewardedVideoAdListener {
	
	/**
	 * Swatch that mirrors the stamp text color; it is set from settings at startup and updated on
	 * every pick.
	 */
	private DotView dotView;
	
	private RadioButton lowerLeftButton, lowerRightButton;
	private RadioGroup textSizeGroup, bitRateGroup, dataStorageGroup, gpsGroup;
	
	private EditText extraTextField;
	private OnOffSwitch extraTextSwitch, locationSwitch;
	
	/**
	 * Stays null until loadRewardedAd runs, which happens only when premium is enabled, so every
	 * lifecycle method checks it before use.
	 */
	private RewardedVideoAd rewardedAd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature and fullscreen flags are requested before setContentView, since window
		// features cannot be requested once content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.activity_video_settings);
		
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		dotView = (DotView)this.findViewById(R.id.dotViewTextColor);
		
		extraTextField = (EditText)this.findViewById(R.id.editTextExtraText);
		// The stored text is restored before the watcher is added, so filling the field does not
		// trigger a save.
		extraTextField.setText(VideoSettings.getExtraText());
		extraTextField.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Each edit is saved immediately; onPause saves again only if the stored text
				// still differs.
				VideoSettings.setExtraText(s.toString());
			}
		});
		
		RelativeLayout textColorView = (RelativeLayout)this.findViewById(R.id.relativeLayoutTextColor);
		
		extraTextSwitch = (OnOffSwitch)this.findViewById(R.id.switchExtraText);
		extraTextSwitch.setListener(new BooleanCallback() {
			@Override
			public void onResult(boolean result) {
				VideoSettings.setIncludeExtraText(result);
			}
		});
		extraTextSwitch.setOn(VideoSettings.isIncludeExtraText());
		locationSwitch = (OnOffSwitch)this.findViewById(R.id.switchIncludeLocation);
		locationSwitch.setListener(new BooleanCallback() {
			@Override
			public void onResult(boolean result) {
				VideoSettings.setIncludeLocation(result);
			}
		});
		locationSwitch.setOn(VideoSettings.isIncludeLocation());
		
		textSizeGroup = (RadioGroup)this.findViewById(R.id.radioGroupTextSize);
		bitRateGroup = (RadioGroup)this.findViewById(R.id.radioGroupBitRate);
		dataStorageGroup = (RadioGroup)this.findViewById(R.id.radioGroupDataStorage);
		gpsGroup = (RadioGroup)this.findViewById(R.id.radioGroupGPS);
		
		lowerLeftButton = (RadioButton)this.findViewById(R.id.radioButtonTextPositionLowerLeft);
		lowerRightButton = (RadioButton)this.findViewById(R.id.radioButtonTextPositionLowerRight);
		
		textColorView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showColorPicker();
			}
		});
		
		//set values based on user settings
		if (VideoSettings.getTextSize() == 0) {
			// Stored sizes map 0 to large, 1 to medium and 2 to small; any other value leaves no
			// size button checked.
			textSizeGroup.check(R.id.radioButtonLargeSize);
		} else if (VideoSettings.getTextSize() == 1) {
			textSizeGroup.check(R.id.radioButtonMediumSize);
		} else if (VideoSettings.getTextSize() == 2) {
			textSizeGroup.check(R.id.radioButtonSmallSize);
		}
		
		// Bit rate 0 selects the good button and 1 the better one; other values check neither.
		if (VideoSettings.getBitRate() == 0) {
			bitRateGroup.check(R.id.radioButtonBitRateGood);
		} else if (VideoSettings.getBitRate() == 1) {
			bitRateGroup.check(R.id.radioButtonBitRateBetter);
		}
		
		String secondaryStorage = StorageUtil.getRemovableStoragePath(this);
		// If the card was chosen earlier but no removable path is found now, the stored choice is
		// reset to internal before the buttons are set, so an unreachable card is never shown as
		// selected.
		if (VideoSettings.isStorageSDCard() && secondaryStorage == null) {
			//sd card not available
			VideoSettings.setStorageSDCard(false);
		}
		
		if (VideoSettings.isStorageSDCard()) {
			dataStorageGroup.check(R.id.radioButtonDataStorageExternal);			
		} else {
			dataStorageGroup.check(R.id.radioButtonDataStorageInternal);
		}
		
		// Location option 0 decides the format button: if it is set, decimal is selected;
		// otherwise DMS is.
		if (VideoSettings.isLocationOption(0)) {
			gpsGroup.check(R.id.radioButtonLocationDecimal);
		} else {
			gpsGroup.check(R.id.radioButtonLocationDMS);
		}
		
		// Listeners are attached only after the initial checks above, so those check calls do not
		// write to VideoSettings.
		textSizeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// This is the inverse of the startup mapping: large stores 0, medium 1 and small
				// 2.
				if (checkedId == R.id.radioButtonLargeSize) {
					VideoSettings.setTextSize(0);
				} else if (checkedId == R.id.radioButtonMediumSize) {
					VideoSettings.setTextSize(1);
				} else if (checkedId == R.id.radioButtonSmallSize) {
					VideoSettings.setTextSize(2);
				}				
			}
			
		});
		
		bitRateGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.radioButtonBitRateGood) {
					VideoSettings.setBitRate(0);
				} else if (checkedId == R.id.radioButtonBitRateBetter) {
					VideoSettings.setBitRate(1);
				}
			}
			
		});
		
		final TextView directoryText = (TextView)this.findViewById(R.id.textViewVideoDirectory);
		
		// Uses the storage flag as corrected above, so the label shows the removable path only
		// when the card is still present.
		if (VideoSettings.isStorageSDCard()) {
			directoryText.setText(
					StringResources.getString(R.string.video_directory) + ": " +
							StorageUtil.getRemovableStoragePath(this)
			);
		} else {
			directoryText.setText(
					StringResources.getString(R.string.video_directory) + ": " +
							StorageUtil.getDefaultPath()
			);
		}
		
		dataStorageGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.radioButtonDataStorageExternal) {
					String storagePath = StorageUtil.getRemovableStoragePath(SettingsActivity.this);
					// Worked case: the user taps external while no card is mounted, so the path is
					// null. A notice is shown, and check switches back to internal. That fires
					// this listener again and takes the else branch, which stores false and shows
					// the default path.
					if (storagePath == null) {
						ConfirmDialog dialog = new ConfirmDialog(SettingsActivity.this);
						dialog.showConfirmDefault(null, StringResources.getString(R.string.sdcard_not_accessible), 
								StringResources.getString(android.R.string.ok));
						dataStorageGroup.check(R.id.radioButtonDataStorageInternal);
					} else {
						ConfirmDialog dialog = new ConfirmDialog(SettingsActivity.this);
						dialog.showConfirmDefault(StringResources.getString(R.string.warning), StringResources.getString(R.string.sdcard_warning),
								StringResources.getString(android.R.string.ok));
						// The card is stored as the target only after a path was found, and a
						// warning dialog is shown alongside.
						VideoSettings.setStorageSDCard(true);
						directoryText.setText(
								StringResources.getString(R.string.video_directory) + ": " +
										StorageUtil.getRemovableStoragePath(SettingsActivity.this)
						);
					}
				} else {
					VideoSettings.setStorageSDCard(false);
					directoryText.setText(
							StringResources.getString(R.string.video_directory) + ": " +
									StorageUtil.getDefaultPath()
					);
				}
				
			}
			
		});
		
		gpsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Options 0 and 3 are kept mutually exclusive: decimal sets 0 and clears 3, and
				// any other checked id sets 3 and clears 0.
				if (checkedId == R.id.radioButtonLocationDecimal) {
					VideoSettings.setLocationOption(3, false);
					VideoSettings.setLocationOption(0, true);					
				} else {
					VideoSettings.setLocationOption(3, true);
					VideoSettings.setLocationOption(0, false);

				}				
			}
			
		});
		
		// Unchecking lower-left stores position 1, so lower-left maps to 0 and every other state
		// maps to 1.
		lowerLeftButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					VideoSettings.setStampPosition(0);
				} else {
					VideoSettings.setStampPosition(1);
				}				
			}			
		});
		
		// The listener above is already attached, so these calls may fire it; for stored positions
		// 0 and 1 it writes back the same value.
		lowerLeftButton.setChecked(VideoSettings.getStampPosition() == 0);
		lowerRightButton.setChecked(VideoSettings.getStampPosition() == 1);
		
		dotView.setColor(VideoSettings.getTextColor());

		// The ad is requested once here; its results arrive through the listener methods below.
		if (AppConfig.premiumEnabled) {
			loadRewardedAd();
		}
		
		// With zero or fewer coins, the premium group is disabled through the other settings
		// screen's static helper. onRewarded recreates this activity to lift the lock once coins
		// are earned from zero.
		if (AppConfig.premiumEnabled && UsageCounter.readCount(this) <= 0) {
			LinearLayout settingsGroup = (LinearLayout)this.findViewById(R.id.linearLayoutPremiumSettings);
			com.garretra.camera.SettingsActivity.setGroupEnabled(settingsGroup, false);
		}
		
		// Full-version builds hide both the upgrade and the rewards buttons.
		if (AppConfig.fullVersion) {
			((TextView)this.findViewById(R.id.buttonUpgrade)).setVisibility(View.GONE);
			((TextView)this.findViewById(R.id.buttonRewards)).setVisibility(View.GONE);
		}
		
	}
	
	protected void showColorPicker() {
		// The picker opens on the stored color with no alpha slider, and the choice comes back
		// through onColorChanged.
		ColorPickerDialog colorPicker = new ColorPickerDialog(this, VideoSettings.getTextColor());
		colorPicker.setOnColorChangedListener(this);
		colorPicker.setAlphaSliderVisible(false);
		colorPicker.show();	
		
	}
	
	@Override
	public void onColorChanged(int color) {
		// Both the swatch and the stored setting are updated, so the new color is saved without
		// leaving the screen.
		dotView.setColor(color);
		VideoSettings.setTextColor(color);
	}

	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed finishes the activity; the intent carries
		// no extras, only the OK code.
		this.setResult(Activity.RESULT_OK, new Intent());
		super.onBackPressed();
	}

	@Override 
	public void onDestroy() {
		// The ad is released before the activity is torn down.
		if (rewardedAd != null) {
			rewardedAd.destroy();
		}
		
		super.onDestroy();
	}

	@Override
	public void onPause() {
		if (rewardedAd != null) {
			rewardedAd.pause();
		}
		
		// Writes the field's text only when it differs from the stored value.
		if (extraTextField.getText() != null) {
			String newExtraText = extraTextField.getText().toString();
			if (newExtraText != null && !newExtraText.equals(VideoSettings.getExtraText())) {
				VideoSettings.setExtraText(extraTextField.getText().toString());
			}
		}

		super.onPause();
	}

	@Override
	public void onResume() {
		if (rewardedAd != null) {
			rewardedAd.resume();
		}
		
		super.onResume();
	}
	
	public void upgrade(View view) {
		String packageName = AppConfig.getPackageName(false);
		
		try {
		    // Tries the store app's market scheme first; when no activity handles it, the store's
		    // web page is opened instead.
		    startActivity(new Intent(Intent.ACTION_VIEW, 
					Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException anfe) {
			startActivity(new Intent(Intent.ACTION_VIEW, 
					Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
		}
	}
	
	public void earnRewards(View view) {
		MessageDialog dialog = new MessageDialog(this);
		int coinCount = UsageCounter.readCount(this);
		
		// Every "4" character in the resource text is replaced by the current count, so with 7
		// coins each "4" reads "7".
		String message = StringResources.getString(R.string.rewards_message).replace("4", "" + coinCount);
		
		dialog.showOneButtonDialog(StringResources.getString(R.string.earn_rewards), message, 
				StringResources.getString(R.string.watch_video), StringResources.getString(android.R.string.cancel), 
				
				new DialogInterface.OnClickListener() {				
			public void onClick(DialogInterface dialog, int which) {
				try {
					// The ad is shown only once it has loaded; rewardedAd is null when premium is
					// off, and that case ends in the catch below.
					if (rewardedAd.isLoaded()) {
						rewardedAd.show();
					}
				} catch (NullPointerException e) {
					//ad not loaded
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * This is the only place that makes the rewards button visible again after loadRewardedAd
	 * hides it.
	 */
	@Override
	public void onRewardedVideoAdLoaded() {
		((TextView)this.findViewById(R.id.buttonRewards)).setVisibility(View.VISIBLE);
	}

	@Override
	public void onRewarded(RewardItem reward) {
		// The count is read before adding, so the zero case can be told apart. For example, 0
		// coins before the reward means the premium group was disabled and needs a restart;
		// newCoinCount is the total that addCount returns.
		int currentCoins = UsageCounter.readCount(this);
		int newCoinCount = UsageCounter.addCount(this, com.garretra.camera.SettingsActivity.rewardCoinAmount);
		
		if (currentCoins <= 0) {
			ConfirmDialog confirmDialog = new ConfirmDialog(SettingsActivity.this);
			confirmDialog.showConfirm(null, StringResources.getString(R.string.gold_coins_earned).replace("4", "" + newCoinCount) +
					" " + StringResources.getString(R.string.restart_message), 
					StringResources.getString(android.R.string.ok), new DialogInterface.OnClickListener() {					
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Recreating reruns onCreate, which now sees a positive count and leaves the
					// premium group enabled.
					SettingsActivity.this.recreate();
				}
			});	
		} else {
			// Coins were already above zero, so the group is already enabled; only the new total
			// is shown, and the rewards button is hidden.
			ConfirmDialog confirmDialog = new ConfirmDialog(SettingsActivity.this);
			confirmDialog.showConfirmDefault(null, StringResources.getString(R.string.gold_coins_earned).replace("4", "" + newCoinCount), 
					StringResources.getString(android.R.string.ok));
			((TextView)this.findViewById(R.id.buttonRewards)).setVisibility(View.GONE);
		}
	}

	/**
	 * Load failures are ignored, so the rewards button stays hidden, as loadRewardedAd left it.
	 */
	@Override
	public void onRewardedVideoAdFailedToLoad(int errorCode) {
	}

	private void loadRewardedAd() {
		// Loads only once. The rewards button stays hidden until onRewardedVideoAdLoaded makes it visible.
		if (rewardedAd == null) {
			((TextView)this.findViewById(R.id.buttonRewards)).setVisibility(View.GONE);
			// The instance reports to this activity as listener, which is why pause, resume and
			// destroy are forwarded to it from the lifecycle methods.
			rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
			rewardedAd.setRewardedVideoAdListener(this);
			rewardedAd.loadAd("YOUR_REWARDED_AD_UNIT_ID", new AdRequest.Builder().build());
		}
	}

	/**
	 * The remaining ad events need no handling on this screen.
	 */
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
}
