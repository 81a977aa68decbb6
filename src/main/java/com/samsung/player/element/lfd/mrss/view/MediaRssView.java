/*
 * Shows parsed feed items one after another, or, when the list is empty, a placeholder with an
 * icon and the feed URL. renderMediaRSS dispatches on each item's medium. A video plays in a
 * VideoView, and its completion or error listener moves on to the next item. An image goes through
 * a MediaRSSItemRetriever, which downloads it with an AsyncTaskLoadImage; the image is then shown,
 * and the retriever is posted again after the item's duration. currURLIndex is the shared cursor
 * that wraps to 0 at the end of the list. removeTasks stops pending callbacks, downloads and
 * playback.
 */
package com.samsung.player.element.lfd.mrss.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.samsung.mobile.contentcreator.R;
import com.samsung.player.element.prop.MediaRssElementProperties;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import app.media.PreviewLog;

public class MediaRssView extends RelativeLayout {

    public ArrayList<String> url = null;
    private ImageView mediaRSSIcon;
    private Context context = null;
    /**
     * Stays -1 until setInitialTime is called, and setMediaRssView resets it to -1; it is only
     * returned by getInitialTime.
     */
    private long initialTime = -1;
    private AsyncTaskLoadImage asyncTaskLoadImage;
    ScheduledExecutorService retrieveMediaRSSFeedsThreadPool;
    /**
     * Index of the item to show next; the video listeners and renderImage advance it, and
     * renderMediaRSS and the retriever read it.
     */
    private int currURLIndex = 0;
    private List<MediaRssNewsItem> mrssItemlist = null;
    private RelativeLayout relMediaRssImgView;
    private boolean isDebugEnabled=false;
    private PreviewLog logger = new PreviewLog(this, isDebugEnabled);
    private MediaRssElementProperties rssElementProperties = null;
    private VideoView currentVideoView = null;

    public MediaRssView(Context context, String url, int width, int height,
	    int orientation, MediaRssElementProperties rssElementProperties) {
	super(context);
	this.context = context;
	this.rssElementProperties = rssElementProperties;
    }

    /**
     * Callbacks posted here run on the looper of the thread that constructed the view.
     */
    private Handler handler = new Handler();

    public void setMediaRssView(List<MediaRssNewsItem> itemarrayList,
	    int appWidth, int appHeight) {
	initialTime = -1;
	if (itemarrayList != null && itemarrayList.size() > 0) {
	    this.mrssItemlist = itemarrayList;
	    // currURLIndex is not reset here, so a second call resumes where the rotation left off.
	    renderMediaRSS(currURLIndex);
	} else {
	    // Add default image
	    relMediaRssImgView = new RelativeLayout(context);
	    LayoutParams relParams = new LayoutParams(appWidth, appHeight);
	    relMediaRssImgView.setBackgroundColor(Color.parseColor("#eaf4ff"));
	    relMediaRssImgView.setLayoutParams(relParams);
	    mediaRSSIcon = new ImageView(context);
	    mediaRSSIcon.setBackgroundResource(R.drawable.ss_icon_media_rss);
	    LayoutParams layaoutParams = new LayoutParams(
		    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    layaoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    relMediaRssImgView.addView(mediaRSSIcon, layaoutParams);
	    TextView textView = new TextView(context);
	    textView.setTextSize(24);
	    textView.setTextColor(Color.BLACK);
	    textView.setText(rssElementProperties.getMediaRssUrl());
	    LayoutParams textParam = new LayoutParams(
	    		LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    textParam.addRule(RelativeLayout.CENTER_IN_PARENT);
	    relMediaRssImgView.addView(textView,textParam);
	    addView(relMediaRssImgView);
	}
    }

    public void removeTasks() {
	// Passing null removes every pending retriever, so no further image is scheduled.
	handler.removeCallbacksAndMessages(null);
	if (asyncTaskLoadImage != null) {
	    // A cancelled task gets onCancelled instead of onPostExecute, so a download in flight adds
	    // no image.
	    asyncTaskLoadImage.cancel(true);
	}
	if (currentVideoView != null) {
	    currentVideoView.stopPlayback();
	    removeView(currentVideoView);
	    currentVideoView = null;
	}
    }

    private void renderMediaRSS(int currURLIndex) {
	MediaRssNewsItem newsItem = mrssItemlist.get(currURLIndex);
	// A medium other than video or image renders and schedules nothing, so the rotation stops at
	// that item.
	if (newsItem.getMediaMedium().equalsIgnoreCase("video")) {
	    renderVideo(newsItem.getMediaUrl());
	}

	if (newsItem.getMediaMedium().equalsIgnoreCase("image")) {
	    // Duration is in seconds, so "5" gives 5000 ms, and a non-numeric value makes parseInt
	    // throw. The retriever is posted with no delay, and its run uses the item's own duration,
	    // not this value.
	    int duration = Integer.parseInt(newsItem.getMediaDuration());
	    duration = duration * 1000;
	    MediaRSSItemRetriever itemRetriever = new MediaRSSItemRetriever(
		    duration);
	    handler.post(itemRetriever);
	}
    }

    public void renderVideo(String url) {
	VideoView videoView = new VideoView(context);
	// Kept so removeTasks can stop and remove the playing view.
	currentVideoView = videoView;
	try {
	    Uri video = Uri.parse(url);
	    videoView.setBackgroundColor(Color.WHITE);
	    videoView.setVideoURI(video);
	    RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
		    RelativeLayout.LayoutParams.MATCH_PARENT,
		    RelativeLayout.LayoutParams.MATCH_PARENT);
	    relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
	    videoView.setLayoutParams(relativeParams);
	    addView(videoView);
	    videoView.requestFocus();
	} catch (Exception e) {
	    Log.e("Error", e.getMessage());
	    e.printStackTrace();
	}
	videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			switch (what) {
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
				logger.logPreview("MEDIA_INFO_BUFFERING_START");
				break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				logger.logPreview("MEDIA_INFO_BUFFERING_END");
				break;
			case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
				logger.logPreview("MEDIA_INFO_VIDEO_RENDERING_START");
				// The white background stays until the first frame is drawn and is then cleared so
				// the video shows.
				videoView.setBackgroundColor(Color.TRANSPARENT);
				break;
			}
			return true;
		}
	});
	videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
	    @Override
	    public void onPrepared(MediaPlayer arg0) {
		videoView.start();
	    }
	});

	videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	    @Override
	    public void onCompletion(MediaPlayer arg0) {
		// With three items, index 2 becomes 3, which equals the size, so it wraps to 0.
		currURLIndex++;
		if (currURLIndex == mrssItemlist.size()) {
		    currURLIndex = 0;
		}
		videoView.clearFocus();
		removeView(videoView);
		renderMediaRSS(currURLIndex);
	    }
	});

	videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
	    @Override
	    public boolean onError(MediaPlayer mp, int what, int extra) {
		currURLIndex++;
		if (currURLIndex == mrssItemlist.size()) {
		    currURLIndex = 0;
		}
		videoView.clearFocus();
		removeView(videoView);
		renderMediaRSS(currURLIndex);
		// Returning true marks the error as handled, so the completion listener is not also called
		// and the index advances only once.
		return true;
	    }
	});
    }

    class AsyncTaskLoadImage extends AsyncTask<String, String, Bitmap> {

	private final static String TAG = "AsyncTaskLoadImage";
	private int playDuration = 0;

	public AsyncTaskLoadImage(int duration) {
	    this.playDuration = duration;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
	    Bitmap bitmap = null;
	    try {
		URL url = new URL(params[0]);
		InputStream in = (InputStream) url.getContent();
		try {
		    bitmap = BitmapFactory.decodeStream(in);
		} finally {
		    in.close();
		}
	    } catch (IOException e) {
		// On IOException the result is null, and renderImage still shows an empty view for the
		// item's duration.
		Log.e(TAG, e.getMessage());
	    }
	    return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
	    super.onPostExecute(result);
	    renderImage(result);
	}

	@Override
	protected void onCancelled() {
	    super.onCancelled();
	    if (isCancelled()) {
		Log.d(TAG, "Task is cancelled");
	    }
	}

	public void renderImage(Bitmap bitmap) {
	    mediaRSSIcon = new ImageView(context);
	    if(rssElementProperties.getFillType() == MediaRssElementProperties.FILL_IN_TYPE.ORIGINAL_SIZE) {
		mediaRSSIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
	    }else {
		mediaRSSIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	    }
	    mediaRSSIcon.setImageBitmap(bitmap);

	    // The index advances as soon as the image is shown, so the next retriever run fetches the
	    // following item.
	    currURLIndex++;
	    if (currURLIndex == mrssItemlist.size()) {
		currURLIndex = 0;
	    }

	    LayoutParams layaoutParams = new LayoutParams(
		    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	    layaoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
	    mediaRSSIcon.setLayoutParams(layaoutParams);
	    addView(mediaRSSIcon);
	    MediaRSSItemRetriever itemRetriever = new MediaRSSItemRetriever(
		    playDuration);
	    // playDuration is in milliseconds, so the image stays on screen that long before the
	    // retriever replaces it.
	    handler.postDelayed(itemRetriever, playDuration);
	}
    }

    class MediaRSSItemRetriever implements Runnable {

	int playDuration = 0;

	public MediaRSSItemRetriever(int duration) {
	    this.playDuration = duration;
	}

	@Override
	public void run() {
	    // The previous image is removed before the next download starts, so the area stays empty
	    // while it loads.
	    removeView(mediaRSSIcon);

	    MediaRssNewsItem newsItem = mrssItemlist.get(currURLIndex);
	    // only an image is loaded here, for its own duration; another medium plays as its own
	    if (!newsItem.getMediaMedium().equalsIgnoreCase("image")) {
		// A non-image item, such as a video, goes back through renderMediaRSS.
		renderMediaRSS(currURLIndex);
		return;
	    }
	    String url = newsItem.getMediaUrl();
	    asyncTaskLoadImage = new AsyncTaskLoadImage(Integer.parseInt(newsItem.getMediaDuration()) * 1000);
	    asyncTaskLoadImage.execute(url);
	    logger.logPreview("RssPlayer.enclosing_method() :: RetrieveRSSFeeds");
	}
    }

    /**
     * @return the initialTime
     */
    public long getInitialTime() {
	return initialTime;
    }

    /**
     * @param initialTime
     *            the initialTime to set
     */
    public void setInitialTime(long initialTime) {
	this.initialTime = initialTime;
    }
}
