/*
 * Wraps an ElementPropertiesData and exposes it through the IElementPropertiesBuilder interface.
 * The content and player-state getters forward straight to that data. Each request for properties
 * hands the data to the ElementPropertiesFactory instance and returns the factory's common
 * properties. The element ID is computed once in the constructor and never changes afterwards.
 */
package com.samsung.player.element.prop;

import com.samsung.player.element.player.ElementPropertiesData;
import com.samsung.player.element.player.ElementPropertiesFactory;
import com.samsung.player.element.player.IElementPropertiesBuilder;

import app.media.PreviewLog;

public class AudioContentSchedulePropertiesBuilder implements
        IElementPropertiesBuilder {
    private ElementPropertiesData elementPropertiesData;
    private String elementID;
    private static PreviewLog logger = new PreviewLog();
    private static boolean isDebugEnabled = true;

    public AudioContentSchedulePropertiesBuilder(
            ElementPropertiesData elementPropertiesData, String srcID) {
        this.elementPropertiesData = elementPropertiesData;
        elementPropertiesData.getContent();
        // Concatenating a null String produces the text "null", so a srcID of "A1" gives the ID
        // "A1_null".
        this.elementID = srcID + "_" + (String) null;
        PreviewLog.logPreview("AudioContentSchedulePropertiesBuilder id:" + elementID);
    }

    public ElementProperties buildProperties() {
        ElementPropertiesFactory eleFactory = ElementPropertiesFactory
                .getInstance();
        // The data is set on the factory immediately before getCommonElementProperties, which
        // takes no argument of its own, so keep these two calls together and in this order.
        eleFactory.setElementPropertiesData(elementPropertiesData);
        ElementProperties prop = eleFactory.getCommonElementProperties();
        return prop;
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
        return this.elementID;
    }

    @Override
    public ElementProperties getElementProperties() {
        // Each call builds again through the factory rather than returning a stored object.
        return buildProperties();
    }

}
