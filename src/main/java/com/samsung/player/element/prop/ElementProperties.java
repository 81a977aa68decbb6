/*
 * Base set of properties shared by every element type: layout, timing delays, rotation, opacity,
 * effect and clip parameters, in-effect repeat settings, duration, main-frame flag and player
 * type. Each subclass shown sets the player type in its constructor, so that field names the kind
 * of element. Accessors store and return values unchanged; only setElementStartDelay has a side
 * effect, logging the new delay. Some fields begin at -1 or 255 rather than zero.
 */
package com.samsung.player.element.prop;

import com.samsung.player.element.player.ElementPlayer;

import app.media.PreviewLog;

public class ElementProperties {
    private Object mCurrentState;
    private ElementLayoutParams mElementLayoutParams;
    /**
     * The out-effect delay and the element out delay start at -1 while the start delay starts at
     * 0, so a zero out delay means a caller set it, not that it is the default.
     */
    private long mOutEffectDelayMillis = -1;
    private long mElementStartDelay = 0;
    private long mElementOutDelay = -1;
    private long mRotationAngle = 0;
    /**
     * Both opacities start at 255 and are stored as floats without clamping, so a setter given 300
     * or -1 keeps exactly that value.
     */
    private float mOpacity = 255;
    private float mFillOpacity = 255;
    /**
     * Effect and clip parameter objects stay null until set, so readers must null-check them
     * before calling getInEffect or getClipLeft.
     */
    private ElementEffectParams mElementEffectParams = null;
    private ElementClipParams mElementClipParams = null;
    /**
     * Null until setPlayerType runs; the base constructor sets nothing, so a bare
     * ElementProperties has no player type.
     */
    private ElementPlayer.PlayerType mPlayerType = null;
    /**
     * The three in-effect repeat fields and elementDuration all default to 0.
     */
    private int inEffectRepeatType = 0;
    private long inEffectRepeatInterval = 0;
    private int inEffectRepeatCount = 0;
    private long elementDuration = 0;
    private boolean isMainFrame = false;
    private PreviewLog logger = new PreviewLog(this,true);

    /**
     * @return the mOutEffectDelayMillis
     */
    public long getOutEffectDelayMillis() {
        return mOutEffectDelayMillis;
    }

    /**
     * @param outEffectDelayMillis
     *            the outEffectDelayMillis to set
     */
    public void setOutEffectDelayMillis(long outEffectDelayMillis) {
        mOutEffectDelayMillis = outEffectDelayMillis;
    }

    /**
     * @return the mCurrentState
     */
    public Object getCurrentState() {
        return mCurrentState;
    }

    /**
     * @param currentState
     *            the current state to set
     */
    public void setCurrentState(Object currentState) {
        this.mCurrentState = currentState;
    }

    /**
     * @return the mElementLayoutParams
     */
    public ElementLayoutParams getElementLayoutParams() {
        return mElementLayoutParams;
    }

    /**
     * @param mElementLayoutParams
     *            the mElementLayoutParams to set
     */
    public void setElementLayoutParams(ElementLayoutParams mElementLayoutParams) {
        this.mElementLayoutParams = mElementLayoutParams;
    }

    /**
     * @return the mElementStartDelay
     */
    public long getElementStartDelay() {
        return mElementStartDelay;
    }

    /**
     * @param mElementStart
     *            the element start delay to set
     */
    public void setElementStartDelay(long mElementStart) {
        // Logs each new start delay before storing it; this is the only setter here with a side
        // effect.
        PreviewLog.logPreview("ElementProperties setElementStartDelay : " + mElementStart);
        this.mElementStartDelay = mElementStart;
    }

    /**
     * @return the mElementOutDelay
     */
    public long getElementOutDelay() {
        return mElementOutDelay;
    }

    /**
     * @param mElementOutDelay
     *            the mElementOutDelay to set
     */
    public void setElementOutDelay(long mElementOutDelay) {
        this.mElementOutDelay = mElementOutDelay;
    }

    /**
     * Subclass constructors call this after super(), so the last call in the chain wins:
     * DigClockElementProperties gets ANALOG_CLOCK from ClockElementProperties first, then
     * DIGITAL_CLOCK from its own constructor.
     */
    public void setPlayerType(ElementPlayer.PlayerType type) {
        this.mPlayerType = type;
    }

    public ElementPlayer.PlayerType getPlayerType() {
        return mPlayerType;
    }

    public long getRotationAngle() {
        return mRotationAngle;
    }

    /**
     * The angle is stored without normalising, so 450 stays 450 rather than becoming 90.
     */
    public void setRotationAngle(long mRotationAngle) {
        this.mRotationAngle = mRotationAngle;
    }

    public ElementEffectParams getElementEffectParams() {
        return mElementEffectParams;
    }

    public void setElementEffectParams(ElementEffectParams mElementEffectParams) {
        this.mElementEffectParams = mElementEffectParams;
    }

    public ElementClipParams getElementClipParams() {
        return mElementClipParams;
    }

    public void setElementClipParams(ElementClipParams mElementClipParams) {
        this.mElementClipParams = mElementClipParams;
    }

    public float getOpacity() {
        return mOpacity;
    }

    public void setOpacity(float mOpacity) {
        this.mOpacity = mOpacity;
    }

    public float getFillOpacity() {
        return mFillOpacity;
    }

    public void setFillOpacity(float mFillOpacity) {
        this.mFillOpacity = mFillOpacity;
    }

    /**
     * Repeat type, interval and count are stored as given, with no check that they are consistent
     * with each other.
     */
    public void setInEffectRepeatType(int repeatType) {
        this.inEffectRepeatType = repeatType;
    }

    public int getInEffectRepeatType() {
        return this.inEffectRepeatType;
    }

    public void setInEffectRepeatInterval(long repeatInterval) {
        this.inEffectRepeatInterval = repeatInterval;
    }

    public long getInEffectRepeatInterval() {
        return this.inEffectRepeatInterval;
    }

    public void setInEffectRepeatCount(int repeatCount) {
        this.inEffectRepeatCount = repeatCount;
    }

    public int getInEffectRepeatCount() {
        return this.inEffectRepeatCount;
    }

    public void setElementDuration(long elementDuration) {
        this.elementDuration = elementDuration;
    }

    public long getElementDuration() {
        return this.elementDuration;
    }
    
    /**
     * Get whether the element is the main frame
     */
    public boolean isMainFrame() {
        return this.isMainFrame;
    }

    /**
     * Set whether the element is the main frame
     */
    public void setMainFrame(boolean isMainFrame) {
        this.isMainFrame = isMainFrame;
    }


}
