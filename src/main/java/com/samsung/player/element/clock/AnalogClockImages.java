/*
 * Holds four image file paths, for the hour, minute and second hands and for the background, each
 * null until its setter is called. Each getter returns exactly what was last set, with no checking
 * or copying.
 */
package com.samsung.player.element.clock;

public class AnalogClockImages {

	private String clockHourFile = null;

	private String clockMinFile = null;

	private String clockSecFile = null;

	private String clockBgFile = null;

	public void setClockHourPath(String clockHourFile) {
		this.clockHourFile = clockHourFile;
	}

	public String getClockHourPath() {
		return clockHourFile;
	}

	public void setClockMinPath(String clockMinFile) {
		this.clockMinFile = clockMinFile;
	}

	public String getClockMinPath() {
		return clockMinFile;
	}

	public void setClockSecPath(String clockSecFile) {
		this.clockSecFile = clockSecFile;
	}

	public String getClockSecPath() {
		return clockSecFile;
	}

	public void setClockBgPath(String clockBgFile) {
		this.clockBgFile = clockBgFile;
	}

	public String getClockBgPath() {
		return clockBgFile;
	}
}
