/*
 * Static helpers that sort files by extension, measure images and videos, build downscaled bitmaps
 * and save them, copy files or folder trees, and decide whether a chosen file may be added to the
 * current template. Thumbnail creation runs createThumbnail to pick a target size, then
 * decodeSampledBitmap and calculateInSampleSize to decode at a reduced scale. The selection and
 * dimension checks read singleton state from FirmwareState and TemplateState, and report a refusal
 * both as a toast and as a false return. Most file and decode failures are logged or turned into
 * zero, -1 or null results rather than thrown.
 */
package app.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.samsung.mobile.contentcreator.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

public class ThumbnailHelper {
	private static final String logTag = ThumbnailHelper.class.getSimpleName();
	public static boolean cancelled = false;
	
	/**
	 * Computed once when the class loads, from the external storage root; the trailing slash lets
	 * file names be appended directly.
	 */
	public static String thumbDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.EAuthorThumb/";
	/**
	 * Types 1 to 4 map to the video, image, audio and document placeholder paths; any other value
	 * returns the empty string.
	 */
	public static String thumbPathForType(int type) {
		String thumbPath = "";
	    switch (type) {
	        case 1:
	        	thumbPath = thumbDir + "video_thumb.png";
	            break;
	        case 2:
	        	thumbPath = thumbDir + "image_thumb.png";
	            break;
	        case 3:
	        	thumbPath = thumbDir + "audio_thumb.png";
	            break;
	        case 4:
	        	thumbPath = thumbDir + "document_thumb.png";
	            break;
	    }
	    return thumbPath;
	}
	
	/**
	 * Each list is copied into a HashSet so the lookups below are constant time; entries are
	 * lowercase.
	 */
	private static String[] videoExtensions = { "asf", "avi", "mkv", "mp4", "mpg", "mpeg", "ts", "tp", "trp", "wmv", "3gp", "mov", "vro", "flv", "vob", "svi", "m2ts", "mts", "divx" };
	private static HashSet<String> videoExtensionSet = new HashSet<String>(Arrays.asList(videoExtensions));
	
	private static String[] audioExtensions = { "mp3", "aac", "wav"};
	private static HashSet<String> audioExtensionSet = new HashSet<String>(Arrays.asList(audioExtensions));
	
	private static String[] imageExtensions = { "bmp", "png", "jpg", "jpeg"};
	private static HashSet<String> imageExtensionSet = new HashSet<String>(Arrays.asList(imageExtensions));
	
	private static String[] documentExtensions = { "pdf", "ppt", "pptx"};
	private static HashSet<String> documentExtensionSet = new HashSet<String>(Arrays.asList(documentExtensions));
	
	/**
	 * Lowercasing with Locale.US makes "MP4" match "mp4" whatever the device locale is; a null
	 * extension throws NullPointerException.
	 */
	public static boolean isVideoExtension(String extension) {
        return videoExtensionSet.contains(extension.toLowerCase(Locale.US));
    }
	
	public static boolean isAudioExtension(String extension) {
        return audioExtensionSet.contains(extension.toLowerCase(Locale.US));
    }
	
	public static boolean isImageExtension(String extension) {
        return imageExtensionSet.contains(extension.toLowerCase(Locale.US));
    }
	
	public static boolean isDocumentExtension(String extension) {
        return documentExtensionSet.contains(extension.toLowerCase(Locale.US));
    }
	
	
	/**
	 * Paths that already exist are skipped; mkdirs also creates any missing parent folders, and
	 * its result is not checked.
	 */
	public static void createDirs(String... args) {
		Log.d(logTag, "inside createDir");
		for (int i = 0; i < args.length; i++) {
			File fileDir = new File(args[i]);
			Log.d(logTag, "createDir path-->" + fileDir.getAbsolutePath());
			if (!fileDir.exists()) {
				Log.d(logTag, "createDir path exists-->"+ fileDir.getAbsolutePath());
				fileDir.mkdirs();
			}
		}
	}
	
	/**
	 * A plain file is copied byte for byte over whatever is at target, and errors are only logged,
	 * so a failed copy can leave a partial target. A directory is mirrored by creating target and
	 * recursing on each child name.
	 */
	public static void copyRecursively(File source, File target) {
		if (!source.isDirectory()) {
			FileInputStream fis = null;
			FileOutputStream fos = null;
			try {
				fis = new FileInputStream(source);
				fos = new FileOutputStream(target);

				// The file is streamed in 1 KB chunks, so memory use stays flat whatever the file
				// size.
				byte[] buf = new byte[1024];
				int len;
				while ((len = fis.read(buf)) > 0) {
					fos.write(buf, 0, len);
				}
			} catch (FileNotFoundException e) {
				Log.e(logTag, "GalleryUtils.copyThumb:: FileNotFoundException = " + Log.getStackTraceString(e));
			} catch (IOException e) {
				Log.e(logTag, "GalleryUtils.copyThumb:: IOException = " + Log.getStackTraceString(e));
			} finally {
				IoUtils.closeQuietly(fis);
				IoUtils.closeQuietly(fos);
			}
		} else {
			// mkdir creates one level only; during recursion the parent target was made on the
			// previous call.
			if (!target.exists()) {
				target.mkdir();
			}
			// Children are taken by name and joined to both source and target, so the tree layout
			// is kept.
			String [] children = source.list();
		    for (int i=0; source.listFiles() != null && i < source.listFiles().length; i++) {
		    	final File sourceFile = new File(source, children[i]);
		    	final File targetFile = new File(target, children[i]);
		    	copyRecursively(sourceFile, targetFile);
		    }
		}
	}
	

	/**
	 * Writes PNG when the extension is "png" in any case and JPEG for anything else, at quality
	 * 90, which PNG ignores. The bitmap is recycled afterwards, so the caller must not use it
	 * again.
	 */
	public static void saveBitmap(Bitmap bitmap, final File toFile, String fileExtension) {
		FileOutputStream outputStream = null;
        try {
        	outputStream = new FileOutputStream(toFile);
        	if (fileExtension.equalsIgnoreCase("png"))	bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
        	else 										bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
        } catch (FileNotFoundException fileNotFoundException) {
        	Log.e(logTag, "GalleryUtils.generateScaledImage:: FileNotFoundException = " + fileNotFoundException.getMessage());
        } finally {
            IoUtils.closeQuietly(outputStream);
        }
        // Runs whether or not the write succeeded.
        bitmap.recycle();
    }
	
	/**
	 * Returns a rescaled bitmap, or null when the image can stay at its original size. Example: a
	 * 4000x3000, 3 MB photo with siliconsLess false exceeds both limits, gets aspect 1.333 and a
	 * target of 1920x1440; it is decoded with sample size 2 to 2000x1500 and then cropped to
	 * 1920x1440.
	 */
	public static Bitmap createThumbnail(final String imagePath, boolean siliconsLess) {
    	BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read here, so outWidth and outHeight are filled in without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
    	
    	File imageFile = new File(imagePath);
		// File size in megabytes, compared against the 2.5 limit below.
		double fileSize = imageFile.length() / (1024.0 * 1024.0);
    	float imageWidth = options.outWidth;
		float imageHeight = options.outHeight;
		
		Size newSize = null;
		// Without siliconsLess, the image keeps its size only when it is under both the
		// pixel-count limit and the file-size limit.
		if (imageWidth * imageHeight < 7990272f &&  
			fileSize < 2.5 &&											// No need for resize
			!siliconsLess) {
			newSize = new Size((int)imageWidth, (int)imageHeight);
		} else if (siliconsLess && imageWidth < 960 && imageHeight < 540) {
			newSize = new Size((int)imageWidth, (int)imageHeight);
		} else {
			// The longer side is fixed to 1920 (or 960) for landscape and the height to 1080 (or
			// 540) otherwise, and the other side follows the aspect ratio; a 1080x1920 portrait
			// becomes 607x1080.
			float aspectRatio = imageWidth / imageHeight;
			int width = 0;
			int height = 0;
			if(imageWidth > imageHeight) {
				if (siliconsLess) {
					width = 960;
				} else {
					width = 1920;
				}
				height = (int) (width / aspectRatio);
			} else {
				if (siliconsLess) {
					height = 540;
				} else {
					height = 1080;
				}
				width = (int) (height * aspectRatio);
			}
			newSize = new Size(width, height);
		}
		
		Bitmap finalBitmap;
		
		// Any size change triggers the two-step decode; extractThumbnail then scales and
		// centre-crops the sampled bitmap to the exact target.
		if (newSize.width != options.outWidth || newSize.height != options.outHeight || siliconsLess) {	// resize needed
			finalBitmap = decodeSampledBitmap(imagePath, newSize.width, newSize.height);
			finalBitmap = ThumbnailUtils.extractThumbnail(finalBitmap, newSize.width, newSize.height);
		} else {	// no resize is needed, the original size is kept
			finalBitmap = null;
		}
		return finalBitmap;
	}
	
	/**
	 * Two passes: the first reads only the bounds, the second decodes pixels at the sample size
	 * derived from them.
	 */
	public static Bitmap decodeSampledBitmap(final String imageFilePath, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFilePath, options);

        // get the bitmap which is sampled above
        Bitmap bitmap = null;
        // BitmapFactory reports -1 for the bounds when the file cannot be decoded, so the second
        // pass is skipped and null is returned.
        if(options.outHeight >= 0 && options.outWidth >= 0) {
        	// Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
        	bitmap = BitmapFactory.decodeFile(imageFilePath, options);
        }
        return bitmap;
    }
	
	/**
	 * Returns the power of scaling for BitmapFactory; 1 keeps full size. When width exceeds height
	 * the height ratio is used, otherwise the width ratio, rounded to the nearest integer: 3000
	 * over 1440 gives 2.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and width
        	if (width > height)	inSampleSize = Math.round((float)height / (float)reqHeight);
            else 				inSampleSize = Math.round((float)width / (float)reqWidth);
        }
        return inSampleSize;
    }
	
	
	/**
	 * Returns {width, height} from the video metadata; both stay 0 if the file cannot be read or
	 * the keys are absent.
	 */
	public static int[] getVideoDimensions(Context context, String videoPath) {
		int dimensions[] = new int[2];
		MediaMetadataRetriever rMediaMetadataRetriever = new MediaMetadataRetriever();
		try {
			rMediaMetadataRetriever.setDataSource(context, Uri.fromFile(new File(videoPath)));
			String videoWidth = rMediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
			String videoHeight = rMediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
			if (videoWidth != null && videoHeight != null) {
				dimensions[0] = Integer.parseInt(videoWidth);
				dimensions[1] = Integer.parseInt(videoHeight);
			}
		} catch (Exception e) {
			// unreadable video: dimensions stay 0
		} finally {
			// The retriever is released on every path, including after a parse failure.
			try {
				rMediaMetadataRetriever.release();
			} catch (IOException e) {
				// nothing to release
			}
		}
		return dimensions;
	}
	
	/**
	 * Returns {width, height} from the header only; both are -1 if the file cannot be decoded.
	 */
	public static int[] getImageDimensions(String imagePath) {
		int dimensions[] = new int[2];
		BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        
        dimensions[0] = options.outWidth;
        dimensions[1] = options.outHeight;
        return dimensions;
		
	}
	
	
	/**
	 * Returns whether the media may be used, and shows a toast explaining a refusal. When playTime
	 * or dimensions is zero, the size is measured from the file; otherwise playTime is taken as
	 * the width and dimensions as the height. Mime types other than video and image are accepted
	 * unchecked.
	 */
	public static boolean checkMediaDimensions(Context context, String mimeType, String mediaPath, int playTime, int dimensions) {
		int width = 0, height = 0;
		boolean isValid = true;
		if (mimeType.equalsIgnoreCase("video")) {
			if (playTime == 0 || dimensions == 0) {
				int videoDimensions[] = getVideoDimensions(context, mediaPath);
				width = videoDimensions[0];
				height = videoDimensions[1];
			} else {
				width = playTime;
				height = dimensions;
			}
			
			// portrait or above-FHD videos are only refused on firmware level 1
			isValid = (width > 0 && height > 0)
					&& (((width * height <= 2073600) && (height <= width)) || FirmwareState.getInstance().playerType != 1);
			// Player types 4 and up accept up to 4096x2160; together with the rule above, type 1
			// also refuses portrait video, so 1080x1920 fails on type 1 but passes on type 2.
			if(FirmwareState.getInstance().playerType >= 4 &&(width > 4096 || height > 2160))
				isValid = false;
			// Player types up to 3 also cap the pixel count at 2073600 and each side at 1920, so
			// 1920x1080 passes and 3840x2160 fails.
			if(FirmwareState.getInstance().playerType <= 3 &&((width * height > 2073600) || width > 1920 || height > 1920))
				isValid = false;
			if (width <= 0 || height <= 0) isValid = false;
			
			// The message is picked by cause: portrait on player type 1, the 4096x2160 limit on
			// type 4 and up, and the 1920 limit otherwise.
			if (!isValid) {
				ToastHelper.showToast(context, height > width && FirmwareState.getInstance().playerType == 1?
						context.getString(R.string.MIS_SID_PROTRAIT_ORENTATION_VIDEOS_NOT_SUPPORT):
						FirmwareState.getInstance().playerType >= 4?
						context.getString(R.string.MIA_SID_MIX_VIDEOS_WIDTH_ABOVE_PX_NOT_SUPPORTED, 4096, 2160):
						context.getString(R.string.MIA_SID_MIX_VIDEOS_EITHER_WIDTH_PX_NOT_SUPOORTED, 1920, "1920*1080"));
			}
		} else if (mimeType.equalsIgnoreCase("image")){
			// Images are only checked for readable, positive dimensions; a decode failure gives -1
			// and so a refusal.
			if (playTime == 0 || dimensions == 0) {
				BitmapFactory.Options options = new BitmapFactory.Options();
		        options.inJustDecodeBounds = true;
		        BitmapFactory.decodeFile(mediaPath, options);
				height = options.outHeight;
		        width = options.outWidth;
			} else {
				height = dimensions;
				width = playTime;
			}
			isValid = (width > 0 && height > 0);
			if (!isValid) {
				ToastHelper.showToast(context, context.getString(R.string.MIA_SID_MIX_IMAGE_LARGER_PX_MB_NOT_SUPPORT, "16,777,216", 20));
			}	
		}
		return isValid;
	}
	
	/**
	 * The greedy match runs to the last dot, so "clip.final.MP4" yields "MP4"; a name without a
	 * dot does not match and is returned whole.
	 */
	public static String getFileExtension(String fileName) {
		String fileExtension;
		fileExtension = fileName.replaceAll("^.*\\.(.*)$", "$1");
		return fileExtension;
	}
	
	public static boolean canSelectFile(String mimeType, Context context) {
		boolean flag = false;
		TemplateState state = TemplateState.getInstance();
		int selectedMode = state.frameStore.mediaType;
		
		// code for add up backgrounds
		if (selectedMode == 3) {
			// Add-up background mode allows at most 100 sources in all; with sourceCounter at 95
			// and 5 entries already chosen, remaining is 5 and the pick is refused.
			TemplateState current = TemplateState.getInstance();
			int remaining = 100 - current.frameStore.sourceCounter;
			if (current.entriesByKey.size() >= remaining) {
				ToastHelper.showToast(context, context.getString(R.string.MIA_SID_MIX_ADD_UP_BACKGROUND_IMAGE_ONLY_SELECTED, 100, remaining));
				flag = false;
			} else {
				flag = true;
			}
			return flag;
			
		} else if (mimeType.equalsIgnoreCase("application") || mimeType.equalsIgnoreCase("audio")) {
			// Outside that mode, documents and audio are allowed without any count check.
			flag = true;
			return flag;
		}
		
		String frameId = state.frameStore.category;
		int imageCount = state.frameStore.imageCount;
		int videoCount = state.frameStore.videoCount;
		int textCount = state.frameStore.imageCount;
		String duration = state.frameStore.orientation;
		String imageSelLimit = context.getString(R.string.MIA_SID_MIX_SELECT_UP_IMAGES1);
		String imageSelLimit1 = context.getString(R.string.MIA_SID_MIX_SELECT_UP_IMAGES2);
		String imageText = context.getString(R.string.MIA_SID_MIX_WARN_VIDEO_NUM_KR_16,3);
		// allowed unless a limit below is hit
		flag = true;
		// Per-category limits follow; a category not listed allows every type. In mode 2 most of
		// the toasts are suppressed, but the pick is still refused.
		switch (frameId) {
		case "M":
			if (mimeType.equalsIgnoreCase("image")) {
				if (imageCount >= 9) {
					if (selectedMode != 2)
						ToastHelper.showToast(context, imageSelLimit + " 9 " + imageSelLimit1);
					flag = false;
				}
			} else {
				flag = false;
			}
			break;
		case "L":
			if (mimeType.equalsIgnoreCase("image")) {
				// An image is allowed while fewer than 8 are chosen with orientation "1000", or
				// fewer than 2 with "9999"; any other orientation refuses it.
				if (!(imageCount < 8 && duration.equalsIgnoreCase("1000") || imageCount < 2 && duration.equalsIgnoreCase("9999"))) {
					if(selectedMode != 2)
						ToastHelper.showToast(context, imageSelLimit + " " + imageCount + " " + imageSelLimit1);
					flag = false;
				}
			} else if (mimeType.equalsIgnoreCase("video")) {
				// A video is allowed only while the sum read above is zero; its toast shows only
				// in mode 1.
				if (videoCount + textCount > 0) {
					if(selectedMode == 1)
						ToastHelper.showToast(context, context.getString(R.string.MIA_SID_SELECT_EITHER_ON_INPUT_VIDEO));
					flag = false;
				}
			} else {
				flag = false;
			}
			break;
		case "S":
			if (mimeType.equalsIgnoreCase("image")) {
				// Player type 1 allows 20 images here and other player types allow 100; the 100
				// limit always shows its toast.
				if (FirmwareState.getInstance().playerType != 1) {
					if (imageCount >= 100) {
						ToastHelper.showToast(context, imageSelLimit + " 100 " + imageSelLimit1);
						flag = false;
					}
				} else if (imageCount >= 20) {
					if(selectedMode != 2)
						ToastHelper.showToast(context, imageSelLimit + " 20 " + imageSelLimit1);
					flag = false;
				}
			} else {
				flag = false;
			}
			break;
		case "AD":
			// In mode 2 this category skips every check and allows all types.
			if (selectedMode != 2) {
				if (mimeType.equalsIgnoreCase("video")) {
					if (videoCount >= 3) {
						ToastHelper.showToast(context, imageText);
						flag = false;
					}
				} else if (mimeType.equalsIgnoreCase("image")) {
					if (imageCount >= state.themeLimit.maxImageNum) {
						ToastHelper.showToast(context, context.getString(R.string.MIA_SID_MIX_WARN_IMAGE_NUM_KR_16, state.themeLimit.maxImageNum));
						flag = false;
					}
				} else {
					flag = false;
				}
			}
			break;
		case "P":
			if (mimeType.equalsIgnoreCase("image")) {
				if (imageCount >= 9) {
					if (selectedMode != 2)
						ToastHelper.showToast(context, imageSelLimit + " 9 " + imageSelLimit1);
					flag = false;
				}
			} else {
				flag = false;
			}
			break;
		// Like "M" and "P", but with a limit of 5 images and only images allowed.
		case "I":
			if (mimeType.equalsIgnoreCase("image")) {
				if (imageCount >= 5) {
					if (selectedMode != 2)
						ToastHelper.showToast(context, imageSelLimit + " 5 " + imageSelLimit1);
					flag = false;
				}
			} else {
				flag = false;
			}
			break;
		}
		
		return flag;
	}
}
