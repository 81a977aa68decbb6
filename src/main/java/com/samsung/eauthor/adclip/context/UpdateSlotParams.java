/*
 * Carries slot-update values: a workspace path, a thumbnail path, a progress value and a separate
 * image path. NativeFXEngine.NativeGetReplacedSlot takes one of these and returns this type. The
 * fields are public as well as exposed through accessors, so either route changes the same state.
 */
package com.samsung.eauthor.adclip.context;

public class UpdateSlotParams {

	public String workSpacePathJava;
	public String thumbnailPathJava;
	public int progress;
	public String sepImagePathJava;
	
	public String getWorkSpacePathJava() {
		return workSpacePathJava;
	}
	public void setWorkSpacePathJava(String workSpacePathJava) {
		this.workSpacePathJava = workSpacePathJava;
	}
	public String getThumbnailPathJava() {
		return thumbnailPathJava;
	}
	public void setThumbnailPathJava(String thumbnailPathJava) {
		this.thumbnailPathJava = thumbnailPathJava;
	}
	public int getProgress() {
		return progress;
	}
	public void setProgress(int progress) {
		this.progress = progress;
	}
	public String getSepImagePathJava() {
		return sepImagePathJava;
	}
	public void setSepImagePathJava(String sepImagePathJava) {
		this.sepImagePathJava = sepImagePathJava;
	}
}
