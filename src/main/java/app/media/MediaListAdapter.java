/*
 * Binds a list of media entries to thumbnail cells and lets the user add or remove them from one
 * of two selection maps held by the TemplateState singleton, picked by selectionMode. getView
 * recycles cells, picks an icon, shows a cached thumbnail or queues a background load on
 * ThumbnailLoader, and ticks the checkbox when the row's path is already selected. Clicks reach
 * toggleSelection. It checks video length limits, updates the map, the image and video counts and
 * the summed video duration in the state, and refreshes the activity's count text. toJsonArray
 * serializes a selection, getThumbPath finds or creates a thumbnail file, and BackgroundImageTask
 * copies the entriesByKey images into background folders off the main thread before handing JSON
 * to the state's UI handler.
 */
package app.media;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.mobile.contentcreator.MainActivity;
import com.samsung.mobile.contentcreator.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaListAdapter extends BaseAdapter {
	static final String TAG = MediaListAdapter.class.getSimpleName();

	/**
	 * Source rows for every method here. getCount treats null as empty, but getItem, getView and
	 * toggleSelection index it directly, so it must be set before the list is shown.
	 */
	public List<VolleyHelper> mediaList;

	/**
	 * Drives the icon switch in getView: values 1 to 4 force one icon family for every row, and
	 * any other value reads each row's fileType.
	 */
	public int mediaType;

	/**
	 * Filled by BackgroundImageTask's background step and read by its onPostExecute, so it is only
	 * complete once the task has finished.
	 */
	JSONArray backgroundJson;
	
	private ArrayList<VolleyHelper> mediaItems = new ArrayList<>();
	private MainActivity activity;
	/**
	 * Points at the ViewHolder of the cell most recently created or bound in getView. setIcons and
	 * toggleSelection write through this shared reference rather than through a per-row holder.
	 */
	private ViewHolder holder = null;
	private LayoutInflater inflater = null;
	private ThumbnailLoader thumbnailLoader;
	private int pendingPosition = 0;

    private SelectionListener selectionListener = null;
	/**
	 * Set true when position 0 gets a freshly inflated cell. Any bind of another position and
	 * every toggleSelection reset it. While it is true, a recycled view offered again for position
	 * 0 is returned without rebinding.
	 */
	public boolean isFirstPosition;

	/**
	 * Modes 1 and 3 enable selection, with mode 3 using entriesByKey and every other value using
	 * entriesByName. Mode 2 removes the click handlers.
	 */
	public int selectionMode;

	/**
	 * Reads the row position from the clicked checkbox's view id, which getView sets to the
	 * position. Unlike the container click, it does not call onSelectionChanged.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			toggleSelection(v.getId());
		}
	};

	/**
	 * The cast fails for any context that is not a MainActivity, and the activity must also
	 * implement SelectionListener or a ClassCastException is thrown.
	 */
	public MediaListAdapter(Context context) {
		activity = (MainActivity) context;
		thumbnailLoader = new ThumbnailLoader(activity);
		inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		isFirstPosition = false;

		if (activity instanceof SelectionListener) {
			selectionListener = (SelectionListener) activity;
		} else {
			throw new ClassCastException();
		}
	}

	// Selects or deselects the item at the given position, checking the video length limits first.
	private void toggleSelection(int clickedPosition) {
		TemplateState store = TemplateState.getInstance();
		String srcPath = mediaList.get(clickedPosition).mediaPath;
		long duration = mediaList.get(clickedPosition).duration;
		String mimeType = mediaList.get(clickedPosition).fileType;

		// Limits are in seconds and durations in milliseconds, hence the factor 1000. For example,
		// minVideoSec 3 rejects a 2500 ms video because 2500 < 3000. The check runs only when
		// frameStore.mediaType is 1, the category equals "AD" exactly and fileType is video.
		// Rejection returns before the counts or views change.
		long minSec = store.themeLimit.minVideoSec;
		long maxSec = store.themeLimit.maxVideoSec;
		if(store.frameStore.mediaType == 1
				&& store.frameStore.category.equals("AD")
				&& mimeType.equalsIgnoreCase("video")){
			if ((duration) < (minSec * 1000)) {
				ToastHelper.showToast(activity,
						activity.getResources().getString(R.string.MIA_SID_MIX_SELECT_VIDEO_LONGER_SEC, minSec));
				return;
			} else if((duration) > (maxSec * 1000)){
				ToastHelper.showToast(activity,
						activity.getResources().getString(R.string.MIA_SID_MIX_PLAY_TIME_SELELCED_VIDEOS_NOT_EXCEED_RECOMMENDED,
								store.themeLimit.maxVideoSec,store.themeLimit.minVideoSec,store.themeLimit.maxVideoSec));
				return;
			}
		}

		String ext = ThumbnailHelper.getFileExtension(srcPath);
		LinkedHashMap<String,VolleyHelper> entries = new LinkedHashMap<String,VolleyHelper>();

		// The map is picked by the same selectionMode rule as getView, so a tick shown there and
		// the key written here refer to the same map.
		if (selectionMode == 3)
			entries = store.entriesByKey;
		else
			entries = store.entriesByName;

		// When a scaled copy exists, named by mediaId plus the source extension (id 42 with jpg
		// gives 42.jpg), its absolute path becomes the selection key. Its size is then read from
		// the file header alone, since inJustDecodeBounds decodes no pixels.
		long _id = mediaList.get(clickedPosition).mediaId;
		File scaleImg = new File(StoragePaths.storageRoot+".ETabletAuthor/ScaledImage/", _id+"."+ext);
		int width = 0;
		int height = 0;
		if(scaleImg.exists()){
			srcPath = scaleImg.getAbsolutePath();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(srcPath, opts);
			width = opts.outWidth;
			height = opts.outHeight;
		}else{
			// Without a scaled copy, the entry's own width and height are read.
			width = mediaList.get(clickedPosition).width;
			height = mediaList.get(clickedPosition).height;
		}
		// Removal undoes what an add did. Video versus image is judged here by extension, while
		// the limit check above used fileType.
		if (entries.containsKey(srcPath)==true) {
			entries.remove(srcPath);
			holder.checkBox.setChecked(false);
			if (ThumbnailHelper.isVideoExtension(ext)) {
				store.frameStore.videoCount-=1;
				store.lastUpdate -= duration;
			}else{
				store.frameStore.imageCount-=1;
			}
		} else {
			// A video whose stored width or height is 0 has its dimensions probed from the file
			// before the dimension check runs.
			String defaultMime = mediaList.get(clickedPosition).fileType;
			if(defaultMime.equalsIgnoreCase("video") ){
				if(width==0 || height==0){
					int[] videoWH = ThumbnailHelper.getVideoDimensions(activity,srcPath);
					width = videoWH[0];
					height = videoWH[1];
				}
			}
			if (ThumbnailHelper.canSelectFile(defaultMime, activity)) {
				boolean isValid = true;
				TemplateState templateState = TemplateState.getInstance();
				// lastUpdate holds the summed milliseconds of the selected videos. The candidate
				// is added and the sum is cut to whole seconds. For example, 50000 + 15500 = 65500
				// ms gives 65 s, which is rejected when maxVideoSec is 60. Here the category match
				// ignores case.
				if(templateState.frameStore.category.equalsIgnoreCase("AD")){
					long totalSec = (templateState.lastUpdate+duration)/1000;
					int totalSupported = (int) Math.floor(totalSec);
					int maxVideoSec = templateState.themeLimit.maxVideoSec;
					if(totalSupported>maxVideoSec) {
						String supportedString = activity.getString(R.string.MIA_SID_MIX_PLAY_TIME_SELELCED_VIDEOS_NOT_EXCEED_RECOMMENDED, templateState.themeLimit.maxVideoSec, templateState.themeLimit.minVideoSec, templateState.themeLimit.maxVideoSec);
						ToastHelper.showToast(activity, supportedString);
						isValid = false;
					}
				}
				if(isValid == true){
					isValid = ThumbnailHelper.checkMediaDimensions(activity,defaultMime,srcPath,width,height);
					if(isValid){
						// The thumbnail path is resolved at selection time on the calling thread,
						// which may query MediaStore or write a new thumbnail file.
						VolleyHelper media = (VolleyHelper) getItem(clickedPosition);
						media.thumbPath = getThumbPath(clickedPosition);
						entries.put(srcPath, media);
						holder.checkBox.setChecked(true);
						if (ThumbnailHelper.isVideoExtension(ext)) {
							store.frameStore.videoCount+=1;
							store.lastUpdate += duration;
						}else{
							store.frameStore.imageCount+=1;
						}
					}
				}
			}
		}

		if (selectionMode == 3)
			store.entriesByKey = entries;
		else
			store.entriesByName = entries;

		// The count text and the redraw also run when an add is refused by canSelectFile, the
		// total-duration check or the dimension check. Only the early length-limit returns skip
		// them.
		activity.setCountText(store.frameStore.imageCount,store.frameStore.videoCount);
		isFirstPosition = false;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (mediaList != null && mediaList.size() > 0) ? mediaList.size()
				: 0;
	}

	@Override
	public Object getItem(int position) {
		return mediaList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TemplateState store = TemplateState.getInstance();
		if(position!=0)
			isFirstPosition = false;
		// A new cell is inflated and its views are cached in a ViewHolder stored as the view's
		// tag, so recycled cells skip findViewById.
		if (convertView == null) {
			if(position==0)
				isFirstPosition = true;
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.media_thumb_view, null);
			holder.videoIcon = (ImageView) convertView
					.findViewById(R.id.videoIcon);
			holder.thumbView = (ImageView) convertView
					.findViewById(R.id.th_thumb);
			holder.thumbIconView =  (ImageView) convertView
					.findViewById(R.id.th_thumb_icon);

			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.th_checkBox);
			holder.fileNameView = (TextView) convertView
					.findViewById(R.id.FileName);
			holder.container = (RelativeLayout) convertView
					.findViewById(R.id.bg_img);
			holder.checkBoxLayout = (RelativeLayout) convertView
					.findViewById(R.id.bg_checkBox);
			convertView.setTag(holder);
		} else {
			// A recycled view for position 0 is returned untouched while the first cell is still
			// marked as freshly built.
			if(position==0 && isFirstPosition==true){
				return convertView;
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
		}
		// Each bind first resets every view to the placeholder state, because a recycled cell
		// still shows the previous row's thumbnail, tick and icons.
		holder.container.setLongClickable(true);
		holder.videoIcon.setVisibility(View.GONE);
		holder.checkBox.setVisibility(View.GONE);
		holder.thumbView.setVisibility(View.GONE);
		holder.checkBoxLayout.setVisibility(View.GONE);
		holder.fileNameView.setVisibility(View.VISIBLE);
		holder.thumbIconView.setVisibility(View.VISIBLE);
		holder.videoIcon.setImageResource(android.R.color.transparent);

		if (selectionMode == 1
				|| selectionMode == 3) {
			// The checkbox id carries the position for clickListener. The container click toggles
			// the selection and also notifies the SelectionListener.
			holder.checkBox.setId(position);
			holder.checkBox.setChecked(false);
			holder.checkBox.setOnClickListener(clickListener);
			holder.thumbView.setLongClickable(false);
			holder.container .setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick( View v) {
					toggleSelection(position);
					selectionListener.onSelectionChanged();
				}
			});

		} else if (selectionMode == 2) {
			// Mode 2 shows no checkbox and detaches both click listeners, so rows cannot be
			// selected.
			holder.checkBox.setVisibility(View.GONE);
			holder.checkBox.setOnClickListener(null);
			holder.container.setOnClickListener(null);
			holder.container.setLongClickable(true);

		}

		// mediaType 1 to 4 fixes the icon. Any other value picks it from the mime prefix in
		// fileType. A file name ending in "pdf" gets the reader icon, anything else the ppt icon.
		switch (mediaType) {
		case 1:
			setIcons(R.drawable.ss_icon_video,R.drawable.ss_default_video, position);
			break;
		case 2:
			setIcons(android.R.color.transparent,R.drawable.ss_default_image, position);
			break;
		case 3:
			setIcons(android.R.color.transparent,R.drawable.ss_default_audio, position);
			break;
		case 4:
			if(mediaList.get(position).fileName.endsWith("pdf")){
				setIcons(android.R.color.transparent,R.drawable.ss_default_reader, position);
			}else{
				setIcons(android.R.color.transparent,R.drawable.ss_default_ppt, position);
			}
			break;
		default:
			if (mediaList.get(position).fileType
					.equalsIgnoreCase("image")) {
				setIcons(android.R.color.transparent,R.drawable.ss_default_image, position);
			} else if (mediaList.get(position).fileType
					.equalsIgnoreCase("video")) {
				setIcons(R.drawable.ss_icon_video,R.drawable.ss_default_video, position);
			} else if (mediaList.get(position).fileType
					.equalsIgnoreCase("audio")) {
				setIcons(android.R.color.transparent,R.drawable.ss_default_audio, position);
			} else if (mediaList.get(position).fileType
					.equalsIgnoreCase("application")) {
				String extension = mediaList.get(position).fileName;
				if(extension != null && extension.endsWith("pdf")){
					setIcons(android.R.color.transparent,R.drawable.ss_default_reader, position);
				}else{
					setIcons(android.R.color.transparent,R.drawable.ss_default_ppt, position);
				}
			}
			break;
		}

		String srcPath = mediaList.get(position).mediaPath;
		long _id = mediaList.get(position).mediaId;
		String mimeType = mediaList.get(position).fileType;

		String ext = ThumbnailHelper.getFileExtension(srcPath);
		// Built the same way as the scaled path in toggleSelection, so that a row selected under
		// its scaled copy is still found below.
		String scalePath = StoragePaths.storageRoot+".ETabletAuthor/ScaledImage/"+_id+"."+ext;

		// Show a cached thumbnail right away, otherwise load it in the background.
		View thumbContainer = holder.container;
		ImageView thumbImage = (ImageView) thumbContainer.findViewById(R.id.th_thumb);
		ImageView thumbIcon = (ImageView) thumbContainer.findViewById(R.id.th_thumb_icon);
		ImageView videoIconView = (ImageView) thumbContainer.findViewById(R.id.videoIcon);
		TextView fileNameText = (TextView) thumbContainer.findViewById(R.id.FileName);
		// Records which path this ImageView is now bound to before the cache lookup or the load
		// task is started.
		thumbnailLoader.imageViews.put(thumbImage, srcPath);
		Bitmap cachedBitmap = thumbnailLoader.memoryCache.get(srcPath);
		// On a memory-cache hit the thumbnail and the video overlay are shown, and the placeholder
		// icon and file name are hidden.
		if (cachedBitmap != null) {
			thumbImage.setImageBitmap(cachedBitmap);
			thumbImage.setVisibility(View.VISIBLE);
			videoIconView.setVisibility(View.VISIBLE);
			thumbIcon.setVisibility(View.GONE);
			fileNameText.setVisibility(View.GONE);
		} else {
			// On a miss, the load task receives every view it may need to change and runs on the
			// loader's executor, off the UI thread.
			ThumbnailLoader.ThumbnailToLoad toLoad = thumbnailLoader.new ThumbnailToLoad(srcPath, thumbImage,
					thumbIcon, videoIconView, fileNameText, _id, mimeType);
			thumbnailLoader.executorService.submit(thumbnailLoader.new ThumbnailLoadTask(toLoad));
		}
		LinkedHashMap<String,VolleyHelper> entries = new LinkedHashMap<String,VolleyHelper>();

		if (selectionMode == 3)
			entries = store.entriesByKey;
		else
			entries = store.entriesByName;
		if (selectionMode == 1
				|| selectionMode == 3) {
			// A row counts as selected if either its original path or its scaled-copy path is a
			// key, because toggleSelection keys by the scaled path whenever that file exists.
			if (entries.size() > 0) {
				if ((entries.containsKey(srcPath) == true || entries
						.containsKey(scalePath) == true)) {
						holder.checkBox.setVisibility(View.VISIBLE);
						holder.checkBox.setChecked(true);
						holder.checkBoxLayout.setVisibility(View.VISIBLE);
				}
			} 
		}
		return convertView;
	}	
	
	/**
	 * Writes into the shared holder field, which getView has just pointed at the current row's
	 * holder. The file name text is set on every call.
	 */
	private void setIcons(int videoIcon, int thumbIcon, int position) {
		String path = mediaList.get(position).fileName;
		holder.videoIcon.setImageResource(videoIcon);
		holder.thumbIconView.setImageResource(thumbIcon);
		holder.fileNameView.setText(path);
	}

	/**
	 * Views of one inflated cell, cached and stored as that cell's tag.
	 */
	final class ViewHolder {
		RelativeLayout container;
		ImageView thumbView;
		ImageView thumbIconView;
		ImageView videoIcon;
		CheckBox checkBox;
		TextView fileNameView;
		RelativeLayout checkBoxLayout;
	}
	
	/**
	 * Emits one JSON object per map entry in the LinkedHashMap's insertion order. Each call draws
	 * fresh random uniqueIds, so serializing the same selection twice gives different ids. A
	 * JSONException drops only that entry. Width, height and actualPath come from the scaled copy
	 * when it exists, otherwise from the entry.
	 */
	public static JSONArray toJsonArray(LinkedHashMap<String,VolleyHelper> checkedMediaArray){
		JSONArray mediaListArray = new JSONArray();

		for (String key: checkedMediaArray.keySet()) {
			String uniqueId = UUID.randomUUID().toString();
			VolleyHelper media = checkedMediaArray.get(key);
			int width = media.width;
			int height = media.height;
			try {
				JSONObject tmpObject = new JSONObject();
				tmpObject.put("isDropDrag", false);

				String srcPath = media.mediaPath;
				String ext = ThumbnailHelper.getFileExtension(srcPath);
				long _id = media.mediaId;
				File scaleImg = new File(StoragePaths.storageRoot+".ETabletAuthor/ScaledImage/", _id+"."+ext);
				if(scaleImg.exists()){
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(scaleImg.getAbsolutePath(), opts);
					width = opts.outWidth;
					height = opts.outHeight;
					tmpObject.put("actualPath",scaleImg.getAbsolutePath());
				}else{
					tmpObject.put("actualPath", media.mediaPath);
				}

				tmpObject.put("uniqueId", uniqueId);
				// ppt and pptx map to "office" and pdf to "pdf"; any other extension uses fileType.
				if(ext.equalsIgnoreCase("ppt") || ext.equalsIgnoreCase("pptx")){
					tmpObject.put("fileType", "office");
				}else if(ext.equalsIgnoreCase("pdf")){
					tmpObject.put("fileType", "pdf");
				}else{
					tmpObject.put("fileType", media.fileType);
				}
				tmpObject.put("width", width);
				tmpObject.put("height", height);
				tmpObject.put("fileName", media.fileName);
				// Duration stays in milliseconds and is narrowed from long to int.
				int duration = (int) Math.floor(media.duration);
				Log.d(TAG,"MediaListAdapter.setCheckedFlag:: MediaContentName = mediaContent.getMediaName(), duration = "+duration);
				tmpObject.put("duration", duration);
				tmpObject.put("thumbPath", media.thumbPath);
				mediaListArray.put(tmpObject);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return mediaListArray;
	}

	/**
	 * Thumbnails are resolved in this order: look up MediaStore, and if that finds nothing, ask
	 * MediaStore to build a thumbnail and look up again. The bitmap returned by getThumbnail is
	 * not used; only the resulting MediaStore row matters. If a path is still missing, or the
	 * stored path has no file, generateThumb writes one. Video versus image is decided by
	 * extension.
	 */
	public final String getThumbPath(int position){
		String thumbPath = "";
		String srcPath = mediaList.get(position).mediaPath;
		long _id = mediaList.get(position).mediaId;
		String ext = ThumbnailHelper.getFileExtension(srcPath);

		boolean isImage = !ThumbnailHelper.isVideoExtension(ext);
		//Query the MediaStore thumbnail
		thumbPath = queryThumbPath(_id, isImage);
		if(thumbPath == null){
			/* ****************
			* Create Thumb Nail.
			* **************** */
			Bitmap bitmap;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2;
			if(isImage){
				bitmap = MediaStore.Images.Thumbnails.getThumbnail(activity.getContentResolver(), _id, MediaStore.Images.Thumbnails.MINI_KIND, options);
			}else{
				bitmap = MediaStore.Video.Thumbnails.getThumbnail(activity.getContentResolver(), _id,
						MediaStore.Images.Thumbnails.MINI_KIND, options);
			}
			// Now call the query again
			thumbPath = queryThumbPath(_id, isImage);
			if(thumbPath == null){
				/* ****************
				   * Create Thumb Nail.
				   * **************** */
				thumbPath = generateThumb(position);
			}
		}else{
			// check thumb nail path exist.
			File thumb = new File(thumbPath);
			if(!thumb.exists()){
				/* ****************
				   * Create Thumb Nail.
				   * **************** */
				thumbPath = generateThumb(position);
			}
		}
		return thumbPath;
	}

	/**
	 * Returns the DATA column of the first MINI_KIND thumbnail row for the id, or null when no row
	 * exists. The cursor is closed in every case by the finally block.
	 */
	private String queryThumbPath(long _id, boolean isImage){
		String thumbPath = null;
		Cursor thumbCursor = null;
		try {
			if(isImage){
	            thumbCursor = activity.getApplicationContext().getContentResolver().query(
	                MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, null,
	                MediaStore.Images.Thumbnails.IMAGE_ID + " = " + _id + " AND " + MediaStore.Images.Thumbnails.KIND + " = " + MediaStore.Images.Thumbnails.MINI_KIND, null, null);
			}else{
	            thumbCursor = activity.getApplicationContext().getContentResolver().query(
	                MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, null,
	                MediaStore.Video.Thumbnails.VIDEO_ID + " = " + _id + " AND " + MediaStore.Video.Thumbnails.KIND + " = " + MediaStore.Video.Thumbnails.MINI_KIND, null, null);
			}

			if (thumbCursor != null && thumbCursor.moveToFirst()) {                                   
	             thumbPath = thumbCursor.getString(thumbCursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA));
	        }
		} finally {
			 if (thumbCursor != null) {
				 	thumbCursor.close();
             }
        }
		return thumbPath;
	}

	/**
	 * Videos get a frame from createVideoThumbnail, and images are fully decoded, then
	 * centre-cropped and scaled to 600 by 600. If no bitmap results, the returned path is the
	 * per-type default from thumbPathForType (1 for video, 2 for image) and nothing is written.
	 * Write failures are only logged, and the intended path is still returned.
	 */
	private String generateThumb(int position){
		String path = mediaList.get(position).mediaPath;		
		long _id = mediaList.get(position).mediaId;
		String ext = ThumbnailHelper.getFileExtension(path);
		String dst = ThumbnailHelper.thumbDir+_id+".PNG";
		Bitmap thumbnailBitmap = null;
		if(ThumbnailHelper.isVideoExtension(ext)){
			thumbnailBitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
			if(thumbnailBitmap==null){
				dst = ThumbnailHelper.thumbPathForType(1);
			} 
        }else{
        	 Bitmap thumbBmp = BitmapFactory.decodeFile(path);
             thumbnailBitmap = ThumbnailUtils.extractThumbnail(thumbBmp, 600, 600);
             if(thumbnailBitmap == null){
            	 dst = ThumbnailHelper.thumbPathForType(2);
             }
        }
		//Store Bitmap
		
        if(thumbnailBitmap != null){
            OutputStream output = null;
	        try {            	
	            output = new FileOutputStream(new File(dst));
	            thumbnailBitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);
	            thumbnailBitmap.recycle();
	            output.flush();            	
	        }catch (FileNotFoundException e) {
            	Log.e(TAG,"MediaListAdapter.getThumbPathNoExist:: FileNotFoundException = "+Log.getStackTraceString(e));
            }catch (IOException e) {
            	Log.e(TAG,"MediaListAdapter.getThumbPathNoExist:: IOException = "+Log.getStackTraceString(e));
            } catch (Exception e) {
            	Log.e(TAG,"MediaListAdapter.getThumbPathNoExist:: Exception = "+Log.getStackTraceString(e));
			} finally {
	            IoUtils.closeQuietly(output);
	        }
        }
		return dst;
	}

	/**
	 * Runs in the standard AsyncTask order: onPreExecute shows a blocking dialog on the UI thread,
	 * doInBackground copies the files, and onPostExecute dismisses the dialog, hides the preview,
	 * sends backgroundJson and clears entriesByKey. The public constructor ignores its byte
	 * argument and only delegates to the private one.
	 */
	public  final class BackgroundImageTask extends AsyncTask {

		private ProgressDialog progressDialog;
		private MediaListAdapter mediaListAdapter;

		private BackgroundImageTask() {
			mediaListAdapter = MediaListAdapter.this;
		}

		public BackgroundImageTask(byte b) {
			this();
		}
		
		// Call After onPreExecute method
		@Override
		protected final Object doInBackground(Object... params) {
			return copyImagesToBackground();
			 
		}
		// Call After doInBackground method is completed.
		@Override
		protected final void onPostExecute(Object result) {

			// onPreExecute creates the dialog, so this assumes the task was started through
			// execute rather than by calling doInBackground directly.
			if(progressDialog.isShowing())
				progressDialog.dismiss();
			try{
				TemplateState store = TemplateState.getInstance();
				mediaListAdapter.activity.setPreviewVisible(false);
				store.uiHandler.sendSuccess(mediaListAdapter.backgroundJson);
				// The selection is cleared only after the JSON is handed off. Any exception here
				// is logged.
				TemplateState.getInstance().entriesByKey.clear();
			}catch(Exception e){
				Log.e(TAG,"MediaListAdapter.onPostExecute:: Exception  = "+Log.getStackTraceString(e));
			}
		}
		// Call Before doInBackground Call..
		@Override
		protected final void onPreExecute() {

			super.onPreExecute();
			if(progressDialog==null){
				progressDialog = new ProgressDialog(mediaListAdapter.activity,R.style.CustomProgress);
				progressDialog.show();
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(false);
			}
		}
		// Call for progress
		@Override
		protected final void onProgressUpdate(Object... values) {

		}

		/**
		 * For each entriesByKey key, treated as a file path, the full file is copied into the
		 * actual folder and a 120 by 120 JPEG thumbnail is written to the thumb folder, both under
		 * a new unique name. The JSON keeps the original key as actualPath. Any exception skips
		 * only that key's JSON object, and the output stream is closed after every iteration.
		 */
		private Void copyImagesToBackground(){
			String bgPath ="";
			String bgThumbPath = "";
			String bgActualPath ="";
			String bgName = "";
			String timeStamp = "";
			FileInputStream fis = null;
			OutputStream output = null;
			//checkBackgroundDir
			String[] dirs = {StoragePaths.storageRoot+".ETabletAuthor/BG/bg_gallery/thumb"};
			ThumbnailHelper.createDirs(dirs);
			String[] dirs1 = {StoragePaths.storageRoot+".ETabletAuthor/BG/bg_gallery/actual"};
			ThumbnailHelper.createDirs(dirs1);
			mediaListAdapter.backgroundJson = new JSONArray();
			Set<String> keys =  TemplateState.getInstance().entriesByKey.keySet();

			for(String key : keys){
				try{
					JSONObject tmpObject = new JSONObject();
					bgPath = key;
					if(bgPath==null){
						bgName = null;
					}else{
						bgName = bgPath.substring(bgPath.lastIndexOf('/')+1);
						timeStamp=Long.toString(System.nanoTime());
						// The lookahead splits only at the last dot. For example, "My-Pic!.v2.jpg"
						// gives "My-Pic!.v2" and "jpg", and the base becomes "MyPicv2_" plus the
						// nanoTime value, then ".jpg". A name with no dot keeps its raw form with
						// no timestamp.
						String[] parts = bgName.split("\\.(?=[^\\.]+$)");
						if(parts.length>1){
							//Remove symbols
							bgName = parts[0].replaceAll("[^a-zA-Z 0-9]+","");
							bgName = bgName+"_"+timeStamp+"."+parts[1];
						}
					}

					bgThumbPath = StoragePaths.storageRoot+".ETabletAuthor/BG/bg_gallery/thumb/"+bgName;
					bgActualPath = StoragePaths.storageRoot+".ETabletAuthor/BG/bg_gallery/actual/"+bgName;
					File actDst = new File(bgActualPath);
					File oldPath = new File(bgPath);
					ThumbnailHelper.copyRecursively(oldPath,actDst);
					fis = new FileInputStream(bgPath);
					Bitmap thumbnailBitmap = null;	        	
				 	Bitmap thumbBmp = BitmapFactory.decodeFile(bgPath);
		            thumbnailBitmap = ThumbnailUtils.extractThumbnail(thumbBmp, 120, 120);
		            output = new FileOutputStream(new File(bgThumbPath));

		            if(thumbnailBitmap != null){
		            	thumbnailBitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);
		            	thumbnailBitmap.recycle();
		            	output.flush();
		            }
					
					tmpObject.put("fileName", bgName);
					tmpObject.put("actualPath", bgPath);
					tmpObject.put("thumbPath", bgThumbPath);
					mediaListAdapter.backgroundJson.put(tmpObject);
				}catch(FileNotFoundException e){
					Log.e(TAG,"MediaListAdapter.sendBackGroundImg:: FileNotFoundException  = "+Log.getStackTraceString(e));
				}catch(IOException e) {
					Log.e(TAG,"MediaListAdapter.sendBackGroundImg:: IOException  = "+Log.getStackTraceString(e));
				}catch (JSONException e) {
					Log.e(TAG,"MediaListAdapter.sendBackGroundImg:: JSONException  = "+Log.getStackTraceString(e));
				}catch(Exception e) {
					Log.e(TAG,"MediaListAdapter.sendBackGroundImg:: Exception  = "+Log.getStackTraceString(e));
				}finally {
					IoUtils.closeQuietly(output);
					IoUtils.closeQuietly(fis);
				}
			}
			
			return null;
		}
	}	
}
