/*
 * Keeps the photo stamp and capture preferences in static fields that mirror the default
 * SharedPreferences. load must run first: it stores the context that every setter later uses to
 * reach the preferences, fills each field from its key and upgrades two older stored forms. Most
 * setters commit their key and only then update the field, and most getters just return the field.
 * Values written straight to the preferences by other code are therefore seen only after the next
 * load. Location choices live in one string of option numbers joined by "|", which a group of
 * helpers tests, extends, trims and compares.
 */
package com.garretra.camera.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

public class StampPrefs {
	private static Context appContext;
	/**
	 * These initial values only apply until load replaces them. load's fallbacks match them except
	 * for directory and gpsOption: gpsOption starts at 0 here, but load falls back to 1.
	 */
	private static String storageRoot = Environment.getExternalStorageDirectory().toString();
	private static String locationOptions="";
	/**
	 * Before load this is the raw root plus the folder name; load falls back to
	 * AppConfig.timestampDirectory, which is the same path with any doubled slash collapsed.
	 */
	private static String directory=storageRoot+"/AATimestampCamera";
	private static String directoryUri="";
	private static boolean useDirectoryUri=false;
	private static int textSize=25;
	private static int textMargin=25;
	/**
	 * Colours are packed ARGB ints, and the leading FF makes the default fully opaque.
	 */
	private static int textColor=0xFFF0A015;
	private static boolean includeLocation=false;
	private static boolean autoTextSize=true;
	private static boolean reduceTextSizeToFit=true;
	private static boolean autoTextMargin=true;
	private static int dateTimeFormat=0;
	private static int dateTimeFormatBasic=0;
	private static int textBorderWidth=1;
	private static int textBorderColor=0xFF322000;
	private static boolean useTextBorder=true;
	private static int stampPosition=0;
	private static boolean includeExtraText=false;
	private static boolean includeCopyright=false;
	private static boolean addLogo=false;
	private static String logoFilePath="";
	private static String extraText="";
	private static long timeOffSet=0;
	private static long elapsedTime=0;
	private static boolean volumeKeyShutter=false;
	private static boolean volumeKeyAdjustExposure=false;
	private static boolean volumeKeyAdjustZoom=false;
	private static int locationOption=0;
	private static boolean backgroundProcessing=true;
	private static int gpsOption;
	private static boolean rotatePhoto=false;
	private static String fontFile="";
	private static int textSizeType=1;
	private static int trialPics=0;
	private static boolean viewPhotoWithDefaultApp=false;
	private static boolean lockOnGPSFirst=false;
	private static boolean vibrateOnPictureTaken=false;
	private static boolean trialFlag=false;
	/**
	 * exifComment, cameraId, maxFileSize and the three camera flags below have getters but no
	 * setter here, so they change only through load.
	 */
	private static String exifComment="";
	private static boolean separateLine=false;
	private static int cameraId=0;
	private static long maxFileSize=0;
	private static boolean cameraSettingEnabled=false;
	private static boolean cameraFeatureEnabled=false;
	private static boolean cameraModeEnabled=false;
	public static void load(Context context) {
		// The context must be stored first, because getPreferences needs it, and through
		// getPreferences so do the migration setters further down.
		appContext=context;
		SharedPreferences prefs=getPreferences();
		directory=prefs.getString("directory",AppConfig.timestampDirectory);
		directoryUri=prefs.getString("directoryUri","");
		textSize=prefs.getInt("textSize",25);
		textColor=prefs.getInt("textColor",0xFFF0A015);
		includeLocation=prefs.getBoolean("includeLocation",false);
		dateTimeFormat=prefs.getInt("dateTimeFormat",0);
		dateTimeFormatBasic=prefs.getInt("dateTimeFormatBasic",0);
		textBorderWidth=prefs.getInt("textBorderWidth",1);
		textBorderColor=prefs.getInt("textBorderColor",0xFF322000);
		// The key is spelled "usetextBorder" both here and in setUseTextBorder, and the two must
		// stay identical or the stored value is not found.
		useTextBorder=prefs.getBoolean("usetextBorder",true);
		stampPosition=prefs.getInt("stampPosition",0);
		includeExtraText=prefs.getBoolean("includeExtraText",false);
		includeCopyright=prefs.getBoolean("includeCopyright",false);
		extraText=prefs.getString("extraText","");
		timeOffSet=prefs.getLong("timeOffSet",0);
		volumeKeyShutter=prefs.getBoolean("volumeKeyShutter",false);
		// With no stored key this reads 0, so on a fresh install the migration below turns option
		// 0 on and the list becomes "0".
		locationOption=prefs.getInt("locationOption",0);
		// The list must be read before the migration, because setLocationOption appends to this
		// field and then writes the whole list back.
		locationOptions=prefs.getString("locationOptions","");
		// migrate the old single location option into the option list
		if(getLegacyLocationOption()==4){
			setLocationOption(1, true);
			setLocationOption(5, true);
		}else if(getLegacyLocationOption()==1){
			setLocationOption(1, true);
		}else if(getLegacyLocationOption()==0){
			setLocationOption(0, true);
		}else if(getLegacyLocationOption()==3){
			setLocationOption(3, true);
		}else if(getLegacyLocationOption()==2){
			setLocationOption(2, true);
		}
		// Writing -1 makes every later load skip the migration, since no branch matches -1. An old
		// value of 4 on an empty list gives "1|5", and an option already present is not added
		// twice.
		setLegacyLocationOption(-1);
		
		backgroundProcessing=prefs.getBoolean("backgroundProcessing",true);
		gpsOption=prefs.getInt("gpsOption",1);
		rotatePhoto=prefs.getBoolean("rotatePhoto",false);
		volumeKeyAdjustExposure=prefs.getBoolean("volumeKeyAdjustExposure",false);
		textMargin=prefs.getInt("textMargin",25);
		autoTextMargin=prefs.getBoolean("autoTextMargin",true);
		reduceTextSizeToFit=prefs.getBoolean("reduceTextSizeToFit",true);
		fontFile=prefs.getString("fontFile","");
		addLogo=prefs.getBoolean("addLogo",false);
		volumeKeyAdjustZoom=prefs.getBoolean("volumeKeyAdjustZoom",false);
		useDirectoryUri=prefs.getBoolean("useDirectoryUri",false);
		trialPics=prefs.getInt("trialPics",0);
		viewPhotoWithDefaultApp=prefs.getBoolean("viewPhotoWithDefaultApp",false);
		logoFilePath=prefs.getString("logoFilePath","");
		lockOnGPSFirst=prefs.getBoolean("lockOnGPSFirst",false);
		vibrateOnPictureTaken=prefs.getBoolean("vibrateOnPictureTaken",false);
		trialFlag=prefs.getBoolean("trialFlag",false);
		exifComment=prefs.getString("exifComment","");
		separateLine=prefs.getBoolean("separateLine",false);
		cameraId=prefs.getInt("cameraId",0);
		maxFileSize=prefs.getLong("maxFileSize",0);
		cameraSettingEnabled=prefs.getBoolean("cameraSettingEnabled",false);
		cameraFeatureEnabled=prefs.getBoolean("cameraFeatureEnabled",false);
		cameraModeEnabled=prefs.getBoolean("cameraModeEnabled",false);

		// Older stored data held a boolean here: true maps to text size type 1 and false to type
		// 3. The old key is then removed so that this branch runs only once.
		if(prefs.contains("autoTextSize")){
			autoTextSize=prefs.getBoolean("autoTextSize",true);
			if(autoTextSize==true){
				textSizeType=1;
				// Both the field and the stored textSizeType are set, so the next load takes the
				// else branch and reads the same value back.
				setTextSizeType(1);
			}else{
				textSizeType=3;
				setTextSizeType(3);
			}
			
			SharedPreferences.Editor editor=prefs.edit();
			editor.remove("autoTextSize");
			// commit writes synchronously, so the old key is gone before load returns.
			editor.commit();
		}else{
			// A missing key falls back to 1, the same type that a true autoTextSize maps to.
			textSizeType=prefs.getInt("textSizeType",1);
		}


	}

	/**
	 * appContext is null until load runs, so every setter relies on load having been called first.
	 */
	private static SharedPreferences getPreferences(){
		return PreferenceManager.getDefaultSharedPreferences(appContext);
	}
	public static String getDirectory() {
		return directory;
	}

	public static void setDirectory(String _directory) {
		// The pattern the setters repeat: commit the key first, then assign the field, so the
		// field changes only after the write has been attempted.
		SharedPreferences.Editor editor=getPreferences().edit();
		editor.putString("directory",_directory);
		editor.commit();

		directory = _directory;
	}
	public static int getTextSize() {
		return textSize;
	}

	public static void setTextSize(int _textSize) {
		SharedPreferences.Editor editor=getPreferences().edit();
		editor.putInt("textSize", _textSize);
		editor.commit();

		textSize = _textSize;
	}

	public static int getTextColor() {
		return textColor;
	}

	public static void setTextColor(int _textColor) {
		SharedPreferences.Editor editor=getPreferences().edit();
		editor.putInt("textColor", _textColor);
		editor.commit();

		textColor = _textColor;
	}

	public static boolean isIncludeLocation() {
		return includeLocation;
	}

	public static void setIncludeLocation(boolean _includeLocation) {
		SharedPreferences.Editor editor=getPreferences().edit();
		editor.putBoolean("includeLocation", _includeLocation);
		editor.commit();

		includeLocation = _includeLocation;
	}

	public static int getDateTimeFormat() {
		return dateTimeFormat;
	}

	public static void setDateTimeFormat(int _dateTimeFormat) {
		SharedPreferences.Editor editor=getPreferences().edit();
		editor.putInt("dateTimeFormat", _dateTimeFormat);
		editor.commit();

		dateTimeFormat = _dateTimeFormat;
	}

	public static int getTextBorderWidth() {
		return textBorderWidth;
	}

	/**
	 * TextBorderDialog writes its bar value here as progress plus 1, which gives widths from 1 to
	 * 10.
	 */
	public static void setTextBorderWidth(int _textBorderWidth) {
		SharedPreferences.Editor editor=getPreferences().edit();
		editor.putInt("textBorderWidth", _textBorderWidth);
		editor.commit();

		textBorderWidth = _textBorderWidth;
	}

	public static int getTextBorderColor() {
		return textBorderColor;
	}

	public static void setTextBorderColor(int _textBorderColor) {
		SharedPreferences.Editor editor=getPreferences().edit();
		editor.putInt("textBorderColor", _textBorderColor);
		editor.commit();

		textBorderColor = _textBorderColor;
	}

	public static boolean isUseTextBorder() {
		return useTextBorder;
	}

	public static void setUseTextBorder(boolean _useTextBorder) {
		SharedPreferences.Editor editor=getPreferences().edit();
		editor.putBoolean("usetextBorder", _useTextBorder);
		editor.commit();

		useTextBorder = _useTextBorder;
	}

	public static int getStampPosition() {
		return stampPosition;
	}

	public static void setStampPosition(int _stampPosition) {
		SharedPreferences.Editor editor=getPreferences().edit();
		editor.putInt("stampPosition", _stampPosition);
		editor.commit();

		stampPosition = _stampPosition;
	}

	public static boolean isIncludeExtraText() {
		return includeExtraText;
	}

	public static void setIncludeExtraText(boolean _includeExtraText) {
		SharedPreferences.Editor editor=getPreferences().edit();
		editor.putBoolean("includeExtraText", _includeExtraText);
		editor.commit();

		includeExtraText = _includeExtraText;
	}

	public static String getExtraText() {
		return extraText;
	}

	public static void setExtraText(String _extraText) {
		SharedPreferences.Editor editor=getPreferences().edit();
		editor.putString("extraText", _extraText);
		editor.commit();

		extraText = _extraText;
	}

	public static long getTimeOffSet() {
		return timeOffSet;
	}

	public static void setTimeOffSet(long _timeOffSet) {
		SharedPreferences.Editor editor=getPreferences().edit();
		editor.putLong("timeOffSet", _timeOffSet);
		editor.commit();

		timeOffSet = _timeOffSet;
	}

	public static long getElapsedTime() {
		// Recomputed on every call as the current time in milliseconds minus the stored offset,
		// and cached in elapsedTime; an offset of 1000 read at time 5000 gives 4000.
		elapsedTime=System.currentTimeMillis()-timeOffSet;
		return elapsedTime;
	}
	
	public static boolean isVolumeKeyShutter() {
		return volumeKeyShutter;
	}

	public static void setVolumeKeyShutter(boolean _volumeKeyShutter) {
		SharedPreferences.Editor editor=getPreferences().edit();
		editor.putBoolean("volumeKeyShutter", _volumeKeyShutter);
		editor.commit();

		volumeKeyShutter = _volumeKeyShutter;
	}

	/**
	 * Private, because only load's migration and resetToDefaults touch the old single value.
	 */
	private static int getLegacyLocationOption() {
		return locationOption;
	}

	private static void setLegacyLocationOption(int _locationOption) {
		SharedPreferences.Editor editor=getPreferences().edit();
		editor.putInt("locationOption", _locationOption);
		editor.commit();

		locationOption = _locationOption;
	}

	public static boolean isBackgroundProcessing() {
		return backgroundProcessing;
	}

	public static void setBackgroundProcessing(boolean _backgroundProcessing) {
		SharedPreferences.Editor editor=getPreferences().edit();
		editor.putBoolean("backgroundProcessing", _backgroundProcessing);
		editor.commit();

		backgroundProcessing = _backgroundProcessing;
	}

	public static int getGpsOption() {
		return gpsOption;
	}

	public static void setGpsOption(int _gpsOption) {
		SharedPreferences.Editor editor=getPreferences().edit();
		editor.putInt("gpsOption", _gpsOption);
		editor.commit();

		gpsOption = _gpsOption;
	}

	public static boolean isRotatePhoto() {
		return rotatePhoto;
	}

	public static void setRotatePhoto(boolean _rotatePhoto) {
		SharedPreferences.Editor editor=getPreferences().edit();
		editor.putBoolean("rotatePhoto", _rotatePhoto);
		editor.commit();

		rotatePhoto = _rotatePhoto;
	}

	public static boolean isVolumeKeyAdjustExposure() {
		return volumeKeyAdjustExposure;
	}

	public static void setVolumeKeyAdjustExposure(boolean _volumeKeyAdjustExposure) {
		SharedPreferences.Editor editor=getPreferences().edit();
		editor.putBoolean("volumeKeyAdjustExposure", _volumeKeyAdjustExposure);
		editor.commit();

		volumeKeyAdjustExposure = _volumeKeyAdjustExposure;
	}

	public static int getTextMargin() {
		return textMargin;
	}

	public static void setTextMargin(int _textMargin) {
		SharedPreferences.Editor editor=getPreferences().edit();
		editor.putInt("textMargin", _textMargin);
		editor.commit();

		textMargin = _textMargin;
	}

	public static boolean isAutoTextMargin() {
		return autoTextMargin;
	}

	public static void setAutoTextMargin(boolean _autoTextMargin) {
		SharedPreferences.Editor editor=getPreferences().edit();
		editor.putBoolean("autoTextMargin", _autoTextMargin);
		editor.commit();

		autoTextMargin = _autoTextMargin;
	}

	public static boolean isReduceTextSizeToFit() {
		return reduceTextSizeToFit;
	}

	public static void setReduceTextSizeToFit(boolean _reduceTextSizeToFit) {
		SharedPreferences.Editor editor=getPreferences().edit();
		editor.putBoolean("reduceTextSizeToFit", _reduceTextSizeToFit);
		editor.commit();

		reduceTextSizeToFit = _reduceTextSizeToFit;
	}

	public static String getFontFile() {
		return fontFile;
	}

	public static void setFontFile(String _fontFile) {
		SharedPreferences.Editor editor=getPreferences().edit();
		editor.putString("fontFile", _fontFile);
		editor.commit();

		fontFile = _fontFile;
	}

	public static boolean isAddLogo() {
		return addLogo;
	}

	public static void setAddLogo(boolean _addLogo) {
		SharedPreferences.Editor editor=getPreferences().edit();
		editor.putBoolean("addLogo", _addLogo);
		editor.commit();

		addLogo = _addLogo;
	}

	public static int getTextSizeType() {
		return textSizeType;
	}

	public static void setTextSizeType(int _textSizeType) {
		SharedPreferences.Editor editor=getPreferences().edit();
		editor.putInt("textSizeType", _textSizeType);
		editor.commit();

		textSizeType = _textSizeType;
	}

	public static boolean isVolumeKeyAdjustZoom() {
		return volumeKeyAdjustZoom;
	}

	public static void setVolumeKeyAdjustZoom(boolean _volumeKeyAdjustZoom) {
		SharedPreferences.Editor editor=getPreferences().edit();
		editor.putBoolean("volumeKeyAdjustZoom", _volumeKeyAdjustZoom);
		editor.commit();

		volumeKeyAdjustZoom = _volumeKeyAdjustZoom;
	}

	public static boolean isUseDirectoryUri() {
		return useDirectoryUri;
	}

	public static void setUseDirectoryUri(boolean useDirectoryUri) {
		SharedPreferences.Editor editor=getPreferences().edit();
		editor.putBoolean("useDirectoryUri", useDirectoryUri);
		editor.commit();

		StampPrefs.useDirectoryUri = useDirectoryUri;
	}

	/**
	 * Resets only the values listed; text, border, position and the other settings keep what they
	 * hold.
	 */
	public static void resetToDefaults()
	{
		setAddLogo(false);
		setExtraText("");
		setGpsOption(1);
		setIncludeExtraText(false);
		setIncludeLocation(false);
		// Storing 0 means the next load adds option 0 to locationOptions and then writes -1 again.
		setLegacyLocationOption(0);
		setTimeOffSet(0);
		setViewPhotoWithDefaultApp(false);
	}


	public static int getDateTimeFormatBasic() {
		return dateTimeFormatBasic;
	}

	public static void setDateTimeFormatBasic(int dateTimeFormatBasic) {
		SharedPreferences.Editor editor=getPreferences().edit();
		editor.putInt("dateTimeFormatBasic", dateTimeFormatBasic);
		editor.commit();

		StampPrefs.dateTimeFormatBasic = dateTimeFormatBasic;
	}

	public static boolean isViewPhotoWithDefaultApp() {
		return viewPhotoWithDefaultApp;
	}

	public static void setViewPhotoWithDefaultApp(boolean viewPhotoWithDefaultApp) {
		SharedPreferences.Editor editor=getPreferences().edit();
		editor.putBoolean("viewPhotoWithDefaultApp", viewPhotoWithDefaultApp);
		editor.commit();

		StampPrefs.viewPhotoWithDefaultApp = viewPhotoWithDefaultApp;
	}

	public static String getDirectoryUri() {
		return directoryUri;
	}

	public static void setDirectoryUri(String directoryUri) {
		SharedPreferences.Editor editor=getPreferences().edit();
		editor.putString("directoryUri", directoryUri);
		editor.commit();

		StampPrefs.directoryUri = directoryUri;
	}

	public static String getLogoFilePath() {
		return logoFilePath;
	}

	public static void setLogoFilePath(String logoFilePath) {
		SharedPreferences.Editor editor=getPreferences().edit();
		editor.putString("logoFilePath", logoFilePath);
		editor.commit();

		StampPrefs.logoFilePath = logoFilePath;
	}

	public static boolean isVibrateOnPictureTaken() {
		return vibrateOnPictureTaken;
	}

	public static void setVibrateOnPictureTaken(boolean vibrateOnPictureTaken) {
		SharedPreferences.Editor editor=getPreferences().edit();
		editor.putBoolean("vibrateOnPictureTaken", vibrateOnPictureTaken);
		editor.commit();

		StampPrefs.vibrateOnPictureTaken = vibrateOnPictureTaken;
	}
	/**
	 * Writes the string exactly as given and checks neither duplicates nor format, unlike the
	 * per-option setter.
	 */
	public static void setLocationOptions(String locationOptions) {
		SharedPreferences.Editor editor=getPreferences().edit();
		editor.putString("locationOptions", locationOptions);
		editor.commit();

		StampPrefs.locationOptions = locationOptions;
	}
	public static String getLocationOptions() {
		return locationOptions;
	}
	
	
	/**
	 * Scans the stored list. An empty list returns false without splitting, and an entry that is
	 * not a number makes parseInt throw NumberFormatException.
	 */
	public static boolean isLocationOption(int option){
		if(locationOptions.equals("")) return false;
		// split takes a regular expression, so the bar has to be escaped; an unescaped "|" would
		// split between every character.
		String[] optionsStr=locationOptions.split("\\|");
		for(int i=0;i<optionsStr.length;i++)
		{
			if(Integer.parseInt(optionsStr[i])==option) return true;
		}
		return false;
	}
	
	
	public static boolean hasAnyLocationOption(){
		// True when any of options 1, 5, 6, 7, 8, 9 or 10 is on; options 0, 2 and 3, and any other
		// number, do not count.
		return StampPrefs.isLocationOption(6)
				||StampPrefs.isLocationOption(1)
				||StampPrefs.isLocationOption(5)
				||StampPrefs.isLocationOption(9)
				||StampPrefs.isLocationOption(10)
				||StampPrefs.isLocationOption(8)
				||StampPrefs.isLocationOption(7)
				;
	}
	/**
	 * Builds a bit mask with bit i set for each option from 0 to 10 that is found, so order and
	 * repeats do not matter: "1|5" and "5|1" both give 2 + 32 = 34. Options above 10 add nothing.
	 */
	private static int locationOptionsScore(String locationOpts){
		int score=0;
		int listLength=10;
		for(int i=0;i<=listLength;i++){
			if(containsLocationOption(i, locationOpts)){
				score+=1<<i;
			}
		}
		return score;
	}
	/**
	 * Equal masks mean the two strings hold the same set of options between 0 and 10.
	 */
	public static boolean sameLocationOptions(String loc1, String loc2){
		return locationOptionsScore(loc1)==locationOptionsScore(loc2);
	}
	/**
	 * Runs the same scan as isLocationOption, but over the string passed in, so callers can test a
	 * list other than the stored one.
	 */
	public static boolean containsLocationOption(int option, String locationOptions){
		if(locationOptions.equals("")) return false;
		String[] optionsStr=locationOptions.split("\\|");
		for(int i=0;i<optionsStr.length;i++)
		{
			if(Integer.parseInt(optionsStr[i])==option) return true;
		}
		return false;
	}
	/**
	 * When turning an option on, an empty list becomes just that option; otherwise the option is
	 * appended unless present, so "1" plus 5 gives "1|5". The list is written back even when it is
	 * unchanged. When turning an option off, the list is rebuilt without any copy of it, so
	 * "1|5|3" without 5 gives "1|3", and it is written only if the option was there.
	 */
	public static void setLocationOption(int option, boolean isOn){
		if(isOn){
			if (locationOptions.equals("")){
				locationOptions=""+option;
			} else{
				if(!(containsLocationOption(option, locationOptions))){
					locationOptions=locationOptions+"|"+option;
				}
			}
			setLocationOptions(locationOptions);
		}else{
			if (containsLocationOption(option, locationOptions)){
				String[] optionsStr=locationOptions.split("\\|");
				String options="";
				for(int i=0;i<optionsStr.length;i++)
				{
					if(Integer.parseInt(optionsStr[i])!=option){
						// The first kept entry starts the string and later ones get a "|" in
						// front, so no separator leads or trails.
						if ("".equals(options)){
							options=optionsStr[i];
						}else{
							options=options+"|"+optionsStr[i];
						}
					}
				}

				setLocationOptions(options);
			}
		}
	}
	
	public static boolean isTrialFlag() {
		return trialFlag;
	}

	/**
	 * Starts the trial: the flag is stored together with the date format chosen when it began.
	 */
	public static void startTrial(int dateFormat) {
		SharedPreferences.Editor editor=getPreferences().edit();
		editor.putBoolean("trialFlag", true);
		editor.putInt("trialDateFormat", dateFormat);
		editor.commit();

		trialFlag = true;
	}

	/**
	 * The single location choice of the basic settings screen, kept in the option list the stamper
	 * reads, mapped as load migrates it: 4 is options 1 and 5, any other choice that option alone.
	 * A list matching no choice gives -1.
	 */
	public static int getLocationOption() {
		if(isLocationOption(1)&&isLocationOption(5)) return 4;
		// These checks run after the pair test, so "1|5" gives 4 rather than 1. Options 0 to 3 are
		// tried in order, so "2|0" gives 0.
		for(int i=0;i<=3;i++){
			if(isLocationOption(i)) return i;
		}
		return -1;
	}

	public static void setLocationOption(int option) {
		// Replaces the whole list, unlike setLocationOption(int, boolean): 4 stores "1|5" and 2
		// stores "2".
		setLocationOptions(option==4?"1|5":""+option);
	}

	public static String getExifComment() {
		return exifComment;
	}

	public static boolean isSeparateLine() {
		return separateLine;
	}

	public static void setSeparateLine(boolean _separateLine) {
		SharedPreferences.Editor editor=getPreferences().edit();
		editor.putBoolean("separateLine", _separateLine);
		editor.commit();

		separateLine = _separateLine;
	}

	public static int getCameraId() {
		return cameraId;
	}

	public static long getMaxFileSize() {
		return maxFileSize;
	}

	public static boolean isCameraSettingEnabled() {
		return cameraSettingEnabled;
	}

	public static boolean isCameraFeatureEnabled() {
		return cameraFeatureEnabled;
	}

	public static boolean isCameraModeEnabled() {
		return cameraModeEnabled;
	}
}
