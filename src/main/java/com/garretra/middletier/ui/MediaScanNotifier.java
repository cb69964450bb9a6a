/*
 * Asks the media scanner to scan one file and reports the result to a ScanListener. The
 * constructor connects at once; on connection the file's absolute path is submitted, and on
 * completion the listener receives the path and URI and the connection is closed.
 */
package com.garretra.middletier.ui;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public class MediaScanNotifier implements
		MediaScannerConnection.MediaScannerConnectionClient {
	private Context context;
	private MediaScannerConnection connection;
	private File file;
	private boolean scanning;
	private ScanListener listener;
	private boolean cancelled = false;

	public MediaScanNotifier(Context context, File f, ScanListener listener) {
		file = f;
		this.context = context;
		connection = new MediaScannerConnection(context, this);
		connection.connect();
		cancelled = false;
		this.listener = listener;
	}

	public void onMediaScannerConnected() {
		setScanning(true);
		// No MIME type is given for the file.
		connection.scanFile(file.getAbsolutePath(), null);
	}

	public void onScanCompleted(String path, Uri uri) {
		setScanning(false);
		// The listener is optional; null just skips the report.
		if (!cancelled) {
			if (listener != null) {
				listener.onScanCompleted2(path, uri);
			}
		}
		// Disconnects after the scan completes, so each instance handles one file.
		connection.disconnect();
		return;
	}

	private void setScanning(boolean scanning) {
		this.scanning = scanning;
	}
}
