/*
 * Collects the data for one tag entry: text fields, a timestamp and an id, plus lists of keywords,
 * categories, photo paths and photo ids that grow one item at a time through the add methods.
 */
package com.garretra.camera.settings;

import java.util.ArrayList;

public class TagData {
	private String tag;
	private long timestamp;
	private String location;
	private String note;
	/**
	 * The lists start empty rather than null, so the add and count methods work on a new object.
	 * The getters hand out these same lists, so changes made through them alter this object.
	 */
	private ArrayList<String> keywords=new ArrayList<String>();
	private ArrayList<String> categories = new ArrayList<String>();
	private String burstPrefix;
	private long id;
	private String firstPath;
	private String timestampText;
	private ArrayList<String> photoPaths = new ArrayList<String>();
	private ArrayList<String> photoIds = new ArrayList<String>();

	public void addKeyword(String kw){
		keywords.add(kw);
	}
	public void addCategory(String category){
		categories.add(category);
	}
	public int getKeywordCount(){
		return keywords.size();
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public ArrayList<String> getKeywords() {
		return keywords;
	}
	
	public ArrayList<String> getCategories() {
		return categories;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public void setBurstPrefix(String burstPrefix) {
		this.burstPrefix = burstPrefix;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getFirstPath() {
		return firstPath;
	}
	public void setFirstPath(String firstPath) {
		this.firstPath = firstPath;
	}
	public String getTimestampText() {
		return timestampText;
	}
	public void setTimestampText(String timestampText) {
		this.timestampText = timestampText;
	}
	/**
	 * Paths and ids grow separately; nothing keeps the two lists the same length or ties entry i
	 * of one to entry i of the other.
	 */
	public void addPhotoPath(String path){
		photoPaths.add(path);
	}
	public ArrayList<String> getPhotoPaths() {
		return photoPaths;
	}
	public void addPhotoId(String photoId){
		photoIds.add(photoId);
	}
	public ArrayList<String> getPhotoIds() {
		return photoIds;
	}
	/**
	 * Counts photo paths only, not photo ids.
	 */
	public int getCount(){
		return photoPaths.size();
	}
	
	
}
