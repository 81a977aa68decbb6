/*
 * Lists device media from the MediaStore files table and builds one VolleyHelper per accepted
 * file. A numeric media-type code picks the SQL selection; document rows are matched by path
 * suffix. Each cursor row is then checked by MIME top-level type and by file extension. Images and
 * videos also need usable dimensions. Global state from TemplateState and FirmwareState can reject
 * AD-category videos of other sizes and all documents. Further helpers write a bitmap as PNG and
 * map a file name to a MIME type.
 */
package app.media;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class MediaUtils {
	private static final String TAG = MediaUtils.class.getSimpleName();

	/**
	 * Returns a new list in the cursor's sortOrder. The query runs synchronously, so this should
	 * not be called on the main thread.
	 */
	public static ArrayList<VolleyHelper> listMedia(Context context, String sortOrder, int mediaType) {
		List<VolleyHelper> fileList = new ArrayList();
		String[] projection = {
				"_id",
				"_data",
				"_display_name",
				"date_added",
				"media_type",
				"mime_type",
				"title",
				"height",
				"width",
				"duration",
				"height",
				"width",
		};
		String selectionMedia;
		Uri content_uri = MediaStore.Files.getContentUri("external");
		// Codes: 1 video, 2 image, 3 audio, 4 documents, 5 all four kinds. Any other value selects
		// images plus videos.
		switch (mediaType) {
			case 1:
				selectionMedia = "media_type=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
				break;
			case 2:
				selectionMedia = "media_type=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
				break;
			case 3:
				selectionMedia = "media_type=" + MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
				break;
			case 4:
				// documents are matched by their file extension
				selectionMedia = documentSelection();
				break;
			case 5:
				selectionMedia = "media_type=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
						+ " OR media_type=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
						+ " OR media_type=" + MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO
						+ " OR " + documentSelection();
				break;
			default:
				selectionMedia = "media_type=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
						+ " OR media_type=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
				break;
		}

		CursorLoader cursorLoader = new CursorLoader(
				context,
				content_uri,
				projection,
				selectionMedia,
				null,
				sortOrder
		);

		// loadInBackground runs the query on the calling thread. The finally block closes the
		// cursor even if building an entry throws.
		Cursor cursor = cursorLoader.loadInBackground();
		try {

		while (cursor.moveToNext()) {
			String path = cursor.getString(cursor.getColumnIndex(projection[1]));
			File fileFile = new File(path);

			// Skip directories and files inside the app's hidden directory
			if (path.contains(".ETabletAuthor/") || fileFile.isDirectory()) {
				continue;
			}
			String ext = ThumbnailHelper.getFileExtension(path);
			String mimeType = cursor.getString(cursor.getColumnIndex("mime_type"));
			// Keeps the MIME top-level part, e.g. "video/mp4" becomes "video". A row with no MIME
			// type is treated as "application", so it can only pass as a document.
			String type = mimeType != null ? mimeType.replaceAll("\\/.*", "") : "application";
			Size mediaDimensionSize = null;
			// Rows with a blank type or no extension are dropped before any per-type check.
			if ((type == null || ((type != null && type.trim().isEmpty())))
					|| (ext == null || ((ext != null && ext.trim().isEmpty())))) {
				continue;
			} else {
				switch (type) {
					case "image":
						if (ThumbnailHelper.isImageExtension(ext)) {
							int idxWidth = cursor.getColumnIndex("width");
							int idxHeight = cursor.getColumnIndex("height");

							int width = cursor.getInt(idxWidth);
							int height = cursor.getInt(idxHeight);
							// When MediaStore has no size for the image, the dimensions are read
							// from the file itself. If both are still zero, the image is logged
							// and skipped.
							if (width <= 0 || height <= 0) {
								int[] imageDim = ThumbnailHelper.getImageDimensions(path);
								width = imageDim[0];
								height = imageDim[1];
							}

							boolean hasImageDim = width > 0 && height > 0;
							if (hasImageDim) {
								mediaDimensionSize = new Size(width, height);
							} else {
								Log.e(TAG, "MediaUtils.getImageMediaSize:: Image file not allowed:  width = " + width
										+ ", height = " + height + ", file = " + path);
							}
						}
						break;

					case "video":
						if (ThumbnailHelper.isVideoExtension(ext)) {
							TemplateState shelfState = TemplateState.getInstance();
							int idxWidth = cursor.getColumnIndex("width");
							int idxHeight = cursor.getColumnIndex("height");

							boolean isVideoAllowed = true;

							int width = cursor.getInt(idxWidth);
							int height = cursor.getInt(idxHeight);
							// When the frame kind is "AD", only 1280x720 videos are accepted.
							if (shelfState.frameStore.category != null
									&& shelfState.frameStore.category.equals("AD")) {
								// Under category "AD", a 1920x1080 video fails here and only
								// 1280x720 passes. A video with zero width or height is rejected
								// in every category.
								isVideoAllowed &= width == 1280 && height == 720;
							}

							boolean hasVideoDim = width > 0 && height > 0;
							if (isVideoAllowed && hasVideoDim) {
								mediaDimensionSize = new Size(width, height);
							} else {
								Log.e(TAG, "MediaUtils.getVideoMediaSize:: Video file not allowed: "
										+ "isVideoAllowedByAdClip = " + isVideoAllowed + ", width = " + width
										+ ", height = " + height + ", file = " + path);
							}
						}
						break;

					case "audio":
						if (ThumbnailHelper.isAudioExtension(ext)) {
							// A 0x0 size marks audio and documents as accepted without dimensions.
							// Entries from these two types carry width and height 0.
							mediaDimensionSize = new Size(0, 0);
						}
						break;

					case "application":// documents
						FirmwareState template = FirmwareState.getInstance();
						// Documents are listed only while the player type is not 1.
						if (template.playerType != 1 && ThumbnailHelper.isDocumentExtension(ext)) {
							mediaDimensionSize = new Size(0, 0);
						}
						break;

					default:
						break;
				}
			}

			// A null size means the row failed its type, extension or dimension check and is left
			// out.
			if (mediaDimensionSize != null) {
				VolleyHelper fileEle = new VolleyHelper(path);
				// Stores the row index so a caller can move the same cursor query back to this
				// entry.
				fileEle.cursorPosition = cursor.getPosition();
				String title = cursor.getString(cursor.getColumnIndex("_display_name"));
				if (title == null) {
					// Without a display name, the last path segment is used, e.g.
					// "/sdcard/Docs/plan.pdf" gives "plan.pdf".
					String[] pathArrays = fileEle.mediaPath.split("/");
					title = pathArrays[pathArrays.length - 1];
				}
				fileEle.fileName = title;
				String subType = cursor.getString(cursor.getColumnIndex("mime_type"));
				String fileType = subType != null ? subType.replaceAll("\\/.*", "") : "application";
				fileEle.fileType = fileType;
				fileEle.mediaId = cursor.getLong(cursor.getColumnIndex("_id"));
				fileEle.width = mediaDimensionSize.width;
				fileEle.height = mediaDimensionSize.height;
				fileEle.duration = cursor.getLong(cursor.getColumnIndex("duration"));
				fileList.add(fileEle);
			}
		}
		} finally {
			cursor.close();
		}

		return (ArrayList) fileList;
	}

	/**
	 * Builds "_data LIKE '%.pdf' OR _data LIKE '%.ppt' OR _data LIKE '%.pptx'". The result is
	 * unparenthesised, so in mode 5 it is simply ORed with the media_type terms.
	 */
	private static String documentSelection() {
		String[] documentExts = {"pdf", "ppt", "pptx"};
		String documentSelection = "";
		for (int i = 0; i < documentExts.length; i++) {
			documentSelection += "_data LIKE '%." + documentExts[i] + "' OR ";
		}
		documentSelection = documentSelection.substring(0, documentSelection.length() - 4);// -4 to remove the trailing ' OR '
		return documentSelection;
	}

	/**
	 * Writes the bitmap as PNG to savePath. PNG is lossless, so the quality argument of 80 does
	 * not change the output. The stream is closed on success and on failure.
	 */
	public static void saveBitmapPng(Bitmap bitmap, String savePath) throws FileNotFoundException {
		FileOutputStream fileOutputStream = null;
		try {
			File file = new File(savePath);
			String path;
			// A path starting with "/file" has its first six characters dropped before the file is
			// opened.
			if (file.getAbsolutePath().startsWith("/file")) {
				path = file.getAbsolutePath().substring(6);
			} else {
				path = file.getAbsolutePath();
			}
			file = new File(path);
			fileOutputStream = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 80, fileOutputStream);
		} catch (Exception e) {
			throw e;
		} catch (OutOfMemoryError e) {
			// Asks the runtime to collect garbage before the OutOfMemoryError propagates to the
			// caller.
			System.gc();
			throw e;
		} finally {
			IoUtils.closeQuietly(fileOutputStream);
		}
	}

	/**
	 * Maps by extension only, e.g. "Clip.MP4" gives ".mp4", then "mp4", then "video/mp4". An
	 * unknown extension gives null. A url with no dot makes substring fail with an index
	 * exception.
	 */
	public static String getMimeType(Context context, String url) {
		String fileExtension = url.substring(url.lastIndexOf("."));
		fileExtension = MimeTypeMap.getFileExtensionFromUrl(fileExtension.toLowerCase(context.getResources().getConfiguration().locale));
		MimeTypeMap mime = MimeTypeMap.getSingleton();
		return mime.getMimeTypeFromExtension(fileExtension);
	}
}
