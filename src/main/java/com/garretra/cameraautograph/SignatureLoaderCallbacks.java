/*
 * Queries MediaStore for images whose display name contains the signed-copy marker and stores how
 * many there are in the activity. The count comes from the images on the device, not from
 * preferences. The activity's LoaderManager calls onCreateLoader and then onLoadFinished, after
 * which minSignedCount holds the number of matching rows.
 */
package com.garretra.cameraautograph;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * Counts the images already signed (named *_AAAGC*) in MediaStore into minSignedCount, so the
 * trial count survives a reset of the preferences.
 */
public class SignatureLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
	private AutographActivity activity;

	public SignatureLoaderCallbacks(AutographActivity activity) {
		this.activity = activity;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Only _ID is projected, since only the row count is used.
		return new CursorLoader(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID },
				MediaStore.Images.Media.DISPLAY_NAME + " LIKE ?",
				new String[] { "%_AAAGC%" }, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// A null cursor leaves minSignedCount as it was.
		if (cursor != null) {
			activity.minSignedCount = cursor.getCount();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
}
