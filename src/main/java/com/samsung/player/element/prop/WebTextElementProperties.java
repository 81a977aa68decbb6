package com.samsung.player.element.prop;

import com.samsung.player.element.player.ElementPlayer;

/**
 * Web text element settings, tagged with the WEB_TXT player type: the design's height and the
 * height of the view it is shown in, which together scale its font size.
 */
public class WebTextElementProperties extends ElementProperties {
    private float lfdHeight = 0;
    private int mainParentHeight = 0;

    public WebTextElementProperties() {
        setPlayerType(ElementPlayer.PlayerType.WEB_TXT);
    }

    public float getLFDHeight() {
        return lfdHeight;
    }

    public void setLFDHeight(float lfdHeight) {
        this.lfdHeight = lfdHeight;
    }

    public int getMainParentHeight() {
        return mainParentHeight;
    }

    public void setMainParentHeight(int mainParentHeight) {
        this.mainParentHeight = mainParentHeight;
    }

}
