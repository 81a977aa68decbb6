/*
 * Plays an authored multi-page layout inside parentLayout. prepareContent takes the page list from
 * the content and restores any saved snapshot, and renderElement starts the first page and the
 * background music. lfdPageRunnable on lfdHandler then rebuilds the page whenever the page
 * duration runs out. Building a page stops and drops the previous element players. playLFDElement
 * then turns the elements of the list's first entry into ElementPlayers, stored under generated
 * ids in elementPlayerMap. Their start and out delays come from authored seconds, shifted by time
 * already elapsed on a restored page and by each element's duration policy. getExistingState packs
 * the page index, page start time and attached players' states into an LFDState, and the shared
 * listener routes clicks to page moves and decides whether a removed element is replayed.
 */
package com.samsung.player.element.player;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.samsung.player.element.ElementListener;
import com.samsung.player.element.image.util.EffectImageTextureViewUtil;
import com.samsung.player.element.image.view.EffectImageTextureView;
import com.samsung.player.element.lfd.ColorView;
import com.samsung.player.element.lfd.etc.view.EtcElementProperties;
import com.samsung.player.element.prop.ClockElementProperties;
import com.samsung.player.element.prop.DigClockElementProperties;
import com.samsung.player.element.prop.ElementClipParams;
import com.samsung.player.element.prop.ElementEffect;
import com.samsung.player.element.prop.ElementEffectParams;
import com.samsung.player.element.prop.ElementLayoutParams;
import com.samsung.player.element.prop.ElementProperties;
import com.samsung.player.element.prop.HourlyWeatherElementProperties;
import com.samsung.player.element.prop.ImageElementProperties;
import com.samsung.player.element.prop.MediaRssElementProperties;
import com.samsung.player.element.prop.MediaSlideElementProperties;
import com.samsung.player.element.prop.RssElementProperties;
import com.samsung.player.element.prop.ShapeElementProperties;
import com.samsung.player.element.prop.StickerElementProperties;
import com.samsung.player.element.prop.TextImageElementProperties;
import com.samsung.player.element.prop.TodaysWeatherElementProperties;
import com.samsung.player.element.prop.VideoElementProperties;
import com.samsung.player.element.prop.WeatherElementProperties;
import com.samsung.player.element.prop.WebElementProperties;
import com.samsung.player.element.prop.WebTextElementProperties;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.StringTokenizer;

import app.media.FirmwareState;
import app.media.ClassResolver;
import app.media.ColorParser;
import app.media.LFDElement;
import app.media.IoUtils;
import app.media.LFDContent;
import app.media.PreviewLog;
import app.media.LFDPage;
import app.media.TimeUtils;
import app.media.TypedValue;

/**
 * playLFDPage, playGlobalPage and getCurrentPageFromList all read entry BACKGROUND_PAGE of pgList.
 * currentPageIndex only advances and wraps to DEFAULT_PAGE. The page duration, background image
 * and elements therefore all come from that first entry.
 */
public class LFDPlayer extends AuthorPlayer {

	/**
	 * The no-argument Handler binds to the looper of the thread that creates this player, so
	 * lfdPageRunnable and the page rebuilds it triggers run on that thread.
	 */
	protected Handler lfdHandler = new Handler();
	/**
	 * Starts at 0 and is advanced before a page plays, so the first playCurrentLFDPage moves it to
	 * 1. getExistingState and moveToPage store one less than the page they want for the same
	 * reason.
	 */
	protected int currentPageIndex = 0;

	/**
	 * Keys are generated element ids. A null value marks an element skipped as not visible, and it
	 * still reserves its id. clearKeyPlayerMap sets the map to null on each page change.
	 */
	protected Map<String, ElementPlayer> elementPlayerMap = null;
	/**
	 * Not cleared on a page change; an id reused by a later page overwrites the earlier element.
	 */
	protected Map<String, LFDElement> pageElementMap = null;

	protected long pageLoadStartTime = 0;
	/**
	 * Seconds in one day. It is multiplied by 1000 where a millisecond delay is needed, and used
	 * unscaled in loop mode, whose values are in seconds.
	 */
	int FULL_DAY = 86400;

	private LFDContent lfdContent = null;

	/**
	 * Index 0 of pgList is the entry whose elements are played; DEFAULT_PAGE is where
	 * currentPageIndex wraps to. A repeat type equal to ALWAYSREPEATE makes videos loop in modes
	 * 0, 2 and 3.
	 */
	private static final int BACKGROUND_PAGE = 0;
	private static final int DEFAULT_PAGE = 1;
	private static final String ALWAYSREPEATE = "0";

	/**
	 * Background layers added by LFDBackgroundRenderer. clearLfdView keeps them when pgList has at
	 * most two entries, and each new background replaces the reference.
	 */
	private RelativeLayout colorParentLayout, imageParentLayout;
	// global display property
	private static final int GLOBAL_DISPLAY_PROPERTY_FOREGROUND = 0;
	private static final int GLOBAL_DISPLAY_PROPERTY_BACKGROUND = 1;

	/**
	 * Duration policy modes as parsed from an element's duration policy text; every parse of that
	 * text falls back to DEFAULT_DURATION_POLICY when it is not an integer.
	 */
	private static final int DURATION_POLICY_MODE_FINISHED_IN_DEFINE_TIME = 0;
	private static final int DURATION_POLICY_MODE_WAIT_FOR_INPUT = 1;
	private static final int DURATION_POLICY_MODE_REPEAT_UNTIL_DESIGNATED_TIME = 2;
	private static final int DURATION_POLICY_MODE_LOOP = 3;
	private static int DEFAULT_DURATION_POLICY = DURATION_POLICY_MODE_FINISHED_IN_DEFINE_TIME;

	/**
	 * currentState comes from the properties so restoreSavedState can read it in prepareContent.
	 * The listener is created here so every player rendered later receives the same instance.
	 */
	protected LFDPlayer(ElementProperties properties, Context context, String elementId) {
		super(properties, context, elementId);
		currentState = properties.getCurrentState();
		initElementListener();
	}

	/**
	 * Factory entry paired with the registration in the static block below; it only forwards to
	 * the protected constructor.
	 */
	static LFDPlayer constructPlayer(ElementProperties properties, Context context, String elementId) {
		return new LFDPlayer(properties, context, elementId);
	}

	/**
	 * Copies width and height onto the view. A null view is ignored, but a null params object is
	 * not checked.
	 */
	public static void setSizeParams(ColorView colorView, ElementLayoutParams elementLayoutParams) {
		if (colorView != null) {
			colorView.setViewWidth(elementLayoutParams.getWidth());
			colorView.setViewHeight(elementLayoutParams.getHeight());
		}
	}

	/**
	 * Snapshot handed from getExistingState to a new player as its current state.
	 * restoreSavedState reads the page fields, restorePlayerState reads element states by
	 * generated id, and playBackgroundMusicLfdFile reads the audio state.
	 */
	public static class LFDState {
		private int savedCurrentPage = 0;
		private Map<String, Object> playerStateMap = null;
		private long pagePreviousStartTime = 0;
		private Object audioPlayerState = null;

		/**
		 * The map is created on first use, and a second state for the same id replaces the first.
		 */
		public void addPlayerState(String elementId, Object playerState) {
			if (null == playerStateMap) {
				playerStateMap = new HashMap<String, Object>();
			}
			playerStateMap.put(elementId, playerState);
		}

		/**
		 * Returns null both when no state was ever added and when the id is unknown, so callers
		 * cannot tell these apart.
		 */
		public Object getPlayerState(String elementId) {
			if (playerStateMap != null && playerStateMap.containsKey(elementId)) {
				return playerStateMap.get(elementId);
			}
			return null;
		}

		public Object getAudioPlayerState() {
			return audioPlayerState;
		}

		public void setAudioPlayerState(Object audioPlayerState) {
			this.audioPlayerState = audioPlayerState;
		}
	}

	/**
	 * Survives page changes because prepareLFDCurrentPage hides it from stopPlayers and puts it
	 * back. stopPlayers and removeElement otherwise stop it and set it to null.
	 */
	private BackgroundMusicPlayer audioPlayer = null;
	/**
	 * Non-null after restoreSavedState or getExistingState. lfdPageRunnable sets it to null, so
	 * saved element states apply only to the first page played after a restore.
	 */
	private LFDState lfdState = null;
	/**
	 * Wall-clock ms at which the current page started, or the saved start after a restore;
	 * duration policies measure elapsed time from it.
	 */
	private long pageStartTime = 0;
	/**
	 * Ms of the restored page that had already passed; 0 for every page started by the timer.
	 */
	private long pageElapsedTime = 0;
	/**
	 * Set once the page background image has been added. With two entries the background is added
	 * on the first page only, because clearLfdView then keeps its layout.
	 */
	private boolean backgroundSet = false;
	private boolean isDebugEnabled = true;
	private PreviewLog logger = new PreviewLog(this, isDebugEnabled);
	/**
	 * True from the start of stopPlayers until the next page begins playing. onElementRemoved
	 * ignores callbacks while it is set, so removals caused by stopping are not replayed.
	 */
	private boolean mStopPlayerCalled = false;

	static {
		// Runs when the class is initialised, registering LFDPlayer with PlayerFactory as the
		// class for PlayerType.LFD.
		PlayerFactory.registerPlayer(ElementPlayer.PlayerType.LFD, LFDPlayer.class);
	}

	/**
	 * Builds a fresh LFDState, replacing any held one. The index is saved one lower because
	 * playCurrentLFDPage increments before playing: page 2 saves 1, the restore sets 1, and the
	 * next page start makes it 2 again. Indices below -1 are saved as -1. Only ATTACHED players
	 * contribute state, and the background music is stopped as its state is saved.
	 */
	@Override
	public Object getExistingState() {

		lfdState = new LFDState();
		if (currentPageIndex < -1) {
			PreviewLog.logPreviewText("### getExistingState currentPageIndex:" + currentPageIndex);
			lfdState.savedCurrentPage = -1;
		} else {
			lfdState.savedCurrentPage = currentPageIndex - 1;
		}
		lfdState.pagePreviousStartTime = pageStartTime;

		// get players state
		if (elementPlayerMap != null && elementPlayerMap.size() > 0) {
			Set<Entry<String, ElementPlayer>> mapEntrySet = elementPlayerMap.entrySet();
			for (Entry<String, ElementPlayer> entry : mapEntrySet) {
				ElementPlayer tempPlayer = entry.getValue();
				// add player state only for players which are active
				// (attached to their parent layout)
				if (tempPlayer != null && tempPlayer.getPlayerStatus().equals(ElementPlayer.STATUS.ATTACHED)) {
					Object state = tempPlayer.getExistingState();
					lfdState.addPlayerState(entry.getKey(), state);
				}
			}
		}
		if (audioPlayer != null) {
			Object playerState = audioPlayer.stopAndSaveAudioState();
			PreviewLog.logPreview("LFDPlayer.getExistingState() :: save audio state state = " + playerState);
			lfdState.setAudioPlayerState(playerState);
		}
		return lfdState;
	}

	/**
	 * The index comes back unchanged, and pageElapsedTime becomes the time since the saved page
	 * start. For example, a page started 12000 ms ago gives 12000. Without currentState nothing
	 * changes and playback starts fresh.
	 */
	@Override
	protected void restoreSavedState() {
		if (currentState != null) {
			lfdState = (LFDState) currentState;
			currentPageIndex = lfdState.savedCurrentPage;
			pageElapsedTime = System.currentTimeMillis() - lfdState.pagePreviousStartTime;
		}
	}

	/**
	 * Removes the pending page change before stopping element players, so no new page is built
	 * after content stops.
	 */
	@Override
	public void stopPlayContent() {
		PreviewLog.logPreview("LFDPlayer.stopPlayContent() :: called");
		super.stopPlayContent();
		lfdHandler.removeCallbacks(lfdPageRunnable);
		stopPlayers();
	}

	/**
	 * Fires when a page's duration ends. Clearing lfdState and pageElapsedTime first makes the
	 * next page use its own timing and ignore saved element states.
	 */
	protected Runnable lfdPageRunnable = new Runnable() {
		public void run() {
			if (lfdState != null)
				lfdState = null;
			pageElapsedTime = 0;
			createNewLFDPage();
		}
	};

	/**
	 * Common entry for starting the next page, used by the runnable, moveToPage and renderElement.
	 */
	public void createNewLFDPage() {
		prepareLFDCurrentPage();
	}

	public void prepareLFDCurrentPage() {

		// The restored snapshot's start replaces the current time, so duration policies see
		// elapsed time across the restore.
		pageStartTime = System.currentTimeMillis();
		if (lfdState != null) {
			pageStartTime = lfdState.pagePreviousStartTime;
		}
		// Players are stopped while the map still holds them, and only then is the map dropped and
		// the views cleared. The background music keeps playing across the page change.
		BackgroundMusicPlayer pageAudioPlayer = audioPlayer;
		audioPlayer = null;
		stopPlayers();
		audioPlayer = pageAudioPlayer;
		clearKeyPlayerMap();
		clearLfdView();
		// Reset before the new elements are created, so removals they report are handled again.
		mStopPlayerCalled = false;
		playCurrentLFDPage();
		playGlobalPage(GLOBAL_DISPLAY_PROPERTY_FOREGROUND);
		// schedule the next page after the remaining page duration
		LFDPage page = getCurrentPageFromList();
		if (null != page) {

			// The duration text is whole seconds, reduced by the restored elapsed time. For
			// example, "30" with 12000 ms elapsed posts the next page after 18000 ms. Handler
			// treats a negative remainder as no delay, and a non-integer duration throws
			// NumberFormatException.
			long pageDuration = Integer.parseInt(page.duration.value.text) * 1000L;
			pageDuration = pageDuration - pageElapsedTime;
			lfdHandler.postDelayed(lfdPageRunnable, pageDuration);
		}

	}

	private void playCurrentLFDPage() {

		// Increment, then wrap. With 4 entries the sequence is 1, 2, 3, 1 and so on; with 2
		// entries it stays at 1. Index 0 is never reached through this path.
		currentPageIndex++;
		if (currentPageIndex >= pgList.size()) {
			currentPageIndex = DEFAULT_PAGE;
		}

		// Hook called after the index is final and before anything is drawn.
		onPageIndexUpdate();

		if (currentPageIndex != BACKGROUND_PAGE) {
			LFDPage page = getCurrentPageFromList();
			// Re-adding the background is needed when clearLfdView removes all views, which it
			// does for more than two entries. Otherwise the background is added once and kept.
			if (pgList.size() > 2 || !backgroundSet) {
				backgroundSet = true;
				setPageBackground(page);
			}
		}
		playLFDPage(currentPageIndex);
	}

	/**
	 * With GLOBAL_DISPLAY_PROPERTY_FOREGROUND no element is played, because only the background
	 * mode renders this page's elements.
	 */
	private void playGlobalPage(int globalDisplayProperty) {
		// pageLoadStartTime is refreshed whenever the entry has elements, even in foreground mode.
		LFDPage page = pgList.get(BACKGROUND_PAGE);

		if (page.elements == null || page.elements.size() == 0) {
			return;
		}

		Iterator<LFDElement> i = page.elements.iterator();
		pageLoadStartTime = System.currentTimeMillis();
		while (i.hasNext()) {
			LFDElement element = i.next();
			if (element != null) {

				if (globalDisplayProperty == GLOBAL_DISPLAY_PROPERTY_BACKGROUND) {
					playLFDElement(element);
				}
			}
		}
	}

	/**
	 * Plays the elements of the entry at BACKGROUND_PAGE, and pageNumber is not read.
	 */
	private void playLFDPage(int pageNumber) {
		// A null or empty element list leaves the page blank and pageLoadStartTime unchanged.
		// Elements play in list order, and that order fixes the ids they receive.
		LFDPage page = pgList.get(BACKGROUND_PAGE);
		if (page.elements == null || page.elements.size() == 0) {
			return;
		}

		Iterator<LFDElement> i = page.elements.iterator();
		pageLoadStartTime = System.currentTimeMillis();
		while (i.hasNext()) {
			LFDElement element = i.next();
			if (element != null) {
				playLFDElement(element);
			}
		}
	}

	/**
	 * Dispatches on the element type text. A type not listed returns null and creates no player,
	 * and types 19, 51 and 39 share one path. The returned id is the key under which the element
	 * and its player were stored.
	 */
	protected String playLFDElement(LFDElement element) {
		String elementId = null;
		switch (element.type) {
		case ("18"):
			elementId = playLFDImageElement(element);
			break;
		case ("54"):
			elementId = play7DaysWeatherElement(element);
			break;
		case ("55"):
			elementId = playHourlyWeatherElement(element);
			break;
		case ("56"):
			elementId = playLFDDigClockElement(element);
			break;
		case ("57"):
			elementId = playLFDAnalogClockElement(element);
			break;
		case ("22"):
			elementId = playLFDStickerElement(element);
			break;
		case ("34"):
			elementId = playLFDDecoImageElement(element);
			break;
		case ("53"):
			elementId = playTodayWeatherElement(element);
			break;
		case ("21"):
			elementId = playLFDTextElement(element);
			break;
		case ("52"):
			elementId = playRSSElement(element);
			break;
		case ("24"):
			elementId = playLFDVideoElement(element);
			break;
		case ("19"):
			elementId = playEtcElement(element);
			break;
		case ("51"):
			elementId = playEtcElement(element);
			break;
		case ("39"):
			elementId = playEtcElement(element);
			break;
		case ("500"):
			elementId = playLFDShapeElement(element);
			break;
		case ("MediaSlide"):
			elementId = playMediaSlideElement(element);
			break;
		case ("50"):
			elementId = playMediaRSSElement(element);
			break;
		case ("Web"):
			elementId = playWebElement(element);
			break;
		}
		return elementId;
	}

	private String play7DaysWeatherElement(LFDElement element) {
		// Each play method below follows the same order: reserve an id, store the element, create
		// the properties and apply any saved state. It then fills common timing and look, adjusts
		// for elapsed time and duration policy, and renders only when the out delay is positive.
		// An invisible element is stored with a null player, which isPlayerExist still counts, so
		// later elements keep the same ids.
		String baseId = id + "_" + (String) null;
		int playerIndex = 1;
		// Picks the smallest free suffix starting at 1, so a page's elements get ids ending in _1,
		// _2 and so on, in the order the page's elements are iterated. Saved player states are looked
		// up by these ids, so a restore matches only when the elements are created in the same
		// order.
		while (isPlayerExist(baseId + "_" + playerIndex)) {
			playerIndex++;
		}
		String elementId = baseId + "_" + playerIndex;
		addElementToMap(elementId, element);
		WeatherElementProperties elementProperties = new WeatherElementProperties();

		restorePlayerState(elementId, elementProperties);
		setCommonElementProperties(elementProperties, element);
		modifyElementProperties(elementProperties, element);
		if (isVisiblityValid(elementProperties)) {
			setCommonWeatherElementProperties(element, elementProperties);
			FrameElementRenderer elementRenderer = new FrameElementRenderer(context);
			ElementPlayer player = elementRenderer.renderElement(null, elementId, elementProperties, parentLayout);
			// The player is stored only when rendering returns one. A null result leaves the id
			// free, so the next element of the page may take it.
			if (player != null) {
				player.setElementListener(elementListener);
				addPlayerToMap(elementId, player);
			}
		} else {
			addPlayerToMap(elementId, null);
		}
		return elementId;
	}

	private String playHourlyWeatherElement(LFDElement element) {
		String baseId = id + "_" + (String) null;
		int playerIndex = 1;
		while (isPlayerExist(baseId + "_" + playerIndex)) {
			playerIndex++;
		}
		String elementId = baseId + "_" + playerIndex;
		addElementToMap(elementId, element);
		HourlyWeatherElementProperties elementProperties = new HourlyWeatherElementProperties();
		restorePlayerState(elementId, elementProperties);
		setCommonElementProperties(elementProperties, element);
		modifyElementProperties(elementProperties, element);
		if (isVisiblityValid(elementProperties)) {
			setCommonWeatherElementProperties(element, elementProperties);
			// Hourly and today's weather also take the background node text, which the seven-day
			// path does not set.
			elementProperties.setBackground(element.backgroundNode.value.text);
			FrameElementRenderer elementRenderer = new FrameElementRenderer(context);
			ElementPlayer player = elementRenderer.renderElement(null, elementId, elementProperties, parentLayout);
			if (player != null) {
				player.setElementListener(elementListener);
				addPlayerToMap(elementId, player);
			}
		} else {
			addPlayerToMap(elementId, null);

		}
		return elementId;
	}

	private String playLFDStickerElement(LFDElement element) {
		String baseId = id + "_" + (String) null;
		int playerIndex = 1;
		while (isPlayerExist(baseId + "_" + playerIndex)) {
			playerIndex++;
		}
		String elementId = baseId + "_" + playerIndex;
		addElementToMap(elementId, element);
		StickerElementProperties elementProperties = new StickerElementProperties();
		restorePlayerState(elementId, elementProperties);
		setCommonElementProperties(elementProperties, element);
		modifyElementProperties(elementProperties, element);
		if (isVisiblityValid(elementProperties)) {
			// textLen above zero means filePath carries the image as Base64 text, decoded straight
			// into a bitmap; BitmapFactory returns null for bytes it cannot decode. Otherwise the
			// file is read from assets under the sticker folder, keeping only the last path
			// segment: "a/b/star.png" becomes the sticker path plus "/star.png".
			int lengthOfEmbeddedImage = Integer.parseInt(element.textLen.value.text);
			if (lengthOfEmbeddedImage > 0) {
				byte[] decodeString = Base64.decode(element.filePath.value.text, Base64.DEFAULT);
				elementProperties.setImageBitmap(BitmapFactory.decodeByteArray(decodeString, 0, decodeString.length));
			} else {
				AssetManager assetManager = context.getAssets();
				String filename = element.filePath.value.text;
				filename = StickerPlayer.GetStickerPath() + "/"
						+ filename.substring(filename.lastIndexOf("/") + 1);
				try {
					InputStream inputStream;
					try {
						// The asset stream is opened through a reflectively resolved static method
						// taking the AssetManager and path. An invocation failure is unwrapped to
						// its cause. An IOException cause reaches the catch below, and any other
						// cause is rethrown unchanged through rethrow.
						inputStream = (InputStream) ((Class) ClassResolver.resolve(0, '\ud86a', 3))
								.getMethod("\u02ca", AssetManager.class, String.class)
								.invoke(null, assetManager, filename);
					} catch (Throwable e) {
						Throwable cause = e.getCause();
						if (cause == null) {
							cause = e;
						}
						if (cause instanceof IOException) {
							throw (IOException) cause;
						}
						throw rethrow(cause);
					}
					Bitmap stickerBitmap = BitmapFactory.decodeStream(inputStream);
					elementProperties.setImageBitmap(stickerBitmap);
					inputStream.close();
				} catch (IOException e) {
					// A failed load only logs; the element is still rendered, without a bitmap.
					PreviewLog.logPreview("Fail to load sticker image in asset!");
				}
			}
			elementProperties.setWriteToLog(false);
			FrameElementRenderer elementRenderer = new FrameElementRenderer(context);
			ElementPlayer player = elementRenderer.renderElement(null, elementId, elementProperties, parentLayout);
			if (player != null) {
				player.setElementListener(elementListener);
				addPlayerToMap(elementId, player);
			}
		} else {
			addPlayerToMap(elementId, null);
		}
		return elementId;
	}

	private String playLFDDecoImageElement(LFDElement element) {
		String baseId = id + "_" + (String) null;
		int playerIndex = 1;
		while (true) {
			if (isPlayerExist(baseId + "_" + playerIndex))
				playerIndex += 1;
			else {
				break;
			}
		}
		String elementId = baseId + "_" + playerIndex;
		addElementToMap(elementId, element);
		StickerElementProperties elementProperties = new StickerElementProperties();
		restorePlayerState(elementId, elementProperties);
		setCommonElementProperties(elementProperties, element);
		modifyElementProperties(elementProperties, element);
		if (isVisiblityValid(elementProperties)) {
			AssetManager assetManager = this.context.getAssets();
			String filePath = element.filePath.value.text;
			// Every "../../" is removed, so "../../deco/star.png" becomes the asset-relative
			// "deco/star.png".
			filePath = filePath.replace("../../", "");
			try {
				InputStream inputStream;
				try {
					inputStream = (InputStream) ((Class) ClassResolver.resolve(0, '\ud86a', 3))
							.getMethod("\u02ca", AssetManager.class, String.class)
							.invoke(null, assetManager, filePath);
				} catch (Throwable e) {
					Throwable cause = e.getCause();
					if (cause == null) {
						cause = e;
					}
					if (cause instanceof IOException) {
						throw (IOException) cause;
					}
					throw rethrow(cause);
				}
				Bitmap stickerBitmap = BitmapFactory.decodeStream(inputStream);
				elementProperties.setImageBitmap(stickerBitmap);
				inputStream.close();
			} catch (IOException e) {
				PreviewLog.logPreview("Fail to load sticker image in asset!");
			}
			elementProperties.setWriteToLog(false);

			FrameElementRenderer elementRenderer = new FrameElementRenderer(context);
			ElementPlayer player = elementRenderer.renderElement(null, elementId, elementProperties, parentLayout);
			if (player != null) {
				player.setElementListener(elementListener);
				addPlayerToMap(elementId, player);
			}
		} else {
			addPlayerToMap(elementId, null);
		}
		return elementId;
	}

	private String playTodayWeatherElement(LFDElement element) {
		String baseId = id + "_" + (String) null;
		int playerIndex = 1;
		while (isPlayerExist(baseId + "_" + playerIndex)) {
			playerIndex++;
		}
		String elementId = baseId + "_" + playerIndex;
		addElementToMap(elementId, element);
		TodaysWeatherElementProperties elementProperties = new TodaysWeatherElementProperties();
		restorePlayerState(elementId, elementProperties);
		setCommonElementProperties(elementProperties, element);
		modifyElementProperties(elementProperties, element);
		if (isVisiblityValid(elementProperties)) {

			setCommonWeatherElementProperties(element, elementProperties);
			elementProperties.setBackground(element.backgroundNode.value.text);
			FrameElementRenderer elementRenderer = new FrameElementRenderer(context);
			ElementPlayer player = elementRenderer.renderElement(null, elementId, elementProperties, parentLayout);
			if (player != null) {
				player.setElementListener(elementListener);
				addPlayerToMap(elementId, player);
			}
		} else {
			addPlayerToMap(elementId, null);
		}
		return elementId;
	}

	private String playEtcElement(LFDElement element) {
		PreviewLog.logPreview("playEtcElement");
		String baseId = id + "_" + (String) null;
		int playerIndex = 1;
		while (isPlayerExist(baseId + "_" + playerIndex)) {
			playerIndex++;
		}
		String elementId = baseId + "_" + playerIndex;
		addElementToMap(elementId, element);
		EtcElementProperties elementProperties = new EtcElementProperties();
		restorePlayerState(elementId, elementProperties);
		setCommonElementProperties(elementProperties, element);
		modifyElementProperties(elementProperties, element);
		if (isVisiblityValid(elementProperties)) {

			// The file path doubles as a code, and the fixed numeric strings mapping to types 3 to
			// 11 are tested first, so "2" gives 3 even for type 51. A URL in either case, an empty
			// path, or any other type 51 gives 0. Otherwise substring tests decide: ".pdf" gives
			// 2, ".ppt" or ".pptx" gives 1, anything else 0, and "deck.pdf.ppt" gives 2 because
			// ".pdf" is tested first.
			String filePath = element.filePath.value.text;
			elementProperties.setFilePath(filePath);
			PreviewLog.logPreview("playEtcElement FilePath : " + filePath);

			if (filePath.equals("2")) {
				elementProperties.setType(3);
			} else if (filePath.equals("1")) {
				elementProperties.setType(4);
			} else if (filePath.equals("14")) {
				elementProperties.setType(5);
			} else if (filePath.equals("4")) {
				elementProperties.setType(6);
			} else if (filePath.equals("7")) {
				elementProperties.setType(7);
			} else if (filePath.equals("11")) {
				elementProperties.setType(8);
			} else if (filePath.equals("17")) {
				elementProperties.setType(9);
			} else if (filePath.equals("3")) {
				elementProperties.setType(10);
			} else if (filePath.equals("18")) {
				elementProperties.setType(11);
			} else if (filePath.toLowerCase().contains("http://")) {
				elementProperties.setType(0);
			} else if (filePath.toLowerCase().contains("https://")) {
				elementProperties.setType(0);
			} else if (filePath.equals("")) {
				elementProperties.setType(0);
			} else if (element.type.equalsIgnoreCase("51")) {
				elementProperties.setType(0);
			} else {
				if (filePath.toLowerCase().contains(".pdf")) {
					elementProperties.setType(2);
				} else if (filePath.toLowerCase().contains(".ppt")
						|| filePath.toLowerCase().contains(".pptx")) {
					elementProperties.setType(1);
				} else {
					elementProperties.setType(0);
				}
			}

			FrameElementRenderer elementRenderer = new FrameElementRenderer(context);
			ElementPlayer player = elementRenderer.renderElement(null, elementId, elementProperties, parentLayout);
			if (player != null) {
				player.setElementListener(elementListener);
				addPlayerToMap(elementId, player);
			}
		} else {
			addPlayerToMap(elementId, null);
		}
		return elementId;
	}

	private String playWebElement(LFDElement element) {
		String baseId = id + "_" + (String) null;
		int playerIndex = 1;
		while (isPlayerExist(baseId + "_" + playerIndex)) {
			playerIndex++;
		}
		String elementId = baseId + "_" + playerIndex;
		addElementToMap(elementId, element);
		WebElementProperties elementProperties = new WebElementProperties();
		restorePlayerState(elementId, elementProperties);
		setCommonElementProperties(elementProperties, element);
		modifyElementProperties(elementProperties, element);
		// Set before the visibility check, so even an invisible element's properties carry the
		// local-source flag.
		elementProperties.setSrcFileLocalStatus(element.webFlag);
		if (isVisiblityValid(elementProperties)) {
			File file = getLFDElementFilePath(element);
			elementProperties.setFilePath(file);
			elementProperties.setWebUrl(element.htmlFile.value.text);
			FrameElementRenderer elementRenderer = new FrameElementRenderer(context);
			ElementPlayer player = elementRenderer.renderElement(null, elementId, elementProperties, parentLayout);
			if (player != null) {
				player.setElementListener(elementListener);
				addPlayerToMap(elementId, player);
			}
		} else {
			addPlayerToMap(elementId, null);
		}
		return elementId;
	}

	protected String playLFDVideoElement(LFDElement element) {
		String baseId = id + "_" + (String) null;
		int playerIndex = 1;
		while (isPlayerExist(baseId + "_" + playerIndex)) {
			playerIndex++;
		}
		String elementId = baseId + "_" + playerIndex;
		addElementToMap(elementId, element);
		VideoElementProperties elementProperties = new VideoElementProperties();
		restorePlayerState(elementId, elementProperties);
		setCommonElementProperties(elementProperties, element);
		modifyElementProperties(elementProperties, element);
		if (isVisiblityValid(elementProperties)) {
			File file = getLFDElementFilePath(element);
			// A missing button mode node gives null here instead of failing.
			String buttonMode = element.buttonModeNode != null ? element.buttonModeNode.value.text : null;
			elementProperties.setFile(file);
			elementProperties.setButtonMode(buttonMode);
			elementProperties.setWriteToLog(false);
			// With a null repeat type, looping depends only on the duration policy in
			// syncVideoDurationPolicyWithRepeatType: wait-for-input loops and every other mode
			// plays once.
			elementProperties.setRepeatType(null);
			elementProperties.setMainFrame(element.mainFrameNode);
			int durationPolicyMode = DEFAULT_DURATION_POLICY;
			try {
				durationPolicyMode = Integer.parseInt(element.durationPolicyNode.value.text);
			} catch (NumberFormatException e) {
				PreviewLog.logException(e);
			}
			syncVideoDurationPolicyWithRepeatType(elementProperties, null, durationPolicyMode);
			FrameElementRenderer elementRenderer = new FrameElementRenderer(context);
			ElementPlayer player = elementRenderer.renderElement(null, elementId, elementProperties, parentLayout);
			if (player != null) {
				player.setElementListener(elementListener);
				addPlayerToMap(elementId, player);
			}

		} else {
			addPlayerToMap(elementId, null);
		}
		return elementId;
	}

	/**
	 * Modes 0, 2 and 3 loop only when repeatType equals ALWAYSREPEATE, and a null repeatType
	 * counts as not repeating. Mode 1 always loops. An unknown mode such as 7 is logged and does
	 * not loop.
	 */
	private void syncVideoDurationPolicyWithRepeatType(VideoElementProperties elementProperties, String repeatType, int policy) {
		switch (policy) {
			case DURATION_POLICY_MODE_FINISHED_IN_DEFINE_TIME:
			case DURATION_POLICY_MODE_REPEAT_UNTIL_DESIGNATED_TIME:
			case DURATION_POLICY_MODE_LOOP:
				if (repeatType != null) {
					if (repeatType.equals(ALWAYSREPEATE)) {
						elementProperties.setLooping(true);
						return;
					}
				}
				elementProperties.setLooping(false);
				break;
			case DURATION_POLICY_MODE_WAIT_FOR_INPUT:
				elementProperties.setLooping(true);
				break;

			default:
				PreviewLog.logPreview("LFDPlayer.syncVideoDurationPolicyWithRepeatType() :: unknown duration policy = " + policy + ", setting looping false");
				elementProperties.setLooping(false);
				break;
		}

	}

	protected String playLFDImageElement(LFDElement element) {
		String baseId = id + "_" + (String) null;
		int playerIndex = 1;
		while (isPlayerExist(baseId + "_" + playerIndex)) {
			playerIndex++;
		}
		String elementId = baseId + "_" + playerIndex;
		addElementToMap(elementId, element);
		ImageElementProperties elementProperties = new ImageElementProperties();
		restorePlayerState(elementId, elementProperties);
		setCommonElementProperties(elementProperties, element);
		modifyElementProperties(elementProperties, element);
		if (isVisiblityValid(elementProperties)) {
			File file = getLFDElementFilePath(element);
			String buttonMode = element.buttonModeNode.value.text;
			// A null file is only logged and is still passed on to the properties.
			if (file == null) {
				PreviewLog.logPreview("LFDPlayer.playLFDImageElement() :: image file is null");
			}
			elementProperties.setFile(file);
			elementProperties.setButtonMode(buttonMode);
			elementProperties.setWriteToLog(false);
			// The frame id is the element's authored id text, separate from the generated key
			// elementId.
			elementProperties.setFrameID(element.elementId.value.text);
			FrameElementRenderer elementRenderer = new FrameElementRenderer(context);
			ElementPlayer player = elementRenderer.renderElement(null, elementId, elementProperties, parentLayout);
			if (player != null) {
				player.setElementListener(elementListener);
				addPlayerToMap(elementId, player);
			}
		} else {
			addPlayerToMap(elementId, null);
		}
		return elementId;
	}

	protected String playLFDTextElement(LFDElement element) {
		if (element.direction != null) {
			Integer.parseInt(element.direction.value.text);
		}
		// && binds tighter than ||, so player type 4 or later alone selects the web text path.
		// Otherwise it needs a positive speed. With neither and no textImageNode, nothing is
		// played and null is returned.
		if (FirmwareState.getInstance().playerType >= 4
				|| element.textSpeed != null && Integer.parseInt(element.textSpeed.value.text) > 0) {
			return playLFDWebTextImageElement(element);
		} else if (element.bitmap != null) {
			return playLFDTextImageElement(element);
		}
		return null;
	}

	private String playLFDWebTextImageElement(LFDElement element) {
		String baseId = id + "_" + (String) null;
		int playerIndex = 1;
		while (isPlayerExist(baseId + "_" + playerIndex)) {
			playerIndex++;
		}
		String elementId = baseId + "_" + playerIndex;
		addElementToMap(elementId, element);
		WebTextElementProperties elementProperties = new WebTextElementProperties();
		restorePlayerState(elementId, elementProperties);
		setCommonElementProperties(elementProperties, element);
		modifyElementProperties(elementProperties, element);
		if (isVisiblityValid(elementProperties)) {
			// Both the authored display height and this player's height are passed so the text can
			// be scaled from authored units. displayHeight must parse as a float.
			float mainParentHt = Float.parseFloat(lfdContent.displayHeight.value.text);
			elementProperties.setLFDHeight(mainParentHt);
			elementProperties.setMainParentHeight(this.elementProperties.getElementLayoutParams().getHeight());
			FrameElementRenderer elementRenderer = new FrameElementRenderer(context);
			// Text players receive the element itself, whereas most other types pass null.
			ElementPlayer textImagePlayer = elementRenderer.renderElement(element, elementId, elementProperties, parentLayout);
			if (textImagePlayer != null) {
				textImagePlayer.setElementListener(elementListener);
				addPlayerToMap(elementId, textImagePlayer);
			}
		} else {
			addPlayerToMap(elementId, null);
		}
		return elementId;
	}

	private String playLFDTextImageElement(LFDElement element) {
		String baseId = id + "_" + (String) null;
		int playerIndex = 1;
		while (isPlayerExist(baseId + "_" + playerIndex)) {
			playerIndex++;
		}
		String elementId = baseId + "_" + playerIndex;
		addElementToMap(elementId, element);
		TextImageElementProperties elementProperties = new TextImageElementProperties();
		restorePlayerState(elementId, elementProperties);
		setCommonElementProperties(elementProperties, element);
		modifyElementProperties(elementProperties, element);
		if (isVisiblityValid(elementProperties)) {
			FrameElementRenderer elementRenderer = new FrameElementRenderer(context);
			ElementPlayer textImagePlayer = elementRenderer.renderElement(element, elementId, elementProperties, parentLayout);
			if (textImagePlayer != null) {
				textImagePlayer.setElementListener(elementListener);
				addPlayerToMap(elementId, textImagePlayer);
			}
		} else {
			addPlayerToMap(elementId, null);
		}
		return elementId;
	}

	private String playLFDShapeElement(LFDElement element) {
		String baseId = id + "_" + (String) null;
		int playerIndex = 1;
		while (isPlayerExist(baseId + "_" + playerIndex)) {
			playerIndex++;
		}
		String elementId = baseId + "_" + playerIndex;
		addElementToMap(elementId, element);
		ShapeElementProperties elementProperties = new ShapeElementProperties();
		restorePlayerState(elementId, elementProperties);
		setCommonElementProperties(elementProperties, element);
		modifyElementProperties(elementProperties, element);
		if (isVisiblityValid(elementProperties)) {
			// The shape bitmap always comes from Base64 text in filePath; there is no file
			// fallback.
			byte[] decodeString = Base64.decode(element.filePath.value.text, Base64.DEFAULT);
			elementProperties.setImageBitmap(BitmapFactory.decodeByteArray(decodeString, 0, decodeString.length));
			elementProperties.setWriteToLog(false);
			FrameElementRenderer elementRenderer = new FrameElementRenderer(context);
			ElementPlayer player = elementRenderer.renderElement(null, elementId, elementProperties, parentLayout);
			if (player != null) {
				player.setElementListener(elementListener);
				addPlayerToMap(elementId, player);
			}
		} else {
			addPlayerToMap(elementId, null);
		}

		return elementId;
	}

	protected String playLFDDigClockElement(LFDElement element) {
		// The properties are created before the id here; nothing reads them until
		// restorePlayerState, so the order has no effect.
		DigClockElementProperties elementProperties = new DigClockElementProperties();
		String baseId = id + "_" + (String) null;
		int playerIndex = 1;
		while (isPlayerExist(baseId + "_" + playerIndex)) {
			playerIndex++;
		}
		String elementId = baseId + "_" + playerIndex;
		addElementToMap(elementId, element);
		restorePlayerState(elementId, elementProperties);
		setCommonElementProperties(elementProperties, element);
		modifyElementProperties(elementProperties, element);
		if (isVisiblityValid(elementProperties)) {
			String timeZone = element.digitalClockGmt.value.text;
			String fillColor = element.fillColor.value.text;
			int digDaylight = Integer.parseInt(element.digitalClockDaylight.value.text);
			int textColor = ColorParser.parseColor(element.textColor.value.text);
			int textSize = Integer.parseInt(element.fontSize.value.text);
			// A missing or empty alignment becomes -1, and a missing or blank time format becomes
			// 0. A missing fill opacity node gives -1 and a missing language gives null.
			int textHAlign = (element.horizontalAlign == null || element.horizontalAlign.value.text.length() == 0) ? -1 : Integer.parseInt(element.horizontalAlign.value.text);
			int textVAlign = (element.verticalAlign == null || element.verticalAlign.value.text.length() == 0) ? -1 : Integer.parseInt(element.verticalAlign.value.text);
			int timeFormat = (element.timeFormat == null || element.timeFormat.value.text.trim().length() == 0) ? 0 : Integer.parseInt(element.timeFormat.value.text);
			PreviewLog.logPreview("timeZone"+timeZone);
			// A zone starting with '+' or '-' gets no zone string. Otherwise characters 4 through
			// 9 follow "GMT", so "(GMT+09:00) City" gives "GMT+09:00". A shorter value throws
			// StringIndexOutOfBoundsException, and an empty one throws already on charAt(0).
			String timeZoneString = (timeZone.charAt(0) == '+' || timeZone.charAt(0) == '-') ? null : "GMT" + timeZone.substring(4, 10);
			int fillOpacity = element.fillOpacity != null ? Integer.parseInt(element.fillOpacity.value.text) : -1;
			String displayLanguage = element.displayLanguage != null ? element.displayLanguage.value.text : null;

			elementProperties.setTimeZone(timeZone);
			elementProperties.setTimeZoneString(timeZoneString);
			elementProperties.setTimeFormat(timeFormat);
			elementProperties.setDaylightSavingTime(digDaylight);
			elementProperties.setTextColor(textColor);
			elementProperties.setFillOpacityValue(fillOpacity);
			elementProperties.setFillColor(fillColor);
			elementProperties.setTextSize(textSize);
			elementProperties.setTextHAlign(textHAlign);
			elementProperties.setTextVAlign(textVAlign);
			elementProperties.setDisplayLanguageCode(displayLanguage);
			FrameElementRenderer renderer = new FrameElementRenderer(context);
			ElementPlayer digClckPlayer = renderer.renderElement(null, elementId, elementProperties, parentLayout);
			if (digClckPlayer != null) {
				digClckPlayer.setElementListener(elementListener);
				addPlayerToMap(elementId, digClckPlayer);
			}
		} else {
			addPlayerToMap(elementId, null);
		}
		return elementId;
	}

	protected String playLFDAnalogClockElement(LFDElement element) {
		String baseId = id + "_" + (String) null;
		int playerIndex = 1;
		while (isPlayerExist(baseId + "_" + playerIndex)) {
			playerIndex++;
		}
		String elementId = baseId + "_" + playerIndex;
		addElementToMap(elementId, element);
		ClockElementProperties elementProperties = new ClockElementProperties();
		restorePlayerState(elementId, elementProperties);
		setCommonElementProperties(elementProperties, element);
		modifyElementProperties(elementProperties, element);
		if (isVisiblityValid(elementProperties)) {
			String timeZone = element.analogGmt.value.text;
			// There is no sign test as in the digital clock; the same six characters from index 4
			// are always used.
			String timeZoneString = "GMT" + timeZone.substring(4, 10);
			int daylight = Integer.parseInt(element.analogDaylight.value.text);

			elementProperties.setTimeZoneString(timeZoneString);
			elementProperties.setTimeZone(timeZone);
			elementProperties.setDaylightSavingTime(daylight);
			setAnalogClockImages(elementProperties, element);
			FrameElementRenderer renderer = new FrameElementRenderer(context);
			ElementPlayer aClockPlayer = renderer.renderElement(null, elementId, elementProperties, parentLayout);
			if (aClockPlayer != null) {
				aClockPlayer.setElementListener(elementListener);
				addPlayerToMap(elementId, aClockPlayer);
			}
		} else {
			addPlayerToMap(elementId, null);
		}
		return elementId;

	}

	/**
	 * Each image path loses its first two characters and gets "www" in front, so "../clock/h.png"
	 * becomes "www/clock/h.png". Null text is skipped, and text shorter than two characters
	 * throws.
	 */
	private void setAnalogClockImages(ClockElementProperties elementProperties, LFDElement element) {
		String hr = element.clockHourImage.value.text;
		String min = element.clockMinuteImage.value.text;
		String sec = element.clockSecondImage.value.text;
		String bg = element.clockBackImage.value.text;
		if (hr != null) {
			elementProperties.setClockHourPath("www" + hr.substring(2));
		}
		if (min != null) {
			elementProperties.setClockMinPath("www" + min.substring(2));
		}
		if (sec != null) {
			elementProperties.setClockSecPath("www" + sec.substring(2));
		}
		if (bg != null) {
			elementProperties.setClockBgPath("www" + bg.substring(2));
		}
	}

	protected String playRSSElement(LFDElement element) {
		String baseId = id + "_" + (String) null;
		int playerIndex = 1;
		while (isPlayerExist(baseId + "_" + playerIndex)) {
			playerIndex++;
		}
		String elementId = baseId + "_" + playerIndex;
		addElementToMap(elementId, element);
		RssElementProperties elementProperties = new RssElementProperties();
		restorePlayerState(elementId, elementProperties);
		setCommonElementProperties(elementProperties, element);
		modifyElementProperties(elementProperties, element);
		if (isVisiblityValid(elementProperties)) {
			int newsDisplayOption = Integer.parseInt(element.newsDisplayOption.value.text);
			int textDirection = Integer.parseInt(element.direction.value.text);
			int displayCycle = Integer.parseInt(element.displayCycle.value.text);
			int reloadDuration = Integer.parseInt(element.rssReloadDuration.value.text);
			int titleColor = ColorParser.parseColor(element.titleColorNode.value.text);
			int descColor = ColorParser.parseColor(element.descColor.value.text);
			int dateColor = ColorParser.parseColor(element.pubDateColor.value.text);
			String rssUrl = element.rssUrl.value.text;

			// Font sizes are scaled by 140/200, that is 0.7, so a title size of 40 becomes 28.0.
			// The description and date sizes use the same scale.
			float fontToHeightScale = (Float.parseFloat(element.titleFontSize.value.text) / 200f) * 140;
			float titleFontSize = fontToHeightScale;
			fontToHeightScale = (Float.parseFloat(element.descFontSize.value.text) / 200f) * 140;
			float descFontSize = fontToHeightScale;
			fontToHeightScale = (Float.parseFloat(element.pubDateFontSize.value.text) / 200f) * 140;
			float dateFontSize = fontToHeightScale;

			String titleHAlign = element.titleHAlign.value.text;
			String descHAlign = element.descHAlign.value.text;
			String dateHAlign = element.pubDateHAlign.value.text;

			// The text color is the title color parsed a second time.
			int textColor = ColorParser.parseColor(element.titleColorNode.value.text);
			int fillOpacity = Integer.parseInt(element.fillOpacity.value.text);
			// The fill opacity is combined with the fill color so the background color carries it.
			int bgColor = ColorParser.parseColorWithOpacity(element.fillColor.value.text, fillOpacity);
			int speed = Integer.parseInt(element.textSpeed.value.text);

			elementProperties.setNewsDisplayOption(newsDisplayOption);
			elementProperties.setTextDirection(textDirection);
			elementProperties.setDisplayCycleValue(displayCycle);
			elementProperties.setReloadDurationValue(reloadDuration);
			elementProperties.setTitleColor(titleColor);
			elementProperties.setDescColor(descColor);
			elementProperties.setDateColor(dateColor);
			elementProperties.setTitleFontSize(titleFontSize);
			elementProperties.setDescFontSize(descFontSize);
			elementProperties.setDateFontSize(dateFontSize);
			elementProperties.setTitleHAlign(titleHAlign);
			elementProperties.setDescHAlign(descHAlign);
			elementProperties.setDateHAlign(dateHAlign);
			elementProperties.setRssUrl(rssUrl);
			elementProperties.setTextSize(titleFontSize);
			elementProperties.setTextColor(textColor);
			elementProperties.setFillOpacityValue(fillOpacity);
			elementProperties.setBgColor(bgColor);
			elementProperties.setSpeed(speed);
			// A positive display cycle overrides the authored direction with 0 after it was set
			// above.
			if (displayCycle > 0) {
				elementProperties.setTextDirection(0);
			}
			FrameElementRenderer renderer = new FrameElementRenderer(context);
			ElementPlayer rssPlayer = renderer.renderElement(null, elementId, elementProperties, parentLayout);
			if (rssPlayer != null) {
				rssPlayer.setElementListener(elementListener);
				addPlayerToMap(elementId, rssPlayer);
			}
		} else {
			addPlayerToMap(elementId, null);
		}

		return elementId;
	}

	protected String playMediaRSSElement(LFDElement element) {
		String baseId = id + "_" + (String) null;
		int playerIndex = 1;
		while (isPlayerExist(baseId + "_" + playerIndex)) {
			playerIndex++;
		}
		String elementId = baseId + "_" + playerIndex;
		addElementToMap(elementId, element);
		MediaRssElementProperties elementProperties = new MediaRssElementProperties();
		restorePlayerState(elementId, elementProperties);
		setCommonElementProperties(elementProperties, element);
		modifyElementProperties(elementProperties, element);
		if (isVisiblityValid(elementProperties)) {
			int reloadDuration = Integer.parseInt(element.mediaRssReloadDuration.value.text);
			String mediaRssUrl = element.mediaRssUrl.value.text;
			int fillInType = Integer.parseInt(element.mediaRssFillInType.value.text);
			elementProperties.setReloadDurationValue(reloadDuration);
			elementProperties.setMediaRssUrl(mediaRssUrl);
			// Only 1 locks the aspect ratio; any other integer keeps the original size.
			if (fillInType == 1) {
				elementProperties.setFillType(MediaRssElementProperties.FILL_IN_TYPE.LOCK_ASPECT_RATIO);
			} else {
				elementProperties.setFillType(MediaRssElementProperties.FILL_IN_TYPE.ORIGINAL_SIZE);
			}
			FrameElementRenderer renderer = new FrameElementRenderer(context);
			ElementPlayer mediaRssPlayer = renderer.renderElement(null, elementId, elementProperties,
					parentLayout);

			if (mediaRssPlayer != null) {
				mediaRssPlayer.setElementListener(elementListener);
				addPlayerToMap(elementId, mediaRssPlayer);
			}
		} else {
			addPlayerToMap(elementId, null);
		}
		return elementId;
	}

	protected String playMediaSlideElement(LFDElement element) {
		String baseId = id + "_" + (String) null;
		// The "_mediaSlide_" infix gives slides their own numbering, so the first slide ends in
		// "_mediaSlide_1" even when another element already holds "_1".
		baseId = baseId + "_mediaSlide_";
		int playerIndex = 1;
		while (isPlayerExist(baseId + playerIndex)) {
			playerIndex++;
		}
		String elementId = baseId + playerIndex;
		addElementToMap(elementId, element);
		ElementProperties elementProperties = new MediaSlideElementProperties();
		restorePlayerState(elementId, elementProperties);
		setCommonElementProperties(elementProperties, element);
		modifyElementProperties(elementProperties, element);
		elementProperties.setMainFrame(element.mainFrameNode);
		if (isVisiblityValid(elementProperties)) {
			FrameElementRenderer frameRenderer = new FrameElementRenderer(context);
			// The player is obtained without rendering, so its file list is in place before
			// playContent draws it into parentLayout. It is stored in the map before the listener
			// is attached.
			MediaSlidePlayer mediaSlidePlayer = (MediaSlidePlayer) frameRenderer.getElementPlayer(element, elementId, elementProperties);
			if (mediaSlidePlayer != null) {
				mediaSlidePlayer.setFileList(getMediaSlideFileList(element));
				mediaSlidePlayer.playContent(parentLayout);
				addPlayerToMap(elementId, mediaSlidePlayer);
				mediaSlidePlayer.setElementListener(elementListener);
			}

		} else {
			addPlayerToMap(elementId, null);
		}
		return elementId;
	}

	/**
	 * One File per child, in child order, built from each child's filePath.
	 */
	protected File[] getMediaSlideFileList(LFDElement element) {
		List<LFDElement> mediaSlideItems = element.children;
		File[] files = new File[mediaSlideItems.size()];
		for (int i = 0; i < mediaSlideItems.size(); i++) {
			LFDElement tmpElement = mediaSlideItems.get(i);
			File file = getLFDElementFilePath(tmpElement);
			PreviewLog.logPreview("getMediaSlideFileList filename = " + file.getName());
			files[i] = file;
		}
		return files;
	}

	/**
	 * Returns -1 when no out-delay text exists. Otherwise it gives the ms from page start at which
	 * the out effect begins: duration 10, start 5 and out delay 2 give (10 + 5 − 2) × 1000 =
	 * 13000.
	 */
	private long getOuteffectDelayMillis(LFDElement element) {
		if (element.outDelayNode == null || element.outDelayNode.value.text.trim().equalsIgnoreCase("")) {
			return -1;
		}
		long durationDelay = Integer.parseInt(element.duration.value.text) + TimeUtils.parseDurationSeconds(element.start.value.text);
		durationDelay *= 1000;
		durationDelay = durationDelay - TimeUtils.parseDurationSeconds(element.outDelayNode.value.text) * 1000L;
		return durationDelay;
	}

	private File getLFDElementTextFontFilePath(LFDElement element) {
		File srcFile = null;
		String fontName = null;
		if (element.fontUrl != null) {
			fontName = element.fontUrl.value.text;
		}

		if (fontName != null) {
			srcFile = getFileFromFileItemList(fontName);
		}
		return srcFile;
	}

	/**
	 * Wraps the name in a File without checking that it exists, so it never returns null.
	 */
	private File getFileFromFileItemList(String fileName) {
		File tempFile;

		tempFile = new File(fileName);
		return tempFile;
	}

	/**
	 * Returns null only when the element has no filePath node.
	 */
	protected File getLFDElementFilePath(LFDElement element) {
		File srcFile = null;
		String fileName = null;
		if (element.filePath != null) {
			fileName = element.filePath.value.text;
		}

		if (fileName != null) {
			srcFile = getFileFromFileItemList(fileName);
		}
		return srcFile;
	}

	/**
	 * Only an image background is set, from backgroundImage. An empty value sets nothing.
	 */
	protected void setPageBackground(LFDPage page) {

		if (page == null)
			return;
		String file = page.backgroundImage.value.text;
		// The renderer reads this player's layout size when it is created, so the image is sized
		// to the player as it is now.
		LFDBackgroundRenderer renderer = new LFDBackgroundRenderer();
		if (file != null && file.length() > 0) {
			renderer.setLFDBgImage(file);
		}
	}

	/**
	 * Scales authored coordinates by player size over authored display size and truncates each
	 * result to int. A player 960 wide on a 1920 display gives a factor of 0.5, so x 101 becomes
	 * 50. "Sound" elements get all zeros, and a missing node gives 0 for that value.
	 */
	protected ElementLayoutParams getLFDElementLayoutParams(LFDElement element) {
		int left = 0, top = 0, width = 0, height = 0;
		float lfdWidth = this.elementProperties.getElementLayoutParams().getWidth();
		float lfdHeight = this.elementProperties.getElementLayoutParams().getHeight();
		float heightScaleFactor = lfdHeight / Integer.parseInt(this.lfdContent.displayHeight.value.text);
		float widthScaleFactor = lfdWidth / Integer.parseInt(this.lfdContent.displayWidth.value.text);

		if (!element.type.equalsIgnoreCase("Sound")) {
			left += (element.positionX != null ? (int) (widthScaleFactor * Float
					.parseFloat(element.positionX.value.text)) : 0);
			top += (element.positionY != null ? (int) (heightScaleFactor * Float
					.parseFloat(element.positionY.value.text)) : 0);
			width = (element.width != null ? (int) (widthScaleFactor * Float
					.parseFloat(element.width.value.text)) : 0);
			height += (element.height != null ? (int) (heightScaleFactor * Float
					.parseFloat(element.height.value.text)) : 0);
		}

		return new ElementLayoutParams(left, top, width, height);
	}

	/**
	 * Every position and size node must be present here, and no type is special-cased.
	 */
	public ElementLayoutParams getLFDElementLayoutActualParams(LFDElement element) {
		float SCALE = 1.0f;
		float lfdWidth = this.elementProperties.getElementLayoutParams().getWidth();
		float lfdHeight = this.elementProperties.getElementLayoutParams().getHeight();

		float LFDLeft = Float.parseFloat(element.positionX.value.text);
		float LFDTop = Float.parseFloat(element.positionY.value.text);
		float LFDWidth = Float.parseFloat(element.width.value.text);
		float LFDHeight = Float.parseFloat(element.height.value.text);

		float mainHt = Integer.parseInt(lfdContent.displayHeight.value.text);
		float mainWd = Integer.parseInt(lfdContent.displayWidth.value.text);
		float heightScaleFactor = lfdHeight / mainHt;
		float widthScaleFactor = lfdWidth / mainWd;

		// With a factor of 0.5, left 101 and width 101 give 50.5 each. Their sum, 101.0, reaches
		// 50 + 50 + 1, so the width becomes 51.5 and truncates to 51, keeping the right edge at
		// 101 rather than 100.
		float actualLeft = widthScaleFactor * LFDLeft;
		float actualTop = heightScaleFactor * LFDTop;
		float actualWidth = widthScaleFactor * LFDWidth;
		float actualHeight = heightScaleFactor * LFDHeight;

		// add one pixel when the fractions of position and size together make up a whole pixel
		actualWidth = ((actualLeft + actualWidth >= (int) actualLeft + (int) actualWidth + 1) ? SCALE : 0.0f) + actualWidth;
		actualHeight = ((actualTop + actualHeight >= (int) actualTop + (int) actualHeight + 1) ? SCALE : 0.0f) + actualHeight;

		return new ElementLayoutParams((int) actualLeft, (int) actualTop, (int) actualWidth, (int) actualHeight);
	}

	/**
	 * Lazily creates the map. Null players are stored too, so their ids stay reserved.
	 */
	private void addPlayerToMap(String elementId, ElementPlayer tempPlayer) {
		if (null == elementPlayerMap) {
			elementPlayerMap = new HashMap<String, ElementPlayer>();
		}
		elementPlayerMap.put(elementId, tempPlayer);
	}

	/**
	 * Keeps each element by its id, for the duration policy of a removed element.
	 */
	private void addElementToMap(String elementId, LFDElement element) {
		if (null == pageElementMap) {
			pageElementMap = new HashMap<String, LFDElement>();
		}
		pageElementMap.put(elementId, element);
	}

	/**
	 * The listener is cleared so the removed player no longer reports to this one.
	 */
	protected void removePlayerFromMap(String elementId) {
		if (null != elementPlayerMap) {
			ElementPlayer _player = elementPlayerMap.remove(elementId);
			if (_player != null) {
				_player.setElementListener(null);
			}
		}
	}

	protected ElementPlayer getPlayerFromMap(String elementId) {
		if (null != elementPlayerMap) {
			return elementPlayerMap.get(elementId);
		}
		return null;
	}

	/**
	 * Setting the map to null restarts id numbering at 1 for the next page. Restored states match
	 * only because ids restart the same way.
	 */
	private void clearKeyPlayerMap() {
		if (elementPlayerMap != null) {
			elementPlayerMap.clear();
			elementPlayerMap = null;
		}
	}

	/**
	 * The flag is set first so onElementRemoved ignores callbacks raised while players are
	 * removed. Each player is stopped, detached from the listener, then removed from view. Entries
	 * are dropped through the iterator, which HashMap allows during iteration. The music stops too
	 * unless the caller has moved it out of audioPlayer first.
	 */
	protected void stopPlayers() {
		mStopPlayerCalled = true;
		if (elementPlayerMap != null) {
			Set<Entry<String, ElementPlayer>> mapEntrySet = elementPlayerMap.entrySet();
			Iterator<Entry<String, ElementPlayer>> it = mapEntrySet.iterator();
			while (it.hasNext()) {
				Entry<String, ElementPlayer> entry = it.next();
				ElementPlayer tempPlayer = entry.getValue();
				if (tempPlayer != null) {
					tempPlayer.stopPlayContent();
					tempPlayer.setElementListener(null);
					tempPlayer.removeElement();
				}
				it.remove();
			}
		}
		if (audioPlayer != null) {
			audioPlayer.stop();
			audioPlayer = null;
		}
	}

	/**
	 * Also true for ids held with a null player, since containsKey does not look at the value.
	 */
	private boolean isPlayerExist(String elementId) {
		if (elementPlayerMap != null) {
			return elementPlayerMap.containsKey(elementId);
		}
		return false;
	}

	/**
	 * Only acts while lfdState is held, that is on the first page after a restore. An id without a
	 * saved state keeps the properties' defaults.
	 */
	private void restorePlayerState(String elementId, ElementProperties elementProperties) {

		if (lfdState != null) {
			Object playerState = lfdState.getPlayerState(elementId);
			if (playerState != null) {
				elementProperties.setCurrentState(playerState);
			}
		}

	}

	/**
	 * The index is set to the target minus one because playCurrentLFDPage increments before
	 * playing: a target of 3 stores 2 and then plays 3. The pending page change is removed first
	 * so the old timer does not fire later. Nothing happens when no page number is found.
	 */
	protected void moveToPage(String elementId) {
		LFDElement element = getListenerElement(elementId);
		Integer pageIndex = getPageNumber(element, lfdContent);
		if (pageIndex != null) {
			lfdHandler.removeCallbacks(lfdPageRunnable);
			currentPageIndex = pageIndex - 1;
			createNewLFDPage();
		}
	}

	/**
	 * Empty hook for subclasses; it runs with the final index before the page is drawn.
	 */
	protected void onPageIndexUpdate() {
	}

	private LFDElement getListenerElement(String elementId) {
		LFDPage page = getCurrentPageFromList();
		if (page != null) {
			Iterator<LFDElement> i = page.elements.iterator();
			while (i.hasNext()) {
				LFDElement element = i.next();
				if (element != null && elementId.endsWith(null)) {
					return element;
				}
			}
		}
		return null;
	}

	/**
	 * Always the BACKGROUND_PAGE entry, whatever currentPageIndex holds; null only before pgList
	 * is set.
	 */
	private LFDPage getCurrentPageFromList() {
		return pgList != null ? pgList.get(BACKGROUND_PAGE) : null;
	}

	private Integer getPageNumber(LFDElement element, LFDContent lfdPlayerContent) {
		if (element == null || ((List) null).isEmpty()) {
			return null;
		}
		for (Object menuItem : (List) null) {
			for (Object command : (List) null) {
				if (((String) null).equalsIgnoreCase(null) && ((String) null).contains("MovePage")) {
					String pageNumStr = ((String) null).replaceAll("\\D+", "");
					return Integer.parseInt(pageNumStr);
				}
			}
		}
		return null;
	}

	/**
	 * restoreSavedState runs first, so the restored index is in place before the first
	 * playCurrentLFDPage. pgList stays null without content, and renderElement then builds no
	 * page. The container color comes from the background entry.
	 */
	@Override
	protected void prepareContent() {
		restoreSavedState();
		if (elementContent != null) {
			lfdContent = (LFDContent) elementContent;
			pgList = lfdContent.pages;
		}

		setViewContainerBG(BACKGROUND_PAGE);
	}

	/**
	 * Set only in prepareContent, from lfdContent.pages.
	 */
	private List<LFDPage> pgList;

	/**
	 * An index past the list falls back to DEFAULT_PAGE, and a missing list paints white. An empty
	 * color text leaves the layout's color as it was.
	 */
	private void setViewContainerBG(int pageIndex) {
		LFDPage page = null;
		if (pgList != null) {
			if (pgList.size() > pageIndex) {
				page = pgList.get(pageIndex);
			} else {
				page = pgList.get(DEFAULT_PAGE);
			}
		}

		if (parentLayout != null) {
			if (page != null) {
				String bColor = page.backgroundColor.value.text;
				if (bColor != null && !bColor.isEmpty()) {
					int colorInt = getColor(bColor);
					parentLayout.setBackgroundColor(colorInt);
				}
			} else {
				parentLayout.setBackgroundColor(Color.WHITE);
			}
		}
	}

	/**
	 * Start and out delays are absolute ms from page start, so start "5" and duration "10" give
	 * 5000 and 15000. The out delay reads back the start delay just stored, so these calls must
	 * stay in this order. The layout uses the pixel-corrected actual params.
	 */
	private void setCommonElementProperties(ElementProperties elementProps, LFDElement element) {
		elementProps.setElementLayoutParams(getLFDElementLayoutActualParams(element));
		long elementStartDelay = TimeUtils.parseDurationSeconds(element.start.value.text) * 1000L;
		elementProps.setElementStartDelay(elementStartDelay);
		long elementOutDelay = (Long.parseLong(element.duration.value.text) * 1000)
				+ elementProps.getElementStartDelay();
		elementProps.setElementOutDelay(elementOutDelay);
		long outEffectDelayMillis = getOuteffectDelayMillis(element);
		elementProps.setOutEffectDelayMillis(outEffectDelayMillis);
		setElementEffect(elementProps, element);
		setElementClipParams(elementProps, element);
		setOtherElementParams(elementProps, element);
	}

	/**
	 * The in effect is filled only when an effect name exists, and the out effect is always an
	 * empty ElementEffect. The element duration is set only when an effect duration node exists as
	 * well.
	 */
	private void setElementEffect(ElementProperties elementProps, LFDElement element) {
		ElementEffectParams elemEffectParam = new ElementEffectParams();
		ElementEffect inEffect = new ElementEffect();
		ElementEffect outEffect = new ElementEffect();

		if (element.effectName != null) {
			inEffect.setName(element.effectName.value.text);
			if (element.effectDirectionNode != null)
				inEffect.setDirection(element.effectDirectionNode.value.text);
			if (element.effectDurationNode != null) {
				long effectDuration = TimeUtils.parseDurationSeconds(element.effectDurationNode.value.text) * 1000L;
				inEffect.setDurationMillis(effectDuration);
				if (element.duration != null) {
					elementProps.setElementDuration(Integer.parseInt(element.duration.value.text) * 1000L);
				}
			}
		}
		elemEffectParam.setInEffect(inEffect);
		elemEffectParam.setOutEffect(outEffect);
		elementProps.setElementEffectParams(elemEffectParam);
	}

	/**
	 * Each clip value is cut at its first '.', truncating toward zero: "12.7" gives 12 and "-3.9"
	 * gives -3. Empty or missing values leave the defaults. A bottom value containing ':' is
	 * ignored, and any other is stored as the clip end.
	 */
	private void setElementClipParams(ElementProperties elementProps, LFDElement element) {
		ElementClipParams clipParams = new ElementClipParams();

		if(element != null)
		{
			String clipLeft = null;
			if(element.clipLeft != null)
			{
				clipLeft = element.clipLeft.value.text;
				if (clipLeft != null && clipLeft.length() != 0) {
					clipLeft = (clipLeft.contains(".")) ? clipLeft.substring(0, clipLeft.indexOf('.'))
							: clipLeft;
					clipParams.setClipLeft(Integer.parseInt(clipLeft));
				}
			}
		}

		if(element != null)
		{
			String clipRight = null;
			if(element.clipRight != null)
			{
				clipRight = element.clipRight.value.text;
				if (clipRight != null && clipRight.length() != 0) {
					clipRight = (clipRight.contains(".")) ? clipRight.substring(0, clipRight.indexOf('.'))
							: clipRight;
					clipParams.setClipRight(Integer.parseInt(clipRight));
				}
			}
		}

		if(element != null)
		{
			String clipTop = null;
			if(element.clipTop != null)
			{
				clipTop = element.clipTop.value.text;
				if (clipTop != null && clipTop.length() != 0) {
					clipTop = (clipTop.contains(".")) ? clipTop.substring(0, clipTop.indexOf('.'))
							: clipTop;
					clipParams.setClipTop(Integer.parseInt(clipTop));
				}
			}
		}

		if(element != null)
		{
			String clipBottom = null;
			if(element.clipBottom != null)
			{
				clipBottom = element.clipBottom.value.text;
				if (clipBottom != null && clipBottom.length() != 0) {
					if (!clipBottom.contains(":")) {
						clipBottom = (clipBottom.contains(".")) ? clipBottom.substring(0,
								clipBottom.indexOf('.')) : clipBottom;
						clipParams.setClipEnd(Integer.parseInt(clipBottom));
					}
				}
			}
		}

		if (elementProps != null)
			elementProps.setElementClipParams(clipParams);
	}

	/**
	 * Mode 1 takes opacity from the opacity node and mode 2 takes fill opacity from fillOpacity;
	 * other modes set neither, and no mode at all falls back to opacity. Percent becomes 0 to 255,
	 * so 50 gives 127.5. Rotation is cut at the '.' like the clip values.
	 */
	private void setOtherElementParams(ElementProperties elementProps, LFDElement element) {
		String temp = null;
		if (element != null && element.mode != null && element.mode.value.text != null
				&& element.mode.value.text.length() != 0) {
			temp = element.mode.value.text;
			if (Integer.parseInt(temp) == 1) {
				temp = null;
				if (element.opacity != null) {
					temp = element.opacity.value.text;
					if (temp != null && temp.length() != 0) {
						final float opacity = Integer.parseInt(temp) / 100.0f;
						elementProps.setOpacity(opacity * 255);
					}
				}
			} else if (Integer.parseInt(temp) == 2) {
				temp = null;
				if (element.fillOpacity != null) {
					temp = element.fillOpacity.value.text;
					if (temp != null && temp.length() != 0) {
						final float opacity = Integer.parseInt(temp) / 100.0f;
						elementProps.setFillOpacity(opacity * 255);
					}
				}
			}
		} else {
			temp = null;
			if (element != null && element.opacity != null) {
				temp = element.opacity.value.text;
				if (temp != null && temp.length() != 0) {
					final float opacity = Integer.parseInt(temp) / 100.0f;
					elementProps.setOpacity(opacity * 255);
				}
			}
		}

		temp = null;
		if (element != null && element.rotation != null) {
			temp = element.rotation.value.text;
			if (temp != null && temp.length() != 0) {
				temp = (temp.contains(".")) ? temp.substring(0, temp.indexOf('.')) : temp;
				elementProps.setRotationAngle(Integer.parseInt(temp));
			}
		}
	}

	/**
	 * Clamped at 0, so elapsed time past the element's end hides it: an out delay of 15000 ms with
	 * 20000 ms elapsed gives 0.
	 */
	private void setElementOutDelay(ElementProperties elementProps) {
		long elementOutDelay = elementProps.getElementOutDelay() - pageElapsedTime;
		elementOutDelay = (elementOutDelay >= 0) ? elementOutDelay : 0;
		elementProps.setElementOutDelay(elementOutDelay);
	}

	/**
	 * Not clamped. A start of 5000 ms with 12000 ms elapsed gives -7000, which
	 * modifyElementProperties uses to drop the in effect.
	 */
	private void setElementStartDelay(ElementProperties elementProps) {
		long elementStartDelay = elementProps.getElementStartDelay() - pageElapsedTime;
		elementProps.setElementStartDelay(elementStartDelay);
	}

	/**
	 * Starts music only when none is playing, so page changes keep the existing player. A restored
	 * audio state is applied before play. The player's id is this player's id with "lfd_audio"
	 * appended.
	 */
	private void playBackgroundMusicLfdFile() {
		if (null != lfdContent && null != lfdContent.audioPath && null != lfdContent.audioPath.value) {
			String audioFile = lfdContent.audioPath.value.text;
			if (audioFile != null && audioFile.length() > 0) {
				PreviewLog.logPreview("LFDPlayer.playBackgroundMusicLfdFile() :: audioPlayer = " + audioPlayer);
				if (audioPlayer == null) {
					File file = getFileFromFileItemList(lfdContent.audioPath.value.text);
					if (file != null) {
						String id = this.id + "lfd_audio";
						PreviewLog.logPreview("LFDPlayer.playBackgroundMusicLfdFile() audioPlayer :: lfdId = " + id + " path = " + file.getAbsolutePath());
						audioPlayer = new BackgroundMusicPlayer(file.getAbsolutePath(), id, context);
						if (null != lfdState) {
							Object playerState = lfdState.getAudioPlayerState();
							audioPlayer.updatePlayerState(playerState);
							PreviewLog.logPreview("LFDPlayer.playBackgroundMusicLfdFile() :: update audio player state state = " + playerState);
						}
						audioPlayer.play();
					}
				}
			}
		}
	}

	/**
	 * Adds background layers to parentLayout at the player's size; the layout params are read
	 * once, when the renderer is created.
	 */
	class LFDBackgroundRenderer {

		private int color = Color.WHITE;
		private ElementLayoutParams elementLayoutParams = elementProperties.getElementLayoutParams();

		public LFDBackgroundRenderer() {

		}

		/**
		 * Parses "r;g;b" text through getColor and adds a full-size color layer.
		 */
		public void setLFDBgColor(String path) {
			color = getColor(path);
			setLFDBackgroundColor();
		}
		public boolean isPathConatinsEmbeddedFolder(String filePath) {
			return filePath.contains("FreeTemplates/Embedded");
		}

		/**
		 * Steps through the path three characters at a time and returns the rest from the first
		 * group that is not "../". For example, "../../FreeTemplates/Embedded/bg.jpg" gives
		 * "FreeTemplates/Embedded/bg.jpg". Null comes back when no such group starts at least
		 * three characters before the end, as for "../ab" or a path shorter than three characters.
		 */
		public String truncateDotDotSlash(String filePath) {
			int size = filePath.length(), i = 0;

			String tempPath = null;
			for (i = 0; i + 2 < size; i += 3) {
				boolean threeDots = (filePath.charAt(i) == '.' && filePath.charAt(i + 1) == '.' && filePath.charAt(i + 2) == '/');
				if (!threeDots) {
					tempPath = filePath.substring(i);
					break;
				}
			}
			PreviewLog.logPreview("LFDPlayer.truncateDotDotSlash() :: updated file path = " + tempPath + " existing path = " + filePath);
			return tempPath;
		}
		/**
		 * Each call adds a new image layer. Embedded-template paths are read from assets after
		 * trimming. If trimming gives nothing, loading fails, or the bitmap does not decode, the
		 * texture view is built from the path as a file. The layer fills the player from 0,0, and
		 * the stream is closed quietly in every case.
		 */
		public void setLFDBgImage(String path) {
			EffectImageTextureView textureView = null;
			InputStream in = null;
			int lfdWidth = elementLayoutParams.getWidth();
			int lfdHeight = elementLayoutParams.getHeight();
			imageParentLayout = new RelativeLayout(context);
			RelativeLayout.LayoutParams imageParentLayoutParams = new RelativeLayout.LayoutParams(lfdWidth, lfdHeight);
			parentLayout.addView(imageParentLayout, imageParentLayoutParams);

			PreviewLog.logPreview("LFDPlayer.setLFDBgImage() :: file path = " + path);
			// images of embedded templates are loaded from the assets, anything else from the file
			if (isPathConatinsEmbeddedFolder(path)) {
				String tempPath = truncateDotDotSlash(path);
				PreviewLog.logPreview("LFDPlayer.setLFDBgImage() :: tempPath = " + tempPath);
				if (tempPath != null && tempPath.length() > 0) {
					try {
						AssetManager manager = context.getAssets();
						try {
							in = (InputStream) ((Class) ClassResolver.resolve(0, '\ud86a', 3))
									.getMethod("\u02ca", AssetManager.class, String.class)
									.invoke(null, manager, tempPath);
						} catch (Throwable e) {
							Throwable cause = e.getCause();
							if (cause == null) {
								cause = e;
							}
							if (cause instanceof IOException) {
								throw (IOException) cause;
							}
							throw rethrow(cause);
						}
						Bitmap defaultImageBitmap = BitmapFactory.decodeStream(in);
						if (defaultImageBitmap != null) {
							textureView = new EffectImageTextureView(context, defaultImageBitmap);
						}
					} catch (IOException e) {
						PreviewLog.logException(e);
						textureView = null;
					} finally {
						IoUtils.closeQuietly(in);
					}
				}
			}
			if (textureView == null) {
				File file = new File(path);
				textureView = new EffectImageTextureView(context, file);
			}
			ElementLayoutParams params = new ElementLayoutParams(0, 0, lfdWidth, lfdHeight);
			EffectImageTextureViewUtil.setSizeParams(textureView, params);
			textureView.setMinimumHeight(lfdHeight);
			textureView.setMinimumWidth(lfdWidth);
			imageParentLayout.addView(textureView);
		}

		/**
		 * Splits the color into channels for ColorView and adds it in a new full-size layer, which
		 * clearLfdView keeps.
		 */
		private void setLFDBackgroundColor() {
			int lfdWidth = elementLayoutParams.getWidth();
			int lfdHeight = elementLayoutParams.getHeight();
			colorParentLayout = new RelativeLayout(context);
			RelativeLayout.LayoutParams imageParentLayoutParams = new RelativeLayout.LayoutParams(lfdWidth, lfdHeight);
			parentLayout.addView(colorParentLayout, imageParentLayoutParams);
			ColorView colorView = new ColorView(context, Color.red(color), Color.green(color), Color.blue(color), Color.alpha(color));
			ElementLayoutParams params = new ElementLayoutParams(0, 0, lfdWidth, lfdHeight);
			setSizeParams(colorView, params);
			colorParentLayout.addView(colorView);
		}

	}

	/**
	 * Expects three ';'-separated integers, with spaces allowed, so "255; 0 ;128" gives
	 * Color.rgb(255, 0, 128). A non-number logs and returns 0, which is transparent black. Fewer
	 * than three tokens throw NoSuchElementException, which is not caught here.
	 */
	private int getColor(String rgbColor) {
		int color = 0;
		try {
			String seperator = ";";
			int rColor = -1;
			int gColor = -1;
			int bColor = -1;
			String tempStr = null;
			StringTokenizer st = new StringTokenizer(rgbColor, seperator);
			tempStr = (String) st.nextElement();
			rColor = Integer.parseInt(tempStr.trim());
			tempStr = (String) st.nextElement();
			gColor = Integer.parseInt(tempStr.trim());
			tempStr = (String) st.nextElement();
			bColor = Integer.parseInt(tempStr.trim());
			color = Color.rgb(rColor, gColor, bColor);
		} catch (NumberFormatException e) {
			PreviewLog.logPreviewText("Error in setting color");
		}
		return color;
	}

	/**
	 * A page is built only when prepareContent found a page list. The music starts afterwards
	 * either way, so page building runs first.
	 */
	@Override
	protected void renderElement() {
		if (pgList != null) {
			createNewLFDPage();
		}
		playBackgroundMusicLfdFile();
	}

	/**
	 * The music is stopped first, then the element players and the page timer, then all views.
	 * removeViewFromParent calls stopPlayers again and finds an empty map.
	 */
	@Override
	protected void removeElement() {
		PreviewLog.logPreview("LFDPlayer.removeElement() :: called");
		if (audioPlayer != null) {
			audioPlayer.stop();
			audioPlayer = null;
		}
		stopPlayers();
		stopPlayContent();
		parentLayout.removeAllViews();
		removeViewFromParent();
	}

	@Override
	protected void removeViewFromParent() {
		stopPlayers();
		super.removeViewFromParent();
	}

	/**
	 * Outside state updates are ignored.
	 */
	@Override
	protected void updatePlayer(Object playerState) {
	}

	/**
	 * Only on a restored page, where elapsed is above 0, are the delays shifted back by the
	 * elapsed time. An element whose start has already passed loses its in effect, so it shows
	 * without replaying it. The duration policy is applied afterwards in every case and can
	 * override these values.
	 */
	private void modifyElementProperties(ElementProperties elemProps, LFDElement element) {

		if (pageElapsedTime > 0) {
			setElementStartDelay(elemProps);
			setElementOutDelay(elemProps);
			elemProps.setOutEffectDelayMillis(elemProps.getOutEffectDelayMillis() - pageElapsedTime);
			if (elemProps.getElementStartDelay() < 0 && elemProps.getElementEffectParams() != null && elemProps.getElementEffectParams().getInEffect() != null) {
				elemProps.getElementEffectParams().setInEffect(null);
			}
		}

		updateDelaysAsPerDurationPolicy(element, elemProps, false);
	}

	/**
	 * reattachAfterRemoving is false while a page is built and true from onElementRemoved, and
	 * only the repeat and loop modes read it. Elapsed time is measured from pageStartTime, which a
	 * restore sets to the saved start. An unknown mode leaves the delays unchanged.
	 */
	protected void updateDelaysAsPerDurationPolicy(LFDElement element, ElementProperties elemProps, boolean reattachAfterRemoving) {
		int durationPolicyMode = DEFAULT_DURATION_POLICY;
		try {
			durationPolicyMode = Integer.parseInt(element.durationPolicyNode.value.text);
		} catch (NumberFormatException e) {
			PreviewLog.logException(e);
		}
		long currentPageElapsedTime = System.currentTimeMillis() - pageStartTime;
		switch (durationPolicyMode) {
			case DURATION_POLICY_MODE_FINISHED_IN_DEFINE_TIME:
				updateDelaysForModeFinishedInDefineTime(currentPageElapsedTime, element, elemProps);
				break;
			case DURATION_POLICY_MODE_WAIT_FOR_INPUT:
				updateDelaysForModeWaitForInput(currentPageElapsedTime, element, elemProps);
				break;
			case DURATION_POLICY_MODE_REPEAT_UNTIL_DESIGNATED_TIME:
				updateDelaysForModeRepeatUntilDesignatedTime(currentPageElapsedTime, element, elemProps, reattachAfterRemoving);
				break;
			case DURATION_POLICY_MODE_LOOP:
				updateDelaysForModeLoop(currentPageElapsedTime, element, elemProps, reattachAfterRemoving);
				break;

			default:
				PreviewLog.logPreviewText("LFDPlayer.updateDelaysAsPerDurationPolicy() :: unknown duration policy mode = " + durationPolicyMode);
				break;
		}
	}

	/**
	 * The out delay becomes one day, 86400000 ms, so the element stays until the page changes; the
	 * start delay is kept.
	 */
	private void updateDelaysForModeWaitForInput(long currentPageElapsedTime, LFDElement element, ElementProperties elemProps) {
		long elementOutDelay = FULL_DAY * 1000L;
		elemProps.setElementOutDelay(elementOutDelay);

	}

	/**
	 * Compares page elapsed time with the element's duration alone, not start plus duration.
	 * Duration "10" with 10000 ms elapsed sets both delays to -1, which hides the element.
	 */
	private void updateDelaysForModeFinishedInDefineTime( long currentPageElapsedTime, LFDElement element, ElementProperties elemProps) {
		if (currentPageElapsedTime >= Integer.parseInt(element.duration.value.text) * 1000L) {
			elemProps.setElementStartDelay(-1);
			elemProps.setElementOutDelay(-1);
		}

	}

	/**
	 * Works in whole seconds, with an interval of reload plus 1. Start 5, duration 10, reload 20
	 * (interval 21) and 30 s elapsed put 25 s past the start, so the next lap starts in 21 − 10 +
	 * 1 = 12 s and ends at 22 s, stored as 12000 and 22000 ms. Before the start, an interval equal
	 * to the duration stays on for FULL_DAY seconds; otherwise the current delays are kept,
	 * truncated to seconds.
	 */
	private void updateDelaysForModeLoop(long currentPageElapsedTime, LFDElement element, ElementProperties elemProps, boolean reattachAfterRemoving) {

		long elementOutDelay = 0;
		long elementStartDelay = 0;
		long elementStartDelayAsPerAuthor = TimeUtils.parseDurationSeconds(element.start.value.text);
		long elementDurationAsPerAuthor = Integer.parseInt(element.duration.value.text);
		long elementReloadDurationIntervalAsPerAuthor = Integer.parseInt(element.reloadIntervalNode.value.text) + 1;
		currentPageElapsedTime /= 1000;
		long elapsedTimeAfterElementStartedToPlay = currentPageElapsedTime - elementStartDelayAsPerAuthor;
		PreviewLog.logPreview("LFDPlayer. currentPageElapsedTime : " + currentPageElapsedTime);
		PreviewLog.logPreview("LFDPlayer. elementStartDelayAsPerAuthor : " + elementStartDelayAsPerAuthor);
		PreviewLog.logPreview("LFDPlayer. elementTotalPlayDuration : " + elapsedTimeAfterElementStartedToPlay);
		if (elapsedTimeAfterElementStartedToPlay > 0) {
			elementStartDelay = (elementReloadDurationIntervalAsPerAuthor - elementDurationAsPerAuthor) + 1;
			elementOutDelay = elementStartDelay + elementDurationAsPerAuthor;

		} else {
			if ((elementReloadDurationIntervalAsPerAuthor - elementDurationAsPerAuthor) == 0) {
				elementStartDelay = elemProps.getElementStartDelay() / 1000;
				elementOutDelay = FULL_DAY;
			} else {
				elementStartDelay = elemProps.getElementStartDelay() / 1000;
				elementOutDelay = elemProps.getElementOutDelay() / 1000;
			}

		}

		long outEffectDelayMillis = 0;
		if (elemProps != null) {
			elemProps.setElementStartDelay(elementStartDelay * 1000);
			elemProps.setElementOutDelay(elementOutDelay * 1000);
			// The out effect is recomputed from the new second values.
			outEffectDelayMillis = getOutEffectDelayAsPerDurationPolicy(elementStartDelay, elementOutDelay, element);
			elemProps.setOutEffectDelayMillis(outEffectDelayMillis);
		}

		PreviewLog.logPreview("LFDPlayer.updateDelaysAsPerDurationPolicy3() :: elementStartDelay = " + elementStartDelay);
		PreviewLog.logPreview("LFDPlayer.updateDelaysAsPerDurationPolicy3() :: elementOutDelay = " + elementOutDelay);

	}

	/**
	 * All values are in seconds except the page elapsed argument and the designated stop time,
	 * which are in ms. Once elapsed reaches the stop time, both delays are 0 and the element is
	 * not shown. A reload interval of 0 makes the lap modulo throw ArithmeticException.
	 */
	private void updateDelaysForModeRepeatUntilDesignatedTime(long pageElapsedTimeInMilliSeconds, LFDElement element, ElementProperties elemProps, boolean reattachAfterRemoving) {
		PreviewLog.logPreview("LFDPlayer.updateDelaysAsPerDurationPolicy2() :: called with reattach = " + reattachAfterRemoving);
		long elementStartDelaySeconds = 0;
		long elementOutDelaySeconds = 0;
		long elementStartDelayAsPerAuthor = TimeUtils.parseDurationSeconds(element.start.value.text);
		long elementDurationAsPerAuthor = Integer.parseInt(element.duration.value.text);
		long elementReloadDurationIntervalAsPerAuthor = Integer.parseInt(element.reloadIntervalNode.value.text);
		// designated stop time of the repetition cycle, in milliseconds
		long elementOutDelayAsPerAuthor = TimeUtils.parseDurationSeconds(((TypedValue) null).value.text) * 1000L;

		if (elementOutDelayAsPerAuthor > pageElapsedTimeInMilliSeconds) {
			long stopRepetitionCycleSeconds = elementOutDelayAsPerAuthor / 1000;
			long pageElapsedTimeInSeconds = pageElapsedTimeInMilliSeconds / 1000;
			long elapsedTimeAfterElementStartedToPlay = pageElapsedTimeInSeconds - elementStartDelayAsPerAuthor;
			if (elapsedTimeAfterElementStartedToPlay > 0) {
				PreviewLog.logPreview("LFDPlayer.updateDelaysAsPerDurationPolicy2() :: entered Case when element is removed before its out time");
				// This is the position inside the current lap: start 5, reload 15 and 23 s elapsed
				// give 18 % 15 = 3. With duration 10, 7 s remain. Reattaching then waits 7 + (15 −
				// 10) = 12 s and ends at 22 s, while a rebuild shows the element at once for the
				// remaining 7 s.
				long elementPlayDurationForCurrentLap = elapsedTimeAfterElementStartedToPlay % elementReloadDurationIntervalAsPerAuthor;
				PreviewLog.logPreview("LFDPlayer.updateDelaysAsPerDurationPolicy2() :: elementPlayDurationForCurrentLap =  " + elementPlayDurationForCurrentLap);
				if (elementPlayDurationForCurrentLap < elementDurationAsPerAuthor) {
					// element is removed before it completed its total duration
					PreviewLog.logPreview("LFDPlayer.updateDelaysAsPerDurationPolicy2() :: entered Case to handle when element is removed before its total duration");
					if (reattachAfterRemoving) {
						long elementRemainingPlayTime = elementDurationAsPerAuthor - elementPlayDurationForCurrentLap;
						PreviewLog.logPreview("LFDPlayer.updateDelaysAsPerDurationPolicy2() :: elementRemainingPlayTime = " + elementRemainingPlayTime);
						if (elementRemainingPlayTime != elementDurationAsPerAuthor) {
							elementStartDelaySeconds = ((elementRemainingPlayTime) + (elementReloadDurationIntervalAsPerAuthor - elementDurationAsPerAuthor));
						} else {
							elementStartDelaySeconds = (elementReloadDurationIntervalAsPerAuthor - elementDurationAsPerAuthor);
						}

						elementOutDelaySeconds = elementStartDelaySeconds + elementDurationAsPerAuthor;
					} else {
						PreviewLog.logPreview("LFDPlayer.updateDelaysAsPerDurationPolicy2() :: entered case to handle when device is rotated");
						elementStartDelaySeconds = 0;
						elementOutDelaySeconds = (elementDurationAsPerAuthor - elementPlayDurationForCurrentLap);
					}

				} else {
					// With start 5, reload 15 and 32 s elapsed, the lap position is 27 % 15 = 12,
					// past duration 10, so the next lap begins in 15 − 10 = 5 s and ends at 15 s.
					PreviewLog.logPreview("LFDPlayer.updateDelaysAsPerDurationPolicy2() :: entered case to handle when element is removed after completing its play duration");
					// element is removed after completing its total duration
					elementStartDelaySeconds = ((elementReloadDurationIntervalAsPerAuthor - elementDurationAsPerAuthor));
					elementOutDelaySeconds = elementStartDelaySeconds + elementDurationAsPerAuthor;
				}

				// the new out delay must not go past the stop time of the repetition cycle
				if (elementOutDelaySeconds > (stopRepetitionCycleSeconds - pageElapsedTimeInSeconds)) {
					// A stop time of 100 s with 95 s elapsed leaves 5 s, so an out delay of 15
					// becomes 5.
					elementOutDelaySeconds = stopRepetitionCycleSeconds - pageElapsedTimeInSeconds;
					PreviewLog.logPreview("LFDPlayer.updateDelaysAsPerDurationPolicy2() :: element out delay changed to stopRepetitionCycle time");
				}
			} else {
				PreviewLog.logPreview("LFDPlayer.updateDelaysAsPerDurationPolicy2() :: entered Case when element is not yet rendered for first time");
				// elements other than video that repeat without a gap play on until the stop time, so they do not flicker
				if ((elementReloadDurationIntervalAsPerAuthor - elementDurationAsPerAuthor) == 0 && !(element.type.equalsIgnoreCase("24"))) {
					PreviewLog.logPreview("LFDPlayer.updateDelaysAsPerDurationPolicy2() :: entered case to play element continuously without flickering");
					elementStartDelaySeconds = elemProps.getElementStartDelay() / 1000;
					elementOutDelaySeconds = stopRepetitionCycleSeconds;
				} else {
					PreviewLog.logPreview("LFDPlayer.updateDelaysAsPerDurationPolicy2() :: entered case to handle video element");
					elementStartDelaySeconds = elemProps.getElementStartDelay() / 1000;
					elementOutDelaySeconds = elemProps.getElementOutDelay() / 1000;
				}
			}
		} else {
			elementStartDelaySeconds = 0;
			elementOutDelaySeconds = 0;
		}

		long outEffectDelayMillis = 0;
		if (elemProps != null) {
			elemProps.setElementStartDelay(elementStartDelaySeconds * 1000);
			elemProps.setElementOutDelay(elementOutDelaySeconds * 1000);
			outEffectDelayMillis = getOutEffectDelayAsPerDurationPolicy(elementStartDelaySeconds, elementOutDelaySeconds, element);
			elemProps.setOutEffectDelayMillis(outEffectDelayMillis);
		}

		PreviewLog.logPreview("LFDPlayer.updateDelaysAsPerDurationPolicy2() :: elementStartDelay = " + elementStartDelaySeconds);
		PreviewLog.logPreview("LFDPlayer.updateDelaysAsPerDurationPolicy2() :: elementOutDelay = " + elementOutDelaySeconds);

	}

	/**
	 * Copies seven weather settings as their raw text; every node must be present.
	 */
	private void setCommonWeatherElementProperties(LFDElement element, WeatherElementProperties elementProperties) {
		String country = element.countryNode.value.text;
		String city = element.cityNode.value.text;
		String languageCode = element.languageCode.value.text;
		String dateTimeFormat = element.date.value.text;
		String refreshInterval = element.refresh.value.text;
		String tempUnit = element.unit.value.text;
		String locationKey = element.locationKey.value.text;
		elementProperties.setCountry(country);
		elementProperties.setCity(city);
		elementProperties.setDateTimeFormat(dateTimeFormat);
		elementProperties.setLocationKey(locationKey);
		elementProperties.setLanguageCode(languageCode);
		elementProperties.setRefreshInterval(refreshInterval);
		elementProperties.setTempUnit(tempUnit);
	}

	/**
	 * Visible means a positive out delay. The 0 and -1 set by the policy methods both hide the
	 * element.
	 */
	private boolean isVisiblityValid(ElementProperties elemProps) {
		return (elemProps.getElementOutDelay() > 0 ? true : false);
	}

	/**
	 * Arguments are in seconds and the result in ms. Start 12 and out 22 sum to 34 s, and an
	 * out-delay text of 2 s gives 32000. It returns -1 when no out-delay text exists, as
	 * getOuteffectDelayMillis does.
	 */
	protected long getOutEffectDelayAsPerDurationPolicy(long startDelay, long outDelay, LFDElement element) {
		// out effect delay is based on the newly calculated start and out delay, in seconds
		outDelay += startDelay;
		outDelay *= 1000;
		if (element.outDelayNode == null || element.outDelayNode.value.text.trim().equalsIgnoreCase(""))
			return -1;
		outDelay = outDelay - TimeUtils.parseDurationSeconds(element.outDelayNode.value.text) * 1000L;
		return outDelay;
	}

	/**
	 * With more than two entries every view goes, background layers included, and
	 * playCurrentLFDPage re-adds the background. Otherwise only ViewGroup children other than the
	 * two background layers are removed, and non-ViewGroup children stay. The index steps back
	 * after each removal because later children shift down.
	 */
	private void clearLfdView() {
		if (parentLayout != null) {
			if (pgList.size() > 2) {
				parentLayout.removeAllViews();
			} else {
				View childAt;
				ViewGroup parentView;
				for (int i = 0; i < parentLayout.getChildCount(); i++) {
					childAt = parentLayout.getChildAt(i);
					if (childAt instanceof ViewGroup) {
						parentView = (ViewGroup) childAt;
						if (!parentView.equals(imageParentLayout) && !parentView.equals(colorParentLayout)) {
							parentLayout.removeViewAt(i);
							i--;
						}
					}
				}
			}
		}

	}

	/**
	 * One listener instance shared by every element player of this LFD player.
	 */
	private void initElementListener() {
		elementListener = new ElementListener() {

			@Override
			public void onElementMediaCompleted(View view, String instanceId) {
				// Completion is only logged; page timing stays with the handler.
				ElementPlayer player = getPlayerFromMap(instanceId);
				logger.logPreview("LFDPlayer.initElementListener(). onElementMediaCompleted():: player = " + player + " elementID = " + instanceId);
			}

			@Override
			public void onElementErrorOccured(View view, String instanceId) {
				logger.logPreview("LFDPlayer.initElementListener().new ElementListener() {...}.onElementErrorOccured() :: unhandled");
			}

			@Override
			public void onElementClicked(String instanceId) {
				// A click may switch to another page through moveToPage.
				moveToPage(instanceId);
			}

			@Override
			public void onElementPlayerAdded(ElementPlayer player) {

			}

			@Override
			public void onElementRemoved(String instanceId) {
				// Ignored from the start of stopPlayers until the next page begins, so players
				// being stopped are not replayed. A player that reattaches is marked
				// ATTACH_PENDING and replays without the state it had. Otherwise its view is
				// removed while its map entry stays.
				if (!mStopPlayerCalled) {
					LFDElement element = pageElementMap.get(instanceId);
					ElementPlayer player = elementPlayerMap.get(instanceId);
					if (player != null) {
						boolean reAttachAsDurationPolicy = reAttachAsPerDurationPolicy(element, player);
						logger.logPreview("LFDPlayer.initElementListener().onElementRemoved() :: reAttachAsPerDurationPolicy = " + reAttachAsDurationPolicy);
						if (reAttachAsDurationPolicy) {
							player.setPlayerStatus(ElementPlayer.STATUS.ATTACH_PENDING);
							player.setCurrentState(null);
							player.rePlayContent(parentLayout);
						} else {
							player.removeViewFromFrame();
						}
					}
				}
			}

			// Finished-in-defined-time never reattaches. Other modes recompute the player's own
			// properties in place with reattach set to true, and reattach when the new out delay
			// is positive.
			private boolean reAttachAsPerDurationPolicy(LFDElement element, ElementPlayer player) {
				boolean toReattach = true;
				int durationPolicyMode = DEFAULT_DURATION_POLICY;
				try {
					durationPolicyMode = Integer.parseInt(element.durationPolicyNode.value.text);
				} catch (NumberFormatException e) {
					logger.logException(e);
				}
				if (durationPolicyMode == DURATION_POLICY_MODE_FINISHED_IN_DEFINE_TIME) {
					toReattach = false;
				} else {
					ElementProperties elemProps = player.getElementProperties();
					updateDelaysAsPerDurationPolicy(element, elemProps, true);
					toReattach = (elemProps.getElementOutDelay() > 0 ? true : false);
				}
				return toReattach;
			}

			@Override
			public void onElementPrePrepare(ElementPlayer player) {
			}
		};

	}

	// throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to the type parameter is unchecked, so the throwable leaves unchanged. The
		// RuntimeException return type lets callers write throw rethrow(cause), though the method
		// never returns.
		throw (T) thrown;
	}

}
