package com.samsung.eauthor.adclip.context;

/**
 * Placement of a layer's source: its left-top corner and its size. Fields start as zero or null
 * until set.
 */
public class MediaCoordinatesJava {

	private LeftTopJava leftTopPosition;
	private int nWidth;
	private int nHeight;
	
	public MediaCoordinatesJava() {
		
	}
	
	public LeftTopJava getLeftTopPosition() {
		return leftTopPosition;
	}
	public void setLeftTopPosition(LeftTopJava leftTopPosition) {
		this.leftTopPosition = leftTopPosition;
	}
	public int getnWidth() {
		return nWidth;
	}
	public void setnWidth(int nWidth) {
		this.nWidth = nWidth;
	}
	public int getnHeight() {
		return nHeight;
	}
	public void setnHeight(int nHeight) {
		this.nHeight = nHeight;
	}
}
