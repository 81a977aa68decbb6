package com.samsung.player.element.prop;

import com.samsung.player.element.player.ElementPlayer;

import java.io.File;

/**
 * Web element settings, tagged with the WEB player type: the page's address and whether it is a
 * file on the device (then loaded as given) or a remote address.
 */
public class WebElementProperties extends ElementProperties {
    private File filePath = null;
    private String webUrl = null;
    private boolean srcFileLocalStatus = false;

    public WebElementProperties() {
        setPlayerType(ElementPlayer.PlayerType.WEB);
    }

    public void setFilePath(File filePath) {
        this.filePath = filePath;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public boolean getSrcFileLocalStatus() {
        return srcFileLocalStatus;
    }

    public void setSrcFileLocalStatus(boolean srcFileLocalStatus) {
        this.srcFileLocalStatus = srcFileLocalStatus;
    }

}
