/*
 * Shows a full-screen preview of a design. onCreate reads a JSON design string from the
 * LFDContentManger singleton and turns it into an LFDContent with a single LFDPage, whose
 * LFDElement children are built by buildFrames, buildElement, buildInnerElement and
 * buildSimpleElement. Every property is a TypedValue made by numberProperty or fileProperty. The
 * result goes to an element player from FrameElementRenderer, which draws into a RelativeLayout
 * added to the activity's layout. A close icon fades out and is disabled after a delay, a touch
 * brings it back, onPause stops playback so onResume can build a fresh player, and onDestroy stops
 * playback and clears the shared WidgetManager state.
 */
package app.media;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.samsung.mobile.contentcreator.R;
import com.samsung.player.element.player.ElementPlayer;
import com.samsung.player.element.player.ElementPropertiesData;
import com.samsung.player.element.player.FrameElementRenderer;
import com.samsung.player.element.player.LFDContentManger;
import com.samsung.player.element.prop.ElementLayoutParams;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreviewActivity extends Activity {
	private static final String TAG = PreviewActivity.class.getSimpleName();
	/**
	 * Delay before the close icon fades, used for the first hide in onCreate and again each time a
	 * touch re-arms it.
	 */
	private final int closeDelayMs = 3000;
	private RelativeLayout playerLayout = null;
	/**
	 * The parsed design; when it stays null or has no pages, onCreate finishes before any view is
	 * set up.
	 */
	private LFDContent presentation = null;
	/**
	 * Rectangle from the origin covering the measured display; it sizes the preview layer, goes to
	 * the player's properties data, and is the target the design is fitted into when placing the
	 * close icon.
	 */
	private ElementLayoutParams screenParams = null;
	private ElementPlayer player = null;
	private FrameElementRenderer renderer = null;
	private RelativeLayout previewLayer = null;
	/**
	 * Set to null in onDestroy; the delayed disable step in hideCloseTask checks for that before
	 * touching it.
	 */
	ImageView closeIcon = null;
	/**
	 * Fades the close icon out over one second and disables it a second later; it is posted on
	 * handler so touches can cancel and repost it.
	 */
	private Runnable hideCloseTask = null;
	/**
	 * Created once in onCreate; onTouchEvent and onDestroy use it to reschedule or cancel
	 * hideCloseTask.
	 */
	private Handler handler = null;
	/**
	 * Set by onPause so the next onResume rebuilds the player; the first onResume after onCreate
	 * sees false and leaves the player started in onCreate alone.
	 */
	private Boolean paused = false;
	/**
	 * Design-level audio switch kept as text; buildInnerElement compares it with "true", so it
	 * must be read before the frames are built.
	 */
	private String audioFlag;
	/**
	 * Id of the frame chosen for audio; compared with "tplFrameId_Main" in onCreate and with each
	 * inner frame's frameId in buildInnerElement.
	 */
	private String selAudioFrame;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The window flag is set before setContentView so the preview layout is laid out full
		// screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.preview_activity_main);

		// preload all player classes, each on its own: their static blocks register them
		preload("com.samsung.player.element.lfd.weather.AccuweatherHelper");
		preload("com.samsung.player.element.player.AnalogClockPlayer");
		preload("com.samsung.player.element.player.AudioPlayer");
		preload("com.samsung.player.element.player.Day7WeatherPlayer");
		preload("com.samsung.player.element.player.DigitalClockPlayer");
		preload("com.samsung.player.element.player.EtcElementPlayer");
		preload("com.samsung.player.element.player.HourlyWeatherPlayer");
		preload("com.samsung.player.element.player.ImagePlayer");
		preload("com.samsung.player.element.player.LFDPlayer");
		preload("com.samsung.player.element.player.RssPlayer");
		preload("com.samsung.player.element.player.StickerPlayer");
		preload("com.samsung.player.element.player.TextImagePlayer");
		preload("com.samsung.player.element.player.WebTextPlayer");
		preload("com.samsung.player.element.player.TextPlayer");
		preload("com.samsung.player.element.player.TodayWeatherPlayer");
		preload("com.samsung.player.element.player.VideoPlayer");
		preload("com.samsung.player.element.player.ShapePlayer");
		preload("com.samsung.player.element.player.MediaRssPlayer");
		preload("com.samsung.player.element.player.MediaSlidePlayer");
		preload("com.samsung.player.element.player.WebPlayer");

		// Shows a short notice as soon as the preview opens, before any content is parsed.
		Toast.makeText(this, R.string.MIA_SID_SHOWN_DIFFER_PREVIEW, Toast.LENGTH_SHORT).show();

		LFDContentManger lfdContentMgr = LFDContentManger.getInstance();
		// The design comes as text from the shared content manager; a null or malformed value
		// makes the JSON parse below throw, which is logged and ends in finish().
		String contentArg = lfdContentMgr.getLfdContentArg();

		// The outer try catches a bad argument and the inner one catches missing keys; pages is
		// assigned only as the last step, so any earlier failure leaves it unassigned for the
		// check below.
		try {

			// The argument is a JSON array whose one string is the design, so a wrapped argument
			// such as ["{\"W\":1}"] gives {"W":1}, escaped quotes and backslashes in its values kept.
			JSONObject content = new JSONObject(new JSONArray(contentArg).getString(0));

			try {

				presentation = new LFDContent();

				// These sizes stay text here but are later passed to Integer.parseInt to pick the
				// orientation and fit the close icon, so they must be integer text.
				presentation.displayWidth = numberProperty(content.getString("DisplayWidth"));
				presentation.displayHeight = numberProperty(content.getString("DisplayHeight"));
				presentation.audioPath = numberProperty(content.getString("audioPath"));
				// selAudioFrm and audioFlag are required keys; a design without them stops parsing
				// here and the preview closes.
				selAudioFrame = content.getString("selAudioFrm");
				audioFlag =content.getString("audioFlag");
				// The audio path survives only when audioFlag is not "false" and the main frame is
				// the selected one. Example: audioFlag "true" with selAudioFrm "frame2" clears the
				// path, while a type "24" element in the inner frame whose frameId is "frame2"
				// gets mainFrameNode set in buildInnerElement.
				if(audioFlag.equals("false")||!selAudioFrame.equals("tplFrameId_Main"))
				{
					presentation.audioPath=numberProperty("");

				}

				// The presentation has exactly one page: every inner frame and the main frame are
				// flattened into the children of this single LFDPage.
				List<LFDPage> frames = new ArrayList<LFDPage>();

				// innerFrameArr is optional and gives null when absent; mainFrame is required, and
				// without it getJSONObject throws and the preview ends.
				LFDPage currentFrame = buildFrames(content.optJSONArray("innerFrameArr"), content.getJSONObject("mainFrame"));
				// Both background keys are required even when empty; they are set on the page
				// after buildFrames has filled its elements.
				currentFrame.backgroundImage = fileProperty(content.getString("BGImageFilePath"));
				String backgroundColor = content.getString("BGColor");

				// An empty colour is replaced by the default "255;255;255" so the page never
				// carries an empty colour value.
				if (backgroundColor.length() == 0) {
					backgroundColor = "255;255;255";
				}

				currentFrame.backgroundColor = fileProperty(backgroundColor);
				frames.add(currentFrame);

				presentation.pages = frames;

			} catch (Exception e) {
				Log.d(TAG, "[preview] " + e.getMessage());
			}

		} catch (Exception e) {
			Log.d(TAG, "[preview] " + e.toString());
		}

		// content that could not be read, or that lacks a key, leaves nothing to play
		if (presentation == null || presentation.pages == null) {
			finish();
			return;
		}

		playerLayout = (RelativeLayout) findViewById(R.id.mp_player_layout);

		// force the correct orientation
		if (Integer.parseInt(presentation.displayHeight.value.text) > Integer.parseInt(presentation.displayWidth.value.text)) {
			// A design taller than it is wide locks portrait; equal sizes count as landscape.
			// Example: 1080 by 1920 gives portrait, while 1920 by 1080 or 1000 by 1000 gives
			// landscape.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		// The application context, not the activity, backs the preview layer and the display
		// query.
		Context context = getApplicationContext();

		previewLayer = new RelativeLayout(context);

		// The description is the layer's own toString followed by " /11", the same id later passed
		// to getElementPlayer.
		previewLayer.setContentDescription(previewLayer + " /11");

		// WindowManager.getDefaultDisplay is deprecated on newer API levels, hence the
		// suppression.
		@SuppressWarnings("deprecation")
		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		Point screenSize = new Point();
		// Display.getSize reports the usable size of the display, which can leave out system
		// decorations.
		display.getSize(screenSize);

		// use full-screen for the ELP
		Log.d(TAG, "[preview] getSize width = " + screenSize.x + " height = " + screenSize.y);

		// The player area starts at the origin and spans the measured display, so the preview
		// layer's margins below are both zero.
		screenParams = new ElementLayoutParams(0, 0, screenSize.x, screenSize.y);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenParams.getWidth(), screenParams.getHeight());
		params.leftMargin = screenParams.getX();
		params.topMargin = screenParams.getY();

		playerLayout.addView(previewLayer, params);

		// The renderer must exist before startPlayer, which asks it for the player; onResume calls
		// startPlayer again with this same renderer.
		renderer = new FrameElementRenderer(this);
		startPlayer();

		closeIcon = (ImageView) findViewById(R.id.closeIcon);
		closeIcon.setVisibility(View.VISIBLE);

		// The close icon has a fixed size in pixels, with no density scaling.
		int iconWidth = 111;
		int iconHeight = 111;

		// The design's size at the origin is passed with the screen rectangle to
		// FillInLayoutHelper.fillIn, and its result slp is read as the design's placed rectangle
		// when computing the icon margins.
		ElementLayoutParams spElement = new ElementLayoutParams(
			0,
			0,
			Integer.parseInt(presentation.displayWidth.value.text),
			Integer.parseInt(presentation.displayHeight.value.text)
		);

		ElementLayoutParams slp = FillInLayoutHelper.fillIn(spElement, screenParams);
		RelativeLayout.LayoutParams clp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		clp.width = iconWidth;
		clp.height = iconHeight;
		int leftMargin = slp.getX();
		int topMargin = slp.getY();
		// Right and bottom margins are the gaps between the placed rectangle's far edges and the
		// screen's. Example: a 1920 by 1080 screen with slp at x 240, y 0, width 1440, height 1080
		// gives right 1920 - 1440 - 240 = 240 and bottom 1080 - 1080 - 0 = 0.
		int rightMargin = screenParams.getWidth() - slp.getWidth() - slp.getX();
		int bottomMargin = screenParams.getHeight() - slp.getHeight() - slp.getY();

		Log.d(TAG, "[preview] AddCloseButton leftMargin = " + leftMargin + " topMargin = " + topMargin + " rightMargin = "
			+ rightMargin + " bottomMargin = " + bottomMargin);

		// Negative gaps, where the placed rectangle extends past the screen, are clamped to zero
		// before use.
		clp.setMargins(leftMargin, topMargin, rightMargin < 0 ? 0 : rightMargin, bottomMargin < 0 ? 0 : bottomMargin);

		clp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		clp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		closeIcon.setLayoutParams(clp);
		// Tapping the icon behaves like the back key, which by default finishes the activity.
		closeIcon.setOnClickListener(new ImageView.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		hideCloseTask = new Runnable () {
			@Override
			public void run () {
				// Fades from opaque to transparent over one second; fill-after keeps the icon
				// invisible once the fade ends.
				Animation anim = new AlphaAnimation(1.0f, 0.0f);
				anim.setDuration(1000);
				anim.setFillAfter(true);

				closeIcon.startAnimation(anim);

				// The disable step is delayed by the fade's length, so the icon stays clickable
				// while it fades; onTouchEvent re-enables it.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (closeIcon != null) {
							closeIcon.setEnabled(false);
						}
					}
				}, 1000);
			}
		};

		// first hide it
		if (handler == null) {
			// Scheduling only while handler is null keeps a single pending hide; later touches
			// cancel and repost on this same handler.
			handler = new Handler();
			handler.postDelayed(hideCloseTask, closeDelayMs);
		}
	}

	/**
	 * Class.forName with one argument initialises the class, running its static blocks; a name
	 * that cannot be found is ignored so the remaining classes still load, but other errors, such
	 * as a failing static block, are not caught here.
	 */
	private static void preload(String className) {
		try {
			Class.forName(className);
		} catch (ClassNotFoundException ignored) {
		}
	}

	/**
	 * Wraps a value as a "Number" property.
	 */
	private static TypedValue numberProperty (String value) {
		// Every property carries kind "0", so numberProperty and fileProperty differ only in the
		// typeName string.
		TypedValue result = new TypedValue();
		ValueHolder holder = new ValueHolder();
		holder.kind = "0";
		holder.text = value;

		result.typeName = "Number";
		result.value = holder;

		return result;
	}

	/**
	 * Same wrapper as numberProperty but typed "File"; used for element file paths and web URLs,
	 * the page background image and colour, and a sticker's HTML file.
	 */
	private static TypedValue fileProperty (String value) {
		TypedValue result = new TypedValue();
		ValueHolder holder = new ValueHolder();
		holder.kind = "0";
		holder.text = value;

		result.typeName = "File";
		result.value = holder;

		return result;
	}

	/**
	 * Children are ordered per inner frame: its slide or single element first, then its table
	 * elements. The outer frame's elements come last. A JSON error stops building, and the
	 * returned frame has no elements assigned.
	 */
	private LFDPage buildFrames (JSONArray innerFrames, JSONObject outerFrame) {

		// The page is created before the try, so even after a JSON error the caller gets a
		// non-null page on which to set its background.
		LFDPage frame = new LFDPage();
		List<LFDElement> children = new ArrayList<LFDElement>();

		try {

			if (innerFrames != null) {
				// Each inner frame's elementArr becomes either one element or a single slide
				// wrapper, depending on how many entries it holds.
				for (int m = 0; m < innerFrames.length(); m++) {
					JSONObject slide = innerFrames.getJSONObject(m);

					JSONArray elements = slide.optJSONArray("elementArr");

					if (elements != null) {
						int frameElements = elements.length();
						List<LFDElement> series = null;
						LFDElement slider = null;
						LFDElement element = null;

						// With two or more elements the frame plays as a slide: a wrapper is built
						// from element 0 and given the inner frame's own box.
						if (frameElements > 1) {
							series = new ArrayList<LFDElement>();

							slider = buildElement(slide, elements, frameElements, -1);

							// If buildInnerElement returned null after a failed read, this field
							// access throws; the catch below then leaves the page without
							// elements.
							slider.type = "MediaSlide";
							// slideCount takes the text of element 0's duration as
							// buildInnerElement left it. Example: element 0 with Duration "5000"
							// gives slideCount "5000". The wrapper's own duration and start are
							// then replaced with fixed values.
							slider.slideCount = numberProperty(String.valueOf(slider.duration.value.text));
							slider.duration = numberProperty("600000");
							slider.start = numberProperty("00:00:00");
						}

						// Every element is built again with its own index, element 0 included, so
						// the wrapper and the first child are separate objects read from the same
						// JSON.
						for (int i = 0; i < frameElements; i++) {
							element = buildElement(slide, elements, frameElements, i);

							// With a single entry the loop's last result is the element added
							// below; with an empty elementArr the loop never runs and element
							// stays null, so null is what the else branch adds.
							if (frameElements > 1) {
								series.add(element);
							}
						}

						if (frameElements > 1) {
							// It's a media slide; add the inner elements to the outer
							slider.children = series;

							children.add(slider);
						} else {
							children.add(element);
						}
					}

					// Table elements are built by buildSimpleElement alone, so they get no time
					// offset, transition or frame id.
					JSONArray tableElements = slide.optJSONArray("tableElmArr");

					if (tableElements != null) {
						// get the simple objects and append them
						for (int n = 0, li = tableElements.length(); n < li; n++) {
							children.add(buildSimpleElement(tableElements.getJSONObject(n)));
						}
					}

				}
			}

			// The main frame's elementArr is optional; its entries are built the same plain way as
			// table elements.
			JSONArray elements = outerFrame.optJSONArray("elementArr");

			if (elements != null) {
				// get the rest
				for (int n = 0, ln = elements.length(); n < ln; n++) {
					children.add(buildSimpleElement(elements.getJSONObject(n)));
				}
			}

			frame.elements = children;

		} catch(Exception e) {
			Log.d(TAG, "[preview] " + e.getMessage());
		}

		return frame;
	}

	/**
	 * Index -1 asks for a slide wrapper: element 0 is built with its frame's timing and
	 * transition, then its box is replaced by the inner frame's PositionX, PositionY, Width and
	 * Height with rotation "0". Any other index returns buildInnerElement's element unchanged.
	 * Missing box keys throw JSONException to buildFrames.
	 */
	private LFDElement buildElement (JSONObject slide, JSONArray elements, int frameElements, int index) throws JSONException  {

		LFDElement element;

		if (index == -1) {
			// first build the inner element
			element = buildInnerElement(slide, elements, frameElements, 0);

			element.positionX = numberProperty(slide.getString("PositionX"));
			element.positionY = numberProperty(slide.getString("PositionY"));
			element.width = numberProperty(slide.getString("Width"));
			element.height = numberProperty(slide.getString("Height"));
			element.rotation = numberProperty("0");

		} else {
			element = buildInnerElement(slide, elements, frameElements, index);
		}

		return element;
	}

	/**
	 * Builds one inner-frame element through buildSimpleElement and adds the frame's timing,
	 * transition and id. It returns null when frameId or transitionEffect is missing or the
	 * element's JSON object cannot be fetched, because that happens before innerElement is set; a
	 * failure after that returns the element only partly filled.
	 */
	private LFDElement buildInnerElement (JSONObject slide, JSONArray elements, int frameElements, int index) {

		LFDElement innerElement = null;

		try {

			int tsref;
			String frameId_innerFrame = slide.getString("frameId");
			String transitionEffect = slide.getString("transitionEffect");

			Log.d(TAG, "[preview] frameId_innerFrame : " + frameId_innerFrame);

			innerElement = buildSimpleElement(elements.getJSONObject(index));

			// The parsed duration is what buildSimpleElement left: the JSON Duration for type
			// "18", "86400000" for type "21", otherwise "60000".
			int duration = Integer.parseInt(innerElement.duration.value.text);
			int timeOffset = 0;

			// In a slide each element's offset is its own duration times the element count.
			// Example: a 5000 element in a frame of three gets an offset of 15000.
			if (frameElements > 1) {
				timeOffset = duration * frameElements;
			}

			if (frameElements > 1) {
				innerElement.duration = numberProperty(String.valueOf(duration));
			} else {
				// A lone element gets a fixed duration and offset of 60000, whatever its JSON
				// said.
				innerElement.duration = numberProperty("60000");
				timeOffset = 60000;
			}
			// the video of the frame that carries the selected audio plays its sound; others play muted
			if((innerElement.type.equals("24"))&&(audioFlag.equals("true")&&frameId_innerFrame.equals(selAudioFrame)))
			{
				innerElement.mainFrameNode=true;
			}
			// set the timeOffset of the innerFrame
			innerElement.reloadIntervalNode = numberProperty(String.valueOf(timeOffset));

			// Codes outside the switch leave the effect name empty. Codes "116" to "119" share the
			// same wipe name and differ only in the direction index from the second switch: "118"
			// gives 0, "116" 1, "119" 2 and "117" 3, and every other code gives -1.
			String transitionType = "";

			switch (transitionEffect) {
				case "111":
					transitionType = "Ext_Eff_Fade::CutBlackFade";
					break;

				case "115":
					transitionType = "Ext_Eff_FlyOn::ShortFadeSouth";
					break;

				case "112":
					transitionType = "Ext_Eff_FlyOn::ShortFadeEast";
					break;

				case "113":
					transitionType = "Ext_Eff_FlyOn::ShortFadeWest";
					break;

				case "114":
					transitionType = "Ext_Eff_FlyOn::ShortFadeNorth";
					break;

				case "116":
					transitionType = "Ext_Eff_Reveal::Wipe";
					break;

				case "117":
					transitionType = "Ext_Eff_Reveal::Wipe";
					break;

				case "118":
					transitionType = "Ext_Eff_Reveal::Wipe";
					break;

				case "119":
					transitionType = "Ext_Eff_Reveal::Wipe";
					break;

				case "120":
					transitionType = "Ext_Eff_Reveal2::Curtain";
					break;

				case "121":
					transitionType = "Ext_Eff_Reveal::Quadrant";
					break;

				case "122":
					transitionType = "Ext_Eff_Zoom::ZoomUp";
					break;

				case "123":
					transitionType = "Ext_Eff_Reveal2::Swiss";
					break;

				case "124":
					transitionType = "Ext_Eff_3D2::Uncover";
					break;
			}

			innerElement.effectName = numberProperty(transitionType);

			switch (transitionEffect) {
				case "118":
					tsref = 0;
					break;

				case "119":
					tsref = 2;
					break;

				case "117":
					tsref = 3;
					break;

				case "116":
					tsref = 1;
					break;

				default:
					tsref = -1;
			}

			// The direction is stored as text, so -1 becomes "-1"; the element id becomes the
			// inner frame's frameId, replacing the "HW_text" id that type "27" sets.
			innerElement.effectDirectionNode = numberProperty(tsref + "");
			innerElement.elementId = numberProperty(frameId_innerFrame);

		} catch (NumberFormatException|JSONException jse) {
			Log.d(TAG, "[preview] " + jse.getMessage());
		}

		return innerElement;
	}

	/**
	 * Builds a plain element: the common box and rotation, a default duration of "60000", then the
	 * fields for its type. Some types are rewritten: "27" to "18", "36" to "39", "57" to "61" to
	 * "57", and "Text_Sticker_Layer" to "Web". Any exception is logged and the element is returned
	 * with whatever was set before it, so a missing key gives a partly filled element rather than
	 * none; unknown types keep only the common fields.
	 */
	private LFDElement buildSimpleElement (JSONObject element) {
		LFDElement pane = new LFDElement();

		try {

			String type = element.getString("type");

			pane.type = type;

			pane.positionX = numberProperty(element.getString("PositionX"));
			pane.positionY = numberProperty(element.getString("PositionY"));
			pane.width = numberProperty(element.getString("Width"));
			pane.height = numberProperty(element.getString("Height"));

			// Rotation is optional here and defaults to "0"; type "21" later reads it again with
			// no fallback.
			if (element.has("Rotation")) {
				pane.rotation = numberProperty(element.getString("Rotation"));
			} else {
				pane.rotation = numberProperty("0");
			}

			// Set before the switch so the default survives a key error inside any case.
			pane.duration = numberProperty("60000");

			switch (type) {
				case "18": {

					pane.filePath = fileProperty(element.getString("FilePath"));
					pane.clipLeft = numberProperty(element.getString("ClipLeft"));
					pane.clipRight = numberProperty(element.getString("ClipRight"));
					pane.clipTop = numberProperty(element.getString("ClipTop"));
					pane.clipBottom = numberProperty(element.getString("ClipBottom"));
					pane.start = numberProperty(element.getString("Start"));
					pane.opacity = numberProperty(element.getString("Opacity"));
					pane.duration = numberProperty(element.getString("Duration"));

					break;
				}
				case "19": {
					pane.filePath = fileProperty(element.getString("FilePath"));
					pane.start = numberProperty(element.getString("Start"));

					break;
				}
				case "24": {
					pane.filePath = fileProperty(element.getString("FilePath"));
					pane.start = numberProperty(element.getString("Start"));
					break;
				}
				case "34": {
					pane.filePath = fileProperty(element.getString("FilePath"));
					pane.start = numberProperty(element.getString("Start"));
					break;
				}
				case "53":
				case "54":
				case "55": {
					pane.locationKey = numberProperty(element.getString("LocationKey"));
					pane.refresh = numberProperty(element.getString("Refresh"));
					pane.backgroundNode = numberProperty(element.getString("Background"));
					pane.unit = numberProperty(element.getString("Unit"));
					pane.fillOpacity = numberProperty(element.getString("Opacity"));
					pane.languageCode = numberProperty(element.getString("LanguageCode"));
					pane.date = numberProperty(element.getString("Date"));
					pane.countryNode = numberProperty(element.getString("Country"));
					pane.cityNode = numberProperty(element.getString("City"));
					pane.mode = numberProperty("2");
					pane.weatherOption = numberProperty("0");
					pane.weatherSubOption = numberProperty("0");

					break;
				}
				case "57":
				case "58":
				case "59":
				case "60":
				case "61": {

					// All five clock type codes become "57"; the image paths come from the nested
					// iconsList object.
					pane.type = "57";

					JSONObject iconsList = element.getJSONObject("iconsList");

					pane.clockBackImage = numberProperty(iconsList.getString("ClockBackImage"));
					pane.clockHourImage = numberProperty(iconsList.getString("ClockHourImage"));
					pane.clockMinuteImage = numberProperty(iconsList.getString("ClockMinuteImage"));
					pane.clockSecondImage = numberProperty(iconsList.getString("ClockSecondImage"));
					pane.analogDaylight = numberProperty(element.getString("AnalogClockDaylight"));
					pane.analogGmt = numberProperty(element.getString("AnalogClockGMT"));
					pane.analogDaylight = numberProperty(element.getString("AnalogClockDaylight"));

					break;
				}
				case "500": {
					pane.filePath = fileProperty(element.getString("FilePath"));
					pane.start = numberProperty(element.getString("Start"));

					break;
				}
				case "36":
				case "39": {
					pane.type = "39";
					pane.filePath = fileProperty(element.getString("FilePath"));
					pane.start = numberProperty(element.getString("Start"));

					break;
				}
				case "50": {
					// URL fields of types "50", "51" and "52" pass through decodeEntities before
					// being stored.
					pane.mediaRssUrl = numberProperty(decodeEntities(element.getString("MediaRSS_URL")));
					pane.mediaRssReloadDuration = numberProperty(element.getString("MediaRssReloadDuration"));
					pane.mediaRssFillInType = numberProperty(element.getString("MediaRSSFillInType"));

					break;
				}
				case "51": {
					pane.filePath = fileProperty(decodeEntities(element.getString("WebURL")));
					pane.start = numberProperty(element.getString("Start"));
					break;
				}
				case "52": {

					pane.rssUrl = numberProperty(decodeEntities(element.getString("RSS_URL")));
					pane.newsDisplayOption = numberProperty(element.getString("NewsDisplayOption"));
					pane.titleFontSize = numberProperty(element.getString("titleTextFontSize"));
					pane.titleColorNode = numberProperty(element.getString("titleTextColor"));
					pane.titleHAlign = numberProperty(element.getString("titleTextHAlign"));
					pane.pubDateFontSize = numberProperty(element.getString("pubDateTextFontSize"));
					pane.pubDateColor = numberProperty(element.getString("pubDateTextColor"));
					pane.pubDateHAlign = numberProperty(element.getString("pubDateTextHAlign"));
					pane.descFontSize = numberProperty(element.getString("descriptionTextFontSize"));
					pane.descColor = numberProperty(element.getString("descriptionTextColor"));
					pane.descHAlign = numberProperty(element.getString("descriptionTextHAlign"));
					pane.direction = numberProperty(element.getString("TextDirection"));
					pane.displayCycle = numberProperty(element.getString("DISPLAY_CYCLE"));
					pane.rssReloadDuration = numberProperty(element.getString("RssReloadDuration"));
					pane.fillOpacity = numberProperty(element.getString("FillOpacity"));
					pane.fillColor = numberProperty(element.getString("FillColor"));
					pane.textSpeed = numberProperty(element.getString("TextSpeed"));

					/**
					 * Load the static definitions
					 */
					WidgetManager.getInstance().dateLocalization = new LocalizedStringFunction(
						FileUtils.readAssetText("www/resource/JSON/dateLocalization.json", this),
						"dateLocalization"
					);

					// These assets are loaded into the shared WidgetManager each time an element
					// of this type is built; onDestroy clears dateFormats and drops the instance.
					WidgetManager.getInstance().registerWidget(
						WidgetManager.WidgetType.RSS_WIDGET,
						FileUtils.readAssetText("www/resource/JSON/rssDateFormat.json", this),
						"rssDateFormat"
					);

					break;
				}
				case "56": {
					pane.textColor = numberProperty(element.getString("TextColor"));
					pane.fillColor = numberProperty(element.getString("FillColor"));
					pane.fontSize = numberProperty(element.getString("TextFontSize"));
					pane.fillOpacity = numberProperty(element.getString("FillOpacity"));
					pane.horizontalAlign = numberProperty(element.getString("TextHAlign"));
					pane.verticalAlign = numberProperty(element.getString("TextVAlign"));
					pane.timeFormat = numberProperty(element.getString("TimeFormat"));
					pane.digitalClockGmt = numberProperty(element.getString("DigitalClockGMT"));
					pane.digitalClockDaylight = numberProperty(element.getString("DigitalClockDaylight"));
					pane.displayLanguage = numberProperty(element.getString("DisplayLanguage"));

					WidgetManager.getInstance().languageMap = new JsonPayload(
						FileUtils.readAssetText("www/resource/JSON/languageMap.json", this),
						"languageMap"
					);

					WidgetManager.getInstance().dateLocalization = new LocalizedStringFunction(
						FileUtils.readAssetText("www/resource/JSON/dateLocalization.json", this),
						"dateLocalization"
					);

					// The digital clock also needs languageMap, which the RSS case does not load;
					// dateLocalization is replaced by a new instance on each build.
					WidgetManager.getInstance().registerWidget(
						WidgetManager.WidgetType.DIGITAL_CLOCK_WIDGET,
						FileUtils.readAssetText("www/resource/JSON/digitalClockDateFormat.json", this),
						"digitalClockDateFormat"
					);

					break;
				}
				case "27": {
					// Rewritten to type "18" with a fixed id, zero clips and opacity "100", so it
					// plays like a type "18" element but keeps the default "60000" duration
					// instead of reading Duration.
					pane.type = "18";
					pane.elementId = numberProperty("HW_text");
					pane.filePath = fileProperty(element.getString("FilePath"));
					pane.clipLeft = numberProperty("0");
					pane.clipRight = numberProperty("0");
					pane.clipTop = numberProperty("0");
					pane.clipBottom = numberProperty("0");
					pane.opacity = numberProperty("100");
					pane.start = numberProperty(element.getString("Start"));
					break;
				}
				case "22": {
					pane.textLen = numberProperty(element.getString("TextLen"));
					pane.filePath = fileProperty(element.getString("FilePath"));
					pane.start = numberProperty(element.getString("Start"));
					break;
				}
				case "Text_Sticker_Layer": {

					// The sticker becomes a web element: its HTML is wrapped in a full page,
					// written to a file, and the element points at that file.
					pane.type = "Web";
					pane.webFlag = true;

					String fontStyle = element.getString("fontListHtml");
					String fallback = element.getString("TextStickerLayerHtml");

					// Relative ../../www paths in the font styles and ../resource/img/ paths in
					// the body are rewritten to the app's asset URL, because the page is loaded
					// from a file outside the assets.
					String style = ("<head><meta http-equiv='Content-Type' content='text/html; charset=UTF-8'><title>Home</title><meta name='viewport' content='width=device-width, initial-scale=1,user-scalable=no'>" +
						"<link rel='stylesheet' href='file:///android_asset/www/css/jquery-mobile/jquery.mobile-1.4.1.min.css'>" +
						"<link rel='stylesheet' type='text/css' href='file:///android_asset/www/template/css/Template.css'>" +
						"<link rel='stylesheet' type='text/css' href='file:///android_asset/www/template/css/templateGallery.css'>" +
						"<link rel='stylesheet' type='text/css' href='file:///android_asset/www/template/css/CustomImageEffects.css'>" +
						"<link rel='stylesheet' type='text/css' href='file:///android_asset/www/css/Common.css'>" +
						"<style type='text/css' id='allFontListStylID'>" + fontStyle.replaceAll("../../www", "file:///android_asset/www") + "</style>" +
						"</head>");

					// The body background is fully transparent, so whatever lies under the sticker
					// stays visible.
					fallback = ("<html>" + style + "<body style='background-color:rgba(0,0,0,0) !important;margin:0px !important;'>" +
						fallback.replaceAll("../resource/img/", "file:///android_asset/www/resource/img/") + "</body></html>");

					// fileType names the output file as fileType plus ".html" in the chosen
					// folder; FileWriter without append overwrites an existing file.
					String fileName = element.getString("fileType");

					Writer writer = null;

					try {

						String stickerPath;

						// The folder depends on playerType. The same choice is repeated for
						// htmlPath below, so both branches must stay in step. If writing fails,
						// the pane still points at that path.
						if (FirmwareState.getInstance().playerType == 5) {
							stickerPath = StoragePaths.storageRoot + ".ETabletAuthor/TIZEN_S5/";
						} else {
							stickerPath = StoragePaths.storageRoot + ".ETabletAuthor/TIZEN/";
						}

						File file = new File(stickerPath + fileName + ".html");

						// if file doesnt exists, then create it
						if (!file.exists()) {
							// The folder is not created here; if it is missing, createNewFile
							// throws IOException into the catch below.
							file.createNewFile();
						}

						FileWriter fw = new FileWriter(file);

						writer = new BufferedWriter(fw);
						writer.write(fallback);

					} catch (IOException io) {
						Log.d(TAG, "[preview] " + io.getMessage());
					} finally {
						// The BufferedWriter holds the HTML until it is flushed or closed, so this
						// close step is what gets the text onto disk.
						IoUtils.closeQuietly(writer);
					}

					String htmlPath;

					if (FirmwareState.getInstance().playerType == 5) {
						htmlPath = "file://" + StoragePaths.storageRoot + ".ETabletAuthor/TIZEN_S5/" + fileName + ".html";
					} else {
						htmlPath = "file://" + StoragePaths.storageRoot + ".ETabletAuthor/TIZEN/" + fileName + ".html";
					}

					pane.htmlFile = fileProperty(htmlPath);

					break;
				}
				case "21": {

					// Type "21" replaces the default duration with its own fixed value.
					pane.duration = numberProperty("86400000");

					String textImageSrc = element.getString("textImageSrc");
					// Base64.decode throws IllegalArgumentException on malformed input; the outer
					// catch logs it and every text field below stays unset.
					byte[] imageBytes = Base64.decode(textImageSrc, Base64.DEFAULT);
					pane.bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

					pane.fontSize = numberProperty(element.getString("TextFontSize"));
					pane.textSpeed = numberProperty(element.getString("TextSpeed"));
					pane.textColor = numberProperty(element.getString("TextColor"));

					String fillColor = element.getString("FillColor");

					pane.fillColor = numberProperty(fillColor);
					pane.fillOpacity = numberProperty(element.getString("FillOpacity"));

					// Parsed before the fields below are read, so a non-numeric TextDirection
					// throws and leaves them unset.
					int textDirection = Integer.parseInt(element.getString("TextDirection"));

					pane.direction = numberProperty(element.getString("TextDirection"));
					pane.horizontalAlign = numberProperty(element.getString("TextHAlign"));

					// Direction 1 replaces the JSON horizontal alignment with "3".
					if (textDirection == 1) {
						pane.horizontalAlign = numberProperty("3");
					}

					pane.verticalAlign = numberProperty(element.getString("TextVAlign"));
					pane.text = numberProperty(element.getString("TextHTML"));
					pane.textValue = numberProperty(element.getString("TextValue"));
					pane.fontFamily = numberProperty(element.getString("TextFontName"));
					pane.textBold = numberProperty(element.getString("TextBold"));
					pane.textItalic = numberProperty(element.getString("TextItalic"));
					pane.textUnderline = numberProperty(element.getString("TextUnderLine"));
					pane.rotation = numberProperty(element.getString("Rotation"));
					pane.strokeOpacity = numberProperty(element.getString("StrokeOpacity"));
					pane.strokeDepth = numberProperty(element.getString("StrokeDepth"));
					pane.strokeColor = numberProperty(element.getString("StrokeColor"));
					pane.shadowColor = numberProperty(element.getString("ShadowColor"));
					pane.shadowOpacity = numberProperty(element.getString("ShadowOpacity"));
					pane.shadowDepth = numberProperty(element.getString("ShadowDepth"));
					pane.shadowDirection = numberProperty(element.getString("ShadowDirection"));
					pane.strokeApplied = numberProperty(element.getString("IsStrokeApplied"));
					pane.shadowApplied = numberProperty(element.getString("IsShadowApplied"));

					if (pane.textValue.value.text == null || pane.textValue.value.text.length() == 0) {
						pane.textSpeed = numberProperty("1");
					}

					// Without an image the bitmap is dropped and an empty fill colour gets
					// "255;255;255"; with an image the direction is reset to "0", after the
					// alignment above was already chosen from the JSON direction.
					if (textImageSrc.length() == 0) {
						pane.bitmap = null;

						if (fillColor.length() == 0) {
							pane.fillColor = numberProperty("255;255;255");
							pane.mode = numberProperty("0");
						}
					} else {
						pane.direction = numberProperty("0");

					}

					boolean hasFont = false;
					String fontPath;

					// fonts that were not downloaded come from the assets
					if (element.has("IsDownloadedFont") && element.getString("IsDownloadedFont") != null
						&& element.getString("IsDownloadedFont").equalsIgnoreCase("false")) {

						// Example: TextFontName "Sans" with IsDownloadedFont "false" gives
						// "www/font/Sans.ttf"; any other flag value, or a missing key, uses the
						// download folder instead.
						fontPath = "www/font/" + element.getString("TextFontName") + ".ttf";
						hasFont = FileUtils.assetExists(this, fontPath, false);
					} else {

						fontPath = StoragePaths.fontsDownloadPath + element.getString("TextFontName") + ".ttf";
						hasFont = FileUtils.assetExists(this, fontPath, true);
					}

					// Falls back to NotoSans-Regular when the font file is absent, or when
					// playerType is 2 or 3, whichever source was chosen above.
					if (!hasFont || FirmwareState.getInstance().playerType == 2 || FirmwareState.getInstance().playerType == 3) {
						fontPath = "www/font/NotoSans-Regular.ttf";
					}

					// fontUrl is an asset path unless a downloaded font was found and the fallback
					// did not apply.
					pane.fontUrl = numberProperty(fontPath);
					// These three are fixed for every type "21" element, whatever the branches
					// above chose.
					pane.mode = numberProperty("0");
					pane.wrap = numberProperty("0");
					pane.showBorder = numberProperty("False");

					break;
				}
				default: {
					// Unsupported element type

				}
			}

		} catch (Exception jse) {
			Log.d(TAG, "[preview] " + jse.getMessage());
		}

		return pane;
	}

	/**
	 * Wraps the screen rectangle and the current presentation into properties data, asks the
	 * renderer for the player with id "11", and starts it in previewLayer. On the first start, a
	 * failure to get the player is logged and leaves player null, so nothing plays.
	 */
	private void startPlayer() {

		ElementPropertiesData data = new ElementPropertiesData(screenParams);
		data.setContent(presentation);

		try {

			player = renderer.getElementPlayer("11", data);

		} catch (Exception e){
            Log.d(TAG, "[preview] " + Log.getStackTraceString(e));
        }

		if (player != null) {
			// playContent fills previewLayer with the player's views; onResume clears them before
			// starting again.
			player.playContent(previewLayer);
		}
	}

	/**
	 * Runs even after the early finish in onCreate, so every step is guarded by a null check; the
	 * widget state filled by the clock and RSS cases is cleared, so the next preview loads it
	 * again.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		/**
		 * Cleanup all widget entries
		 */
		WidgetManager.getInstance().dateFormats.clear();
		// The clear goes through getInstance first, so it acts on the old object before the
		// instance is dropped.
		WidgetManager.instance = null;

		if (player != null && !player.isPlayerStopped()) {
			player.stopPlayContent();
		}

		if (previewLayer != null) {
			previewLayer.setOnTouchListener(null);
		}

		// Only hideCloseTask is removed; the disable step is posted on its own Handler, which is
		// why it checks closeIcon for null.
		if (handler != null) {
			handler.removeCallbacks(hideCloseTask);
		}

		presentation = null;
		closeIcon = null;
	}

	/**
	 * Restarts only after onPause has run; the stopped player is replaced by a new one built from
	 * the same presentation and renderer.
	 */
	@Override
	protected void onResume() {

		if (paused) {
			// the stopped player's layer makes way for the new one
			previewLayer.removeAllViews();
			startPlayer();

			paused = false;
		}

		super.onResume();
	}

	/**
	 * Playback stops on every pause, and paused tells onResume to build a fresh player rather than
	 * resume this one.
	 */
	@Override
	protected void onPause() {

		if (player != null && !player.isPlayerStopped()) {
			player.stopPlayContent();
		}

		paused = true;

		super.onPause();
	}

	/**
	 * Activity.onTouchEvent sees only touches that no view consumed. Each touch-down re-enables
	 * the icon, fades it in over 100 ms and restarts the hide countdown; returning false leaves
	 * the event unconsumed.
	 */
	@Override
	public boolean onTouchEvent (MotionEvent event) {

		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {

			closeIcon.setEnabled(true);

			Animation anim = new AlphaAnimation(0.0f, 1.0f);
			anim.setDuration(100);
			anim.setFillAfter(true);

			closeIcon.startAnimation(anim);

			// Removing before posting keeps a single hide pending, so the icon stays visible for
			// the full delay after the last touch.
			handler.removeCallbacks(hideCloseTask);
			handler.postDelayed(hideCloseTask, closeDelayMs);
		}

		return false;
	}

	/**
	 * Replaces four entity forms; &#92; becomes "/". The order does not matter, because no
	 * replacement produces an '&'.
	 */
	private static String decodeEntities (String in) {
		// replaceAll reads each pattern as a regular expression, but '&', '#', ';' and digits all
		// match literally here; an input with none of these forms comes back unchanged.
		return
			in.replaceAll("&quot;", "\"")
			  .replaceAll("&#91;", "[")
			  .replaceAll("&#93;", "]")
			  .replaceAll("&#92;", "/");
	}
}
