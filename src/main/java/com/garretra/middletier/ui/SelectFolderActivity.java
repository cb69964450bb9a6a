/*
 * Folder picker that shows only the sub-directories of one current folder at a time, driven by
 * showFolder, which every navigation step goes through. Tapping a list entry descends into it, and
 * the public handlers goUp and selectFolder, which take a View, climb to the parent or return the
 * current folder. The root chosen in onCreate bounds how far goUp can climb. The writability check
 * happens only at selection, not while browsing.
 */
package com.garretra.middletier.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garretra.middletier.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Folder browser started for a result. Lists the sub-folders of the current folder; "Up" goes to
 * the parent (never above the root), "Select" returns RESULT_OK with the current folder as
 * "selectedDirectory".
 * Extras: writableOnly (with notWritableMessage), showWarning,
 * allowExternalSdCard (then EXTRA_ROOT_PATH, if given, is the root; else the primary storage).
 */
public class SelectFolderActivity extends AppCompatActivity {

	public static final String EXTRA_ROOT_PATH = "rootPath";

	private File root;
	private File currentFolder;
	private boolean writableOnly;
	private String notWritableMessage;
	private TextView currentFolderText;
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_folder);

		Intent intent = getIntent();
		writableOnly = intent.getBooleanExtra("writableOnly", false);
		notWritableMessage = intent.getStringExtra("notWritableMessage");
		String rootPath = intent.getStringExtra(EXTRA_ROOT_PATH);
		// A root path is used only when external SD cards are allowed and the path is given.
		// Otherwise browsing starts at primary external storage, even if a path was passed.
		if (intent.getBooleanExtra("allowExternalSdCard", false) && rootPath != null) {
			root = new File(rootPath);
		} else {
			root = Environment.getExternalStorageDirectory();
		}
		findViewById(R.id.textViewFolderWarning).setVisibility(
				intent.getBooleanExtra("showWarning", false) ? View.VISIBLE : View.GONE);

		currentFolderText = (TextView) findViewById(R.id.textViewCurrentFolder);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		ListView listView = (ListView) findViewById(R.id.listViewFolders);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped name is resolved against currentFolder, which showFolder set when it
				// filled the adapter, so the names and the folder always belong together.
				showFolder(new File(currentFolder, adapter.getItem(position)));
			}
		});

		showFolder(root);
	}

	private void showFolder(File folder) {
		currentFolder = folder;
		currentFolderText.setText(folder.getAbsolutePath());
		ArrayList<String> names = new ArrayList<String>();
		// listFiles returns null when the folder cannot be listed, and the list then simply shows
		// no entries.
		File[] files = folder.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					names.add(f.getName());
				}
			}
		}
		// Case-insensitive order keeps, for example, "DCIM" and "data" together, rather than
		// putting all upper-case names first.
		Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
		adapter.clear();
		adapter.addAll(names);
	}

	public void goUp(View view) {
		File parent = currentFolder.getParentFile();
		// Climbing stops at root, compared with File.equals on the path, and at the top of the
		// filesystem, where getParentFile is null.
		if (!currentFolder.equals(root) && parent != null) {
			showFolder(parent);
		}
	}

	public void selectFolder(View view) {
		// With writableOnly, an unwritable folder shows notWritableMessage and the activity stays
		// open so another folder can be picked.
		if (writableOnly && !currentFolder.canWrite()) {
			Toast.makeText(this, notWritableMessage, Toast.LENGTH_LONG).show();
			return;
		}
		Intent data = new Intent();
		// The result carries the absolute path as text, not a File or Uri.
		data.putExtra("selectedDirectory", currentFolder.getAbsolutePath());
		setResult(RESULT_OK, data);
		finish();
	}
}
