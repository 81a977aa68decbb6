package com.samsung.player.element.lfd.etc.view;

import com.samsung.player.element.player.ElementPlayer;
import com.samsung.player.element.prop.ElementProperties;

/**
 * Settings of an "etc" element, tagged with the ETC player type: the kind of card to draw (0 web
 * address, 1 presentation, 2 PDF, 3 and up an input source), the path or address it names, and a
 * drawing size.
 */
public class EtcElementProperties extends ElementProperties {
    private int type = 0;
    private String filePath = null;
    private int width = 0;
    private int height = 0;

    public EtcElementProperties() {
        setPlayerType(ElementPlayer.PlayerType.ETC);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

}
