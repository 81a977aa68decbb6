/*
 * Supplies an element's ID, properties, content and player state for creating a player.
 */
package com.samsung.player.element.player;

import com.samsung.player.element.prop.ElementProperties;

public interface IElementPropertiesBuilder {
	Object getContent();
	String getElementID();
	ElementProperties getElementProperties();
	Object getPlayerState();
	
}
