/*
 * Pairs an int with a string; the accessors named id and pattern read and write the index and
 * label fields.
 */
package com.garretra.camera.settings;

public class LabeledIndex {
	private int index;
	private String label;
	public int getId() {
		return index;
	}
	public void setId(int index) {
		this.index = index;
	}
	public String getPattern() {
		return label;
	}
	public void setPattern(String label) {
		this.label = label;
	}
	
}
