package com.samsung.player.element.prop;

import com.samsung.player.element.player.ElementPlayer;

/**
 * Text element settings, tagged with the TEXT player type: a file whose text is shown, or the
 * text itself. Both stay null until set.
 */
public class TextElementProperties extends ElementProperties {
    private String textFilePath = null;
    private String text = null;

    public TextElementProperties() {
        setPlayerType(ElementPlayer.PlayerType.TEXT);
    }

    public String getTextFilePath() {
        return textFilePath;
    }

    public String getText() {
        return text;
    }

}
