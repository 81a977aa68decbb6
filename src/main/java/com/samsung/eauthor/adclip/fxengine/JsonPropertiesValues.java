package com.samsung.eauthor.adclip.fxengine;

/**
 * Key names for theme slot, layer, coordinate and text data. Each string must match its key
 * exactly, including case.
 */
public class JsonPropertiesValues {
		
	//ThemeSlotContext
	public static final String LAYER_NUM = "N_LAYER_NUM";
	public static final String SLOT_TYPE = "N_SLOT_TYPE"; 
	public static final String ARR_LAYER = "arrLayer";    //it is array 
	public static final String THUMBNAIL_PATH = "thumbnailPath";
	

	//Layer -- it is array. therefore, get one by one and set Layer.
	
	public static final String LAYER_TYPE = "nLayerType"; 
	public static final String LAYER_SORCE_PATH = "layerSourcePath";
	
	//MediaCoordinates
	public static final String LAYER_SOURCE_POSITION = "layerSourcePosition"; //media coordinates info for layer
	public static final String X_POSITION = "xPos";
	public static final String Y_POSITION = "yPos"; 
	public static final String WIDTH = "nWidth"; 
	public static final String HEIGHT = "nHeight"; 
	
	public static final String TEXT_INFORMATION = "textInformation";

	//TextProperties
	public static final String LEFT_TOP_POSITION = "leftTopPosition"; //media coordinates info for text
	
	/**
	 * These keys are capitalised differently from the ones above. Keep each as written.
	 */
	public static final String TEXT_HTML = "TextHTML";
	public static final String TEXT_FONT_SIZE = "nTextFontSize"; 
	public static final String FILL_COLOR = "FillColor";
	public static final String TEXT_COLOR = "TextColor";
	public static final String TEXT_FONT_NAME = "TextFontname";
	public static final String TEXT_HALIGN = "TextHAlign";
	public static final String TEXT_VALIGN = "TextVAlign";

	
}
