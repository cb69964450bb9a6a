/*
 * Immutable pair of ints with two sets of names for the same fields: getFirst/getSecond and
 * getWidth/getHeight, the latter used by BitmapUtils.measureText.
 */
package com.garretra.middletier.util;

/**
 * Two ints; as text bounds the first is the width and the second the height.
 */
public class IntPair {

	private final int first;
	private final int second;

	public IntPair(int first, int second) {
		this.first = first;
		this.second = second;
	}

	public int getFirst() {
		return first;
	}

	public int getSecond() {
		return second;
	}

	public int getWidth() {
		return first;
	}

	public int getHeight() {
		return second;
	}
}
