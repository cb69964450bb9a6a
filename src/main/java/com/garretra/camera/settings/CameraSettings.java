/*
 * Holds one camera's capture settings in a plain mutable bean and turns it into JSON and back with
 * Gson. Gson maps each private field by its name, so renaming a field leaves values saved under
 * the old name unread.
 */
package com.garretra.camera.settings;

import android.graphics.Rect;
import android.util.Size;

import com.google.gson.Gson;

public class CameraSettings {
	/**
	 * These initial values survive for any key a JSON string leaves out, because Gson builds the
	 * object through the class's no-argument constructor before it fills in the fields it finds.
	 */
	private int cameraId=1;
	private Size pictureSize;
	private int jpegQuality=4;
	private int exposureCompensation=0;
	private int zoom=0;
	private int flashMode=0;
	private boolean autoFocus=false;
	private boolean antiBanding=false;
	private int focusMode=1;
	private float previewScale=1.0f;
	/**
	 * pictureSize and cropRect start null and stay null until they are set or read from JSON.
	 */
	private Rect cropRect;
	private int rotation=0;
	public int getFlashMode() {
		return flashMode;
	}
	public void setFlashMode(int flashMode) {
		this.flashMode = flashMode;
	}
	public boolean isAutoFocus() {
		return autoFocus;
	}
	public void setAutoFocus(boolean autoFocus) {
		this.autoFocus = autoFocus;
	}
	public int getCameraId() {
		return cameraId;
	}
	public void setCameraId(int cameraId) {
		this.cameraId = cameraId;
	}

	public Size getPictureSize() {
		return pictureSize;
	}
	public void setPictureSize(Size pictureSize) {
		this.pictureSize = pictureSize;
	}
	public int getJpegQuality() {
		return jpegQuality;
	}
	public void setJpegQuality(int jpegQuality) {
		this.jpegQuality = jpegQuality;
	}
	public int getExposureCompensation() {
		return exposureCompensation;
	}
	public void setExposureCompensation(int exposureCompensation) {
		this.exposureCompensation = exposureCompensation;
	}
	public int getZoom() {
		return zoom;
	}
	public void setZoom(int zoom) {
		this.zoom = zoom;
	}
	public boolean isAntiBanding() {
		return antiBanding;
	}
	public void setAntiBanding(boolean antiBanding) {
		this.antiBanding = antiBanding;
	}
	public int getFocusMode() {
		return focusMode;
	}
	public void setFocusMode(int focusMode) {
		this.focusMode = focusMode;
	}
	
	public String toJson(){
		Gson gson = new Gson();
		// A new Gson is made on each call; by default it leaves null fields out, so pictureSize
		// and cropRect appear in the output only once they are set.
		return gson.toJson(this);
	}
	public static CameraSettings fromJson(String json){
		Gson gson = new Gson();
		return gson.fromJson(json, CameraSettings.class);
	}
	public float getPreviewScale() {
		return previewScale;
	}
	public void setPreviewScale(float previewScale) {
		this.previewScale = previewScale;
	}
	public Rect getCropRect() {
		return cropRect;
	}
	public void setCropRect(Rect cropRect) {
		this.cropRect = cropRect;
	}
	public int getRotation() {
		return rotation;
	}
	public void setRotation(int rotation) {
		this.rotation = rotation;
	}
	

}
