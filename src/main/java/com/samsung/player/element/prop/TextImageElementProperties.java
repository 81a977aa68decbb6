package com.samsung.player.element.prop;

import com.samsung.player.element.player.ElementPlayer;

/**
 * Image settings of a text shown as an image, tagged with the TEXT_IMAGE player type.
 */
public class TextImageElementProperties extends ImageElementProperties {

    public TextImageElementProperties() {
        setPlayerType(ElementPlayer.PlayerType.TEXT_IMAGE);
    }

}
