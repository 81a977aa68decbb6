/*
 * Plays a text element by building an AnimatedTextView from the LFDElement in elementContent and
 * the TextElementProperties. The starting text comes, in this order of preference, from saved
 * state, a text file, the properties text or the element default. prepareContent builds the view
 * and renderElement adds it to parentLayout, so rendering needs a build first. Text updates are
 * posted on playerHandler and applied to the view, or trigger a build when no view exists, unless
 * the player has been REMOVED. getExistingState and restoreSavedState carry the shown text through
 * a screen rotation by way of currentState.
 */
package com.samsung.player.element.player;

import android.content.Context;

import com.samsung.player.element.image.util.EffectImageTextureViewUtil;
import com.samsung.player.element.prop.ElementLayoutParams;
import com.samsung.player.element.prop.ElementProperties;
import com.samsung.player.element.prop.TextElementProperties;
import com.samsung.player.element.text.AnimatedTextView;

import app.media.LFDElement;
import app.media.PreviewLog;

public class TextPlayer extends ElementPlayer {
    private AnimatedTextView animatedTextView = null;
    /**
     * Replaced only when elementContent is an LFDElement, so otherwise the element from an earlier
     * call is reused, and if it is null the field reads below throw NullPointerException.
     */
    private LFDElement textElement = null;
    private boolean isDebugEnabled = true;
    private PreviewLog logger = new PreviewLog(this, isDebugEnabled);

    static {
        // Runs when the class is loaded and registers this class with PlayerFactory under TEXT.
        PlayerFactory.registerPlayer(PlayerType.TEXT, TextPlayer.class);
    }

    protected TextPlayer(ElementProperties elementProperties, Context context, String playerHandlerId) {
        super(elementProperties, context, playerHandlerId);
    }

    static TextPlayer constructPlayer(ElementProperties elementProperties, Context context, String playerHandlerId) {
        return new TextPlayer(elementProperties, context, playerHandlerId);
    }

    public void refreshLFDTextView() {
        try {
            if (elementContent != null && elementContent instanceof LFDElement) {
                textElement = ((LFDElement) elementContent);
            }
        } catch (Exception e) {
            PreviewLog.logPreview(e);
            return;
        }
        int posx = elementProperties.getElementLayoutParams().getX();
        int posy = elementProperties.getElementLayoutParams().getY();

        int width = elementProperties.getElementLayoutParams().getWidth();
        int height = elementProperties.getElementLayoutParams().getHeight();
        // The font size text must parse as an int, or NumberFormatException escapes this method.
        int defaultSize = Integer.parseInt(textElement.fontSize.value.text);
        String defaultText = textElement.textValue.value.text;
        long outeffectdelaymillis = elementProperties.getOutEffectDelayMillis();
        String textFilePath = ((TextElementProperties) elementProperties).getTextFilePath();
        // The layout is the element's own rectangle, and text gets no fill-in adjustment.
        ElementLayoutParams fillInLayoutParams = new ElementLayoutParams(posx, posy, width, height);
        String dlkText = ((TextElementProperties) elementProperties).getText();
        // As an example, with currentState "Hi" and a text file path set, the view is built with
        // that path and then set to "Hi". With no saved state, a path wins over the properties
        // text, which counts only when it is non-empty, and otherwise the LFDElement's default
        // text is shown.
        if (currentState != null) {
            String savedUserTextAfterRotation = (String) currentState;
            PreviewLog.logPreview("TextPlayer.refreshLFDTextView():: SCREEN ROTATION text = "
                    + String.valueOf(defaultText));
            animatedTextView = new AnimatedTextView(context, defaultText, textElement, defaultSize, width, height,
                    textFilePath);
            animatedTextView.setText(savedUserTextAfterRotation);
        } else if (textFilePath != null) {
            animatedTextView = new AnimatedTextView(context, defaultText, textElement, defaultSize, width, height,
                    textFilePath);
        } else if (dlkText != null && dlkText.length() > 0) {
            PreviewLog.logPreview("TextPlayer.refreshLFDTextView():: DLK TEXT CASE dlkText = "
                    + String.valueOf(dlkText));
            animatedTextView = new AnimatedTextView(context, defaultText, textElement, defaultSize, width, height);
            animatedTextView.setText(dlkText);

        } else {
            animatedTextView = new AnimatedTextView(context, defaultText, textElement, defaultSize, width, height);
        }
        animatedTextView.setToRelease(false);
        EffectImageTextureViewUtil.setInEffect(animatedTextView, elementProperties);
        setInEffectRepeat(animatedTextView);
        EffectImageTextureViewUtil.setImageTransformations(animatedTextView, elementProperties);
        EffectImageTextureViewUtil.setImageParentTransformations(parentLayout, elementProperties);
        EffectImageTextureViewUtil.setSizeParams(animatedTextView, fillInLayoutParams);
        // The minimum sizes keep the view at least as wide and tall as the element.
        animatedTextView.setMinimumHeight(height);
        animatedTextView.setMinimumWidth(width);

        // Zero or more schedules the out-effect, and a negative value is only logged.
        if (outeffectdelaymillis >= 0) {
            setOutEffect(animatedTextView);

        } else {
            PreviewLog.logPreview("outeffectdelaymillis is  < 0");
        }
    }

    @Override
    protected void updatePlayer(Object updateCotent) {
        // Status is read before posting and again inside the runnable, because the player can
        // become REMOVED between the post and the run; a REMOVED player or a null playerHandler
        // drops the update.
        final STATUS animatedTextImageViewStatus = getPlayerStatus();
        final String newText = (String) updateCotent;
        PreviewLog.logPreview("TextPlayer.updatePlayer():: newText = " + newText + " playerStatus = "
                + animatedTextImageViewStatus);
        if (newText != null) {
            if (playerHandler != null && !animatedTextImageViewStatus.equals(STATUS.REMOVED)) {
                PreviewLog.logPreview("TextPlayer.updatePlayer():: newText = " + String.valueOf(newText));
                // With zero delay the change still runs later on playerHandler's thread, after the
                // messages already queued, rather than inline.
                playerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        STATUS animatedTextImageViewStatus = getPlayerStatus();
                        logger.logPreview("TextPlayer.updatePlayer.run():: playerStatus = "
                                + animatedTextImageViewStatus + " animatedTextView = " + animatedTextView);
                        if (!animatedTextImageViewStatus.equals(STATUS.REMOVED)) {
                            if (newText != null) {
                                logger.logPreview("TextPlayer.updatePlayer().run():: animatedTextView = "
                                        + animatedTextView);
                                if (animatedTextView != null) {
                                    animatedTextView.setText(newText);
                                } else {
                                    // A build started here does not use newText, because it takes
                                    // its text from currentState or the properties.
                                    refreshLFDTextView();
                                }
                            }
                        }
                    }
                }, 0);
            }
        }
    }

    @Override
    protected void prepareContent() {
        PreviewLog.logPreview("TextPlayer.prepareContent() :: called");
        refreshLFDTextView();
    }

    @Override
    protected void renderElement() {
        PreviewLog.logPreview("TextPlayer.renderElement() :: called");
        // prepareContent must already have built animatedTextView, since there is no null check
        // before addView.
        parentLayout.addView(animatedTextView);
    }

    @Override
    protected void removeElement() {
        PreviewLog.logPreview("TextPlayer.removeElement() :: called");
        parentLayout.removeAllViews();
        removeViewFromParent();
    }

    @Override
    protected void restoreSavedState() {
        // Reapplies text saved through getExistingState to an existing view, and with no view yet,
        // refreshLFDTextView's currentState branch applies it during the build.
        if (currentState != null) {
            String savedUserTextAfterRotation = (String) currentState;
            PreviewLog.logPreview("TextPlayer.restoreSavedState():: SCREEN ROTATION text = "
                    + savedUserTextAfterRotation + " animatedtextview = " + animatedTextView);
            if (animatedTextView != null) {
                animatedTextView.setText(savedUserTextAfterRotation);
            }
        }
    }

    @Override
    public Object getExistingState() {
        // Gives the view's current text, or null when no view has been built.
        String text = null;
        if (animatedTextView != null) {
            text = animatedTextView.getText();
        }
        PreviewLog.logPreview("TextPlayer.getExistingState():: text = " + String.valueOf(text));
        return text;
    }

}
