/*
 * A mutable holder for one layer: an int type code, a source path, a MediaCoordinatesJava position
 * and TextPropertiesJava text settings. Fields start as 0 or null until a setter runs, and the
 * setters store values exactly as given, with no range or null checks. ThemeSlotContextJava keeps
 * an array of these.
 */
package com.samsung.eauthor.adclip.context;

public class LayerJava {

	private int nLayerType;
	private String layerSourcePath;
	private MediaCoordinatesJava layerSourcePosition;
	private TextPropertiesJava textInformation;
	
	public LayerJava() {
		
	}
	
	public int getnLayerType() {
		return nLayerType;
	}
	public void setnLayerType(int nLayerType) {
		this.nLayerType = nLayerType;
	}
	public String getLayerSourcePath() {
		return layerSourcePath;
	}
	public void setLayerSourcePath(String layerSourcePath) {
		this.layerSourcePath = layerSourcePath;
	}
	public MediaCoordinatesJava getLayerSourcePosition() {
		return layerSourcePosition;
	}
	public void setLayerSourcePosition(MediaCoordinatesJava layerSourcePosition) {
		this.layerSourcePosition = layerSourcePosition;
	}
	public TextPropertiesJava getTextInformation() {
		return textInformation;
	}
	public void setTextInformation(TextPropertiesJava textInformation) {
		this.textInformation = textInformation;
	}


}
