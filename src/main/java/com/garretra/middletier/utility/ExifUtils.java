/*
 * Carries photo metadata from one image file to another by reading each tag in a fixed list from
 * the source, writing it into the target, and then saving once. Only the tags named in TAGS move.
 * Tags the source lacks keep whatever value the target already has.
 */
package com.garretra.middletier.utility;

import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

public class ExifUtils {

	/**
	 * This list decides which metadata survives a copy; adding a tag here is enough for copyExif
	 * to carry it.
	 */
	private static final String[] TAGS = { ExifInterface.TAG_ORIENTATION, ExifInterface.TAG_DATETIME,
			ExifInterface.TAG_DATETIME_ORIGINAL, ExifInterface.TAG_DATETIME_DIGITIZED, ExifInterface.TAG_MAKE,
			ExifInterface.TAG_MODEL, ExifInterface.TAG_FLASH, ExifInterface.TAG_FOCAL_LENGTH,
			ExifInterface.TAG_EXPOSURE_TIME, ExifInterface.TAG_F_NUMBER, ExifInterface.TAG_ISO_SPEED_RATINGS,
			ExifInterface.TAG_WHITE_BALANCE, ExifInterface.TAG_USER_COMMENT, ExifInterface.TAG_IMAGE_DESCRIPTION,
			ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF, ExifInterface.TAG_GPS_LONGITUDE,
			ExifInterface.TAG_GPS_LONGITUDE_REF, ExifInterface.TAG_GPS_ALTITUDE, ExifInterface.TAG_GPS_ALTITUDE_REF,
			ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_GPS_DATESTAMP, ExifInterface.TAG_GPS_PROCESSING_METHOD };

	/** Copies the photo's EXIF tags (orientation, dates, camera, GPS ...) from source into target, a JPEG. */
	public static void copyExif(File source, File target) throws IOException {
		ExifInterface in = new ExifInterface(source.getAbsolutePath());
		ExifInterface out = new ExifInterface(target.getAbsolutePath());
		for (String tag : TAGS) {
			String value = in.getAttribute(tag);
			// Absent tags are skipped rather than written, so they do not overwrite an existing
			// target value.
			if (value != null) {
				out.setAttribute(tag, value);
			}
		}
		// saveAttributes writes the changes into the target file and throws IOException if it
		// cannot. The setAttribute calls alone change nothing on disk.
		out.saveAttributes();
	}
}
