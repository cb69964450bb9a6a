/*
 * Keeps one stroke's colour and width together with the Path that SignatureView extends while the
 * finger moves and draws later.
 */
package com.garretra.cameraautograph.common;

import android.graphics.Matrix;
import android.graphics.Path;

/**
 * One finger stroke: its colour, width and path, in the coordinates of the displayed bitmap.
 */
public class Stroke {
	private int color;
	private float width;
	private Path path = new Path();

	public Stroke(int color, float width) {
		this.color = color;
		this.width = width;
	}

	public int getColor() {
		return color;
	}

	public float getWidth() {
		return width;
	}

	public Path getPath() {
		return path;
	}

	/** Scales path and width about the bitmap's origin, for a new display scale. */
	public void scale(float factor) {
		Matrix matrix = new Matrix();
		matrix.setScale(factor, factor);
		// The width is scaled along with the path so the line keeps its thickness relative to the
		// photo: a width of 8 scaled by 0.5 becomes 4.
		path.transform(matrix);
		width *= factor;
	}
}
