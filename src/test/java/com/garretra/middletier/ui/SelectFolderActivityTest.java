/*
 * Drives the folder picker under Robolectric. start builds the activity from an intent that
 * carries the root path, the writable-only flag and the toast text. Each test then clicks the up
 * button, the list and the select button, and reads the finish result or the latest toast.
 * TemporaryFolder gives every test a fresh root, so the listing depends only on what the test
 * itself creates.
 */
package com.garretra.middletier.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.garretra.middletier.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SelectFolderActivityTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The external-card and writable-only extras are the same in every test; only the root path
	 * changes.
	 */
	private SelectFolderActivity start(String root) {
		Intent intent = new Intent().putExtra("allowExternalSdCard", true).putExtra("writableOnly", true)
				.putExtra("notWritableMessage", "Cannot write here").putExtra(SelectFolderActivity.EXTRA_ROOT_PATH, root);
		return Robolectric.buildActivity(SelectFolderActivity.class, intent).setup().get();
	}

	@Test
	public void returnsTheChosenSubFolder() throws Exception {
		File root = tmp.getRoot();
		new File(root, "b").mkdir();
		new File(root, "A").mkdir();
		new File(root, "note.txt").createNewFile();
		SelectFolderActivity activity = start(root.getPath());
		ListView list = activity.findViewById(R.id.listViewFolders);
		// The plain file is left out, so only the two directories are listed; "A" is at position
		// 0, which puts "b" at position 1.
		assertEquals(2, list.getCount());
		assertEquals("A", list.getItemAtPosition(0));
		activity.findViewById(R.id.buttonFolderUp).performClick(); // stays at the root
		// Clicking position 1 opens "b", which is empty, so the list has no rows; selecting then
		// returns b's path under selectedDirectory with RESULT_OK.
		list.performItemClick(null, 1, 1);
		assertEquals(0, list.getCount());
		activity.findViewById(R.id.buttonSelectFolder).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(new File(root, "b").getPath(), shadowOf(activity).getResultIntent().getStringExtra("selectedDirectory"));
	}

	@Test
	public void refusesAFolderItCannotWriteWhenAskedForWritableOnly() {
		// The root is a path that is never created, so nothing can be written there; with
		// writableOnly set, selecting shows notWritableMessage and the activity stays open.
		SelectFolderActivity activity = start(new File(tmp.getRoot(), "removed-card").getPath());
		activity.findViewById(R.id.buttonSelectFolder).performClick();
		assertEquals("Cannot write here", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}
}
