/*
 * Builds the element properties for a scheduled LFD content element: the common properties come
 * from the shared ElementPropertiesFactory after this builder's data is loaded into it, and the
 * layout is then replaced with the LFD layout params. The element id is the tree id with "_11"
 * appended, and getElementProperties rebuilds the properties on every call instead of caching
 * them.
 */
package com.samsung.player.element.player;

import com.samsung.player.element.prop.ElementProperties;

public class LFDContentSchedulePropertiesBuilder implements
    IElementPropertiesBuilder {

  private ElementPropertiesData elementPropertiesData;

  private String elementID;

  public LFDContentSchedulePropertiesBuilder(ElementPropertiesData data,
      String treeID) {
    elementPropertiesData = data;
    elementID = treeID + "_11";
  }

  public ElementProperties buildProperties() {
    ElementPropertiesFactory elementPropertiesFactory = ElementPropertiesFactory
        .getInstance();
    // The factory is a shared singleton, so its data must be set right before
    // getCommonElementProperties or the properties would be built from whatever data was set there
    // last.
    elementPropertiesFactory.setElementPropertiesData(elementPropertiesData);
    ElementProperties properties = elementPropertiesFactory.getCommonElementProperties();
    
    properties.setElementLayoutParams(elementPropertiesData.getLFDLayoutParams());
    return properties;

  }
  
  @Override
  public Object getPlayerState() {
    return elementPropertiesData.getPlayerState();
  }
  
  @Override
  public Object getContent() {
    return elementPropertiesData.getAuthorContent();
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
