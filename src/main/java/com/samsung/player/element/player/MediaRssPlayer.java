package com.samsung.player.element.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.samsung.player.element.lfd.mrss.parser.MediaRssParser;
import com.samsung.player.element.lfd.mrss.view.MediaRssNewsItem;
import com.samsung.player.element.lfd.mrss.view.MediaRssView;
import com.samsung.player.element.prop.ElementLayoutParams;
import com.samsung.player.element.prop.ElementProperties;
import com.samsung.player.element.prop.MediaRssElementProperties;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import app.media.IoUtils;
import app.media.PreviewLog;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * MediaRssPlayer is derived from the ElementPlayer, inherits superclass functionality and implements MediaRSS player.
 * 
 */
public class MediaRssPlayer extends ElementPlayer {
	static {
		// The player is registered for PlayerType.MRSS only once this class has been loaded.
		PlayerFactory.registerPlayer(PlayerType.MRSS, MediaRssPlayer.class);
	}
	
	private MediaRssView mediaRSSView = null;
	private volatile List<MediaRssNewsItem> itemlist = null;
	private ScheduledExecutorService retrieveMediaRSSFeedsThreadPool = null;
	private ScheduledExecutorService mediaRSSDisplayThreadPool = null;
	 
	
	private Toast errorMsg = null;

	private static final String PREFIX_HTTP = "http://";
	private static final String PREFIX_HTTPS = "https://";
	/**
	 * This is the message code sent to the handler when updated items are to be shown.
	 */
	private static final int DISPLAYCYCLE_VAL_0 = 1;
	private boolean isDebugEnabled = true;
	private PreviewLog logger = new PreviewLog(this, isDebugEnabled);
	
	/**
	 * Constructor initializes {@code MediaRssPlayer}
	 * 
	 * @param context
	 */
	protected MediaRssPlayer(ElementProperties elemprop, Context context, String elementid) {
		super(elemprop, context, elementid);
	}

	static MediaRssPlayer constructPlayer(ElementProperties elemprop, Context context, String elementid) {
		return new MediaRssPlayer(elemprop, context, elementid);
	}
	
	@Override
	protected void restoreSavedState() {

	}

	@Override
	protected void renderElement() {
		PreviewLog.logPreview("MediaRssPlayer.renderElement() :: called");
		// prepareContent must run first, or a null view is added.
		parentLayout.addView(mediaRSSView);
		handleMediaRssUpdation();
	}

	@Override
	protected void prepareContent() {
		PreviewLog.logPreview("MediaRssPlayer.prepareContent() :: called");	
		createMediaRSSView();
	}

	@Override
	protected void removeElement() {
		PreviewLog.logPreview("MediaRssPlayer.removeElement() :: called");
		parentLayout.removeAllViews();
		// This can run after stopPlayContent has already cleaned up. Calling shutdownNow on an
		// executor that is already shut down has no further effect.
		cleanUpObjects();
		if (!bPlayerStopped) {
			removeViewFromParent();
		}
		PreviewLog.logPreview("MRSS Element Removed");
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
		// A new Object is returned on every call, and no player state is kept in it.
		return new Object();
	}

	private Runnable mediaRSSFeedRetriver = new Runnable() {
		@Override
		public void run() {			
			String mediaRSSUrl = ((MediaRssElementProperties) elementProperties).getMediaRssUrl();
			mediaRSSUrl = checkAndAppendHTTP(mediaRSSUrl);
			new RetrieveMediaRSSFeeds(mediaRSSUrl).execute();
			PreviewLog.logPreview("MediaRssPlayer.enclosing_method() :: RetrieveMediaRSSFeeds");
		}
	};

	private void handleMediaRssUpdation() {
		String mediaRSSUrl = ((MediaRssElementProperties) elementProperties).getMediaRssUrl();
		int displayCycleValue = ((MediaRssElementProperties) elementProperties).getDisplayCycleValue();
		int reloadDurationValue = ((MediaRssElementProperties) elementProperties).getReloadDurationValue();
		PreviewLog.logPreview("MediaRssPlayer.handleRssUpdation() :: displayCycleValue = " + displayCycleValue + " reloadDurationValue = " + reloadDurationValue + " mediaRSSUrl = " + mediaRSSUrl);
		retrieveMediaRSSFeedsThreadPool = Executors.newSingleThreadScheduledExecutor();		
		if(mediaRSSUrl != null && mediaRSSUrl.length() > 0 && mediaRSSFeedRetriver != null && reloadDurationValue > 0){
			retrieveMediaRSSFeedsThreadPool.scheduleAtFixedRate(mediaRSSFeedRetriver, 0, reloadDurationValue, TimeUnit.MINUTES);
		}
	}
	
	/*
	 * This method creates MediaRssView sized according to the width and
	 * height received from the property file.
	 */
	private void createMediaRSSView() {
		int left = elementProperties.getElementLayoutParams().getX();
		int top = elementProperties.getElementLayoutParams().getY();
		int width = elementProperties.getElementLayoutParams().getWidth();
		int height = elementProperties.getElementLayoutParams().getHeight();
		itemlist = new ArrayList<MediaRssNewsItem>();
		ElementLayoutParams elmntLayoutParam = new ElementLayoutParams(left, top, width, height);
		mediaRSSView = new MediaRssView(context,"", 0, width, height, (MediaRssElementProperties) elementProperties);
		mediaRSSView.setMinimumHeight(height);
		mediaRSSView.setMinimumWidth(width);
		mediaRSSView.setMediaRssView(itemlist, width, height);
	}
	
	
	/*
	 * This method shuts down the executors and the view's tasks so no further handler messages
	 * are sent to the UI thread, and drops the item list reference.
	 */
	private void cleanUpObjects() {
		PreviewLog.logPreview("MediaRssPlayer.cleanUpObjects() :: cleaning objects");
		// With the list cleared, a message still in the queue shows the error toast rather than
		// the old items.
		itemlist = null;		
		if (retrieveMediaRSSFeedsThreadPool != null) {
			retrieveMediaRSSFeedsThreadPool.shutdownNow();						
		}
		if (mediaRSSDisplayThreadPool != null) {
			mediaRSSDisplayThreadPool.shutdownNow();
		}
		// mediaRSSView must already exist, so this requires prepareContent to have run first.
		mediaRSSView.removeTasks();
	}
	
	
	class RetrieveMediaRSSFeeds extends AsyncTask<Void, Void, Void> {

		private String mediaRSSUrl = null;
		private boolean updated = false;

		public RetrieveMediaRSSFeeds(String profileMediaRSSForView) {
			mediaRSSUrl = profileMediaRSSForView;
		}

		protected Void doInBackground(Void... v) {
			updated  = retrieveMediaRSSFeed(mediaRSSUrl);
			return null;
		}

		
		protected void onPostExecute(Void v) {			
			PreviewLog.logPreview("MediaRssPlayer onPostExecuterss feed updated status" + updated);
			
			// A successful update hands the new items to the view, which steps through them itself,
			// whatever the display cycle.
			if (updated) {				
				// The message is handled on the looper of the thread that created the handler, not
				// on this task's thread.
				handler.sendEmptyMessage(DISPLAYCYCLE_VAL_0);
			}
		}
	}
	
	/*
	 * Parses RSS Feeds from the provided MediaRSS Url and stores the parsed
	 * List<MediaRssNewsItem> as the current item list.
	 * 
	 * @return true if the item list was replaced
	 */
	private boolean retrieveMediaRSSFeed(String mediaRSSUrl) {
		URL url = null;
		InputStream mediaRSSInputStream = null;
		MediaRssParser mediaRSSParser = null;
		boolean rssFeedUpdated = false;
		List<MediaRssNewsItem> newItemList;
		XMLReader xr = null;
		SAXParser sp = null;

		// Get a SAXParser from the SAXPArserFactory
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// the parsers match elements by their local name, which only a namespace-aware parser reports
		spf.setNamespaceAware(true);
		try {
			// Open the feed URL
			url = new URL(mediaRSSUrl);

			URLConnection connection = url.openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			mediaRSSInputStream = connection.getInputStream();
			// Do not resolve external entities from the remote feed
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			sp = spf.newSAXParser();
			// Get the XMLReader of the SAXParser created
			xr = sp.getXMLReader();
			// Create a new ContentHandler and apply it to the XML-Reader
			mediaRSSParser = new MediaRssParser();
			xr.setContentHandler(mediaRSSParser);
			// Parse the xml InputStream
			xr.parse(new InputSource(mediaRSSInputStream));
		} catch (Exception e) {
			// Indicate a problem
			PreviewLog.logPreviewText(e.getMessage());
		} finally {
			// Any stream that was opened is closed here. This returns false when the URL, stream
			// or parser could not be set up.
			IoUtils.closeQuietly(mediaRSSInputStream);
			if (url == null || mediaRSSInputStream == null || sp == null || xr == null) {
				return rssFeedUpdated;
			}
		}
		newItemList = mediaRSSParser.getItemarrayList();
		List<MediaRssNewsItem> currentList = itemlist;
		
		if ((currentList != null && currentList.size() > 0)) {
			if (!newItemList.isEmpty() && !newItemList.get(0).equals(currentList.get(0))) {
				// The running display executor is shut down before the list is swapped, so it no
				// longer works on the old items.
				if(mediaRSSDisplayThreadPool !=null){
					// A feed counts as changed only when its first item differs from the current
					// first item; later items are never compared.
					mediaRSSDisplayThreadPool.shutdownNow();// to clean current displayer
				}
				// This cast requires the parser to return an ArrayList, or it throws
				// ClassCastException. The list is replaced on the background thread, while the
				// handler reads it on the thread that created the Handler.
				itemlist = (ArrayList)newItemList;
				rssFeedUpdated = true;

			} else {
				rssFeedUpdated = false;
			}
		} else {
			//similar to above code but to handle itemlist null case
			if(mediaRSSDisplayThreadPool !=null){
				mediaRSSDisplayThreadPool.shutdownNow();// to clean current displayer
			}
			itemlist = (ArrayList)newItemList;
			rssFeedUpdated = true;
		}
		
		
		IoUtils.closeQuietly(mediaRSSInputStream);
		return rssFeedUpdated;
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		private int displayCycleValue = ((MediaRssElementProperties) elementProperties).getDisplayCycleValue();
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DISPLAYCYCLE_VAL_0:
				// A null or empty list shows the network error toast instead. The toast is created
				// once and reused for later messages.
				if (itemlist != null  && itemlist.size() > 0) {
					// the view's rotation of the former items stops before the new ones start
					mediaRSSView.removeTasks();
					mediaRSSView.setMediaRssView(itemlist, -1, -1); 
				} else {
					if(errorMsg ==null)
						errorMsg = Toast.makeText(context, "Network Problem while downloading RSS Data", Toast.LENGTH_SHORT);
					else
						errorMsg.setText("Network Problem while downloading RSS Data");
					errorMsg.show();
				}
				break;
		
			}
		}
	};



	
	private String checkAndAppendHTTP(String mediarsstmpUrl) {
		if (!(mediarsstmpUrl.startsWith(PREFIX_HTTP) || mediarsstmpUrl.startsWith(PREFIX_HTTPS))) {
			mediarsstmpUrl = PREFIX_HTTP + mediarsstmpUrl;
		}
		PreviewLog.logPreview("MediaRssPlayer.checkAndAppendHTTP() :: returing url = "+ mediarsstmpUrl);
		return mediarsstmpUrl;
	}
}
