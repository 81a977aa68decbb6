/*
 * Runs each ThumbnailLoadTask on a three-thread pool. A task builds an image or video thumbnail
 * from the path, caches it by path, then updates the row's views on the UI thread. Before
 * submitting a task, the caller must map the thumbnail ImageView to the path in imageViews, or the
 * result is never shown.
 */
package app.media;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the library's grid thumbnails off the UI thread and keeps them in a memory cache.
 */
public final class ThumbnailLoader {

	/**
	 * Weak keys let views that nothing else references drop out of the map; the value is the path
	 * the view was last bound to.
	 */
	public final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * LruCache counts each entry as 1 unless sizeOf is overridden, so this holds the 64 most
	 * recently used bitmaps.
	 */
	public final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(64);
	/**
	 * At most three thumbnails load at once; further tasks queue.
	 */
	public final ExecutorService executorService = Executors.newFixedThreadPool(3);
	private final Activity activity;

	public ThumbnailLoader(Activity activity) {
		this.activity = activity;
	}

	public final class ThumbnailToLoad {
		final String path;
		final ImageView thumbImage;
		final ImageView thumbIcon;
		final ImageView videoIcon;
		final TextView fileName;
		final long id;
		final String mimeType;

		public ThumbnailToLoad(String path, ImageView thumbImage, ImageView thumbIcon, ImageView videoIcon,
				TextView fileName, long id, String mimeType) {
			this.path = path;
			this.thumbImage = thumbImage;
			this.thumbIcon = thumbIcon;
			this.videoIcon = videoIcon;
			this.fileName = fileName;
			this.id = id;
			this.mimeType = mimeType;
		}
	}

	public final class ThumbnailLoadTask implements Runnable {
		private final ThumbnailToLoad toLoad;

		public ThumbnailLoadTask(ThumbnailToLoad toLoad) {
			this.toLoad = toLoad;
		}

		@Override
		public void run() {
			Bitmap bitmap = null;
			// Types are compared whole and ignoring case; any type other than image or video
			// leaves bitmap null, and the row falls back to the icon.
			if ("image".equalsIgnoreCase(toLoad.mimeType)) {
				bitmap = ThumbnailHelper.createThumbnail(toLoad.path, true);
			} else if ("video".equalsIgnoreCase(toLoad.mimeType)) {
				bitmap = ThumbnailUtils.createVideoThumbnail(toLoad.path, MediaStore.Video.Thumbnails.MINI_KIND);
			}
			// LruCache refuses null values, so a failed load is not cached.
			if (bitmap != null) {
				memoryCache.put(toLoad.path, bitmap);
			}
			final Bitmap loaded = bitmap;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The view may have been rebound to another row meanwhile.
					if (!toLoad.path.equals(imageViews.get(toLoad.thumbImage))) {
						return;
					}
					if (loaded != null) {
						toLoad.thumbImage.setImageBitmap(loaded);
						toLoad.thumbImage.setVisibility(View.VISIBLE);
						toLoad.videoIcon.setVisibility(View.VISIBLE);
						toLoad.thumbIcon.setVisibility(View.GONE);
						toLoad.fileName.setVisibility(View.GONE);
					} else {
						toLoad.thumbImage.setVisibility(View.GONE);
						toLoad.thumbIcon.setVisibility(View.VISIBLE);
						toLoad.fileName.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}
}
