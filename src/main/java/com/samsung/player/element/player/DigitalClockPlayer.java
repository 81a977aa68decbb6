/*
 * Shows a digital clock as a player element. prepareContent builds a DigitalClockView from the
 * element's layout and clock settings. It also applies in effects, transformations, sizing and an
 * optional out effect. renderElement then adds that view to the parent layout, and removeElement
 * clears the layout. The clock keeps no playback state, so saving, restoring and updating state do
 * nothing beyond logging.
 */
package com.samsung.player.element.player;

import android.content.Context;

import com.samsung.player.element.clock.DigitalClockView;
import com.samsung.player.element.image.util.EffectImageTextureViewUtil;
import com.samsung.player.element.image.view.EffectImageTextureView;
import com.samsung.player.element.prop.ClockElementProperties;
import com.samsung.player.element.prop.DigClockElementProperties;
import com.samsung.player.element.prop.ElementLayoutParams;
import com.samsung.player.element.prop.ElementProperties;

import app.media.PreviewLog;

public class DigitalClockPlayer extends ElementPlayer {

	private boolean isDebugEnabled = true;

	private PreviewLog logger = new PreviewLog(this, isDebugEnabled);

	/**
	 * Built in prepareContent and null before that, so renderElement depends on prepareContent
	 * having run first.
	 */
	private EffectImageTextureView digitalClockView = null;

	static {
		// Runs when the class is initialized and registers this class in PlayerFactory under
		// DIGITAL_CLOCK.
		PlayerFactory.registerPlayer(PlayerType.DIGITAL_CLOCK,
				DigitalClockPlayer.class);
	}

	protected DigitalClockPlayer(ElementProperties elementProperties,
			Context context, String elementUid) {
		super(elementProperties, context, elementUid);
	}

	/**
	 * Package-level factory method that calls the protected constructor.
	 */
	static DigitalClockPlayer constructPlayer(
			ElementProperties elementProperties, Context context,
			String elementUid) {

		return new DigitalClockPlayer(elementProperties, context, elementUid);
	}

	/**
	 * There is nothing to restore, which matches the empty state returned by getExistingState.
	 */
	@Override
	protected void restoreSavedState() {
	}

	@Override
	public Object getExistingState() {
		// Returns a new empty object on each call, because the clock has no state to carry over.
		return new Object();
	}

	private void refreshDigitalClock() {
		PreviewLog.logPreview("DigitalClockPlayer.refreshDigitalClock() elementPlayer = " + this);
		createImageView();
	}

	private void createImageView() {
		int x = elementProperties.getElementLayoutParams().getX();
		int y = elementProperties.getElementLayoutParams().getY();
		int w = elementProperties.getElementLayoutParams().getWidth();
		int h = elementProperties.getElementLayoutParams().getHeight();
		// These casts require the properties to be DigClockElementProperties, or they throw
		// ClassCastException. The time zone is read through ClockElementProperties instead.
		int timeFormat = ((DigClockElementProperties) elementProperties)
				.getTimeFormat();
		int textColor = ((DigClockElementProperties) elementProperties)
				.getTextColor();
		int fillOpacityValue = ((DigClockElementProperties) elementProperties)
				.getFillOpacityValue();
		int textSize = ((DigClockElementProperties) elementProperties)
				.getTextSize();

		long outEffectMillis = elementProperties.getOutEffectDelayMillis();
		String timeZone = ((ClockElementProperties) elementProperties)
				.getTimeZoneString();

		String fillColor = ((DigClockElementProperties) elementProperties)
				.getFillColor();
		int textDayLightSaving = ((DigClockElementProperties) elementProperties)
				.getDaylightSavingTime();
		String langCode = ((DigClockElementProperties) elementProperties)
				.getDisplayLanguageCode();

		// The view is built with its size, time format, time zone and daylight-saving setting.
		// Language, colors, opacity, text size and alignment are applied through setters
		// afterwards, followed by init().
		digitalClockView = new DigitalClockView(context, w, h, timeFormat,
				timeZone, textDayLightSaving);
		// set inTransformation
		EffectImageTextureViewUtil.setInEffect(digitalClockView,
				elementProperties);
		setInEffectRepeat(digitalClockView);
		EffectImageTextureViewUtil.setImageTransformations(digitalClockView,
				elementProperties);

		// set inTransformation parent layout
		EffectImageTextureViewUtil.setImageParentTransformations(parentLayout,
				elementProperties);

		ElementLayoutParams elementLayoutParams = new ElementLayoutParams(x, y,
				w, h);

		EffectImageTextureViewUtil.setSizeParams(digitalClockView,
				elementLayoutParams);

		digitalClockView.setMinimumHeight(h);
		digitalClockView.setMinimumWidth(w);

		((DigitalClockView) digitalClockView).setDisplayLanguageCode(langCode);
		((DigitalClockView) digitalClockView).setFillColor(fillColor);
		((DigitalClockView) digitalClockView).setTextColor(textColor);
		((DigitalClockView) digitalClockView)
				.setFillOpacityValue(fillOpacityValue);
		((DigitalClockView) digitalClockView).setTextSize(textSize);

		((DigitalClockView) digitalClockView)
				.setTextHAlign(((DigClockElementProperties) elementProperties).getTextHAlign());
		((DigitalClockView) digitalClockView)
				.setTextVAlign(((DigClockElementProperties) elementProperties).getTextVAlign());
		((DigitalClockView) digitalClockView).init();
		// A negative out-effect delay only logs a message and attaches no out effect.
		if (outEffectMillis >= 0) {
			setOutEffect(digitalClockView);
		} else {
			PreviewLog.logPreview("outeffectdelaymillis is  < 0");
		}
	}

	@Override
	protected void prepareContent() {
		PreviewLog.logPreview("DigitalClockPlayer.prepareContent() elementPlayer = " + this);
		refreshDigitalClock();
	}

	@Override
	protected void renderElement() {
		PreviewLog.logPreview("DigitalClockPlayer.renderElement() elementPlayer = " + this);
		parentLayout.addView(digitalClockView);
	}

	@Override
	protected void removeElement() {
		PreviewLog.logPreview("DigitalClockPlayer.removeElement() elementPlayer = " + this);
		// Removes every child of the parent layout, not just the clock view, before calling
		// removeViewFromParent.
		parentLayout.removeAllViews();
		removeViewFromParent();
	}

	@Override
	public void stopPlayContent() {
		PreviewLog.logPreview("DigitalClockPlayer.stopPlayContent() elementPlayer = " + this);
		super.stopPlayContent();
	}

	/**
	 * State updates are ignored apart from the log line.
	 */
	@Override
	protected void updatePlayer(Object state) {
		PreviewLog.logPreview("DigitalClockPlayer.updatePlayer()");
	}

}
