/*
 * Crops or rotates a batch of image files for a Cordova web page and writes each result as a PNG
 * to a destination path. execute sends the saveCrop and saveRotation actions to cropThumbs or
 * rotateThumbs, which parse a JSON list of file entries into ImageEditParams and give it to a
 * CropTask or RotateTask. Each task decodes, transforms and saves its files on a background
 * thread, then reports through the CallbackContext from onPostExecute. An entry that throws sends
 * its own ERROR result from inside the loop.
 */
package com.samsung.mobile.contentcreator.plugins;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

import app.media.ImageEditParams;
import app.media.IoUtils;
import app.media.ThumbnailHelper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageManipulationPlugin extends CordovaPlugin {
    private static String TAG;
    /**
     * Holds the context of the latest execute call. The helpers and tasks receive that same
     * context as a parameter and keep their own reference.
     */
    private CallbackContext callbackContext;

    public ImageManipulationPlugin() {
    }

    /**
     * Action names match without regard to case. An unknown action, or any exception thrown while
     * parsing, returns false and sends nothing on the callback. A true return only means a
     * background task was started; the image result arrives later through the callback.
     */
    @Override
    public final boolean execute(String actionName, String args, CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
        boolean actionSuccess;
        try {
            if (actionName.equalsIgnoreCase("saveCrop")) {
                this.cropThumbs(this.callbackContext, args);
                actionSuccess = true;
            } else if (actionName.equalsIgnoreCase("saveRotation")) {
                this.rotateThumbs(this.callbackContext, args);
                actionSuccess = true;
            } else {
                actionSuccess = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            actionSuccess = false;
        }

        return actionSuccess;
    }

    /**
     * Reads a filesToRotateArrs array whose entries carry SrcPath, DestPath and Rotation, and
     * starts one RotateTask for the whole list.
     */
    private synchronized void rotateThumbs(CallbackContext callbackContext, String filesArgs) {
        Log.d(TAG, "@ performThumbRotateAction");

        ArrayList filesList = new ArrayList();
        try {
            // Backslashes are removed so escaped quotes become plain JSON. The next step then cuts
            // off the first and last characters, such as the brackets of an array wrapped around
            // the object.
            filesArgs = filesArgs.trim().replace("\\", "");
            // Text shorter than two characters makes substring throw, which execute catches and
            // turns into false.
            filesArgs = filesArgs.substring(1, filesArgs.length() - 1);
            JSONObject jsonObject = new JSONObject(filesArgs);
            JSONArray filesJSONArray = jsonObject.getJSONArray("filesToRotateArrs");
            for (int i = 0; i < filesJSONArray.length(); i++) {
                JSONObject fileObj = filesJSONArray.getJSONObject(i);
                ImageEditParams fileInfo = new ImageEditParams();
                fileInfo.srcPath = fileObj.optString("SrcPath").toString();
                fileInfo.destPath = fileObj.optString("DestPath").toString();
                // optString gives an empty string for a missing Rotation, so parseInt throws
                // NumberFormatException. That is not a JSONException, so it reaches execute
                // instead of the ERROR branch below.
                fileInfo.rotation = Integer.parseInt(fileObj.optString("Rotation").toString());
                filesList.add(fileInfo);
            }

            RotateTask rotateTask = new RotateTask(callbackContext, filesList);
            rotateTask.execute();
        } catch (JSONException e) {
            e.printStackTrace();
            // Only JSON parse errors land here. No task is started, so this ERROR is the only
            // result the callback gets.
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, ""));
        }
    }

    /**
     * Uses the same argument unwrapping as rotateThumbs, but reads filesToCropArrs entries that
     * also carry four clip values.
     */
    private synchronized void cropThumbs(CallbackContext callbackContext, String filesArgs) {
        Log.d(TAG, "@ performThumbCropAction");
        ArrayList filesToCropList = new ArrayList();

        try {
            filesArgs = filesArgs.trim().replace("\\", "");
            filesArgs = filesArgs.substring(1, filesArgs.length() - 1);
            JSONObject jsonObject = new JSONObject(filesArgs);
            JSONArray fileArr = jsonObject.getJSONArray("filesToCropArrs");

            for (int i = 0; i < fileArr.length(); i++) {
                JSONObject fileObj = fileArr.getJSONObject(i);
                ImageEditParams fileInfo = new ImageEditParams();
                fileInfo.srcPath = fileObj.optString("SrcPath").toString();
                fileInfo.destPath = fileObj.optString("DestPath").toString();
                fileInfo.rotation = Integer.parseInt(fileObj.optString("Rotation").toString());
                // Clip values may arrive as decimal strings, and the float is truncated toward
                // zero: 12.9 becomes 12 and -0.5 becomes 0.
                fileInfo.clipLeft = (int) Float.parseFloat(fileObj.optString("ClipLeft").toString());
                fileInfo.clipRight = (int) Float.parseFloat(fileObj.optString("ClipRight").toString());
                fileInfo.clipTop = (int) Float.parseFloat(fileObj.optString("ClipTop").toString());
                fileInfo.clipBottom = (int) Float.parseFloat(fileObj.optString("ClipBottom").toString());
                filesToCropList.add(fileInfo);
            }

            CropTask cropTask = new CropTask(callbackContext, filesToCropList);
            cropTask.execute();
        } catch (JSONException e) {
            e.printStackTrace();
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, ""));
        }
    }

    /**
     * Writes the bitmap as a PNG to destFilePath. It returns the path argument, not the
     * destination, or null after an OutOfMemoryError. A missing directory makes FileOutputStream
     * throw FileNotFoundException to the caller. PNG is lossless, so the quality value of 80 has
     * no effect.
     */
    private static String saveBitmap(Bitmap bitmap, String path, String destFilePath) throws FileNotFoundException {
        File outFile = null;
        FileOutputStream out = null;

        try {
            outFile = new File(destFilePath);
            String exceptionMessage = outFile.getAbsolutePath();
            // An absolute path starting with /file loses its first six characters, so
            // /file:/sdcard/a.png becomes /sdcard/a.png.
            if (outFile.getAbsolutePath().startsWith("/file")) {
                exceptionMessage = outFile.getAbsolutePath().substring(6);
            }

            outFile = new File(exceptionMessage);
            out = new FileOutputStream(outFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
        } catch (OutOfMemoryError error) {
            System.gc();
            path = null;
            return path;
        } finally {
            // Runs on every exit, including the out-of-memory return, so the stream is always
            // released.
            IoUtils.closeQuietly(out);
        }

        return path;
    }

    static {
        TAG = ImageManipulationPlugin.class.getSimpleName();
    }

    /**
     * Rotates each entry by its rotation in degrees and saves the result. Each task owns its file
     * list and callback, so successive calls share no state.
     */
    final class RotateTask extends AsyncTask<Void, Void, Boolean> {
        private CallbackContext callbackContext;
        private ArrayList<ImageEditParams> files;

        public RotateTask(CallbackContext callbackContext, ArrayList<ImageEditParams> filesList) {
            this.files = filesList;
            this.callbackContext = callbackContext;
        }

        @Override
        protected final Boolean doInBackground(Void... params) {
            return this.rotateFiles();
        }

        /**
         * Sends OK once rotateFiles finishes. rotateFiles always returns true, so result is not
         * consulted; failed entries have already sent their own ERROR.
         */
        @Override
        protected final void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            PluginResult rsltset = new PluginResult(PluginResult.Status.OK);
            this.callbackContext.sendPluginResult(rsltset);
        }

        private Boolean rotateFiles() {
            for (int i = 0; i < this.files.size(); i++) {
                Bitmap bitmap = null;
                Bitmap ratatedBitmap = null;
                Bitmap scaledBitmap = null;

                try {
                    File file = new File((this.files.get(i)).srcPath);
                    if (file.exists()) {
                        Log.d(ImageManipulationPlugin.TAG, "Rotated");
                    }

                    String path = file.getAbsolutePath();
                    if (file.getAbsolutePath().startsWith("/file")) {
                        path = file.getAbsolutePath().substring(6);
                    }

                    // decodeFile returns null for a missing or unreadable file. The getHeight call
                    // below then throws, and the Exception branch sends ERROR before the loop
                    // moves to the next entry.
                    bitmap = BitmapFactory.decodeFile(path);
                    int target_height;
                    int target_width;
                    // Quarter turns swap the output size. A 400x300 source rotated by 90 gets
                    // target width 300 and height 400, while any other angle keeps 400x300.
                    if (this.files.get(i).rotation != 90 && this.files.get(i).rotation != 270 && this.files.get(i).rotation != -90 && this.files.get(i).rotation != -270) {
                        target_height = bitmap.getHeight();
                        target_width = bitmap.getWidth();
                    } else {
                        target_height = bitmap.getWidth();
                        target_width = bitmap.getHeight();
                    }

                    Matrix m = new Matrix();
                    m.postRotate((float) (this.files.get(i)).rotation);
                    // For quarter turns, createBitmap with the rotation matrix already yields the
                    // swapped size. For other angles, such as 45, it yields a larger bounding box,
                    // and the scale step shrinks that back to the source dimensions.
                    ratatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                    scaledBitmap = Bitmap.createScaledBitmap(ratatedBitmap, target_width, target_height, true);
                    saveBitmap(scaledBitmap, path, (this.files.get(i)).destPath);
                } catch (Exception e) {
                    PluginResult rsltset = new PluginResult(PluginResult.Status.ERROR, "");
                    this.callbackContext.sendPluginResult(rsltset);
                } catch (OutOfMemoryError error) {
                    Log.e("ImageManipulationPlugin", "OOM!!");
                    this.callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, ""));
                } finally {
                    // All three bitmaps are recycled after every entry, whether it succeeded or
                    // failed. This frees pixel memory before the next file is decoded.
                    if (bitmap != null) {
                        bitmap.recycle();
                    }

                    if (ratatedBitmap != null) {
                        ratatedBitmap.recycle();
                    }

                    if (scaledBitmap != null) {
                        scaledBitmap.recycle();
                    }

                }
            }

            return true;
        }
    }

    /**
     * Crops each entry to its clip rectangle, rotates the crop when a rotation is set, and saves
     * it. onPostExecute reports OK or ERROR depending on what cropFiles returns.
     */
    final class CropTask extends AsyncTask<Void, Void, Boolean> {
        private CallbackContext callbackContext;
        private ArrayList<ImageEditParams> files;

        public CropTask(CallbackContext callbackContext, ArrayList<ImageEditParams> filesToCropList) {
            this.files = filesToCropList;
            this.callbackContext = callbackContext;
        }

        @Override
        protected final Boolean doInBackground(Void... params) {
            return this.cropFiles();
        }

        @Override
        protected final void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            PluginResult rsltset = new PluginResult(result ? PluginResult.Status.OK : PluginResult.Status.ERROR);
            this.callbackContext.sendPluginResult(rsltset);
        }

        private Boolean cropFiles() {
            // Stays true unless some entry throws or runs out of memory. Entries after a failed
            // one are still processed.
            boolean success = true;
            for (int i = 0; i < this.files.size(); i++) {
                Bitmap bitmap = null;
                Bitmap croppedBitmap = null;

                try {
                    File file = new File(this.files.get(i).srcPath);
                    Log.d(ImageManipulationPlugin.TAG, file.getAbsolutePath() + " is exists? " + file.exists());
                    String path = file.getAbsolutePath();
                    if (file.getAbsolutePath().startsWith("/file")) {
                        path = file.getAbsolutePath().substring(6);
                    }

                    // The clip values are used as x, y, width and height in the order clipLeft,
                    // clipRight, clipTop, clipBottom.
                    int x = this.files.get(i).clipLeft;
                    int y = this.files.get(i).clipRight;
                    int width = this.files.get(i).clipTop;
                    int height = this.files.get(i).clipBottom;
                    String destFilePath = this.files.get(i).destPath;
                    int rotation = this.files.get(i).rotation;
                    boolean isJPEG = false;
                    // The extension is the text after the last dot. With no dot, lastIndexOf gives
                    // -1 and the whole path becomes the extension, which sends the file to
                    // cropBitmap.
                    String ext = path.substring(path.lastIndexOf(".") + 1);
                    // jpeg, jpg and png files go through the region decoder, which reads only the
                    // requested area. Every other extension is fully decoded in cropBitmap.
                    if (ext.equalsIgnoreCase("jpeg") || ext.equalsIgnoreCase("png") || ext.equalsIgnoreCase("jpg")) {
                        isJPEG = true;
                    }

                    if (isJPEG) {
                        bitmap = decodeRegionBitmap(path, x, y, width, height);
                    } else {
                        bitmap = cropBitmap(path, x, y, width, height);
                    }

                    // A null bitmap makes cropFiles return true at once. The remaining entries are
                    // skipped and the callback reports OK.
                    if (bitmap == null) {
                        return true;
                    }

                    // A non-zero rotation turns the whole cropped bitmap. A rotation of 0 reuses
                    // bitmap unchanged, so both variables point to one object.
                    if (rotation != 0) {
                        Matrix m = new Matrix();
                        m.postRotate((float) rotation);
                        croppedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                    } else {
                        croppedBitmap = bitmap;
                    }

                    saveBitmap(croppedBitmap, path, destFilePath);
                } catch (Exception e) {
                    PluginResult rsltset = new PluginResult(PluginResult.Status.ERROR, "");
                    this.callbackContext.sendPluginResult(rsltset);
                    success = false;
                } catch (OutOfMemoryError error) {
                  Log.e(ImageManipulationPlugin.TAG , "Out of memory error has occured, error = " + Log.getStackTraceString(error));
                  System.gc();
                  success = false;
                } finally {
                    // the rotated copy, if any, is recycled along with the source
                    Bitmap lastBitmap = croppedBitmap != null ? croppedBitmap : bitmap;
                    if (lastBitmap != null) {
                        lastBitmap.recycle();
                    }
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
            }

            return success;
        }

        /**
         * Decodes the whole file through ThumbnailHelper using its full bounds, then trims the
         * rectangle to the decoded bitmap's size. With x 100, width 500 and a 400-pixel-wide
         * bitmap, width becomes 300. A negative x or y is not trimmed, so createBitmap rejects it.
         */
        private Bitmap cropBitmap(String file, int x, int y, int width, int height) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            // inJustDecodeBounds fills outWidth and outHeight without allocating pixels.
            BitmapFactory.decodeFile(file, o);
            Bitmap bm = ThumbnailHelper.decodeSampledBitmap(file, o.outWidth, o.outHeight);
            if (x + width > bm.getWidth()) {
                width = bm.getWidth() - x;
            }

            if (y + height > bm.getHeight()) {
                height = bm.getHeight() - y;
            }

            return Bitmap.createBitmap(bm, x, y, width, height);
        }

        /**
         * Decodes only the requested rectangle, clamping its right and bottom edges to the image
         * bounds. With x 100 and width 500 on a 400-wide image, right becomes 400.
         */
        private Bitmap decodeRegionBitmap(String file, int x, int y, int width, int height) {
            Bitmap bitmap = null;
            BitmapRegionDecoder decoder = null;
            FileInputStream inputStream = null;
            Rect rect = null;
            Log.d(ImageManipulationPlugin.TAG, "getBitmapFromDecoderRegion:: creating bitmap using BitmapDecodeRegion");

            try {
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file, o);
                int right = Math.min(x + width, o.outWidth);
                int bottom = Math.min(y + height, o.outHeight);
                o.inJustDecodeBounds = false;
                o.inPreferredConfig = Bitmap.Config.ARGB_8888;
                inputStream = new FileInputStream(file);
                decoder = BitmapRegionDecoder.newInstance(inputStream, false);
                rect = new Rect(x, y, right, bottom);
                bitmap = decoder.decodeRegion(rect, o);
            } catch (Exception e) {
                Log.e(ImageManipulationPlugin.TAG, Log.getStackTraceString(e));
            } finally {
                // falls back to a plain crop whenever the region could not be decoded
                if (bitmap == null) {
                    Log.e(ImageManipulationPlugin.TAG, "getBitmapFromDecoderRegion:: failed to create bitmap using BitmapDecodeRegion " + ", File = " + file + ", rect = " + rect);
                    bitmap = cropBitmap(file, x, y, width, height);
                }
                // The stream and decoder are released after the fallback crop, whether or not the
                // region decode succeeded.
                IoUtils.closeQuietly(inputStream);
                if (decoder != null) {
                    decoder.recycle();
                }
            }

            return bitmap;
        }
    }
}
