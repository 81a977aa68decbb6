/*
 * Holds per-slot theme limits: image-count bounds and video bounds, all zero until set.
 * NativeFXEngine.NativeGetThemeLimitInfo returns this type. The fields are public, so they can
 * change without the setters, and nothing enforces min not above max.
 */
package com.samsung.eauthor.adclip.context;

public class ThemeLimitJava {
	public int maxImageNum = 0;
	public int minImageNum = 0;
	public int minVideoSec = 0;
	public int maxVideoSec = 0;
	
	public int getMaxImageNum() {
		return maxImageNum;
	}
	public void setMaxImageNum(int maxImageNum) {
		this.maxImageNum = maxImageNum;
	}
	public int getMinImageNum() {
		return minImageNum;
	}
	public void setMinImageNum(int minImageNum) {
		this.minImageNum = minImageNum;
	}
	public int getMinVideoSec() {
		return minVideoSec;
	}
	public void setMinVideoSec(int minVideoSec) {
		this.minVideoSec = minVideoSec;
	}
	public int getMaxVideoSec() {
		return maxVideoSec;
	}
	public void setMaxVideoSec(int maxVideoSec) {
		this.maxVideoSec = maxVideoSec;
	}
}
