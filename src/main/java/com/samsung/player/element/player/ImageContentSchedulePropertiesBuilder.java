/*
 * Builds properties for an image element in a content schedule through the shared
 * ElementPropertiesFactory. Each getElementProperties call builds a new object from the common
 * properties for the content type. It sets an out delay of 0 and keeps the element's width and
 * height at origin 0,0. When a player state exists, it also removes the in effect.
 */
package com.samsung.player.element.player;

import com.samsung.player.element.prop.ElementLayoutParams;
import com.samsung.player.element.prop.ElementProperties;

public class ImageContentSchedulePropertiesBuilder implements IElementPropertiesBuilder{

	private ElementPropertiesData elementPropertiesData = null;
	private String elementID;
	
	public ImageContentSchedulePropertiesBuilder(ElementPropertiesData elementPropertiesData, String elementID)
	{
		this.elementPropertiesData = elementPropertiesData;
		elementPropertiesData.getContent();
		// Concatenating null appends the text "null", so an ID of "img1" becomes "img1_null".
		this.elementID = elementID + "_" + null;

	}
	
	private void modifyElementProperties(ElementProperties lElementProperties, ElementPropertiesData elementPropertiesData)
	{
		if(elementPropertiesData.getPlayerState() != null) //if playerState is not null => remove inEffect
		{
			// Each link in the chain is checked, so properties without effect params or without an
			// in effect pass through unchanged.
			if(lElementProperties != null && lElementProperties.getElementEffectParams() != null && lElementProperties.getElementEffectParams().getInEffect() != null)
				lElementProperties.getElementEffectParams().setInEffect(null);
		}
	}
	
	
	public ElementProperties buildProperties(){
		
		ElementPropertiesFactory mElementPropertiesFactory = ElementPropertiesFactory.getInstance();
		mElementPropertiesFactory.setElementPropertiesData(elementPropertiesData);
		ElementProperties lElementProperties = mElementPropertiesFactory.getCommonElementProperties();
		
		// Both branches give 0, so the out delay is 0 whatever the content.
		lElementProperties.setElementOutDelay((getContent() == null) 
				? 0 : 0);
		 
		// Only width and height are kept, so a box at 100,50 sized 800x600 becomes 0,0,800,600.
		lElementProperties.setElementLayoutParams(new ElementLayoutParams(0, 0, elementPropertiesData.getElementLayoutParams().getWidth(), 
				elementPropertiesData.getElementLayoutParams().getHeight()));
		modifyElementProperties(lElementProperties, elementPropertiesData);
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
