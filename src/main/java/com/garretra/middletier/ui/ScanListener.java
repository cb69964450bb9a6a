/*
 * Receives the scanned file's path and the URI reported by the media scanner.
 */
package com.garretra.middletier.ui;

import android.net.Uri;

public interface ScanListener {
	public void onScanCompleted2(String path, Uri uri);
}
