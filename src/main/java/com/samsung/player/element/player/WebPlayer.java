package com.samsung.player.element.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.samsung.player.element.prop.ElementProperties;
import com.samsung.player.element.prop.WebElementProperties;

import app.media.PreviewLog;

public class WebPlayer extends ElementPlayer {
	/**
	 * Created in prepareContent and released in removeElement; null outside that window.
	 */
	private WebView webView = null;
	private static final String PREFIX_HTTP = "http://";
	private static final String PREFIX_HTTPS = "https://";
	private boolean isDebugEnabled = true;
	private PreviewLog logger = new PreviewLog(this, isDebugEnabled);

	static {
		PlayerFactory.registerPlayer(ElementPlayer.PlayerType.WEB,
				WebPlayer.class);
	}

	/**
	 * Constructor to initialize WebPlayer
	 */
	protected WebPlayer(ElementProperties elementProperties, Context context,
			String id) {
		super(elementProperties, context, id);
	}

	/**
	 * One client per player, attached to each view the player creates.
	 */
	private WebPlayerWebViewClient webViewclient = new WebPlayerWebViewClient();

	public static WebPlayer constructPlayer(ElementProperties properties,
			Context context, String id) {
		return new WebPlayer(properties, context, id);
	}

	/**
	 * To initialize the web view. This method is called from prepareContent()
	 */
	private void refreshLFDWebView() {
		webView = new WebView(context);
		int width = elementProperties.getElementLayoutParams().getWidth();
		int height = elementProperties.getElementLayoutParams().getHeight();

		webView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		// Forwards each touch to the context, which must be an Activity for the cast to succeed;
		// returning false lets the web view still handle the touch.
		webView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				((Activity) context).onTouchEvent(event);
				return false;
			}
		});
		String webUrl = ((WebElementProperties) elementProperties).getWebUrl();
		if (webUrl != null) {
			PreviewLog.logPreview("WebPlayer.refreshLFDWebView() :: webUrl = "
							+ webUrl);
			// A source not marked local is treated as a remote address; a local source gets no
			// scheme added.
			if (!((WebElementProperties) elementProperties).getSrcFileLocalStatus()) {
				webUrl = checkAndAppendHTTP(webUrl);
			} else {
				webView.setBackgroundColor(Color.TRANSPARENT);
			}
			webView.getSettings().setLoadsImagesAutomatically(true);
			webView.getSettings().setDatabaseEnabled(true);
			webView.setHorizontalScrollBarEnabled(false);
			webView.setVerticalScrollBarEnabled(false);
			// The client is attached after loading starts; links followed later go through it.
			webView.loadUrl(webUrl);
			webView.setWebViewClient(webViewclient);
		} else {
			// Nothing is loaded, but renderElement still adds the empty view.
			PreviewLog
							.logPreview("WebPlayer.refreshLFDWebView() :: Web url and file both are null");
		}
	}

	private String checkAndAppendHTTP(String ip) {
		if (!(ip.startsWith(PREFIX_HTTP)) && !(ip.startsWith(PREFIX_HTTPS))) {
			ip = PREFIX_HTTP + ip;
		}
		PreviewLog
						.logPreview("WebPlayer.checkAndAppendHTTP() :: returing url = "
								+ ip);
		return ip;
	}

	@Override
	protected void renderElement() {
		if (parentLayout != null) {
			parentLayout.addView(webView);
		}
	}

	@Override
	protected void removeElement() {
		if (webView != null) {
			// A blank page is loaded first so the current page stops before the view is detached
			// and destroyed.
			webView.loadUrl("about:blank");
		}
		parentLayout.removeAllViews();
		removeViewFromParent();
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
	}

	@Override
	protected void restoreSavedState() {
		PreviewLog.logPreview("WebPlayer.restoreSavedState() :: ");
	}

	@Override
	protected void prepareContent() {
		refreshLFDWebView();
	}

	@Override
	public Object getExistingState() {
		// A placeholder; nothing is saved for restore.
		return new Object();
	}

	@Override
	protected void updatePlayer(Object property) {
		PreviewLog.logPreview("WebPlayer.updatePlayer() :: ");
	}

	static class WebPlayerWebViewClient extends WebViewClient {

		private WebPlayerWebViewClient() {
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads each followed link in this same view, and returning true tells the web view
			// the navigation was handled here.
			view.loadUrl(url);
			return true;
		}
	}
}
