package com.samsung.eauthor.adclip.fxengine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.samsung.eauthor.adclip.context.LayerJava;
import com.samsung.eauthor.adclip.context.LeftTopJava;
import com.samsung.eauthor.adclip.context.MediaCoordinatesJava;
import com.samsung.eauthor.adclip.context.TextPropertiesJava;
import com.samsung.eauthor.adclip.context.ThemeSlotContextJava;
import com.samsung.eauthor.adclip.context.UpdateSlotParams;
import com.samsung.eauthor.adclip.context.UserInputContextJava;
import com.samsung.mobile.contentcreator.MainActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import app.media.ImageCropTask;
import app.media.ImageEditParams;
import app.media.StoragePaths;
import app.media.StorageUtils;
import app.media.TemplateState;
import app.media.ThumbnailHelper;
import app.media.FirmwareState;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADClipTasksManager {

	private static final String TAG = ADClipTasksManager.class.getSimpleName();
	private MainActivity mActivity;
	/**
	 * Built with no Looper argument, so it binds to the thread that constructs the manager;
	 * StartADClipTask's polling runnable runs on that thread.
	 */
	private Handler mProgHandler = new Handler();
	/**
	 * Set to null once create completes or start reports a missing file, so every later native
	 * call here depends on the construction-time instance.
	 */
	public NativeFXEngine mEngine;
	public CreateADClipTask createAdClipTask;

	/**
	 * Value handed to NativeResetProgressValue before each start or create run. It shares the
	 * number 0 with HOME, but the two are unrelated.
	 */
	private static final int PROGRESS_VALUE = 0;
	/**
	 * Step codes understood by cleanupOnBackPress and CleanupTaskOnBackPress; the value 1 has no
	 * case.
	 */
	private static final int HOME = 0;

	private static final int STEP2 = 2;
	private static final int STEP3 = 3;

	/**
	 * Compared both with native return codes and with StartADClipTask.startADClip's own check for
	 * missing input files.
	 */
	private static final int FILE_NOT_FOUND = 1;

	private static final String CREATE_ADCLIP_COMPLETE = "CREATE_ADCLIP_COMPLETE";
	private static final String CANCEL_ADCLIP_COMPLETE = "CANCEL_ADCLIP_COMPLETE";
	/**
	 * The UI receives the string value, not the constant's name.
	 */
	private static final String FORCE_STOP_ADCLIP = "FILE_NOT_FOUND";

	private long startTime;
	private long endTime;
	/**
	 * Holds the last value returned by NativeNB_StartADClip. If parsing throws before that call,
	 * StartADClipTask.startADClip returns the previous run's value (0 on a new manager).
	 */
	public int result;
	/**
	 * Static, so it is shared by every manager. The start flow's polling runnable both reads and
	 * writes it, and resets it to 0 when that flow ends so the next run polls again.
	 */
	public static int progress;

	public ADClipTasksManager(MainActivity activity) {
		mActivity = activity;
		mEngine = new NativeFXEngine();
		// The engine is set up at construction, so every task can call into it at once.
		mEngine.SetFXEngine();
	}

	public void getThemeLimit(int themeNum, CallbackContext callbackContext) {
		// The crop-image directory is emptied and recreated before each theme query, so crops left
		// from an earlier session are discarded.
		String ThumbImageDir = StoragePaths.storageRoot + ".ETabletAuthor/" + "ADClip/CropImage" + "/";
		deleteDir(ThumbImageDir);
		ThemeLimitTask themeLimitObj = new ThemeLimitTask(themeNum,
				callbackContext);
		themeLimitObj.execute();
	}

	/**
	 * A value of 100 or more makes the next tick of the start polling runnable skip the native
	 * read and finish the start flow.
	 */
	public static void setProgress(int progress) {
		ADClipTasksManager.progress = progress;
	}

	public void getEstimatedTimeSec(int mThemeNum, int mNumOfImage,
			int mLengthOfVideo, CallbackContext callbackContext) {
		EstimatedTask estimatedObj = new EstimatedTask(mThemeNum, mNumOfImage,
				mLengthOfVideo, callbackContext);
		estimatedObj.execute();
	}

	public void startADClip(JSONArray arr, CallbackContext callbackContext) {
		// Read by StartADClipTask.onPostExecute to log how long the analysis took.
		startTime = System.currentTimeMillis();
		StartADClipTask startAdClipTask = new StartADClipTask(arr,
				callbackContext);
		startAdClipTask.execute();
	}

	/**
	 * arr[0] is the title without an extension and arr[1] is an overwrite flag. For example,
	 * "MyClip" with false renames ADClip/Output/_output.mp4 to <storageRoot>MyClip.mp4, unless a
	 * file whose name matches "MyClip.mp4" ignoring case already exists. Every error message
	 * carries the bare title.
	 */
	public void saveADClip(JSONArray arr, CallbackContext callbackContext) {

		try {
			String outputFileName = arr.getString(0) + ".mp4";
			String outputFileName_title = arr.getString(0);
			// Rejects titles that carry a path part. For example, "../x" gives "../x.mp4", whose
			// getName() is "x.mp4", so the names differ and an error is sent.
			if (!isPlainFileName(outputFileName)) {
				sendErrorMsgToUI(outputFileName_title, callbackContext);
				return;
			}
			// With overwrite requested, the case-insensitive existence check is skipped and the
			// result depends only on renameTo.
			if (arr.getBoolean(1)) {
				File oldFile = new File(StoragePaths.storageRoot
						+ ".ETabletAuthor/" + "ADClip/Output" + "/",
						"_output.mp4");
				File newFile = new File(StoragePaths.storageRoot,
						outputFileName);
				if (!oldFile.renameTo(newFile)) {
					sendErrorMsgToUI(outputFileName_title, callbackContext);
					return;
				}
				// Success is reported before the media scan starts; the scan runs asynchronously
				// and only logs.
				sendMsgToUI(outputFileName_title, callbackContext);

                String scanFileList[] = new String[]{StoragePaths.storageRoot
                        + outputFileName};
                startMediaScanForPathList(mActivity, scanFileList);

			} else {
				// Matches ignoring case, so "clip.mp4" blocks saving "Clip.mp4".
				if (isFileExists(outputFileName)) {
					sendErrorMsgToUI(outputFileName_title, callbackContext);
				} else {
					File oldFile = new File(StoragePaths.storageRoot
							+ ".ETabletAuthor/" + "ADClip/Output" + "/",
							"_output.mp4");
					File newFile = new File(StoragePaths.storageRoot,
							outputFileName);
					if (!oldFile.renameTo(newFile)) {
						sendErrorMsgToUI(outputFileName_title, callbackContext);
						return;
					}
					sendMsgToUI(outputFileName_title, callbackContext);

                    String scanFileList[] = new String[]{StoragePaths.storageRoot
                            + outputFileName};
                    startMediaScanForPathList(mActivity, scanFileList);
				}
			}
		} catch (JSONException e) {
			// A malformed argument array is only logged, and the callback receives no message.
			e.printStackTrace();
		}

	}


    /**
     * Asks the system media scanner to index the given paths so the saved video shows up in media
     * apps. Null MIME types let the scanner infer the type from each file extension, and the
     * listener only logs each completed path.
     */
    public static void startMediaScanForPathList(final Context context,
                                                 String pathList[]) {
        try {
            MediaScannerConnection.scanFile(context, pathList, null,
                    new MediaScannerConnection.OnScanCompletedListener() {

                        @Override
                        public void onScanCompleted(final String path, Uri uri) {
                            Log.d(TAG,
                                    "fileDB startMediaScanForPathList SCAN COMPLETED: "
                                            + path);
                        }
                    });
        } catch (Exception err) {

            Log.e(TAG,
                    "fileDB Exception  in startMediaScanForPathList :"
                            + err.getMessage());

        }

    }

	/**
	 * Deletes only the directory's direct children; File.delete returns false for a non-empty
	 * subdirectory, and that result is ignored. The path is then passed to
	 * ThumbnailHelper.createDirs, whether or not it existed.
	 */
	public void deleteDir(String ThumbImageDir) {
		File dir = new File(ThumbImageDir);
		if (dir.exists() && dir.isDirectory()) {
			File[] list = dir.listFiles();
			if (list != null) {
				for (File f : list) {
					f.delete();
				}
			}
		}

		ThumbnailHelper.createDirs(new String[] { ThumbImageDir });
	}

	/**
	 * True only when the name has no directory part. For example, "clip.mp4" passes, while
	 * "a/clip.mp4" and null fail.
	 */
	private static boolean isPlainFileName(String name) {
		return name != null && name.equals(new File(name).getName());
	}

	/**
	 * Lists the storage root and compares each entry's name ignoring case. If the root cannot be
	 * listed (listFiles returns null), it reports false.
	 */
	public boolean isFileExists(String outputFileName) {
		boolean fileExisits = false;
		File dir = new File(StoragePaths.storageRoot);
		File[] list = dir.listFiles();
		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				String fileName = list[i].getName();
				if (fileName.equalsIgnoreCase(outputFileName)) {
					fileExisits = true;
				}
			}
		}
		return fileExisits;
	}

	public void createADClip(JSONArray inputMediaArr,
			CallbackContext callbackContext) {

		startTime = System.currentTimeMillis();
		// Kept in a field so the running create task can be reached from outside this method.
		createAdClipTask = new CreateADClipTask(inputMediaArr,
				callbackContext);
		createAdClipTask.execute();
	}

	public void cancelADClip(CallbackContext callbackContext) {

		// The constructor sets the cancel flag on the calling thread, before any background work,
		// so the create and start polling loops see it immediately.
		CancelADClipTask cancelAdClipTask = new CancelADClipTask(
				callbackContext);
		// Runs on the thread pool rather than the default serial executor, so the cancel is not
		// queued behind a start or create task that is still blocking in native code.
		cancelAdClipTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
	}

	/**
	 * Each entry of textJsonArr needs "imgsrc" (Base64 image data, possibly empty) and "name" (a
	 * plain file name). Every decoded image is written as a PNG into the freshly emptied TextImage
	 * directory, and the callback receives that directory path.
	 */
	public void createTextImage(JSONArray textJsonArr,
			CallbackContext callbackContext) {

		String TextImageDir = StoragePaths.storageRoot + ".ETabletAuthor/" + "ADClip/TextImage" + "/";
		deleteDir(TextImageDir);
		SaveTextImageTask saveTextImgObj = new SaveTextImageTask(callbackContext,
				textJsonArr, TextImageDir);
		saveTextImgObj.execute();
	}

	public void updateSlot(JSONArray jsonContentArr,
			CallbackContext callbackContext) {

		UpdateSlotTask updateSlotObj = new UpdateSlotTask(jsonContentArr,
				callbackContext);
		updateSlotObj.execute();
	}

	class SaveTextImageTask extends AsyncTask<Void, Integer, Void> {

        private String mTextImgPath;
		private JSONArray textJsonArr;
		private CallbackContext mCallbackContext;

		public SaveTextImageTask(CallbackContext callbackContext,
                                 JSONArray textJsonArr, String textImgPath) {

			super();
			Log.d(TAG, "SaveTextImageTask");

			mCallbackContext = callbackContext;
			this.textJsonArr = textJsonArr;
            mTextImgPath = textImgPath;
		}

		@Override
		protected Void doInBackground(Void... params) {

			// A failing entry does not stop the loop, and onPostExecute still sends the directory
			// path as success. The callback can therefore receive one or more errors followed by
			// an OK.
			for (int i = 0; i < textJsonArr.length(); i++) {

				try {

					String strImgSrc = textJsonArr.getJSONObject(i).getString(
							"imgsrc");
					String name = textJsonArr.getJSONObject(i).getString("name");
                    String mFileName = mTextImgPath + name;
					// Entries with empty image data write no file and send no error.
					if (!strImgSrc.equals("")) {
						// Flag 0 is Base64.DEFAULT.
						byte[] byteArr = Base64.decode(strImgSrc, 0);
						// decodeByteArray returns null for bytes that are not an image. compress
						// then throws inside saveTextImage, which returns null, so an error is
						// sent.
						Bitmap image = BitmapFactory.decodeByteArray(byteArr, 0, byteArr
								.length);

						// The || stops at a name with a path part, so that entry is reported as an
						// error and nothing is written for it.
						if(!isPlainFileName(name) || saveTextImage(image, mFileName) == null){
							sendErrorMsgToUI("Error at file Saving", mCallbackContext);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			Log.d(TAG, "onPostExecute!! " + "SaveTextImageTask");
            sendMsgToUI(mTextImgPath, mCallbackContext);
		}

		/**
		 * Returns the written file, or null if opening, compressing or flushing fails. The stream
		 * is closed in finally on both paths, and the quality argument is ignored for PNG, which
		 * is lossless.
		 */
		private File saveTextImage(Bitmap imageData, String filename) {

			// this will be path to your image file
			File file = null;
			OutputStream fout = null;

			try {
				file = new File(filename.replace("file://", "").trim());

				fout = new FileOutputStream(file);

				imageData.compress(Bitmap.CompressFormat.PNG, 100, fout);
				fout.flush();


			} catch (FileNotFoundException e) {
				e.printStackTrace();
				file = null;
			} catch (Exception e) {
				file = null;
				Log.e("Canvas2ImagePlugin",
						"An exception occured while saving image: "
								+ e.toString());
			} finally {
				if (fout != null) {
					try {
						fout.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			return file;
		}
	}

	/**
	 * jsonContentArr[0] is the slot index and [1] the new image path. The native update writes its
	 * output into ADClip/Output, then the replaced slot's paths are read back and sent to the UI.
	 */
	class UpdateSlotTask extends AsyncTask<Void, Integer, UpdateSlotParams> {

		private CallbackContext mCallbackContext;
		private JSONArray jsonContentArr = new JSONArray();
		private UpdateSlotParams updateSlotParamsObj;

		public UpdateSlotTask(JSONArray jsonContentArr1,
                              CallbackContext callbackContext) {
			super();
			Log.d(TAG, "UpdateSlotTask");
			jsonContentArr = jsonContentArr1;
			mCallbackContext = callbackContext;
		}

		@Override
		protected UpdateSlotParams doInBackground(Void... params) {
			Log.d(TAG, "doInBackground!! " + "UpdateSlotTask");
			try {
				int nSlotIndex = jsonContentArr.getInt(0);
				String strImagePath = jsonContentArr.getString(1);
				String saveSeparatorPath = StoragePaths.storageRoot + ".ETabletAuthor/" + "ADClip/Output" + "/";
				Log.d(TAG, "JORDAN -->> inputImagePath :::" + strImagePath);
				Log.d(TAG, "JORDAN -->> saveDirPath :::" + saveSeparatorPath);
				mEngine.NativeNB_UpdateSlot(nSlotIndex, strImagePath,
						saveSeparatorPath);

				// A fresh object is passed in, and the field keeps whatever object the native call
				// returns.
				updateSlotParamsObj = new UpdateSlotParams();

				updateSlotParamsObj = mEngine
						.NativeGetReplacedSlot(updateSlotParamsObj);

				Log.d(TAG, "JORDAN -->> WorkSpacePathJava :::"
						+ updateSlotParamsObj.getWorkSpacePathJava());

				Log.d(TAG, "JORDAN -->> getThumbnailPathJava  :::"
						+ updateSlotParamsObj.getThumbnailPathJava());

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// If the arguments fail to parse, the field stays null and onPostExecute sends
			// nothing.
			return updateSlotParamsObj;

		}

		@Override
		protected void onPostExecute(UpdateSlotParams result) {
			Log.d(TAG, "onPostExecute!! " + "CancelADClipTask");

			// A message is sent only when the returned slot reports progress 100; any other state
			// leaves the callback without a reply.
			if (updateSlotParamsObj != null) {
				if (updateSlotParamsObj.getProgress() == 100) {
					String WorkSpacePathJava = updateSlotParamsObj
							.getWorkSpacePathJava();
					String ThumbnailPathJava = updateSlotParamsObj
							.getThumbnailPathJava();
					String SepImagePathJava = updateSlotParamsObj
							.getSepImagePathJava();

					// The payload is a one-element array, for example
					// [{"wsPath":...,"thumbPath":...,"sepPath":...}].
					JSONObject jsObject = new JSONObject();
					JSONArray jsonArray = new JSONArray();

					try {
						jsObject.put("wsPath", WorkSpacePathJava);
						jsObject.put("thumbPath", ThumbnailPathJava);
						jsObject.put("sepPath", SepImagePathJava);

						jsonArray.put(jsObject);
						sendMsgToUI(jsonArray.toString(), mCallbackContext);

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

		}

	}

	class CancelADClipTask extends AsyncTask<Void, Integer, Void> {

		private CallbackContext mCallbackContext;

		public CancelADClipTask(CallbackContext callbackContext) {
			super();
			Log.d(TAG, "CancelADClipTask");
			mCallbackContext = callbackContext;
			NativeFXEngine.isSummarizerCancel = true;

		}

		@Override
		protected Void doInBackground(Void... params) {

			Log.d(TAG, "doInBackground!! " + "CancelADClipTask" +
                    ": NativeFXEngine.isSummarizerCancel=" + NativeFXEngine.isSummarizerCancel);

			// The flag is true at this point, which tells the engine to stop the encoding or
			// analysis in progress.
			mEngine.NativeCancelEncoding(NativeFXEngine.isSummarizerCancel);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Log.d(TAG, "onPostExecute!! " + "CancelADClipTask");

			// Sent when the native cancel call returns. A running create task later sends its own
			// CANCEL_ADCLIP_COMPLETE from its onPostExecute.
			sendMsgToUI(CANCEL_ADCLIP_COMPLETE, mCallbackContext);
		}

	}

	/**
	 * Asks the engine for an estimated time in seconds from theme, image count and video length,
	 * and sends it as a decimal string.
	 */
	class EstimatedTask extends AsyncTask<Void, Integer, Integer> {

		private CallbackContext mCallbackContext;
		int mThemeNum;
		int mNumOfImage;
		int mLengthOfVideoSec;

		public EstimatedTask(int themeNum, int numOfImage, int lengthOfVideoSec,
                             CallbackContext callbackContext) {
			mThemeNum = themeNum;
			mNumOfImage = numOfImage;
			mLengthOfVideoSec = lengthOfVideoSec;
			mCallbackContext = callbackContext;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int result = mEngine.NativeGetEstimatedTimeSec(mThemeNum,
					mNumOfImage, mLengthOfVideoSec);

			Log.i(TAG, "Alex : "+"estimatedTimeSec=" + result);

			return result;
		}

		@Override
		protected void onPostExecute(Integer result1) {

			sendMsgToUI(result1.toString(), mCallbackContext);
		}

	}

	class CreateADClipTask extends AsyncTask<Void, Integer, String> {

		private CallbackContext mCallbackContext;
		JSONArray mThemeSlotContextArr = new JSONArray();
		Timer mTimer;

		/**
		 * The first run polls in a loop every 100 ms until the engine reports 100, a cancel is
		 * seen or mEngine is null. Timer runs its tasks one after another on a single thread, so
		 * later fixed-rate runs wait until that loop ends, and then find the value already at 100.
		 */
		TimerTask progressUpdate = new TimerTask() {

			@Override
			public void run() {

				if (!NativeFXEngine.isSummarizerCancel) {
					// last value written to the log, so each value is logged once
					int lastValue = -1;
					if (mEngine != null) {
						int value = mEngine.NativeGetProgressValue();
						// Every reading is sent, including unchanged ones, while only changes are
						// logged. For example, with value 40 and a new reading of 55, 55 is sent;
						// the next pass logs 55 and sends the next reading, and if that is 100 it
						// is sent and the loop exits.
						while (value < 100) {
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if (NativeFXEngine.isSummarizerCancel) {
								return;
							}

							if (lastValue != value) {
								Log.d(TAG,
										"Progress ...value ::createAdClip::"
												+ value);
							}

							// onPostExecute nulls mEngine after closing it, so each native read
							// first checks that the engine still exists.
							if (mEngine == null) {
								return;
							}
							int nextValue = mEngine.NativeGetProgressValue();
							sendMsgToUI(String.valueOf(nextValue),
									mCallbackContext);
							lastValue = value;
							value = nextValue;
						}
					}
				}
			}
		};

		public CreateADClipTask(JSONArray inputMediaArr,
				CallbackContext callbackContext) {

			mThemeSlotContextArr = inputMediaArr;

			Log.i(TAG, "JSON ARRAY:" + this.mThemeSlotContextArr.toString());

			mCallbackContext = callbackContext;

		}

		@Override
		protected String doInBackground(Void... params) {


			// A slot whose JSON element is not an object becomes a null entry; a slot with a
			// missing key becomes an object left at its defaults.
			ThemeSlotContextJava[] themeSlotContextJavaObjArr = makeThemeSlotContextObjectArray(mThemeSlotContextArr);
			// Resetting first stops the poller from seeing 100 left over from an earlier run and
			// quitting at once.
			mEngine.NativeResetProgressValue(PROGRESS_VALUE);
			mTimer = new Timer();
			// First poll after 100 ms, then one every 100 ms while the blocking native encode
			// below runs.
			mTimer.scheduleAtFixedRate(progressUpdate, 100, 100);
			int result = mEngine.NativeNB_CreateADClip(
					themeSlotContextJavaObjArr, NativeFXEngine.isSummarizerCancel);
			// Both the timer and its task are cancelled once the native call returns, so no
			// further progress messages follow the final status.
			mTimer.cancel();
			progressUpdate.cancel();

			Log.d(TAG, "Progress Complete ::" + progress);

			Log.d(TAG, "doInBackground!! " + "CreateADClipTask" + ": NativeFXEngine.isSummarizerCancel=" + NativeFXEngine.isSummarizerCancel);

			// A cancel outranks the native result code. A missing-file result sets the flag so
			// that onPostExecute also removes the partial output.
			if (NativeFXEngine.isSummarizerCancel) {
				return CANCEL_ADCLIP_COMPLETE;
			} else {
				if (result == FILE_NOT_FOUND) {
					NativeFXEngine.isSummarizerCancel = true;
					return FORCE_STOP_ADCLIP;
				} else {
					return CREATE_ADCLIP_COMPLETE;
				}
			}
		}

		@Override
		protected void onPostExecute(String result) {

			Log.d(TAG, "onPostExecute!! " + "CreateADClipTask" + ": NativeFXEngine.isSummarizerCancel=" + NativeFXEngine.isSummarizerCancel);

            // After a cancel or forced stop, the partial output file is deleted and the flag is
            // cleared. The engine is then told false so it does not stay in the cancelled state.
            if (NativeFXEngine.isSummarizerCancel) {
				File file = new File(StoragePaths.storageRoot
						+ ".ETabletAuthor/" + "ADClip/Output"
						+ "/_output.mp4");
				if (file.exists()) {
					file.delete();
					Log.d(TAG, "FILE DELETE CALLED-------------");
				}
				Log.d(TAG, "RESET isSummarizer false IN NATIVE CALLED-----------");
                NativeFXEngine.isSummarizerCancel = false;
				mEngine.NativeCancelEncoding(NativeFXEngine.isSummarizerCancel);
			}

			Log.d(TAG, "onPostExecute!! " + "CreateADClipTask" + ": result="
					+ result);

			// The status is sent before the engine is closed. From here on mEngine is null for
			// this manager.
			sendMsgToUI(result, mCallbackContext);
			if(mEngine != null) {
				mEngine.Close();
				mEngine = null;
			}

			endTime = System.currentTimeMillis();
			long recordingTime = 0;
			recordingTime = endTime - startTime;
			Log.i(TAG, "TimeStamp-CreateADClip Total Time:"
					+ (double) recordingTime / 1000);
		}
	}

	/**
	 * Stores the theme's limits in the TemplateState singleton and sends them as JSON, for example
	 * {"MaxImageNum":n,"MinImageNum":n,"MinVideoSec":n,"MaxVideoSec":n}. If a put fails, the
	 * partly filled object is still sent.
	 */
	class ThemeLimitTask extends AsyncTask<Void, Integer, String> {

		private CallbackContext mCallbackContext;
		private int mThemeNum;

		public ThemeLimitTask(int themeNum, CallbackContext callbackContext) {
			super();
			mThemeNum = themeNum;
			mCallbackContext = callbackContext;
		}

		@Override
		protected String doInBackground(Void... params) {
			String MaxImageNum = "";
			TemplateState f = TemplateState.getInstance();
			f.themeLimit = mEngine.NativeGetThemeLimitInfo(mThemeNum);

			JSONObject jsObject = new JSONObject();
			try {
				jsObject.put("MaxImageNum", f.themeLimit.getMaxImageNum());
				jsObject.put("MinImageNum", f.themeLimit.getMinImageNum());
				jsObject.put("MinVideoSec", f.themeLimit.getMinVideoSec());
				jsObject.put("MaxVideoSec", f.themeLimit.getMaxVideoSec());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			MaxImageNum = jsObject.toString();

			return MaxImageNum;
		}

		@Override
		protected void onPostExecute(String result) {
			sendMsgToUI(result, mCallbackContext);
		}
	}

	/**
	 * The output array has the same length as the input. An element that is not a JSON object
	 * leaves a null at its index.
	 */
	private ThemeSlotContextJava[] makeThemeSlotContextObjectArray(
			JSONArray themeContextArr) {

		int length = themeContextArr.length();
		ThemeSlotContextJava[] themeSlotContextObjectArray = new ThemeSlotContextJava[length];
		for (int i = 0; i < length; i++) {
			try {
				ThemeSlotContextJava slotcontext = parseJSONObject(themeContextArr.getJSONObject(i));
				themeSlotContextObjectArray[i] = slotcontext;

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return themeSlotContextObjectArray;
	}

	/**
	 * params[0] selects which group of native objects to clear: HOME clears all, STEP2 the
	 * summarizer objects and STEP3 the FX engine objects. Any other value does nothing.
	 */
	class CleanupTaskOnBackPress extends AsyncTask<Integer, Void, Void> {

		@Override
		protected Void doInBackground(Integer... params) {
			if (params[0] == HOME) {
				Log.d(TAG, "doInBackground!! "
						+ "CleanupTaskOnBackPress" + "......"
						+ "HOME called");
				mEngine.NativeClearAllObjects();

			} else if (params[0] == STEP2) {
				Log.d(TAG, "doInBackground!! "
						+ "CleanupTaskOnBackPress" + "......"
						+ "STEP2 called");
				mEngine.NativeClearSummarizerObjects();
			} else if (params[0] == STEP3) {
				Log.d(TAG, "doInBackground!! "
						+ "CleanupTaskOnBackPress" + "......"
						+ "STEP3 called");
				mEngine.NativeClearFxEngineObjects();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			Log.d(TAG, "onPostExecute!! " + "CleanupTaskOnBackPress");

		}

	}

	/**
	 * Reads N_SLOT_TYPE, N_LAYER_NUM, thumbnailPath and arrLayer. Every layer needs
	 * layerSourcePosition (with leftTopPosition, nWidth, nHeight) and textInformation. The slot's
	 * setters run only after all layers parse, so any missing key returns an object left at its
	 * defaults.
	 */
	private ThemeSlotContextJava parseJSONObject(JSONObject jsonObject) {

		ThemeSlotContextJava themeSlotContextJavaObj = new ThemeSlotContextJava();

		try {

			int nSlotType = jsonObject.getInt("N_SLOT_TYPE");
			int nLayerNumInSlot = jsonObject
					.getInt("N_LAYER_NUM");
			String thumbnailPath = jsonObject
					.getString("thumbnailPath");
			JSONArray layerJsonArray = jsonObject
					.getJSONArray("arrLayer");
			LayerJava[] layerObjectArray = new LayerJava[layerJsonArray
					.length()];

			for (int i = 0; i < layerJsonArray.length(); i++) {

				MediaCoordinatesJava mediaCoordinatesJavaObj = new MediaCoordinatesJava();

				TextPropertiesJava textProperties = new TextPropertiesJava();

				JSONObject layerJsonObj = layerJsonArray.getJSONObject(i);
				LayerJava layerJavaObj = new LayerJava();

				int nLayerType = layerJsonObj
						.getInt("nLayerType");
				String layerSourcePath = layerJsonObj
						.getString("layerSourcePath");
				
				// Relative theme resources are copied out of the app's assets so the engine gets a
				// real file path. For example, "../resource/img/a.png" becomes the asset
				// "www/resource/img/a.png", copied to <external
				// storage>/.ETabletAuthor/ADClip/TextImage/a.png, keeping only the file name.
				if (layerSourcePath.contains("../resource")) {
					String imagePath = layerSourcePath.replaceAll(
							"../resource", "www/resource");
					layerSourcePath = Environment.getExternalStorageDirectory()
							.getAbsolutePath()
							+ "/"
							+ ".ETabletAuthor/"
							+ "ADClip/TextImage/"
							+ imagePath.substring(
									imagePath.lastIndexOf("/") + 1,
									imagePath.length());
					StorageUtils.copyAssetToFile(mActivity, imagePath, layerSourcePath);
					System.out.println("ThemeSlotContextJava::layerSourcePath="+ layerSourcePath);
				}

				JSONObject mediaCoordinatesJava = layerJsonObj
						.getJSONObject("layerSourcePosition");
				JSONObject TextInformation = layerJsonObj
						.getJSONObject("textInformation");

				JSONObject leftTopPositionObj = mediaCoordinatesJava
						.getJSONObject("leftTopPosition");
				int nWidth = mediaCoordinatesJava
						.getInt("nWidth");
				int nHeight = mediaCoordinatesJava
						.getInt("nHeight");

				int xPos = leftTopPositionObj.getInt("xPos");
				int yPos = leftTopPositionObj.getInt("yPos");

				int nTextFontSize = TextInformation.getInt("nTextFontSize");
				String textHtml = TextInformation.getString("TextHTML");
				String textFontname = TextInformation.getString("TextFontname");
				String textVAlign = TextInformation.getString("TextVAlign");
				String textHAlign = TextInformation.getString("TextHAlign");
				String textColor = TextInformation.getString("TextColor");
				String fillColor = TextInformation.getString("FillColor");

				textProperties.setFillColor(fillColor);
				textProperties.setnTextFontSize(nTextFontSize);
				textProperties.setTextColor(textColor);
				textProperties.setTextFontname(textFontname);
				textProperties.setTextHAlign(textHAlign);
				textProperties.setTextVAlign(textVAlign);
				textProperties.setTextHTML(textHtml);

				mediaCoordinatesJavaObj.setLeftTopPosition(new LeftTopJava(xPos, yPos));
				mediaCoordinatesJavaObj.setnHeight(nHeight);
				mediaCoordinatesJavaObj.setnWidth(nWidth);

				layerJavaObj.setnLayerType(nLayerType);
				layerJavaObj.setLayerSourcePath(layerSourcePath);
				layerJavaObj.setLayerSourcePosition(mediaCoordinatesJavaObj);
				layerJavaObj.setTextInformation(textProperties);

				layerObjectArray[i] = layerJavaObj;

			}

			themeSlotContextJavaObj.setnSlotType(nSlotType);
			themeSlotContextJavaObj.setnLayerNum(nLayerNumInSlot);
			themeSlotContextJavaObj.setArrLayer(layerObjectArray);
			themeSlotContextJavaObj.setThumbnailPath(thumbnailPath);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return themeSlotContextJavaObj;
	}

	/**
	 * Runs the native analysis in the background, while a Handler runnable polls progress on the
	 * manager's thread and, at 100, sends the resulting theme slots as JSON in the layout
	 * parseJSONObject reads.
	 */
	class StartADClipTask extends AsyncTask<Void, Integer, Integer> {

		private CallbackContext mCallbackContext;
		JSONArray jsonContentArr = new JSONArray();
		JSONArray themeContextArr;

		//progressUpdate is a Runnable which queries the progress value on every interval
		Runnable progressUpdate = new Runnable() {
			@Override
			public void run() {
				// Once the engine is closed (for example after a missing input file), the poll
				// stops without sending anything.
				if(mEngine == null) {
					Log.i( TAG, "progressUpdate removeCallbacks Called....While mEngine==NULL");
					mProgHandler.removeCallbacks(progressUpdate);
				}
				else {
					// The stored value is checked before it is refreshed, so the reading that
					// reaches 100 is still sent and the following tick takes the else branch. For
					// example, 95 reads 100, which is sent and reposted; the next tick finishes.
					if(progress < 100) {
						progress = mEngine.NativeGetProgressValue();
						Log.i( TAG, "progress.....=" + progress);
						Log.i( TAG, "progress.....=" + progress);
						Log.i( TAG, "JORDAN --->> progress.....="+progress);
						sendMsgToUI(progress+"",mCallbackContext);

						// Removing before posting keeps at most one pending copy of the runnable.
						mProgHandler.removeCallbacks(progressUpdate);
						mProgHandler.postDelayed(progressUpdate, 100);
					}
					else {
						mProgHandler.removeCallbacks(progressUpdate);
						Log.i( TAG, "progressUpdate removeCallbacks Called....While progress == 100");

						// A cancelled run reports "ADCLIP_BG_CANCEL_COMPLETED" instead of the slot
						// JSON.
						if (NativeFXEngine.isSummarizerCancel) {
							sendMsgToUI("ADCLIP_BG_CANCEL_COMPLETED", mCallbackContext);
							progress = 0;
						} else {
							ThemeSlotContextJava[] themeSlotContextArray = getThemeContext();

							//create a json array from the theme json object
							themeContextArr = makeJSONArrayFromThemeSlotJava(themeSlotContextArray);

							for (int i = 0; i < themeContextArr.length(); i++) {
								try {
									themeContextArr.getJSONObject(i);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							sendMsgToUI(themeContextArr.toString(),mCallbackContext);
							// Reset so the next start run polls again instead of finishing on its
							// first tick.
							progress = 0;
						}
					}
				}
			}

		};

		public StartADClipTask(JSONArray inputMediaArr,
                               CallbackContext callbackContext) {

			jsonContentArr = inputMediaArr;
			mCallbackContext = callbackContext;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Blocks this background thread in native code while the Handler polling runs on the
			// manager's thread.
			return startADClip(jsonContentArr);
		}

		@Override
		protected void onPostExecute(Integer result) {
			Log.d(TAG, "onPostExecute!! " + "StartADClipTask" + ": result="
                    + result);
			// On a missing input, the engine is cleared, closed and nulled before
			// FORCE_STOP_ADCLIP is sent. Any poll still pending then sees the null engine and
			// stops.
			if (result == FILE_NOT_FOUND) {
				if(mEngine != null) {
					mEngine.NativeClearAllObjects();
					mEngine.Close();
					mEngine = null;
				}
				sendMsgToUI(FORCE_STOP_ADCLIP, mCallbackContext);
                NativeFXEngine.isSummarizerCancel = false;
			}

			endTime = System.currentTimeMillis();
			long recordingTime = 0;
			recordingTime = endTime - startTime;
			Log.i(TAG, "TimeStamp-StartADClip Total Time:"
					+ (double) recordingTime / 1000);

		}

		/**
		 * inputFileArr[0] holds nThemeNum, nImageNum, nVideoNum, ImageList, VideoList,
		 * nWorkspaceWidth/Height and nThumnailWidth/Height, with the keys spelled as they stand.
		 * The first listed path that does not exist returns FILE_NOT_FOUND before the engine is
		 * touched or polling starts.
		 */
		private int startADClip(JSONArray inputFileArr) {
			Log.d(TAG, "Func3_NB_StartADClip() Start");
			UserInputContextJava userInputContextJavaObj1 = new UserInputContextJava();
			try {
				JSONObject userInputContextJsonObj = (JSONObject) inputFileArr.get(0);
				userInputContextJavaObj1.setThemeNum(userInputContextJsonObj.getInt("nThemeNum"));
				userInputContextJavaObj1.setImageNum(userInputContextJsonObj.getInt("nImageNum"));
				userInputContextJavaObj1.setVideoNum(userInputContextJsonObj.getInt("nVideoNum"));
				JSONArray imageListJsonArr = userInputContextJsonObj
							.getJSONArray("ImageList");

			   String imageList[]=new String[imageListJsonArr.length()];

			   for(int i=0;i<imageList.length;i++){
					imageList[i] = imageListJsonArr.getString(i);

                   boolean bFileExists = StorageUtils.fileExists(imageList[i]);
                   if (!bFileExists) {
                       Log.d(TAG, "startADClip imageList: FILE DOES NOT EXISTS.........");
						return FILE_NOT_FOUND;
					}

			   }

				JSONArray videoListJsonArr = userInputContextJsonObj
						.getJSONArray("VideoList");
			   String videoList[]=new String[videoListJsonArr.length()];

			   for(int i=0;i<videoList.length;i++){
				   videoList[i] = videoListJsonArr.getString(i);
                   boolean bFileExists = StorageUtils.fileExists(videoList[i]);
                   if (!bFileExists) {
                       Log.d(TAG, "startADClip videoList: FILE DOES NOT EXISTS.........");
						return FILE_NOT_FOUND;
					}

			   }

				userInputContextJavaObj1.setImageList(imageList);
				userInputContextJavaObj1.setVideoList(videoList);
				userInputContextJavaObj1
						.setWorkSpaceWidth(userInputContextJsonObj
								.getInt("nWorkspaceWidth"));
				userInputContextJavaObj1
						.setWorkSpaceHeight(userInputContextJsonObj
								.getInt("nWorkspaceHeight"));
				userInputContextJavaObj1
						.setThumbnailWidth(userInputContextJsonObj
								.getInt("nThumnailWidth"));
				userInputContextJavaObj1
						.setThumbnailHeight(userInputContextJsonObj
								.getInt("nThumnailHeight"));
				// Temporary and final output both go to ADClip/Output, where saveADClip and
				// launchVideo look for _output.mp4.
				userInputContextJavaObj1.setSaveTempPath(StoragePaths.storageRoot
						+ ".ETabletAuthor/" + "ADClip/Output" + "/");
				userInputContextJavaObj1
						.setSaveOutputPath(StoragePaths.storageRoot
								+ ".ETabletAuthor/" + "ADClip/Output" + "/");

                // The flag is cleared and progress reset before polling is scheduled, so the first
                // poll starts from the reset value and not a stale 100.
                NativeFXEngine.isSummarizerCancel = false;
				mEngine.NativeResetProgressValue(PROGRESS_VALUE);

				mProgHandler.removeCallbacks(progressUpdate);
				mProgHandler.postDelayed(progressUpdate, 100);
				// Blocking call; the flag passed is the false value set just above.
				result = mEngine.NativeNB_StartADClip(
						userInputContextJavaObj1, NativeFXEngine.isSummarizerCancel);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return result;

		}

		//Get the themeContext array of processed images
		private ThemeSlotContextJava[] getThemeContext() {
			Log.d(TAG, "Func5_GetThemeContext() Start");

			ThemeSlotContextJava[] themeSlotContextJavaArr = null;
			int nNumOfSlot = mEngine.NativeGetNumberOfSlots();

			Log.d(TAG, "NumSlots : " + nNumOfSlot);
			themeSlotContextJavaArr = mEngine.NativeGetThemeContext();

			Log.i(TAG, "Final themeSlotContextJava Length= "
					+ themeSlotContextJavaArr.length);

			return themeSlotContextJavaArr;
		}
		//Make a json object from the theme slot contexts
		private JSONObject makeJSON(ThemeSlotContextJava themeContextObj) {

			JSONObject themeSlotJsonObj = new JSONObject();
			try {

				themeSlotJsonObj.put("N_SLOT_TYPE",
						themeContextObj.getnSlotType());

				if (themeContextObj.getnSlotType() == 0
						|| 3 == themeContextObj.getnSlotType()) {
					themeSlotJsonObj.put("N_LAYER_NUM", 2);
				} else {
					themeSlotJsonObj.put("N_LAYER_NUM",
							themeContextObj.getnLayerNum());
				}
				JSONArray layerArr = new JSONArray();

				LayerJava layerObjectArray[] = themeContextObj.getArrLayer();

				for (int i = 0; i < themeContextObj.getnLayerNum(); i++) {

					JSONObject layerObj = new JSONObject();
					JSONObject mediaCoordinatesJava = new JSONObject();
					JSONObject leftTopJava = new JSONObject();
					JSONObject textInformation = new JSONObject();

					layerObj.put("nLayerType",
							layerObjectArray[i].getnLayerType());

					if (layerObjectArray[i].getLayerSourcePath() == null) {
						layerObj.put("layerSourcePath", "");
					} else {
						layerObj.put("layerSourcePath",
								layerObjectArray[i].getLayerSourcePath());
					}

					mediaCoordinatesJava.put(
							"nWidth",
							layerObjectArray[i].getLayerSourcePosition()
                                    .getnWidth());
					mediaCoordinatesJava.put(
							"nHeight",
							layerObjectArray[i].getLayerSourcePosition()
                                    .getnHeight());

					leftTopJava
							.put("xPos",
									layerObjectArray[i].getLayerSourcePosition()
                                            .getLeftTopPosition().getxPos());
					leftTopJava
							.put("yPos",
									layerObjectArray[i].getLayerSourcePosition()
                                            .getLeftTopPosition().getyPos());

					mediaCoordinatesJava.put(
							"leftTopPosition",
							leftTopJava);

					//textInformation
					textInformation
							.put("nTextFontSize",
									layerObjectArray[i].getTextInformation().getnTextFontSize());
					String fillColor = layerObjectArray[i].getTextInformation().getFillColor();
					if(fillColor  == null) {
						textInformation.put("FillColor","");
					}
					else {
						textInformation.put("FillColor",fillColor);
					}
					String textColor = layerObjectArray[i].getTextInformation().getTextColor();
					if(textColor == null) {
						textInformation.put("TextColor","");
					}
					else {
						textInformation.put("TextColor", textColor);
					}
					String textFontName = layerObjectArray[i].getTextInformation().getTextFontname();
					if(textFontName == null) {
						textInformation.put("TextFontname", "");
					}
					else {
						textInformation.put("TextFontname", textFontName);
					}
					String textHAlign = layerObjectArray[i].getTextInformation().getTextHAlign();
					if(textHAlign == null) {
						textInformation.put("TextHAlign", "");
					}
					else {
						textInformation.put("TextHAlign", textHAlign);
					}
					String textVAlign = layerObjectArray[i].getTextInformation().getTextVAlign();
					if(textVAlign == null) {
						textInformation.put("TextVAlign", "");
					}
					else {
						textInformation.put("TextVAlign", textVAlign);
					}
					String textHTML = layerObjectArray[i].getTextInformation().getTextHTML();
					if(textHTML == null) {
						textInformation.put("TextHTML", "");
					}
					else {
						textInformation.put("TextHTML", textHTML);
					}

					layerObj.put("layerSourcePosition",
							mediaCoordinatesJava);

					layerObj.put(
							"textInformation",
							textInformation);

					layerArr.put(i, layerObj);

				}

				if (themeContextObj.getnSlotType() == 0
						|| 3 == themeContextObj.getnSlotType()) {

					// JSONArray.put(index, value) replaces an existing element or pads up to the
					// index. So a slot of type 0 with two layers keeps layer 0 and has layer 1
					// replaced, and one with a single layer gains the separator as its second
					// element.
					layerArr.put(1, createEmptySeparatorLayer());

				}

				themeSlotJsonObj.put("arrLayer", layerArr);

				// org.json removes the key when the value is null, so a slot with no thumbnail has
				// no thumbnailPath entry.
				themeSlotJsonObj.put("thumbnailPath",
						themeContextObj.getThumbnailPath());
			} catch (JSONException e) {
				Log.e(TAG, "JSONException :" + e.getMessage());
			}

			return themeSlotJsonObj;

		}
		//Empty layer placed at index 1 of slot types 0 and 3
		private JSONObject createEmptySeparatorLayer()
				throws JSONException {

			JSONObject layerObj = new JSONObject();
			JSONObject mediaCoordinatesJava = new JSONObject();
			JSONObject leftTopJava = new JSONObject();
			JSONObject textInformation = new JSONObject();

			layerObj.put("nLayerType", 2);

			layerObj.put("layerSourcePath", "");

			mediaCoordinatesJava.put("nWidth", 0);
			mediaCoordinatesJava.put("nHeight", 0);

			leftTopJava.put("xPos", 0);
			leftTopJava.put("yPos", 0);

			mediaCoordinatesJava.put(
					"leftTopPosition", leftTopJava);

			//textInformation
			textInformation.put("nTextFontSize", 0);
			textInformation.put("FillColor","");
			textInformation.put("TextColor","");
			textInformation.put("TextFontname", "");
			textInformation.put("TextHAlign", "");
			textInformation.put("TextVAlign", "");
			textInformation.put("TextHTML", "");

			layerObj.put("layerSourcePosition",
					mediaCoordinatesJava);

			layerObj.put(
					"textInformation",
					textInformation);

			return layerObj;
		}
		//Array of all the result theme slots
		private JSONArray makeJSONArrayFromThemeSlotJava(
				ThemeSlotContextJava[] objects) {

			JSONArray themeSlotJsonArr = new JSONArray();

			for (int i = 0; i < objects.length; i++) {
                JSONObject themeSlotJsonObj = makeJSON(objects[i]);
				try {

					themeSlotJsonArr.put(i, themeSlotJsonObj);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			return themeSlotJsonArr;

		}

	}

    /**
     * Each entry of filesToCropArrs gives SrcPath, DestPath, Rotation and four clip edges. Edges
     * are parsed as floats and truncated toward zero, for example "12.7" becomes 12. A missing
     * numeric key yields "" from optString, and the resulting NumberFormatException is not caught
     * here. The crop task is stored on the activity and run on the thread pool.
     */
    public synchronized void performThumbCropAction(CallbackContext callbackContext,
                                       JSONObject jsonObject) {
        Log.d(TAG, "@ performThumbCropAction");
        ImageEditParams params;
        ArrayList<ImageEditParams> parms = new ArrayList<ImageEditParams>();
        try {
            ArrayList<String> fileList = new ArrayList<String>();
            JSONArray jsonArray = jsonObject.getJSONArray("filesToCropArrs");
            String key = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject innerJsonObject = jsonArray.getJSONObject(i);
                params = new ImageEditParams();
                key = innerJsonObject.optString("SrcPath").toString();
                params.srcPath = key;
                Log.d(TAG, key);
                fileList.add(key);
                key = innerJsonObject.optString("DestPath").toString();
                params.destPath = key;
                key = innerJsonObject.optString("Rotation").toString();
                params.rotation = Integer.parseInt(key);
                key = innerJsonObject.optString("ClipLeft").toString();
                params.clipLeft = (int) Float.parseFloat(key);
                key = innerJsonObject.optString("ClipRight").toString();
                params.clipRight = (int) Float.parseFloat(key);
                key = innerJsonObject.optString("ClipTop").toString();
                params.clipTop = (int) Float.parseFloat(key);
                key = innerJsonObject.optString("ClipBottom").toString();
                params.clipBottom = (int) Float.parseFloat(key);
                parms.add(params);
            }

            mActivity.contentHelper = new ImageCropTask(callbackContext,
                    parms, "AD");
            mActivity.contentHelper.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, null);

        } catch (JSONException e) {
            Log.e(TAG, "performThumbCropAction - JSONException");
            e.printStackTrace();
        }

    }

	/**
	 * Maps the step being entered to a native cleanup. STEP3 is skipped while the cancel flag is
	 * set, and any other step does nothing. execute() uses the serial executor, so cleanup queues
	 * behind other default-executor tasks.
	 */
	public void cleanupOnBackPress(int currentStep) {

		switch (currentStep) {

		case HOME:
			Log.i( TAG, "Alex : HOME: " + " NativeClearFxEngineObjects called..............");
			new CleanupTaskOnBackPress().execute(HOME);
			break;

		case STEP2:
			Log.i( TAG, "Alex : STEP2: " + " NativeClearFxEngineObjects called..............");
			new CleanupTaskOnBackPress().execute(STEP2);
			break;

		case STEP3:
            if (!NativeFXEngine.isSummarizerCancel) {
				Log.i( TAG, "Alex : STEP3: " + " NativeClearFxEngineObjects called..............");
				new CleanupTaskOnBackPress().execute(STEP3);
			}
			break;
		}
	}

	/**
	 * Keeping the callback lets the same JavaScript callback receive later messages; a null
	 * context is ignored.
	 */
	private void sendErrorMsgToUI(String message, CallbackContext callbackContext) {
		if (callbackContext != null) {
			PluginResult result = new PluginResult(PluginResult.Status.ERROR,
					message);
			result.setKeepCallback(true);
			callbackContext.sendPluginResult(result);
		}
	}

	/**
	 * Same keep-callback behaviour as the error path, with an OK status.
	 */
	private void sendMsgToUI(String message, CallbackContext callbackContext) {
		if (callbackContext != null) {
			PluginResult result = new PluginResult(PluginResult.Status.OK,
					message);
			result.setKeepCallback(true);
			callbackContext.sendPluginResult(result);
		}
	}

	/**
	 * Marks the video as launched in FirmwareState, then opens the current output file in an
	 * external viewer as video/mp4. Request code 1 comes back to the activity's onActivityResult.
	 */
	public void launchVideo() {
        FirmwareState.getInstance().videoLaunched = true;
        String strPath = StoragePaths.storageRoot + ".ETabletAuthor/" + "ADClip/Output"
                + "/_output.mp4";
		Uri mediaUri = Uri.parse(strPath);

		Intent newIntent = new Intent();
		newIntent.setAction(android.content.Intent.ACTION_VIEW);
		newIntent.setDataAndType(mediaUri, "video/mp4");

        mActivity.startActivityForResult(newIntent, 1);
	}

	/**
	 * inputMediaArr[0] must contain currStep and nextStep; only nextStep selects the cleanup, and
	 * a parse error just logs.
	 */
	public void stepInfo(JSONArray inputMediaArr, CallbackContext cordovaContext) {
        try {
            JSONObject jsonObject = (JSONObject) inputMediaArr.get(0);
            int currentStep = jsonObject.getInt("currStep");
            int nextStep = jsonObject.getInt("nextStep");

            System.out.println("Current Step :" + currentStep);
            System.out.println("Next Step :" + nextStep);

            cleanupOnBackPress(nextStep);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
