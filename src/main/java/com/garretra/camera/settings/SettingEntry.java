/*
 * Holds an int value, a name and an enabled flag, each with a getter and setter and no validation.
 */
package com.garretra.camera.settings;

public class SettingEntry {
	private int value;
	private String name;
	private boolean enabled;
	
	public int getValue() {
		return value;
	}
	public void setValue(int value) {
		this.value = value;
	}
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}	
	
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}	
}
