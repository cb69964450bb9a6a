/*
 * Single-method callback that carries both the path and the Uri of the tapped image to its host.
 */
package com.garretra.middletier.ui;

import android.net.Uri;

/**
 * Implemented by a gallery activity; its thumbnails call it when tapped.
 */
public interface ImageOpener {

	void openImage(String imagePath, Uri imageUri);
}
