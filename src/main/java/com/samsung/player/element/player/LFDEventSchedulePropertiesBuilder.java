/*
 * Builds the element properties for a scheduled LFD event element the same way as the content
 * builder, loading this data into the shared ElementPropertiesFactory and taking its common
 * properties, but it keeps only the element's size and places it at the origin. getContent returns
 * null, so this builder supplies no author content, and getElementProperties rebuilds the
 * properties on every call.
 */
package com.samsung.player.element.player;

import com.samsung.player.element.prop.ElementLayoutParams;
import com.samsung.player.element.prop.ElementProperties;

public class LFDEventSchedulePropertiesBuilder implements
    IElementPropertiesBuilder {

  private ElementPropertiesData elementPropertiesData;

  private String elementID;

  public LFDEventSchedulePropertiesBuilder(ElementPropertiesData data,
      String treeID) {
    elementPropertiesData = data;
    elementPropertiesData.getAuthorContent();
    elementID = treeID + "_" + (String) null;
  }

  public ElementProperties buildProperties() {
    ElementPropertiesFactory elementPropertiesFactory = ElementPropertiesFactory
        .getInstance();
    elementPropertiesFactory.setElementPropertiesData(elementPropertiesData);
    ElementProperties properties = elementPropertiesFactory.getCommonElementProperties();
    // Drops the element's own position and keeps its size: params of x 100, y 50, width 640,
    // height 360 become 0, 0, 640, 360.
    ElementLayoutParams elp = new ElementLayoutParams(0, 0, elementPropertiesData.getElementLayoutParams().getWidth(), elementPropertiesData.getElementLayoutParams().getHeight());
    properties.setElementLayoutParams(elp);
    return properties;

  }
  
  @Override
  public Object getPlayerState() {
    return elementPropertiesData.getPlayerState();
  }
  
  @Override
  public Object getContent() {
    return null;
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
