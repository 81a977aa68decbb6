/*
 * Builds ElementProperties from an ElementPropertiesData that is held in one shared instance. A
 * caller gets the instance and stores its data with setElementPropertiesData. It then calls
 * getCommonElementProperties, which switches on the content type and passes the stored data to a
 * per-type builder method. Because the data lives in the single instance, each caller has to make
 * the two calls back to back, since a later set replaces the data.
 */
package com.samsung.player.element.player;

import com.samsung.player.element.misc.ElementPropertyHelper;
import com.samsung.player.element.prop.ElementProperties;
import com.samsung.player.element.prop.ImageElementProperties;

import app.media.FileTask;
import app.media.PreviewLog;

public class ElementPropertiesFactory {
	
	/**
	 * 86,400,000 milliseconds, which is 24 hours.
	 */
	protected static final int MAX_DURATION_EVENT_MILLIS = 86400000;
	
		
	private ElementPropertiesData elementPropertiesData;
	
	/**
	 * getInstance creates this lazily, and the lock object guards the null check so that
	 * concurrent first calls build only one instance.
	 */
	private static ElementPropertiesFactory instance = null;
	private static final Object GET_INSTANCE_LOCK = new Object();
	private static boolean isDebugEnabled = true;
	private static PreviewLog logger = new PreviewLog();
	
	private ElementPropertiesFactory(){		
	}
	
	public static ElementPropertiesFactory getInstance(){
   		synchronized (GET_INSTANCE_LOCK) {
   			if(instance == null){
   				instance = new ElementPropertiesFactory();
   			}
       	}
   		return instance;
   	}
	
	public void setElementPropertiesData(ElementPropertiesData elementPropertiesData)
	{
		this.elementPropertiesData = elementPropertiesData;
	}

	
	/**
	 * The content is cast to FileTask to get the effect parameters, so image data whose content
	 * has another type throws ClassCastException here. The content ID is always null and logging
	 * is switched on.
	 */
	private ImageElementProperties getImageElementProperties(ElementPropertiesData data) {
		ImageElementProperties imageElementProperties = new ImageElementProperties();
		PreviewLog.logPreview("ElementPropertiesFactory.getImageElementProperties() :: data.getOutEffectDelay() = " + data.getOutEffectDelay());
		imageElementProperties.setOutEffectDelayMillis(data.getOutEffectDelay());
		imageElementProperties.setCurrentState(data.getPlayerState());
		imageElementProperties.setFile(data.getProgramContentFile());
		ElementPropertyHelper.setEffectParams(imageElementProperties, (FileTask)data.getContent());
		data.getContent();
		imageElementProperties.setContentId(null);
		imageElementProperties.setWriteToLog(true);
		return imageElementProperties; 
	}
	
	/**
	 * Produces plain properties marked as an LFD player, carrying the player state and the main
	 * frame flag from the data.
	 */
	private ElementProperties getLFDElementProperties(ElementPropertiesData data) {
  
		ElementProperties elementProperties = new ElementProperties();
		//Set the current State
	    elementProperties.setCurrentState(data.getPlayerState());
	    elementProperties.setPlayerType(ElementPlayer.PlayerType.LFD);
	    boolean isMainFrame = data.isMainFrame();

        PreviewLog.logPreview("ElementPropertiesFactory.getLFDElementProperties() :: isMainFrame = " + isMainFrame);
        elementProperties.setMainFrame(isMainFrame);
        
		return elementProperties;
	}
	
	
private ElementProperties getDLKElementProperties(ElementPropertiesData data) {
   		
	   ElementProperties elementProperties = new ElementProperties();
	   elementProperties.setCurrentState(data.getPlayerState());
	   elementProperties.setPlayerType(ElementPlayer.PlayerType.DLK);
	   boolean isMainFrame = data.isMainFrame();

       PreviewLog.logPreview("ElementPropertiesFactory.getDLKElementProperties() :: isMainFrame = " + isMainFrame);
       elementProperties.setMainFrame(isMainFrame);    
     
		return elementProperties;
	}
	
	public ElementProperties getCommonElementProperties()
	{
		
		ElementProperties elementProperties = null;
		// Only IMAGE and LFD produce properties; any other type leaves the result null. The
		// builders in this package dereference that result at once, so they rely on one of these
		// two types.
		switch (elementPropertiesData.getContentType()) {
			case IMAGE:
						elementProperties = getImageElementProperties(elementPropertiesData);
						break;
			case LFD:
				elementProperties = getLFDElementProperties(elementPropertiesData);
				break;
		default:
			break;
		}
		return elementProperties;
	}
	
	
	
}
