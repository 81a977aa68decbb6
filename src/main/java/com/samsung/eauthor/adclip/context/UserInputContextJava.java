/*
 * Plain holder filled through setters before the clip starts; each getter returns what was last
 * set, with 0 or null before that.
 */
package com.samsung.eauthor.adclip.context;

/**
 * What the user chose for a new clip, handed to NativeNB_StartADClip: the theme, the images and
 * videos, the workspace and thumbnail sizes and the folders the engine writes to.
 */
public class UserInputContextJava {

	private int themeNum;
	/**
	 * imageNum and videoNum are set on their own and are not derived from the lists, so nothing
	 * here keeps imageNum equal to imageList.length or videoNum equal to videoList.length.
	 */
	private int imageNum;
	private int videoNum;
	/**
	 * The arrays are stored by reference: setters keep the caller's array and getters hand out
	 * that same array, so a change to it after setting shows through here.
	 */
	private String[] imageList;
	private String[] videoList;
	/**
	 * No sizes are checked here; a width or height left unset reads as 0.
	 */
	private int workSpaceWidth;
	private int workSpaceHeight;
	private int thumbnailWidth;
	private int thumbnailHeight;
	/**
	 * Both paths are kept as strings; nothing here creates or checks the folders.
	 */
	private String saveTempPath;
	private String saveOutputPath;
	
	public UserInputContextJava() {
		
	}
	
	public int getThemeNum() {
		return themeNum;
	}
	public void setThemeNum(int themeNum) {
		this.themeNum = themeNum;
	}
	public int getImageNum() {
		return imageNum;
	}
	public void setImageNum(int imageNum) {
		this.imageNum = imageNum;
	}
	public int getVideoNum() {
		return videoNum;
	}
	public void setVideoNum(int videoNum) {
		this.videoNum = videoNum;
	}
	public String[] getImageList() {
		return imageList;
	}
	public void setImageList(String[] imageList) {
		this.imageList = imageList;
	}
	public String[] getVideoList() {
		return videoList;
	}
	public void setVideoList(String[] videoList) {
		this.videoList = videoList;
	}
	public int getWorkSpaceWidth() {
		return workSpaceWidth;
	}
	public void setWorkSpaceWidth(int workSpaceWidth) {
		this.workSpaceWidth = workSpaceWidth;
	}
	public int getWorkSpaceHeight() {
		return workSpaceHeight;
	}
	public void setWorkSpaceHeight(int workSpaceHeight) {
		this.workSpaceHeight = workSpaceHeight;
	}
	public int getThumbnailWidth() {
		return thumbnailWidth;
	}
	public void setThumbnailWidth(int thumbnailWidth) {
		this.thumbnailWidth = thumbnailWidth;
	}
	public int getThumbnailHeight() {
		return thumbnailHeight;
	}
	public void setThumbnailHeight(int thumbnailHeight) {
		this.thumbnailHeight = thumbnailHeight;
	}
	public String getSaveTempPath() {
		return saveTempPath;
	}
	public void setSaveTempPath(String saveTempPath) {
		this.saveTempPath = saveTempPath;
	}
	public String getSaveOutputPath() {
		return saveOutputPath;
	}
	public void setSaveOutputPath(String saveOutputPath) {
		this.saveOutputPath = saveOutputPath;
	}
}
