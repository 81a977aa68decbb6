package com.samsung.eauthor.adclip.context;

/**
 * Left-top corner of a layer's placement, in workspace pixels.
 */
public class LeftTopJava {

	private int xPos;
	private int yPos;
	
	public LeftTopJava(int xPos, int yPos) {
		this.xPos = xPos;
		this.yPos = yPos;
	}
	
	public int getxPos() {
		return xPos;
	}
	public int getyPos() {
		return yPos;
	}
}
