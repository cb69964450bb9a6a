/*
 * Draws a date stamp, optional extra text lines (custom text plus location and city lines) and an
 * optional overlay bitmap onto a photo bitmap, then saves it as a JPEG with rewritten EXIF data.
 * formatDate turns the parsed stamp date into text, formatLocation builds the
 * degrees-minutes-seconds line, and fitTextSize can shrink the font before stampPhoto lays out and
 * draws everything. All drawing goes through one static Paint, so each stampPhoto call resets
 * style, colour and size before using it. Custom formats with ids of 1000 and above must be loaded
 * into customFormats before formatDate is asked for one.
 */
package com.garretra.camera.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.media.ExifInterface;
import android.support.v4.provider.DocumentFile;

import com.garretra.camera.settings.LabeledIndex;
import com.garretra.camera.settings.StampPrefs;
import com.garretra.camera.settings.TextStyle;
import com.garretra.middletier.util.IntPair;
import com.garretra.middletier.util.StringResources;
import com.garretra.middletier.utility.BitmapUtils;
import com.garretra.middletier.utility.DateFormatValidator;
import com.garretra.middletier.utility.NumberFormatUtil;
import com.garretra.timestampcamera.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.sanselan.Sanselan;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.tiff.TiffImageMetadata;
import org.apache.sanselan.formats.tiff.constants.ExifTagConstants;
import org.apache.sanselan.formats.tiff.constants.TiffFieldTypeConstants;
import org.apache.sanselan.formats.tiff.write.TiffOutputDirectory;
import org.apache.sanselan.formats.tiff.write.TiffOutputField;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;

/**
 * Stateless helpers around shared static state: one Paint, the custom format list and a fixed set
 * of date formatters built once with the default locale at class load.
 */
public class DateUtility {
    /**
     * Shared by every call; settings such as STROKE style from a shadow pass stay on it until the
     * next stampPhoto resets them.
     */
    private static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Searched by formatDate for ids of 1000 and above; it must be non-null before such an id is
     * requested, or size() throws NullPointerException.
     */
    public static ArrayList<LabeledIndex> customFormats;

    private static String TAG = "DateUtility";

    /**
     * Each ratio is multiplied by the mean of the bitmap's width and height to give a text size;
     * for a 4000x3000 bitmap the large ratio gives 3500 * 0.04347826, about 152.2.
     */
    private static float TEXT_SIZE_RATIO_MEDIUM = 0.030303031F;
    private static float TEXT_SIZE_RATIO_LARGE = 0.04347826F;
    private static float TEXT_SIZE_RATIO_SMALL = 0.023255814F;

    /**
     * Formatters for the built-in ids 0 to 13; patterns with MMM or MMMM print month names in the
     * default locale.
     */
    private static SimpleDateFormat FORMAT_MDY_HMS = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault());
    private static SimpleDateFormat FORMAT_MDY_HM_AMPM = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.getDefault());
    private static SimpleDateFormat FORMAT_YMD_HMS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private static SimpleDateFormat FORMAT_YMD_HM_AMPM = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.getDefault());
    private static SimpleDateFormat FORMAT_MDY = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
    private static SimpleDateFormat FORMAT_YMD = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private static SimpleDateFormat FORMAT_DMY_HM = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());
    private static SimpleDateFormat FORMAT_DMMMY_HM = new SimpleDateFormat("dd.MMM.yyyy HH:mm", Locale.getDefault());
    private static SimpleDateFormat FORMAT_DMMMY = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
    private static SimpleDateFormat FORMAT_MMM_DY = new SimpleDateFormat("MMM dd yyyy", Locale.getDefault());
    private static SimpleDateFormat FORMAT_MMMM_DY = new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault());
    private static SimpleDateFormat FORMAT_DMY = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

    private static SimpleDateFormat FORMAT_YMD_HMS_AMPM_SLASH = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss a", Locale.getDefault());
    private static SimpleDateFormat FORMAT_YMD_HM_SLASH = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());


    /**
     * Maps a numeric format id to text: ids below 1000 pick a fixed pattern, ids from 1000 up are
     * looked up by id in customFormats and formatted with a new SimpleDateFormat built from that
     * entry's pattern.
     */
    public static String formatDate(Date date, int format) {
        // Negative ids also take this branch and fall to the default case.
        if (format < 1000) {
            switch (format) {
                case 0:
                    return FORMAT_MDY_HMS.format(date);
                case 1:
                    return FORMAT_MDY_HM_AMPM.format(date);
                case 2:
                    return FORMAT_YMD_HMS.format(date);
                case 3:
                    return FORMAT_YMD_HM_AMPM.format(date);
                case 4:
                    return FORMAT_MDY.format(date);
                case 5:
                    return FORMAT_YMD.format(date);
                case 6:
                    return FORMAT_DMY_HM.format(date);
                case 7:
                    return FORMAT_DMMMY_HM.format(date);
                case 8:
                    return FORMAT_DMMMY.format(date);
                case 9:
                    return FORMAT_MMM_DY.format(date);
                case 10:
                    return FORMAT_MMMM_DY.format(date);
                case 11:
                    return FORMAT_DMY.format(date);

                case 12:
                    return FORMAT_YMD_HMS_AMPM_SLASH.format(date);

                case 13:
                    return FORMAT_YMD_HM_SLASH.format(date);

                // An unknown built-in id yields an empty string, which stampPhoto treats as "no
                // date line" when placing the extra lines.
                default:
                    return "";

            }
        } else {
            // Linear search; the first entry whose id matches wins when ids repeat.
            for (int i = 0; i < customFormats.size(); i++) {
                if (customFormats.get(i).getId() == format) {
                    return (new SimpleDateFormat(customFormats.get(i).getPattern(), Locale.getDefault())).format(date);
                }
            }
        }

        // Reached only when no custom entry matches the id, so callers get null here rather than
        // the empty string of the built-in branch.
        return null;
    }

    /**
     * Delegates to DateParser with the raw stamp string; stampPhoto passes the result straight to
     * formatDate.
     */
    public static Date parseDate(String date) {
        return new com.garretra.time.DateParser(date).getDate();
    }

    /**
     * Builds one line holding latitude then longitude, each as degrees, minutes, seconds and
     * direction, separated by two spaces.
     */
    public static String formatLocation(Location location) {

        Coordinate coord = Coordinate.fromLatitude(location.getLatitude());
        // Seconds are divided by 1000.0 before printing, so a stored 12345 appears as 12.345.
        String loc = coord.getDegrees() + "°" + coord.getMinutes() + "'" + coord.getSeconds() / 1000.0 + "\"" + coord.getDirection() + "  ";
        coord = Coordinate.fromLongitude(location.getLongitude());
        loc = loc + coord.getDegrees() + "°" + coord.getMinutes() + "'" + coord.getSeconds() / 1000.0 + "\"" + coord.getDirection();
        return loc;

    }

    /**
     * Shrinks the paint's text size in steps of 2 until the widest of the date line and the custom
     * lines is shorter than the upright photo's horizontal side minus the text height (or the
     * fixed margin), stopping once the size is no longer above 5.
     */
    private static void fitTextSize(String stampString, Paint paint, Bitmap bitmap, TextStyle style, int orientation) {
        String[] lines = null;
        if (style.hasCustomText()) {
            String newLine = System.getProperty("line.separator");
            if (newLine == null) {
                newLine = "\n";
            }
            // The custom text is split on the same separator stampPhoto uses, so widths measured
            // here match the lines drawn later.
            lines = DateFormatValidator.split(style.getCustomText(), newLine, true);
        }
        // For orientation 0 or 180 the width is the horizontal side; for 90 or 270 the bitmap is
        // drawn rotated, so its height becomes the horizontal side.
        int maxPhotoSide = bitmap.getHeight();
        if (orientation == 0 || orientation == 180)
            maxPhotoSide = bitmap.getWidth();

        // Starting size is chosen the same way as in stampPhoto: modes 0, 1 and 2 scale with the
        // bitmap, any other mode uses the style's fixed size.
        if (style.getTextSizeMode() == 0) {
            paint.setTextSize(((bitmap.getWidth() + bitmap.getHeight()) / 2.0f) * TEXT_SIZE_RATIO_LARGE);
        } else if (style.getTextSizeMode() == 1) {
            paint.setTextSize(((bitmap.getWidth() + bitmap.getHeight()) / 2.0f) * TEXT_SIZE_RATIO_MEDIUM);
        } else if (style.getTextSizeMode() == 2) {
            paint.setTextSize(((bitmap.getWidth() + bitmap.getHeight()) / 2.0f) * TEXT_SIZE_RATIO_SMALL);
        } else {
            paint.setTextSize(style.getTextSize());
        }

        // Shrink the text until the widest line fits on the photo
        while (paint.getTextSize() > 5) {

            // Measured again on each pass because the size changed in the previous pass.
            IntPair dim = BitmapUtils.measureText(stampString, paint);
            int textHeight = dim.getHeight();
            // An empty date string measures zero high, so the height of "A" stands in to keep the
            // fit margin above zero.
            if (textHeight == 0) {
                textHeight = BitmapUtils.measureText("A", paint).getHeight();
            }

            // With fixed padding the configured margin is the reserve; with auto padding the
            // reserve is one text height, matching the padding stampPhoto uses.
            if (!style.isAutoPadding()) {
                textHeight = style.getMargin();
            }

            int textLength = dim.getWidth();
            if (lines != null) {


                for (String str : lines) {
                    int length = (BitmapUtils.measureText(str, paint)).getWidth();
                    textLength = Math.max(textLength, length);
                }
            }

            if (textLength >= maxPhotoSide - textHeight) {
                paint.setTextSize(paint.getTextSize() - 2);
            } else {
                break;
            }


        }


    }

    /**
     * An overlay is drawn only when it is switched on and a bitmap is actually present; the layout
     * code also uses this to make room for it.
     */
    private static boolean hasOverlayBitmap(TextStyle style) {
        return (style.isOverlayEnabled() && style.getBitmap() != null);
    }

    /**
     * Stamps the bitmap in place, writes it to style.getFilePath() as JPEG, rewrites EXIF date,
     * orientation, optional comment and GPS, and returns the saved path; the passed bitmap is
     * recycled and cannot be used afterwards.
     */
    public static String stampPhoto(Bitmap bitmap, TextStyle style) throws IOException {

        // Fixed inset used only for the default x and y when the position matches none of the
        // handled values.
        float paddingX = 20F;
        float paddingY = 20F;
        paint.setStrokeWidth(1F);

        // Resets fill style, white colour and typeface because the static paint may still hold
        // stroke settings from an earlier shadow pass.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTypeface(style.getTypeface());

        paint.setDither(true);    // set the dither to true
        paint.setAntiAlias(true);

        // EXIF orientation codes are turned into canvas rotation degrees; codes not listed here
        // (for example mirrored ones) are drawn unrotated.
        int orientation = 0;
        switch (style.getExifOrientation()) {
            case ExifInterface.ORIENTATION_NORMAL:
                orientation = 0;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                orientation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                orientation = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                orientation = 270;
                break;
            default:
                orientation = 0;
        }

        // The canvas draws straight into the caller's bitmap, so the stamp changes the bitmap
        // itself.
        Canvas canvas = new Canvas(bitmap);
        // h is the horizontal and w the vertical extent of the upright photo
        int w, h;
        if (orientation == 0 || orientation == 180) {
            w = bitmap.getHeight();
            h = bitmap.getWidth();
        } else {
            w = bitmap.getWidth();
            h = bitmap.getHeight();
        }

        // An unknown built-in format id gives an empty stamp string, which later layout branches
        // treat as having no date line.
        String stampString = formatDate(parseDate(style.getDateTime()), style.getDateFormat());
        int position = style.getPosition();
        Location location = style.getLocation();
        String cityName = style.getCityName();

        // The platform separator is used both to join appended location lines and to split them
        // again, so the two always agree.
        String newLine = System.getProperty("line.separator");
        if (newLine == null) {
            newLine = "\n";
        }

        // This size is overwritten later either by fitTextSize or by the same rule in the non-fit
        // branch.
        if (style.getTextSizeMode() == 0) {
            paint.setTextSize(((bitmap.getWidth() + bitmap.getHeight()) / 2.0f) * TEXT_SIZE_RATIO_LARGE);
        } else if (style.getTextSizeMode() == 1) {
            paint.setTextSize(((bitmap.getWidth() + bitmap.getHeight()) / 2.0f) * TEXT_SIZE_RATIO_MEDIUM);
        } else if (style.getTextSizeMode() == 2) {
            paint.setTextSize(((bitmap.getWidth() + bitmap.getHeight()) / 2.0f) * TEXT_SIZE_RATIO_SMALL);
        } else {
            paint.setTextSize(style.getTextSize());
        }


        // Each enabled option appends its line after any existing custom text, in the order
        // decimal coordinates, formatted coordinates, then city; the style object is modified, so
        // calling again with the same style appends these lines again.
        if (style.isLocationEnabled()) {
            // Option 0 adds latitude and longitude as decimals rounded to 5 places, separated by
            // two spaces.
            if (StampPrefs.containsLocationOption(0, style.getLocationTypes())) {
                if (location != null) {
                    String locationString = NumberFormatUtil.formatDouble(location.getLatitude(), 5) + "  " + NumberFormatUtil.formatDouble(location.getLongitude(), 5);
                    if (!style.hasCustomText()) {
                        style.setCustomText(locationString);
                        style.setHasCustomText(true);
                    } else {
                        locationString = style.getCustomText() + newLine + locationString;
                        style.setCustomText(locationString);

                        style.setHasCustomText(true);
                    }
                }
            }

            // Option 3 adds the degrees-minutes-seconds text from formatLocation.
            if (StampPrefs.containsLocationOption(3, style.getLocationTypes())) {
                if (location != null) {
                    String locationString = formatLocation(location);

                    if (!style.hasCustomText()) {
                        style.setCustomText(locationString);
                        style.setHasCustomText(true);
                    } else {
                        locationString = style.getCustomText() + newLine + locationString;
                        style.setCustomText(locationString);

                        style.setHasCustomText(true);
                    }
                }
            }

            // Any of these options adds the city name, but only when a non-empty name is present.
            if ((StampPrefs.containsLocationOption(6, style.getLocationTypes())
                    || StampPrefs.containsLocationOption(1, style.getLocationTypes())
                    || StampPrefs.containsLocationOption(5, style.getLocationTypes())
                    || StampPrefs.containsLocationOption(9, style.getLocationTypes())
                    || StampPrefs.containsLocationOption(10, style.getLocationTypes())
                    || StampPrefs.containsLocationOption(8, style.getLocationTypes())
                    || StampPrefs.containsLocationOption(7, style.getLocationTypes())) && !DateFormatValidator.isEmpty(cityName)) {

                // The two placeholder strings from resources are skipped so "unavailable" messages
                // are not printed on the photo.
                if (!cityName.equals(StringResources.getString(R.string.city_name_unavailable)) && !cityName.equals(StringResources.getString(R.string.gps_not_available))) {
                    if (!style.hasCustomText()) {
                    	style.setCustomText(cityName);
                        style.setHasCustomText(true);
                    } else {
                        cityName = style.getCustomText() + newLine + cityName;
                    	style.setCustomText(cityName);
                        style.setHasCustomText(true);
                    }
                }
            }


        }

        String[] stringLinesTemp = null;
        float[] linesX = null;
        float[] linesY = null;

        // Arrays are sized to the line count; each line later gets its own x and baseline y.
        if (style.hasCustomText()) {
            stringLinesTemp = DateFormatValidator.split(style.getCustomText(), newLine, true);
            if (stringLinesTemp != null) {
                linesX = new float[stringLinesTemp.length];
                linesY = new float[stringLinesTemp.length];
            }
        }


        // Auto fit may lower the size computed above; otherwise the size is set from the mode
        // again.
        if (style.isAutoFitText()) {

            fitTextSize(stampString, paint, bitmap, style, orientation);
        } else {
            if (style.getTextSizeMode() == 0) {
                paint.setTextSize(((bitmap.getWidth() + bitmap.getHeight()) / 2.0f) * TEXT_SIZE_RATIO_LARGE);
            } else if (style.getTextSizeMode() == 1) {
                paint.setTextSize(((bitmap.getWidth() + bitmap.getHeight()) / 2.0f) * TEXT_SIZE_RATIO_MEDIUM);
            } else if (style.getTextSizeMode() == 2) {
                paint.setTextSize(((bitmap.getWidth() + bitmap.getHeight()) / 2.0f) * TEXT_SIZE_RATIO_SMALL);
            } else {
                paint.setTextSize(style.getTextSize());
            }


        }

        // The text colour replaces the white set at the top only now, after all measuring.
        paint.setColor(style.getTextColor());


        // The date line's height and width drive the padding, the default position and the anchor
        // for the extra lines.
        IntPair dim = BitmapUtils.measureText(stampString, paint);
        int textHeight = dim.getHeight();

        if (textHeight == 0) {
            textHeight = BitmapUtils.measureText("A", paint).getHeight();
        }
        int padding;
        // Auto padding makes the gap from the photo edge equal to one text height.
        if (!style.isAutoPadding()) {
            padding = style.getMargin();
        } else {
            padding = textHeight;
        }


        // x and y start as a bottom-right fallback that stands only if the position matches none
        // of the branches below.
        int textLength = dim.getWidth();
        // Width is the bitmap's raw width here, not the rotated horizontal side used by the
        // branches.
        int x = bitmap.getWidth() - (int) paddingX;
        int y = bitmap.getHeight() - textHeight - (int) paddingY;

        float rotateOriginY = 0f;
        int cnt = 0;


        if (style.hasCustomText()) {
            stringLinesTemp = DateFormatValidator.split(style.getCustomText(), newLine, true);
            if (stringLinesTemp != null) {
                linesX = new float[stringLinesTemp.length];
                linesY = new float[stringLinesTemp.length];

            }
        }


        // Positions 0 and 2 align left, 1 and 3 align right, 4 and 5 centre; 2, 3 and 5
        // additionally shift the whole block by rotateOriginY.
        if (style.getPosition() == 0) {
            x = padding;
            y = w - padding;

            float y2 = y;
            if (stringLinesTemp == null) {

            } else {
                cnt = stringLinesTemp.length;
                for (int i = 0; i < stringLinesTemp.length; i++) {
                    String str = stringLinesTemp[i];
                    IntPair dim2 = BitmapUtils.measureText(str, paint);
                    textHeight = dim2.getHeight();


                    int textLength2 = dim2.getWidth();
                    float yy;
                    // With no date line the first custom line takes the date's baseline; otherwise
                    // each line sits 1.15 of its own height above the one below.
                    if (i == 0 && stampString.isEmpty()) {
                        yy = y2;
                    } else {
                        // Example: baseline 2900 and line height 100 put the first line at 2785
                        // and the second at 2670.
                        yy = y2 - (textHeight * 1.15f);
                        y2 = yy;
                    }

                    linesX[i] = x;
                    linesY[i] = yy;

                }
            }

        } else if (style.getPosition() == 1) {
            // Right alignment: the date line ends padding pixels before the horizontal side h.
            x = h - textLength - padding;
            y = w - padding;

            float y2 = y;
            if (stringLinesTemp == null) {

            } else {
                cnt = stringLinesTemp.length;
                for (int i = 0; i < stringLinesTemp.length; i++) {
                    String str = stringLinesTemp[i];
                    IntPair dim2 = BitmapUtils.measureText(str, paint);
                    textHeight = dim2.getHeight();


                    int textLength2 = dim2.getWidth();
                    // Each custom line is right-aligned by its own width, so lines of different
                    // lengths share a right edge.
                    float xx = h - textLength2 - padding;
                    float yy;
                    if (i == 0 && stampString.isEmpty()) {
                        yy = y2;
                    } else {
                        yy = y2 - (textHeight * 1.15f);
                        y2 = yy;
                    }

                    linesX[i] = xx;
                    linesY[i] = yy;

                }
            }

        }
        else if (style.getPosition() == 3) {
            // Same layout as position 1; the block is then moved toward the top by rotateOriginY.
            x = h - textLength - padding;

            y = w - padding;


            float y2 = y;
            if (stringLinesTemp == null) {

            } else {
                cnt = stringLinesTemp.length;
                for (int i = 0; i < stringLinesTemp.length; i++) {
                    String str = stringLinesTemp[i];
                    IntPair dim2 = BitmapUtils.measureText(str, paint);
                    textHeight = dim2.getHeight();


                    int textLength2 = dim2.getWidth();
                    float xx = h - textLength2 - padding;
                    float yy;
                    if (i == 0 && stampString.isEmpty()) {
                        yy = y2;
                    } else {
                        yy = y2 - (textHeight * 1.15f);
                        y2 = yy;
                    }

                    linesX[i] = xx;
                    linesY[i] = yy;

                }
            }


            // textHeight here is the height of the last measured custom line, and cnt is 0 when
            // there is no custom text.
            if (stampString.isEmpty()) {
                rotateOriginY = -(w - padding * 2 - textHeight * 1.15f * cnt);

                if (hasOverlayBitmap(style)) {
                    rotateOriginY += style.getBitmap().getHeight();
                }
            } else {
                // Example: w 3000, padding 100, height 100, two custom lines and a date line give
                // -(3000 - 200 - 345 + 15) = -2470, moving the baseline from 2900 to 430; an
                // overlay adds its height back so it still fits above the text.
                rotateOriginY = -(w - padding * 2 - textHeight * 1.15f * (cnt + 1) + textHeight * 0.15f);
                if (hasOverlayBitmap(style)) {
                    rotateOriginY += style.getBitmap().getHeight();
                }
            }

        }
        else if (style.getPosition() == 2) {
            x = padding;
            y = w - padding;

            float y2 = y;
            if (stringLinesTemp == null) {

            } else {
                cnt = stringLinesTemp.length;
                for (int i = 0; i < stringLinesTemp.length; i++) {
                    String str = stringLinesTemp[i];
                    IntPair dim2 = BitmapUtils.measureText(str, paint);
                    textHeight = dim2.getHeight();


                    int textLength2 = dim2.getWidth();
                    float xx = x;
                    float yy;
                    if (i == 0 && stampString.isEmpty()) {
                        yy = y2;
                    } else {
                        yy = y2 - (textHeight * 1.15f);
                        y2 = yy;
                    }

                    linesX[i] = xx;
                    linesY[i] = yy;

                }
            }

            if (stampString.isEmpty()) {
                rotateOriginY = -(w - padding * 2 - textHeight * 1.15f * cnt);
                if (hasOverlayBitmap(style)) {
                    rotateOriginY += style.getBitmap().getHeight();
                }
            } else {
                rotateOriginY = -(w - padding * 2 - textHeight * 1.15f * (cnt + 1) + textHeight * 0.15f);
                if (hasOverlayBitmap(style)) {
                    rotateOriginY += style.getBitmap().getHeight();
                }
            }
        }
        else if (style.getPosition() == 5) {
            // Centring uses integer halves, so odd widths round down.
            x = h / 2 - textLength / 2;

            y = w - padding;

            float y2 = y;
            if (stringLinesTemp == null) {

            } else {
                cnt = stringLinesTemp.length;
                for (int i = 0; i < stringLinesTemp.length; i++) {
                    String str = stringLinesTemp[i];
                    IntPair dim2 = BitmapUtils.measureText(str, paint);
                    textHeight = dim2.getHeight();


                    int textLength2 = dim2.getWidth();
                    float xx = h / 2 - textLength2 / 2;
                    float yy;
                    if (i == 0 && stampString.isEmpty()) {
                        yy = y2;
                    } else {
                        yy = y2 - (textHeight * 1.15f);
                        y2 = yy;
                    }

                    linesX[i] = xx;
                    linesY[i] = yy;

                }
            }

            if (stampString.isEmpty()) {
                rotateOriginY = -(w - padding * 2 - textHeight * 1.15f * cnt);
                if (hasOverlayBitmap(style)) {
                    rotateOriginY += style.getBitmap().getHeight();
                }
            } else {
                rotateOriginY = -(w - padding * 2 - textHeight * 1.15f * (cnt + 1) + textHeight * 0.15f);
                if (hasOverlayBitmap(style)) {
                    rotateOriginY += style.getBitmap().getHeight();
                }
            }
        } else if (style.getPosition() == 4) {
            x = h / 2 - textLength / 2;

            y = w - padding;


            float y2 = y;
            if (stringLinesTemp == null) {

            } else {
                cnt = stringLinesTemp.length;
                for (int i = 0; i < stringLinesTemp.length; i++) {
                    String str = stringLinesTemp[i];
                    IntPair dim2 = BitmapUtils.measureText(str, paint);
                    textHeight = dim2.getHeight();


                    int textLength2 = dim2.getWidth();
                    float xx = h / 2 - textLength2 / 2;
                    float yy;
                    if (i == 0 && stampString.isEmpty()) {
                        yy = y2;
                    } else {
                        yy = y2 - (textHeight * 1.15f);
                        y2 = yy;
                    }

                    linesX[i] = xx;
                    linesY[i] = yy;

                }
            }


        }


        // Offsets are added to every coordinate so the layout, computed in upright photo space,
        // lands correctly after the canvas is rotated.
        float offsetXOrientation = 0f;
        float offsetYOrientation = rotateOriginY;
        if (orientation == 90 || orientation == 270) {
            // Rotating a non-square bitmap about its centre moves the upright frame's corner to
            // ((W-H)/2, (H-W)/2); for 4000x3000 at 90 degrees x gains 500 and y loses 500. Integer
            // division drops the half pixel for odd differences.
            offsetXOrientation += (bitmap.getWidth() - bitmap.getHeight()) / 2;
            offsetYOrientation -= (bitmap.getWidth() - bitmap.getHeight()) / 2;
        }

        x += offsetXOrientation;
        y += offsetYOrientation;

        if (stringLinesTemp != null) {
            for (int i = 0; i < cnt; i++) {
                linesX[i] += offsetXOrientation;
                linesY[i] += offsetYOrientation;
            }
        }

        // Rotating by the negative angle about the bitmap centre makes text drawn in upright
        // coordinates read upright once the photo is shown with its EXIF orientation.
        if (orientation > 0) {
            canvas.rotate(-orientation, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        }
//Draw multi-line >>
        if (stringLinesTemp != null) {
            for (int i = 0; i < stringLinesTemp.length; i++) {
                String str = stringLinesTemp[i];
                BitmapUtils.measureText(str, paint);

                canvas.drawText(str, linesX[i], linesY[i], paint);
            }
        }
//Draw multi-line <<

        canvas.drawText(stampString, x, y, paint);

        // The outline pass reuses the same coordinates and text and runs after the fill, so the
        // stroke lies over the fill's edges.
        if (style.isShadow()) {
            // Leaves the shared paint in STROKE style; the next stampPhoto call sets FILL again
            // before drawing.
            paint.setStyle(Paint.Style.STROKE);

            paint.setStrokeWidth(style.getShadowSize());

            paint.setStrokeJoin(Paint.Join.ROUND);    // set the join to round you want
            paint.setStrokeCap(Paint.Cap.ROUND);      // set the paint cap to round too
            paint.setColor(style.getShadowColor());
//Draw multi-line >>
            if (stringLinesTemp != null) {
                for (int i = 0; i < stringLinesTemp.length; i++) {
                    String str = stringLinesTemp[i];
                    BitmapUtils.measureText(str, paint);

                    canvas.drawText(str, linesX[i], linesY[i], paint);
                }
            }
//Draw multi-line <<


            canvas.drawText(stampString, x, y, paint);
        }

        // The overlay sits directly above the topmost text line, or above the date line when there
        // are no custom lines.
        if (hasOverlayBitmap(style)) {
            Bitmap foreground = style.getBitmap();
            float yForeground = 0;
            float xForeground = 0;
            if (linesY != null) {
                // The last array entry is the topmost line because lines are stacked upward.
                yForeground = linesY[linesY.length - 1] - (textHeight * 1.15f) - foreground.getHeight();
            } else {
                if (stampString.isEmpty()) {
                    yForeground = y - foreground.getHeight();
                } else {
                    yForeground = y - (textHeight * 1.15f) - foreground.getHeight();
                }
            }

            // Horizontal placement follows the text alignment: left edge, right edge inside
            // padding, or centred on h.
            if (style.getPosition() == 0 || style.getPosition() == 2) {
                xForeground = x;
            } else if (style.getPosition() == 1 || style.getPosition() == 3) {
                xForeground = (h - padding - foreground.getWidth());
                xForeground += offsetXOrientation;
            } else if (style.getPosition() == 5 || style.getPosition() == 4) {
                xForeground = (h / 2 - foreground.getWidth() / 2);
                xForeground += offsetXOrientation;
            }

            canvas.drawBitmap(foreground, xForeground, yForeground, paint);

        }

        // Failures in this first write propagate as IOException; failures in the EXIF steps below
        // are caught and yield null.
        OutputStream os = new FileOutputStream(new File(style.getFilePath()));
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, os);
            os.flush();
        } finally {
            os.close();
        }
        // Recycling frees the pixel memory once the JPEG is on disk; the caller's bitmap is
        // unusable after this.
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }


        // EXIF is rewritten into a sibling file named by appending "temp.jpg" to the full path,
        // which then replaces the original.
        File originalFile = new File(style.getFilePath());
        File newFile = new File(style.getFilePath() + "temp.jpg");
        OutputStream out = null;
        try {

            // Load image metadata from the target file.
            JpegImageMetadata metadata = null;
            {
                // Reads whatever metadata the freshly written JPEG holds; without EXIF a new
                // output set is created below.
                metadata = (JpegImageMetadata) Sanselan.getMetadata(originalFile);
            }
            TiffImageMetadata exifMetadata;
            TiffOutputSet outputSet = null;


            if (metadata != null) {
                exifMetadata = metadata.getExif();
                if (exifMetadata != null) {
                    outputSet = exifMetadata.getOutputSet();
                }
            }
            // A fresh set keeps the following field writes working even when the file carried no
            // EXIF at all.
            if (outputSet == null) {
                outputSet = new TiffOutputSet();
            }

            {
                // Replace the date field with the stamp date.
                // TiffOutputField.create(tag, byteOrder, String) fails with "Tag has unexpected data
                // type" for this tag and the user comment in Sanselan 0.97, so both values are
                // encoded by their tags.
                byte[] dateBytes = ExifTagConstants.EXIF_TAG_DATE_TIME_ORIGINAL.encodeValue(TiffFieldTypeConstants.FIELD_TYPE_ASCII, style.getDateTime(), outputSet.byteOrder);
                final TiffOutputField dateTimeOriginal = new TiffOutputField(ExifTagConstants.EXIF_TAG_DATE_TIME_ORIGINAL, TiffFieldTypeConstants.FIELD_TYPE_ASCII, dateBytes.length, dateBytes);
                TiffOutputDirectory exif = outputSet.getOrCreateExifDirectory();
                // Removing before adding keeps a single DateTimeOriginal entry instead of a
                // duplicate.
                exif.removeField(ExifTagConstants.EXIF_TAG_DATE_TIME_ORIGINAL);

                exif.add(dateTimeOriginal);


                // Orientation is written back so viewers rotate the stamped photo the same way the
                // canvas rotation assumed.
                TiffOutputField field = TiffOutputField.create(ExifTagConstants.EXIF_TAG_ORIENTATION, outputSet.byteOrder, style.getExifOrientation());

                exif.removeField(ExifTagConstants.EXIF_TAG_ORIENTATION);

                exif.add(field);
                // The comment text comes from StampPrefs, not from the style, and is written only
                // when custom text exists and the preference is non-empty.
                if (style.hasCustomText() && !DateFormatValidator.isEmpty(StampPrefs.getExifComment())) {
                    byte[] commentBytes = ExifTagConstants.EXIF_TAG_USER_COMMENT.encodeValue(TiffFieldTypeConstants.FIELD_TYPE_UNDEFINED, StampPrefs.getExifComment(), outputSet.byteOrder);
                    TiffOutputField userCommentField = new TiffOutputField(ExifTagConstants.EXIF_TAG_USER_COMMENT, TiffFieldTypeConstants.FIELD_TYPE_UNDEFINED, commentBytes.length, commentBytes);
                    exif.removeField(ExifTagConstants.EXIF_TAG_USER_COMMENT);

                    exif.add(userCommentField);
                }
                // setGPSInDegrees takes longitude first, which is the order passed here.
                if (style.isLocationEnabled() && location != null) {
                    outputSet.setGPSInDegrees(location.getLongitude(), location.getLatitude());
                }

            }

            // The buffered stream is the one later closed; the finally block closes it only if an
            // exception skipped the close below.
            out = new FileOutputStream(newFile);
            out = new BufferedOutputStream(out);
            // Lossless rewrite copies the image data unchanged and swaps only the EXIF segment.
            new ExifRewriter().updateExifMetadataLossless(originalFile, out, outputSet);

            out.close();
            out = null;


            // Delete then rename puts the rewritten file at the original path.
            originalFile.delete();
            newFile.renameTo(originalFile);

            boolean orientationChanged = true;

            // Orientation is checked again through ExifInterface and saved only when it is missing
            // or differs, so an unchanged file is not written twice.
            ExifInterface exif = new ExifInterface(style.getFilePath());
            String attribute = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            // A non-numeric tag value makes parseInt throw, which the catch below turns into a
            // null result.
            if (DateFormatValidator.isEmpty(attribute) || style.getExifOrientation() != Integer.parseInt(attribute)) {

                exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + style.getExifOrientation());
                orientationChanged = true;
            } else {
                orientationChanged = false;
            }

            if (orientationChanged) {
                exif.saveAttributes();
            }

            // For document storage the finished file is copied through the content resolver and
            // the local file removed, so the returned path points to the document location
            // instead.
            if (style.isSaveToDocumentFile()) {
                DocumentFile originalDocumentFile = style.getDocumentFile();
                OutputStream documentStream = style.getResolver().openOutputStream(originalDocumentFile.getUri());
                InputStream in = new FileInputStream(originalFile);

                byte[] buffer = new byte[1024];
                int len;
                try {
                    // read returns -1 at end of stream, which ends the loop; chunks are up to 1024
                    // bytes.
                    while ((len = in.read(buffer)) > 0) {
                        documentStream.write(buffer, 0, len);
                    }
                } finally {
                    in.close();
                    documentStream.close();
                }
                originalFile.delete();
                // Collapses every doubled slash, so a directory ending in "/" plus "/" plus
                // "a.jpg" becomes a single-slash path.
                return (StampPrefs.getDirectory() + "/" + originalDocumentFile.getName()).replace("//", "/");
            } else {
                return style.getFilePath();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            // out is null after a normal close, so this only closes the stream when an exception
            // left it open.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ioex) {
                }
            }

        }

    }

}
