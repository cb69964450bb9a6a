/*
 * Holds the values for one photo stamp as plain fields with accessors and no logic: the text
 * pieces, font and colour styling, shadow, layout, the photo's date, orientation and location, and
 * where the result goes. The defaults for size, colour, shadow and margin match what StampPrefs
 * loads on a fresh install. Getters return the stored references, so a Location, Bitmap or
 * DocumentFile passed in is shared with the caller.
 */
package com.garretra.camera.settings;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Location;
import android.support.v4.provider.DocumentFile;

public class TextStyle {
	private String text;
	private String subtitle;
	private Location location;
	private String note;
	private String title;
	/**
	 * 25 and 0xFFF0A015 equal StampPrefs' defaults for textSize and textColor.
	 */
	private int textSize=25;
	private int textColor=0xFFF0A015;
	private boolean bold=false;
	private int alignment=0;
	/**
	 * lineSpacing and width have no initial value and so start at 0 until set.
	 */
	private int lineSpacing;
	private String fontName;
	private boolean italic=false;
	/**
	 * prefix starts as an empty string rather than null.
	 */
	private String prefix="";
	/**
	 * shadowSize, shadowColor and shadow start at the values StampPrefs uses for textBorderWidth,
	 * textBorderColor and useTextBorder, so the border settings line up with them one for one.
	 */
	private int shadowSize=1;
	private int shadowColor=0xFF322000;
	private boolean shadow=true;
	private int width;
	/**
	 * 25 matches StampPrefs' textMargin default.
	 */
	private int margin=25;
	private boolean visible=true;
	private boolean underline=false;
	/**
	 * typeface starts at Typeface.DEFAULT rather than null, so a usable typeface is there before
	 * any font is chosen; fontName stays null until set.
	 */
	private Typeface typeface=Typeface.DEFAULT;
	private int gravity=1;
	private boolean uppercase=false;
	/**
	 * bitmap, resolver and documentFile start null, and the class never reads them itself.
	 */
	private Bitmap bitmap=null;
	private ContentResolver resolver;
	private DocumentFile documentFile;
	private boolean outlined=false;
	/**
	 * dateTime is in the EXIF form yyyy:MM:dd HH:mm:ss. dateFormat is -1 for none, 0 to 13 for a
	 * built-in format and 1000 or more for a custom one. position: 0 lower left, 1 lower right,
	 * 2 upper left, 3 upper right, 4 lower centre, 5 upper centre. exifOrientation is 1, 3, 6 or 8.
	 * locationTypes holds the location options joined by "|". textSizeMode: 0 large, 1 medium,
	 * 2 small, anything else the custom textSize.
	 */
	private String dateTime;
	/**
	 * Ints without an initial value start at 0: dateFormat 0 selects built-in format 0 rather than
	 * none, which is -1, position 0 is lower left and textSizeMode 0 is large. exifOrientation
	 * starts at 0, which is not one of the listed values, so it has to be set from the photo.
	 */
	private int dateFormat;
	private int position;
	private int exifOrientation;
	private String filePath;
	private String cityName;
	/**
	 * Uses the same "|"-joined form that StampPrefs keeps, so StampPrefs.containsLocationOption
	 * and sameLocationOptions can read it.
	 */
	private String locationTypes;
	private boolean locationEnabled;
	private boolean customTextEnabled;
	private String customText;
	private int textSizeMode;
	private boolean autoFitText;
	private boolean autoPadding;
	private boolean overlayEnabled;
	/**
	 * This is only a flag; documentFile and resolver are set separately, and nothing here checks
	 * them against it. Every boolean declared after visible starts false.
	 */
	private boolean saveToDocumentFile;
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public Location getLocation() {
		return location;
	}
	public void setLocation(Location location) {
		this.location = location;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getTextSize() {
		return textSize;
	}
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}
	public int getTextColor() {
		return textColor;
	}
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}
	public boolean isBold() {
		return bold;
	}
	public void setBold(boolean bold) {
		this.bold = bold;
	}
	public int getAlignment() {
		return alignment;
	}
	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}
	public int getLineSpacing() {
		return lineSpacing;
	}
	public void setLineSpacing(int lineSpacing) {
		this.lineSpacing = lineSpacing;
	}
	public String getFontName() {
		return fontName;
	}
	public void setFontName(String fontName) {
		this.fontName = fontName;
	}
	public boolean isItalic() {
		return italic;
	}
	public void setItalic(boolean italic) {
		this.italic = italic;
	}
	public String getPrefix() {
		return prefix;
	}
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
	public int getShadowSize() {
		return shadowSize;
	}
	public void setShadowSize(int shadowSize) {
		this.shadowSize = shadowSize;
	}
	public int getShadowColor() {
		return shadowColor;
	}
	public void setShadowColor(int shadowColor) {
		this.shadowColor = shadowColor;
	}
	public boolean isShadow() {
		return shadow;
	}
	public void setShadow(boolean shadow) {
		this.shadow = shadow;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getMargin() {
		return margin;
	}
	public void setMargin(int margin) {
		this.margin = margin;
	}
	public boolean isVisible() {
		return visible;
	}
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	public boolean isUnderline() {
		return underline;
	}
	public void setUnderline(boolean underline) {
		this.underline = underline;
	}
	public Typeface getTypeface() {
		return typeface;
	}
	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
	}
	public int getGravity() {
		return gravity;
	}
	public void setGravity(int gravity) {
		this.gravity = gravity;
	}
	public boolean isUppercase() {
		return uppercase;
	}
	public void setUppercase(boolean uppercase) {
		this.uppercase = uppercase;
	}
	public Bitmap getBitmap() {
		return bitmap;
	}
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	public ContentResolver getResolver() {
		return resolver;
	}
	public void setResolver(ContentResolver resolver) {
		this.resolver = resolver;
	}
	public DocumentFile getDocumentFile() {
		return documentFile;
	}
	public void setDocumentFile(DocumentFile documentFile) {
		this.documentFile = documentFile;
	}
	public boolean isOutlined() {
		return outlined;
	}
	public void setOutlined(boolean outlined) {
		this.outlined = outlined;
	}
	public String getDateTime() {
		return dateTime;
	}
	/**
	 * Stored as given; nothing here checks the format.
	 */
	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
	public int getDateFormat() {
		return dateFormat;
	}
	public void setDateFormat(int dateFormat) {
		this.dateFormat = dateFormat;
	}
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public int getExifOrientation() {
		return exifOrientation;
	}
	public void setExifOrientation(int exifOrientation) {
		this.exifOrientation = exifOrientation;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	public String getLocationTypes() {
		return locationTypes;
	}
	public void setLocationTypes(String locationTypes) {
		this.locationTypes = locationTypes;
	}
	public boolean isLocationEnabled() {
		return locationEnabled;
	}
	public void setLocationEnabled(boolean locationEnabled) {
		this.locationEnabled = locationEnabled;
	}
	/**
	 * Reads customTextEnabled only, so customText may hold text while this returns false.
	 */
	public boolean hasCustomText() {
		return customTextEnabled;
	}
	public void setHasCustomText(boolean customTextEnabled) {
		this.customTextEnabled = customTextEnabled;
	}
	public String getCustomText() {
		return customText;
	}
	public void setCustomText(String customText) {
		this.customText = customText;
	}
	public int getTextSizeMode() {
		return textSizeMode;
	}
	public void setTextSizeMode(int textSizeMode) {
		this.textSizeMode = textSizeMode;
	}
	public boolean isAutoFitText() {
		return autoFitText;
	}
	public void setAutoFitText(boolean autoFitText) {
		this.autoFitText = autoFitText;
	}
	public boolean isAutoPadding() {
		return autoPadding;
	}
	public void setAutoPadding(boolean autoPadding) {
		this.autoPadding = autoPadding;
	}
	public boolean isOverlayEnabled() {
		return overlayEnabled;
	}
	public void setOverlayEnabled(boolean overlayEnabled) {
		this.overlayEnabled = overlayEnabled;
	}
	public boolean isSaveToDocumentFile() {
		return saveToDocumentFile;
	}
	public void setSaveToDocumentFile(boolean saveToDocumentFile) {
		this.saveToDocumentFile = saveToDocumentFile;
	}
	

}
