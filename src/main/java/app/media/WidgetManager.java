/*
 * Holds one shared WidgetManager whose dateFormats map gives each widget type a string lookup
 * built from JSON.
 */
package app.media;

import java.util.HashMap;
import java.util.Map;

public final class WidgetManager {
	public static WidgetManager instance;
	
	public enum WidgetType {
		DIGITAL_CLOCK_WIDGET, WEATHER_WIDGET, RSS_WIDGET,
	}
	
	public StringFunction dateLocalization;
	public StringMapper languageMap;
	public Map<WidgetType, StringTransform> dateFormats = new HashMap<WidgetType, StringTransform>();
	
	// Private constructor so that we can have a singleton spirit of this class
	private WidgetManager() {
	}

	public static synchronized WidgetManager getInstance() {
		if (instance == null)
			instance = new WidgetManager();
		return instance;
	}

	/**
	 * Only the first registration for each type is kept; later calls with different JSON are
	 * ignored.
	 */
	public final void registerWidget(WidgetType id, String jsonString, String name) {
		if (! dateFormats.containsKey(id)) { 
			dateFormats.put(id, new LocalizedStrings(jsonString, name));				
		}
	}
}
