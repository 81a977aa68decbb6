package com.samsung.player.element.player;

import android.content.Context;

import com.samsung.player.element.image.util.EffectImageTextureViewUtil;
import com.samsung.player.element.lfd.rss.parser.RssParser;
import com.samsung.player.element.lfd.rss.view.RSSView;
import com.samsung.player.element.lfd.rss.view.RssNewsItem;
import com.samsung.player.element.prop.ElementProperties;
import com.samsung.player.element.prop.RssElementProperties;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.SAXParserFactory;

import app.media.IoUtils;
import app.media.PreviewLog;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * RssPlayer is derived from the ElementPlayer and shows an RSS feed in an RSSView: the feed URL until
 * the feed has come, then its news as the element's NewsDisplayOption and TextDirection say, the next
 * item every DISPLAY_CYCLE seconds when that is set. The feed is fetched again every RssReloadDuration
 * minutes.
 */
public class RssPlayer extends ElementPlayer {
	static {
		// The player is registered for PlayerType.RSS only once this class has been loaded.
		PlayerFactory.registerPlayer(PlayerType.RSS, RssPlayer.class);
	}

	/** The view shows at most this many items of a feed. */
	private static final int MAX_ITEMS = 20;
	/** Ends each title, date and description, so scrolling entries keep apart. */
	private static final String ENTRY_GAP = "   ";
	private static final String PREFIX_HTTP = "http://";
	private static final String PREFIX_HTTPS = "https://";

	private RSSView rssView = null;
	private List<RssNewsItem> itemlist = null;
	private int currentItemIndex = 0;
	private ScheduledExecutorService retrieveRSSFeedsThreadPool = null;

	protected RssPlayer(ElementProperties elemprop, Context context, String elementid) {
		super(elemprop, context, elementid);
	}

	static RssPlayer constructPlayer(ElementProperties elemprop, Context context, String elementid) {
		return new RssPlayer(elemprop, context, elementid);
	}

	@Override
	protected void restoreSavedState() {

	}

	@Override
	protected void prepareContent() {
		PreviewLog.logPreview("RssPlayer.prepareContent() :: called");
		RssElementProperties rssProperties = (RssElementProperties) elementProperties;
		int width = elementProperties.getElementLayoutParams().getWidth();
		int height = elementProperties.getElementLayoutParams().getHeight();
		// Until the feed comes, the view shows its URL as the title.
		rssView = new RSSView(context, rssProperties.getRssUrl(), rssProperties.getTextDirection(), width, height, rssProperties);
		EffectImageTextureViewUtil.setSizeParams(rssView, elementProperties.getElementLayoutParams());
		rssView.setTextSize(rssProperties.getTextSize());
		rssView.setTextColor(rssProperties.getTextColor());
		rssView.setBgColor(rssProperties.getBgColor());
		rssView.setFillOpacityValue(rssProperties.getFillOpacityValue());
		rssView.setSpeed(rssProperties.getSpeed());
		// init reads the values set above
		rssView.init();
	}

	@Override
	protected void renderElement() {
		PreviewLog.logPreview("RssPlayer.renderElement() :: called");
		parentLayout.addView(rssView);
		int reloadDurationValue = ((RssElementProperties) elementProperties).getReloadDurationValue();
		retrieveRSSFeedsThreadPool = Executors.newSingleThreadScheduledExecutor();
		if (reloadDurationValue > 0) {
			retrieveRSSFeedsThreadPool.scheduleAtFixedRate(rssFeedRetriever, 0, reloadDurationValue, TimeUnit.MINUTES);
		} else {
			retrieveRSSFeedsThreadPool.execute(rssFeedRetriever);
		}
	}

	@Override
	protected void removeElement() {
		PreviewLog.logPreview("RssPlayer.removeElement() :: called");
		parentLayout.removeAllViews();
		cleanUpObjects();
		if (!bPlayerStopped) {
			removeViewFromParent();
		}
	}

	@Override
	public void stopPlayContent() {
		cleanUpObjects();
		super.stopPlayContent();
	}

	@Override
	protected void updatePlayer(Object player) {

	}

	@Override
	public Object getExistingState() {
		return new Object();
	}

	/*
	 * Stops the fetching and the display cycle; a fetch still running shows nothing after this.
	 */
	private void cleanUpObjects() {
		if (retrieveRSSFeedsThreadPool != null) {
			retrieveRSSFeedsThreadPool.shutdownNow();
		}
		playerHandler.removeCallbacks(displayCycleRunnable);
	}

	/*
	 * Fetches and parses the feed on the executor's thread, then shows its items on the player's
	 * thread. A feed that cannot be had or holds no item leaves the view as it is.
	 */
	private Runnable rssFeedRetriever = new Runnable() {
		@Override
		public void run() {
			final List<RssNewsItem> items = retrieveRSSFeed(checkAndAppendHTTP(((RssElementProperties) elementProperties).getRssUrl()));
			playerHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!items.isEmpty() && !retrieveRSSFeedsThreadPool.isShutdown()) {
						itemlist = items.subList(0, Math.min(items.size(), MAX_ITEMS));
						if (currentItemIndex >= itemlist.size()) {
							currentItemIndex = 0;
						}
						playerHandler.removeCallbacks(displayCycleRunnable);
						showNews();
					}
				}
			});
		}
	};

	private Runnable displayCycleRunnable = new Runnable() {
		@Override
		public void run() {
			currentItemIndex = (currentItemIndex + 1) % itemlist.size();
			showNews();
		}
	};

	/*
	 * Gives the view every item's entries, one a line, for scrolling, and the current item's fields
	 * for the static display; with a display cycle, the next item follows after it.
	 */
	private void showNews() {
		RssElementProperties rssProperties = (RssElementProperties) elementProperties;
		int newsDisplayOption = rssProperties.getNewsDisplayOption();
		StringBuilder text = new StringBuilder();
		for (RssNewsItem item : itemlist) {
			text.append(entry(item.getTitle()));
			if (newsDisplayOption == 1 || newsDisplayOption == 3) {
				text.append(entry(item.getDate()));
			}
			if (newsDisplayOption == 2 || newsDisplayOption == 3) {
				text.append(entry(item.getDescription()));
			}
		}
		RssNewsItem item = itemlist.get(currentItemIndex);
		rssView.setText(text.toString(), valueOf(item.getTitle()), valueOf(item.getDate()), valueOf(item.getDescription()));
		int displayCycleValue = rssProperties.getDisplayCycleValue();
		if (displayCycleValue > 0) {
			playerHandler.postDelayed(displayCycleRunnable, displayCycleValue * 1000L);
		}
	}

	private static String valueOf(String field) {
		return field == null ? "" : field.replace('\n', ' ').trim();
	}

	private static String entry(String field) {
		return valueOf(field) + ENTRY_GAP + "\n";
	}

	/*
	 * Parses the items of the feed at rssUrl; those read before a failure are kept.
	 */
	private List<RssNewsItem> retrieveRSSFeed(String rssUrl) {
		InputStream rssInputStream = null;
		RssParser rssParser = new RssParser();
		try {
			URLConnection connection = new URL(rssUrl).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			rssInputStream = connection.getInputStream();
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// the parser matches elements by their local name, which only a namespace-aware parser reports
			spf.setNamespaceAware(true);
			// Do not resolve external entities from the remote feed
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			XMLReader xr = spf.newSAXParser().getXMLReader();
			xr.setContentHandler(rssParser);
			xr.parse(new InputSource(rssInputStream));
		} catch (Exception e) {
			PreviewLog.logPreviewText("RssPlayer.retrieveRSSFeed() :: " + e);
		} finally {
			IoUtils.closeQuietly(rssInputStream);
		}
		return rssParser.getItemArrayList();
	}

	private String checkAndAppendHTTP(String rssUrl) {
		if (!(rssUrl.startsWith(PREFIX_HTTP) || rssUrl.startsWith(PREFIX_HTTPS))) {
			rssUrl = PREFIX_HTTP + rssUrl;
		}
		return rssUrl;
	}
}
