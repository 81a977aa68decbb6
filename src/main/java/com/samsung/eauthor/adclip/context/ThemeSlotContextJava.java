/*
 * Describes one theme slot: a type code, a layer count, a fixed-size layer array and a thumbnail
 * path. NativeFXEngine passes arrays of these to and from its native calls.
 */
package com.samsung.eauthor.adclip.context;

public class ThemeSlotContextJava {
	private int nSlotType = 0;
	/**
	 * The setter does not clamp this count, so code that walks arrLayer should bound the loop by
	 * both this count and the array length.
	 */
	private int nLayerNum = 0;		//limitation is defined in CreateADClipContextJava
	/**
	 * Starts with MAX_LAYER (12) null entries. setArrLayer swaps in the caller's array as is, so
	 * its length may differ from 12.
	 */
	private LayerJava[] arrLayer = new LayerJava[CreateADClipContextJava.MAX_LAYER];			//the information of all layers. (array)
	private String thumbnailPath = ""; 
	
	public int getnSlotType() {
		return nSlotType;
	}
	public void setnSlotType(int nSlotType) {
		this.nSlotType = nSlotType;
	}
	public int getnLayerNum() {
		return nLayerNum;
	}
	public void setnLayerNum(int nLayerNum) {
		this.nLayerNum = nLayerNum;
	}
	public LayerJava[] getArrLayer() {
		return arrLayer;
	}
	public void setArrLayer(LayerJava[] arrLayer) {
		this.arrLayer = arrLayer;
	}
	public String getThumbnailPath() {
		return thumbnailPath;
	}
	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}
	
}
