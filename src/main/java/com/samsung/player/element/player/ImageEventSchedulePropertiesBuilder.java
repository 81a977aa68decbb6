/*
 * Builds properties for an image element in an event schedule through the shared
 * ElementPropertiesFactory. Unlike the content-schedule builder, it keeps the element's position
 * and any in effect. Each getElementProperties call builds a new object with the full layout box,
 * a start delay of 0 and an out delay of MAX_DURATION_EVENT_MILLIS, which is 24 hours.
 */
package com.samsung.player.element.player;

import com.samsung.player.element.prop.ElementLayoutParams;
import com.samsung.player.element.prop.ElementProperties;

public class ImageEventSchedulePropertiesBuilder implements IElementPropertiesBuilder{

	private ElementPropertiesData elementPropertiesData = null;
	private String elementID;
	
	protected static final int MAX_DURATION_EVENT_MILLIS = 86400000;
	
	
	public ImageEventSchedulePropertiesBuilder(ElementPropertiesData elementPropertiesData, String elementID)
	{
		this.elementPropertiesData = elementPropertiesData;
		elementPropertiesData.getContent();
		// Concatenating null gives a "_null" suffix, so "img1" becomes "img1_null".
		this.elementID = elementID + "_" + null;
	}
	
	

	
	public ElementProperties buildProperties(){
		
		ElementPropertiesFactory mElementPropertiesFactory = ElementPropertiesFactory.getInstance();
		mElementPropertiesFactory.setElementPropertiesData(elementPropertiesData);
		ElementProperties lElementProperties = mElementPropertiesFactory.getCommonElementProperties();
				
		// This value is replaced by the 24-hour out delay set further down.
		lElementProperties.setElementOutDelay((getContent() == null) 
				? 0 : 0);
		
		lElementProperties.setElementLayoutParams(new ElementLayoutParams(
				elementPropertiesData.getElementLayoutParams().getX(), 
				elementPropertiesData.getElementLayoutParams().getY(), 
				elementPropertiesData.getElementLayoutParams().getWidth(), 
				elementPropertiesData.getElementLayoutParams().getHeight()));

		lElementProperties.setElementOutDelay(MAX_DURATION_EVENT_MILLIS);
		lElementProperties.setElementStartDelay(0);
		return lElementProperties;
	}

	
	
	@Override
	public Object getPlayerState() {
		return elementPropertiesData.getPlayerState();
	}

	@Override
	public Object getContent() {
		return elementPropertiesData.getContent();
	}

	@Override
	public String getElementID() {
		return elementID;
	}



	@Override
	public ElementProperties getElementProperties() {
		return buildProperties();
	}

}
