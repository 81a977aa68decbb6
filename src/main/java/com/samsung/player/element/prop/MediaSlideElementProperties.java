/*
 * Adds no fields of its own and only tags the base properties with the MEDIASLIDE player type.
 */
package com.samsung.player.element.prop;

import com.samsung.player.element.player.ElementPlayer;

public class MediaSlideElementProperties extends ElementProperties {

    public MediaSlideElementProperties() {
        super();
        this.setPlayerType(ElementPlayer.PlayerType.MEDIASLIDE);
    }

}
