/*
 * Turns element data into ElementPlayer instances through PlayerFactory. renderElement gets a
 * player, hands it the content and starts playing it into a given ViewGroup; the public
 * getElementPlayer overloads stop after setting the content. The ElementPropertiesData overload
 * first lets BuildElementProperties choose a properties builder. It then takes the element ID,
 * properties and content from that builder.
 */
package com.samsung.player.element.player;

import android.content.Context;
import android.view.ViewGroup;

import com.samsung.player.element.prop.ElementProperties;

public class FrameElementRenderer {

	private Context context = null;
	
	public FrameElementRenderer(Context context)
	{
		this.context = context;
	}
	
	private ElementPlayer getElementPlayer(String elementID, ElementProperties elementProperties)
	{
		ElementPlayer elementPlayer = PlayerFactory.getInstance()
				.getElementPlayer(elementProperties, context,
						elementID);
		
		return elementPlayer;
	}
	
	/**
	 * Returns null when PlayerFactory yields no player, and in that case nothing is set or played.
	 */
	public ElementPlayer renderElement(Object elementContent, String elementID, ElementProperties elementProperties, ViewGroup frameLayout)
	{
		ElementPlayer elementPlayer = getElementPlayer(elementID, elementProperties);
		
		if(elementPlayer != null)
		{
			elementPlayer.setElementContent(elementContent);
			elementPlayer.playContent(frameLayout);
		}
		
		return elementPlayer;
	}
	
	
	public ElementPlayer getElementPlayer(String elementID, ElementPropertiesData elementPropertiesData)
	{
		ElementPlayer elementPlayer = null;
		
		BuildElementProperties buildElementProperties = new BuildElementProperties(elementPropertiesData, elementID);
		
		IElementPropertiesBuilder elementPropertiesBuilder = buildElementProperties.getElementPropertiesBuilderObject();
		
		// A null builder means no player is created and null is returned.
		if(elementPropertiesBuilder != null)
		{
			String lElementID = elementPropertiesBuilder.getElementID();
			// With the builders in this package, each call builds a fresh properties object
			// through the shared ElementPropertiesFactory.
			ElementProperties elementProperties = elementPropertiesBuilder.getElementProperties();
			Object elementContent = elementPropertiesBuilder.getContent();
			
			elementPlayer = getElementPlayer(elementContent, lElementID, elementProperties);
		}
		
		return elementPlayer;
	}
	
	
	public ElementPlayer getElementPlayer(Object elementContent, String elementID, ElementProperties elementProperties)
	{
		ElementPlayer elementPlayer = getElementPlayer(elementID, elementProperties);
		
		if(elementPlayer != null)
		{
			elementPlayer.setElementContent(elementContent);
		}
		
		return elementPlayer;
	}
	
	
}
