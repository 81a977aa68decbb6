/*
 * Chooses a properties builder for a frame based on the content type held in an
 * ElementPropertiesData. The public entry point uses only the content-schedule selection. IMAGE
 * and LFD each map to their own builder, and both are built with the same data and frame ID. Any
 * other type is logged and yields null.
 */
package com.samsung.player.element.player;

import app.media.Constants;
import app.media.PreviewLog;

public class BuildElementProperties {
	private boolean isDebugEnabled = true;
	private PreviewLog logger = new PreviewLog(this, isDebugEnabled);
	private ElementPropertiesData elementPropertiesData;
	/**
	 * Frame identifier passed to whichever builder is created.
	 */
	private String frameID;

	public BuildElementProperties(ElementPropertiesData elementPropertiesData,
			String frameID) {
		this.elementPropertiesData = elementPropertiesData;
		this.frameID = frameID;
	}

	public String getFrameID() {
		return frameID;
	}

	public void setFrameID(String frameID) {
		this.frameID = frameID;
	}

	public ElementPropertiesData getElementPropertiesData() {
		return elementPropertiesData;
	}

	public void setElementPropertiesData(
			ElementPropertiesData elementPropertiesData) {
		this.elementPropertiesData = elementPropertiesData;
	}

	private IElementPropertiesBuilder getContentScheduleBuilder() {

		IElementPropertiesBuilder elementPropertiesBuilder = null;

		// The content type must be non-null, because a Java switch on a null enum throws
		// NullPointerException.
		Constants.MediaType contentType = elementPropertiesData
				.getContentType();

		switch (contentType) {
		case IMAGE:
			elementPropertiesBuilder = new ImageContentSchedulePropertiesBuilder(
					elementPropertiesData, frameID);
			break;
		case LFD:
			elementPropertiesBuilder = new LFDContentSchedulePropertiesBuilder(
					elementPropertiesData, frameID);
			break;

		// No builder exists for any other type, so null is returned and callers must check for it.
		default:
			PreviewLog
					.logPreviewText("BuildElementProperties.getContentScheduleBuilder() :: unknown content type = "
							+ contentType);
		}

		return elementPropertiesBuilder;
	}

	private IElementPropertiesBuilder getEventScheduleBuilder() {

		IElementPropertiesBuilder elementPropertiesBuilder = null;

		Constants.MediaType contentType = elementPropertiesData
				.getContentType();

		switch (contentType) {
		case IMAGE:
			elementPropertiesBuilder = new ImageEventSchedulePropertiesBuilder(
					elementPropertiesData, frameID);
			break;
		case LFD:
			elementPropertiesBuilder = new LFDEventSchedulePropertiesBuilder(
					elementPropertiesData, frameID);
			break;

		default:
			PreviewLog
					.logPreviewText("BuildElementProperties.getEventScheduleBuilder() :: unknown content type = "
							+ contentType);
		}

		return elementPropertiesBuilder;
	}

	/**
	 * Returns the content-schedule builder chosen from the current data and frameID. Calling the
	 * setters first changes what a later call returns.
	 */
	public IElementPropertiesBuilder getElementPropertiesBuilderObject() {

		IElementPropertiesBuilder elementPropertiesBuilder = null;

		elementPropertiesBuilder = getContentScheduleBuilder();
		return elementPropertiesBuilder;
	}

}
