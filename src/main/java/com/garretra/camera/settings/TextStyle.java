package com.garretra.camera.settings;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Location;

/**
 * Mutable bundle of everything used to draw one text stamp. Setters store exactly what they are
 * given, with no checks and no copies.
 */
public class TextStyle {
	private String text;
	private String subtitle;
	private Location location;
	private String note;
	private String title;
	/**
	 * textSize 25, margin 25, textColor and shadowColor equal the StampPrefs defaults for
	 * textSize, textMargin, textColor and textBorderColor, so both classes start from the same
	 * values.
	 */
	private int textSize=25;
	private int textColor=0xFFF0A015;
	private boolean bold=false;
	private int alignment=0;
	/**
	 * lineSpacing and width start at 0. text, subtitle, note, title, location, fontName, resolver
	 * and documentFile start null, so readers must allow for that.
	 */
	private int lineSpacing;
	private String fontName;
	private boolean italic=false;
	/**
	 * prefix starts empty rather than null, so it can be concatenated without a check.
	 */
	private String prefix="";
	private int shadowSize=1;
	private int shadowColor=0xFF322000;
	private boolean shadow=true;
	private int width;
	private int margin=25;
	private boolean visible=true;
	private boolean underline=false;
	/**
	 * typeface starts as Typeface.DEFAULT and bitmap as null.
	 */
	private Typeface typeface=Typeface.DEFAULT;
	private int gravity=1;
	private boolean uppercase=false;
	private Bitmap bitmap=null;
	private ContentResolver resolver;
	private android.support.v4.b.a documentFile;
	private boolean outlined=false;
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
	public android.support.v4.b.a getDocumentFile() {
		return documentFile;
	}
	public void setDocumentFile(android.support.v4.b.a documentFile) {
		this.documentFile = documentFile;
	}
	public boolean isOutlined() {
		return outlined;
	}
	public void setOutlined(boolean outlined) {
		this.outlined = outlined;
	}
	

}
