package com.garretra.camera.settings;

/**
 * A plain pair of an index and its display label, with no checks on either.
 */
public class LabeledIndex {
	private int index;
	private String label;
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	
}
