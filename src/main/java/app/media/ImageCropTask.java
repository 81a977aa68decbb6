/*
 * Runs a batch of crop-and-rotate jobs off the main thread and reports to a Cordova callback. The
 * background step walks the items in order: it decodes each source's clip rectangle, rotates it if
 * asked and saves it through MediaUtils. A source path already seen is not decoded again; instead,
 * its first output file is copied to the new destination. JPEG and PNG files go through
 * BitmapRegionDecoder with a full decode-and-crop fallback, and other types go straight to the
 * full decode. A failing item sends an ERROR result while the loop continues. For the "AD" action,
 * progress messages are sent instead of a final OK.
 */
package app.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

public class ImageCropTask extends AsyncTask<Void, Integer, Boolean> {

    /**
     * The caller's list is stored as given and read on the background thread.
     */
    private ArrayList<ImageEditParams> items = null;
    private CallbackContext callback;
    /**
     * Compared case-insensitively with "AD" to choose between progress reports and a final OK.
     */
    private String action;
    /**
     * The last progress percentage sent; it is set in processImages and reset to 0 on cancel.
     */
    private int progress;
    private final String tag = ImageCropTask.class.getSimpleName();

    public ImageCropTask(CallbackContext callbackContext,
                         ArrayList<ImageEditParams> alItems, String actionStr) {
        items = alItems;
        callback = callbackContext;
        action = actionStr;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // The result of processImages is passed on to onPostExecute or onCancelled.
        return processImages() != false ? true : false;
    }

    @Override
    protected void onPostExecute(Boolean bool) {
        super.onPostExecute(bool);

        // A true result means no item failed. For "AD" nothing is sent here, because processImages
        // has already reported progress; a false result sends nothing, because each failure
        // already sent an ERROR.
        if (bool && action != null && !action.equalsIgnoreCase("AD")) {
            // no need to send success if cancelled
            if (isCancelled()) {
                if (callback != null) {
                    PluginResult executedResult;
                    // Uses the same cancel marker as onCancelled and keeps the callback open.
                    executedResult = new PluginResult(
                            PluginResult.Status.OK, "ADCLIP_BG_CANCEL_COMPLETED");
                    executedResult.setKeepCallback(true);
                    callback.sendPluginResult(executedResult);
                }
            } else {
                // success
                callback.sendPluginResult(new PluginResult(
                        PluginResult.Status.OK));
            }
        }
    }

    @Override
    protected void onCancelled(Boolean bool) {
        super.onCancelled(bool);

        // Cancelling sends the cancel marker as an OK result with keepCallback set, whatever the
        // action.
        progress = 0;
        if (callback != null) {
            PluginResult executedResult = null;
            executedResult = new PluginResult(
                    PluginResult.Status.OK, "ADCLIP_BG_CANCEL_COMPLETED");
            executedResult.setKeepCallback(true);
            callback.sendPluginResult(executedResult);
        }
    }

    private boolean processImages() {
        boolean bRetVal = true;
        // Maps each source path to the first destination written for it, so repeated sources are
        // copied rather than decoded again.
        HashMap<String, String> hm = new HashMap<String, String>();
        int cutX = 0;
        int cutY = 0;
        int cutwidth = 0;
        int cutheight = 0;
        int rotation = 0;
        String outPath = null;
        int size = items.size();
        for (int i = 0; i < size; i++) {
            // Cancellation is checked only between items, so an item that has started runs to its
            // end.
            if (isCancelled()) {
                break;
            }
            boolean isCropped = false;
            File file = new File(items.get(i).srcPath);

            // substring(6) drops "/file" and the one character after it, so "/file:/sdcard/a.jpg"
            // becomes "/sdcard/a.jpg".
            String filePath;

            // strip a leading "/file" prefix from the path
            if (file.getAbsolutePath().startsWith("/file"))
                filePath = file.getAbsolutePath().substring(6);
            else
                filePath = file.getAbsolutePath();

            Bitmap bitmap = null;
            try {
                // clipLeft, clipRight, clipTop and clipBottom are used as x, y, width and height,
                // in that order, by both decoders.
                cutX = items.get(i).clipLeft;
                cutY = items.get(i).clipRight;
                cutwidth = items.get(i).clipTop;
                cutheight = items.get(i).clipBottom;
                outPath = items.get(i).destPath;
                rotation = items.get(i).rotation;
                // For a repeated source, bitmap stays null and isCropped stays false, so this
                // item's own clip and rotation are not applied and nothing is saved; its output is
                // a byte copy of the first one. If that first output is missing, copyFile throws
                // and the outer catch reports an error.
                if (hm.containsKey(filePath)) {
                    // the same source was already processed: copy its earlier output
                    // instead of decoding it again
                    File srcFile = new File(hm.get(filePath));
                    File destFile = new File(outPath);
                    copyFile(srcFile, destFile);
                } else {

                    // Recorded before decoding, so a later duplicate copies this path even if this
                    // item fails.
                    hm.put(filePath, outPath);
                    // Takes the text after the last dot; a path without a dot yields the whole
                    // path and takes the full-decode branch.
                    String extension = filePath.substring(filePath
                            .lastIndexOf(".") + 1);
                    if (extension.equalsIgnoreCase("jpeg")
                            || extension.equalsIgnoreCase("png")
                            || extension.equalsIgnoreCase("jpg")) {
                        bitmap = decodeRegion(filePath, cutX, cutY,
                                cutwidth, cutheight);
                    } else
                        bitmap = decodeCropped(filePath, cutX, cutY, cutwidth, cutheight);
                    isCropped = true;
                }

                try {
                    Bitmap croppedImage;

                    // The rotated copy replaces the decoded bitmap, which is recycled at once;
                    // with no decoded bitmap the result is null.
                    if (rotation != 0) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(rotation);
                        if (bitmap != null) {
                            croppedImage = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                            bitmap.recycle();
                        } else {
                            croppedImage = null;
                        }
                    }
                    else {
                        croppedImage = bitmap;
                    }
                    bitmap = croppedImage;
                    // Only freshly decoded items are saved; copies were already written by
                    // copyFile.
                    if (isCropped)
                        MediaUtils.saveBitmapPng(croppedImage, outPath);
                } catch (Exception e) {
                    bRetVal = false;
                    // An error is sent for this item and the loop moves on to the next one.
                    callback.sendPluginResult(new PluginResult(
                            PluginResult.Status.ERROR, ""));
                }
            } catch (Exception e) {
                bRetVal = false;
                callback.sendPluginResult(new PluginResult(
                        PluginResult.Status.ERROR, ""));
            } catch (OutOfMemoryError e) {
                Log.e(tag,
                        "Out of memory error has occured, error = "
                                + Log.getStackTraceString(e));
                bRetVal = false;
                // Asks for a garbage collection before the next item is decoded.
                System.gc();
                callback.sendPluginResult(new PluginResult(
                        PluginResult.Status.ERROR, ""));
            } finally {
                if (null != bitmap) {
                    // only set when a new image was decoded (and possibly rotated);
                    // copied outputs leave it null.
                    bitmap.recycle();
                }
            }
            // With 3 items the integer division gives 86, 93 and 100; each message keeps the
            // callback open so more can follow.
            if (action != null && action.equalsIgnoreCase("AD")) {
                // progress runs from 80 to 100 over the items
                progress = 80 + (int) (((i + 1) * 20) / size);
                String progressStr = progress + "";
                if (callback != null) {
                    PluginResult executedResult;
                    executedResult = new PluginResult(PluginResult.Status.OK,
                            progressStr);
                    executedResult.setKeepCallback(true);
                    callback.sendPluginResult(executedResult);
                }
            }
        }

        // True only if no item hit an exception or OutOfMemoryError.
        return bRetVal;
    }

    /*
     * Copy src File to dst File If dst File is not available, it creates a new
     * one and then performs copy.
     */
    private void copyFile(File src, File dst) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // Reads in 1 KB chunks until the end of the source file.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (Exception e) {
            Log.e(tag, Log.getStackTraceString(e));
            // Wrapping in RuntimeException lets the catch in processImages send the ERROR result
            // for this item; both streams go to IoUtils.closeQuietly in finally either way.
            throw new RuntimeException(e);
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
    }

    /**
     * Reads the full image size, passes it to ThumbnailHelper.decodeSampledBitmap, then cuts the
     * clip out of the result. Width and height shrink to fit inside the decoded bitmap, so a
     * 1000-wide bitmap with cutX 800 and cutwidth 300 gives a width of 200. A negative start still
     * makes createBitmap throw to the caller.
     */
    private static Bitmap decodeCropped(String file, int cutX, int cutY,
                                        int cutwidth, int cutheight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);
        final int height = options.outHeight;
        final int width = options.outWidth;

        Bitmap bitmap = ThumbnailHelper.decodeSampledBitmap(file, width,
                height);
        if (cutX + cutwidth > bitmap.getWidth())
            cutwidth = bitmap.getWidth() - cutX;
        if (cutY + cutheight > bitmap.getHeight())
            cutheight = bitmap.getHeight() - cutY;
        bitmap = Bitmap.createBitmap(bitmap, cutX, cutY, cutwidth, cutheight);
        return bitmap;
    }

    /**
     * Decodes only the clip rectangle from the file, without first decoding the whole image.
     */
    private Bitmap decodeRegion(String filename, int cutX, int cutY, int cutwidth, int cutheight) {
        Bitmap bitmap = null;
        BitmapRegionDecoder bitmapDecodeRegion = null;
        FileInputStream inputStream = null;
        Rect rect = null;
        try {
            Log.d(tag, "getBitmapFromDecoderRegion:: creating bitmap using BitmapDecodeRegion");
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filename, options);
            int imageWidth = options.outWidth;
            int imageHeight = options.outHeight;
            // Rect takes right and bottom edges, so these hold edges clamped to the image: a
            // 1000x800 image with cutX 100 and cutwidth 1000 gets right edge 1000, a region 900
            // pixels wide.
            int cropWidth = Math.min(cutX + cutwidth, imageWidth);
            int cropHeight = Math.min(cutY + cutheight, imageHeight);
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            inputStream = new FileInputStream(filename);
            bitmapDecodeRegion = BitmapRegionDecoder.newInstance(inputStream, false);
            rect = new Rect(cutX, cutY, cropWidth, cropHeight);
            bitmap = bitmapDecodeRegion.decodeRegion(rect, options);
        } catch (IOException e) {
            // An IOException from opening or reading the file is logged; bitmap stays null, so the
            // finally block falls back.
            Log.e(tag, Log.getStackTraceString(e));
        } finally {
            // fall back to a sampled full decode when the region could not be decoded
            if (bitmap == null) {
                Log.e(tag, "getBitmapFromDecoderRegion:: failed to create bitmap using BitmapDecodeRegion , File = " + filename + ", rect = " + rect);
                // The fallback gets the original clip values, not the clamped edges.
                bitmap = decodeCropped(filename, cutX, cutY, cutwidth, cutheight);
            }
            IoUtils.closeQuietly(inputStream);
            // The region decoder is recycled once the region is decoded or the fallback has run.
            if (bitmapDecodeRegion != null)
                bitmapDecodeRegion.recycle();
        }
        return bitmap;
    }
}
