/*
 * Keeps one shared, lazily created instance holding template frames parsed from JSON, the
 * font-loading task, UI and plugin helpers, and two insertion-ordered maps of VolleyHelper
 * entries. The constructor is private, so getInstance is the only way to reach it.
 */
package app.media;

import android.content.Context;
import android.os.AsyncTask;

import com.samsung.eauthor.adclip.context.ThemeLimitJava;
import com.samsung.mobile.contentcreator.plugins.TemplateFramePlugin;
import com.samsung.mobile.contentcreator.plugins.UiHandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TemplateState {

	public ArrayList<TemplateFrame> frames;
	public String currentName;
	public long lastUpdate = 0L;
	public FrameStore frameStore = new FrameStore();
	public WebFontTask fontTask;
	public UiHandler uiHandler;

	public ThemeLimitJava themeLimit = new ThemeLimitJava();

	public TemplateFramePlugin templatePlugin;

	static private TemplateState instance;

	public static TemplateState getInstance() {
		// Locking on the class makes concurrent first calls create just one instance.
		synchronized (TemplateState.class) {
			if (instance == null) {
				instance = new TemplateState();
			}
			return instance;
		}
	}

	public LinkedHashMap<String, VolleyHelper> entriesByName = new LinkedHashMap<String, VolleyHelper>();
	public LinkedHashMap<String, VolleyHelper> entriesByKey = new LinkedHashMap<String, VolleyHelper>();

	private TemplateState() {
	}

	public final void parseFrames(JSONArray paramArray) {

		try {

			// Only the first array element is read; each of its frames entries needs an id and a
			// data object with integer x1, y1, x2 and y2.
			JSONArray frameArray = paramArray.getJSONObject(0).getJSONArray("frames");

			for (int i1 = 0; i1 < frameArray.length(); i1++) {

				JSONObject frameJson = frameArray.getJSONObject(i1);

				String id = frameJson.getString("id");
				JSONObject data = frameJson.getJSONObject("data");

				int x1 = data.getInt("x1");
				int y1 = data.getInt("y1");
				int x2 = data.getInt("x2");
				int y2 = data.getInt("y2");

				TemplateFrame frame = new TemplateFrame(id, x1, y1, x2, y2);
				// Frames are appended, not replaced, and the list starts null, so it must be
				// assigned before this runs; a JSON error ends the loop but keeps frames already
				// added.
				frames.add(frame);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public final void loadFonts(final Context context) {

		// A new task starts only when none exists or the current one has not started; once it is
		// running or finished, further calls do nothing.
		if (fontTask == null
				|| fontTask.getStatus() == AsyncTask.Status.PENDING) {
			fontTask = new WebFontTask(context);
			fontTask.execute("www/font", "ADClip", "BG");
		}
	}

}
