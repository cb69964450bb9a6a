/*
 * File and media-store helpers: MediaStore lookups through queryFirst, stream and file copying
 * through copyStream, path-name splitting, a removable-storage check, and bitmap load and save.
 * queryFirst returns the first row's single column or null, and always closes its cursor.
 * findMediaPath turns null into "", while getMediaId and getPathFromUri pass null on. The name
 * helpers work only on the text after the last '/' and never touch the filesystem.
 */
package com.garretra.middletier.utility;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtility {

	/** The file path of the media-store entry with this display name, or "" when none is found. */
	public static String findMediaPath(String displayName, Context context) {
		// Queries the external Files collection, which spans all media types, by exact display
		// name. With several matches, the first row the provider returns wins.
		String path = queryFirst(context, MediaStore.Files.getContentUri("external"), MediaStore.MediaColumns.DATA,
				MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[] { displayName });
		return path == null ? "" : path;
	}

	/** The media-store image id (as text) of the image with this display name, or null. */
	public static String getMediaId(String displayName, Context context) {
		// The same lookup, against the Images collection, returning the _ID column as text.
		return queryFirst(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns._ID,
				MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[] { displayName });
	}

	/** The file path behind a file:// or content:// uri, or null. */
	public static String getPathFromUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		if ("content".equals(uri.getScheme())) {
			return queryFirst(context, uri, MediaStore.MediaColumns.DATA, null, null);
		}
		return null;
	}

	private static String queryFirst(Context context, Uri uri, String column, String selection, String[] args) {
		Cursor cursor = null;
		try {
			// No sort order is given, so the first row is whatever the provider returns first.
			cursor = context.getContentResolver().query(uri, new String[] { column }, selection, args, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			// Errors are logged and swallowed; the finally block still closes the cursor before
			// null is returned.
			AppLog.logError("FileUtility", e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		// Copies in 8 KB chunks until read signals the end of the stream, so large files are never
		// held in memory whole.
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		// Flushes but closes neither stream; closing stays with the caller, as copyFile and
		// readRawResource do.
		out.flush();
	}

	public static void copyFile(File source, File target) throws IOException {
		// The nested try/finally closes the output before the input, and closes the input even
		// when opening the target fails.
		InputStream in = new FileInputStream(source);
		try {
			OutputStream out = new FileOutputStream(target);
			try {
				copyStream(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/** True when a removable storage (an SD card) is mounted beside the primary storage. */
	public static boolean isAvailable() {
		// A non-empty SECONDARY_STORAGE environment variable is taken as enough, without looking
		// at the filesystem.
		String secondary = System.getenv("SECONDARY_STORAGE");
		if (secondary != null && secondary.length() > 0) {
			return true;
		}
		String[] volumes = new File("/storage").list();
		if (volumes != null) {
			for (String volume : volumes) {
				// Skips the "emulated" and "self" entries under /storage and counts any other
				// readable entry as a removable volume.
				if (!volume.equals("emulated") && !volume.equals("self") && new File("/storage", volume).canRead()) {
					return true;
				}
			}
		}
		return false;
	}

	/** "/a/b/photo.jpg" gives "photo.jpg". */
	public static String getFileName(String path) {
		// With no '/', lastIndexOf gives -1, so the whole string is returned; a path ending in '/'
		// gives "".
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** "/a/b/photo.jpg" gives "photo". */
	public static String getBaseName(String path) {
		String name = getFileName(path);
		int dot = name.lastIndexOf('.');
		// The last dot splits, so "archive.tar.gz" gives "archive.tar" and ".nomedia" gives "".
		return dot < 0 ? name : name.substring(0, dot);
	}

	/** "/a/b/photo.jpg" gives "jpg"; a name without a dot gives "". */
	public static String getExtension(String path) {
		String name = getFileName(path);
		int dot = name.lastIndexOf('.');
		// The last dot splits here too, so "archive.tar.gz" gives "gz" and ".nomedia" gives
		// "nomedia".
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	public static boolean createDirectory(String path) {
		File dir = new File(path);
		// True when the directory already exists or was created together with any missing parents;
		// false when a plain file has that path or creation fails.
		return dir.isDirectory() || dir.mkdirs();
	}

	public static boolean isImageFile(String path) {
		// Decided by extension only and case-insensitively, so "IMG.JPG" counts; the file's
		// content is not checked.
		String ext = getExtension(path).toLowerCase();
		return ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png") || ext.equals("gif")
				|| ext.equals("bmp") || ext.equals("webp");
	}

	public static Bitmap loadBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/** Writes the bitmap as a JPEG of the given quality; false when nothing could be written. */
	public static boolean saveBitmapAsJpeg(String path, Bitmap bitmap, int quality) {
		if (bitmap == null) {
			return false;
		}
		try {
			FileOutputStream out = new FileOutputStream(path);
			try {
				// compress returns false when the bitmap could not be encoded. The file has been
				// created by then either way, and the stream is closed in both cases.
				return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			AppLog.logError("FileUtility", e.getMessage());
			return false;
		}
	}

	/** The raw resource as UTF-8 text, or "" when it cannot be read. */
	public static String readRawResource(Context context, int resId) {
		try {
			// A bad resource id throws inside the try, and the broad catch turns that into "".
			InputStream in = context.getResources().openRawResource(resId);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				copyStream(in, out);
				// The bytes are collected whole and decoded once, so multi-byte UTF-8 characters
				// split across 8 KB reads stay intact.
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return "";
		}
	}
}
