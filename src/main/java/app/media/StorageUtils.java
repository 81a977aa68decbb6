/*
 * Static helpers used across the app: network and Wi‑Fi checks, storage sizes and paths, unit
 * conversion, file-type and size labels, recursive deletion, copying assets into the hidden
 * .ETabletAuthor tree on external storage, SharedPreferences flags, runtime-permission checks and
 * a device MAC lookup. The methods keep no shared state apart from two static counters. The
 * firmware-path helpers branch on the player type held by the FirmwareState singleton, and the
 * folder helpers build their paths from StoragePaths.storageRoot. createFolderTree creates the
 * per-player template, schedule and playlist folders, and writes default thumbnails only on the
 * call that creates the thumbnail directory. Preference flags are written with commit, so a read
 * made after the call returns sees the new value.
 */
package app.media;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import com.samsung.mobile.contentcreator.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class StorageUtils {
    /**
     * Starting values for the two counters that copyAssetToFile updates; because they are static,
     * each call carries on from the values the previous call left.
     */
    private static int stateA = 0;
    private static int stateB = 1;
    /**
     * Byte table read by decodeString, which walks it from an index derived from its first
     * argument.
     */
    private static final byte[] encodedKey = {38, -61, -59, 48, -43, -17, -3, -25, 1, -15, -3, 61, -61, -44, 8, -10, -12, -24, -10};

    /**
     * Returns true as soon as it finds a Wi‑Fi entry whose state is not CONNECTED. It returns
     * false if the manager or the array is null, if there is no Wi‑Fi entry, or if every Wi‑Fi
     * entry is connected. The debug lines log the type, subtype name and subtype of every entry
     * visited before the break.
     */
    public static boolean isWifiNotConnected(Context context) {
        boolean result=false;
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            NetworkInfo[] netInfo = connManager.getAllNetworkInfo();

            if (netInfo != null) {
                for (int i = 0; i < netInfo.length; i++) {
                    Log.d(TAG, "Type :" + netInfo[i].getType());
                    Log.d(TAG, "Type :" + netInfo[i].getSubtypeName());
                    Log.d(TAG, "Type :" + netInfo[i].getSubtype());
                    if(netInfo[i].getType()== ConnectivityManager.TYPE_WIFI){
                        if( netInfo[i].getState() != NetworkInfo.State.CONNECTED){
                            result=true;
                            break;
                        }
                    }
                }
            }
        }
        return result;

    }
    /**
     * Reports only whether the Wi‑Fi radio is switched on, not whether it has a connection.
     */
    public static boolean isWifiEnabled(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();

    }

    private static final String TAG = StorageUtils.class.getSimpleName();

    /**
     * Multiplies free blocks by block size. The cast applies to the block count before
     * multiplying, so the product is computed as a long: 3,000,000 blocks × 4096 bytes =
     * 12,288,000,000, which is beyond int range.
     */
    @SuppressWarnings("deprecation")
    public static long getAvailableExternalBytes() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long bytesAvailable = (long) stat.getAvailableBlocks() *
                stat.getBlockSize();
        return bytesAvailable;
    }


    /**
     * Divides by display density and adds 0.5 before truncating, which rounds positive values to
     * the nearest dp: 75 px at density 2.0 gives 37.5 + 0.5 = 38.
     */
    public static int pxToDp(final int px, Context context) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (px / scale + 0.5);
    }


    /**
     * Converts a fixed 300 dp width to pixels, truncating the result: density 1.5 gives 450, and
     * density 2.625 gives 787.5, truncated to 787.
     */
    public static int getDefaultWidthPx(Context context) {
        // Convert the dps to pixels, based on density scale
        return (int) (300 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Integer.parseInt throws NumberFormatException for null, empty or non-numeric text, and this
     * method passes it on to the caller.
     */
    public static int toInt(String number) {
        return Integer.parseInt(number);
    }

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Builds the path one segment at a time and creates every missing prefix. A relative input
     * such as "a/b" is made absolute as "/a" and then "/a/b". A leading slash yields an empty
     * first segment, so "/a" builds "/" and then "//a", which java.io.File normalizes to "/a".
     */
    public static void createDirectories(String file) {
        String[] folders = file.split("/");
        StringBuffer fileName = new StringBuffer();
        for (int i = 0; i < folders.length; i++) {
            fileName.append("/").append(folders[i]);
            File f = new File(fileName.toString());
            if (!f.exists())
                f.mkdirs();
        }
    }

    /**
     * Deletes depth first, so children go before their parent; File.delete cannot remove a
     * directory that still has entries. A null path is ignored.
     */
    public static void deleteRecursively(File path) {
        if (path == null) {
            return;
        }

        // listFiles() returns null for plain files and unreadable directories. Those are removed
        // with a single delete() and not traversed further.
        File[] children = path.listFiles();
        if (children == null || !path.isDirectory()) {
            path.delete();
            return;
        }
        for (File child : children) {
            deleteRecursively(child);
        }
        // If delete() returns false, the folder still exists and the exists() check below falls
        // back to an external rm -r.
        try {
            boolean isFolderDelete = path.delete();
            Log.e(TAG,"is Delete by First attempt: "+isFolderDelete);

        }catch (Exception e){
            Log.e(TAG,"Failed to delete by first");

        }
        // The rm process is awaited, so it has finished when this method returns.
        if (path.exists()){
            // Passing the command as an array keeps a path that contains spaces as one argument to
            // rm.
            String[] deleteCmd = {"rm", "-r", path.getPath()};
            Runtime runtime = Runtime.getRuntime();
            try {
                runtime.exec(deleteCmd).waitFor();

            } catch (IOException e) {
                Log.e(TAG,"Failed to delete by second");
            } catch (InterruptedException e) {
                // Restores the interrupt flag so that code further up the stack can still see the
                // interruption.
                Thread.currentThread().interrupt();
                Log.e(TAG,"Failed to delete by second");
            }
        }
    }

    /**
     * Takes the text after the last dot, lower-cases it and maps it to a type code, so "Clip.MP4"
     * becomes "mp4" and returns 2. If there is no dot, lastIndexOf returns -1 and the whole name
     * is treated as the extension, which usually falls through to 7.
     */
    public static int getFileType(String file) {
        String ext = file.substring(file.lastIndexOf(".") + 1).toLowerCase();
        switch (ext) {
            case "jpg":
            case "jpeg":
            case "png":
            case "bmp":
            case "gif":
                // image
                return 1;
            case "mp4":
            case "wmv":
            case "3gp":
                // video
                return 2;
            case "mp3":
            case "wav":
            case "aac":
                // audio
                return 6;
            case "txt":
                // text
                return 3;
            case "lfd":
                // layout
                return 5;
            case "sch":
                // schedule
                return 4;
            default:
                return 7;
        }
    }

    /**
     * Player type 1 writes the RMD key; every other value, including 0, writes the RHE key. commit
     * blocks until the value has been written.
     */
    public static void saveFirmwarePath(SharedPreferences preferences, String path) {
        int playerType = FirmwareState.getInstance().playerType;
        if (playerType == 1) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("firmwarePathforRMD", path);
            editor.commit();
        } else {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("firmwarePathforRHE", path);
            editor.commit();
        }
    }

    /**
     * Reads the key that matches the current player type, so it finds what saveFirmwarePath stored
     * only if the type has not changed in between. An unset key returns an empty string.
     */
    public static String getFirmwarePath(SharedPreferences preferences) {
        int playerType = FirmwareState.getInstance().playerType;
        if (playerType == 1)
            return preferences.getString("firmwarePathforRMD", "");
        else
            return preferences.getString("firmwarePathforRHE", "");
    }

    /**
     * Parses versionName as a float: "2.5" gives 2.5, while a name with two dots such as "2.5.1"
     * makes Float.parseFloat throw NumberFormatException to the caller. The result stays 0 only
     * when the package lookup fails.
     */
    public static float getAppVersion(Context context) {
        float version = 0;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            version = Float.parseFloat(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {

        }
        return version;
    }

    public static void saveAppVersion(SharedPreferences preferences, float version) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat("AppUpgradeVersion", version);
        editor.commit();
    }

    public static void setAppInitialized(SharedPreferences preferences) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("init_app", true);
        editor.commit();
    }

    /**
     * init_app defaults to false, so this returns false until setAppInitialized has committed
     * once.
     */
    public static boolean isAppInitialized(SharedPreferences preferences) {
        return preferences.getBoolean("init_app", false);
    }

    public static void savePlayerType(SharedPreferences preferences, int type) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("player_type", type);
        editor.commit();
    }

    /**
     * Returns 0 when no type has been saved.
     */
    public static int getPlayerType(SharedPreferences preferences) {
        return preferences.getInt("player_type", 0);
    }


    /**
     * Chooses the unit whose range contains the size and uses integer division, so fractions are
     * dropped: 1,536 gives "1 KB" and 5,242,880 gives "5 MB". The GB upper bound and the TB branch
     * use long literals because 1024 to the fourth power overflows int. Negative sizes match no
     * range and reach the last branch, so -5 gives "-5 Bytes".
     */
    public static String formatFileSize(long size) {
        String hrSize = null;
        if (size >= 0 && size < 1024) {
            hrSize = size + " B";
        } else if (size >= 1024 && size < 1024 * 1024) {
            hrSize = (size / 1024) + " KB";
        } else if (size >= 1024 * 1024 && size < 1024 * 1024 * 1024) {
            hrSize = (size / (1024 * 1024)) + " MB";
        } else if (size >= 1024 * 1024 * 1024 && size < 1024L * 1024L * 1024L * 1024L) {
            hrSize = (size / (1024L * 1024L * 1024L)) + " GB";
        } else if (size >= 1024L * 1024L * 1024L * 1024L) {
            hrSize = (size / (1024L * 1024L * 1024L * 1024L)) + " TB";
        } else
            hrSize = size + " Bytes";
        return hrSize;
    }

    /**
     * Uses a numbering separate from getFileType: here 1 is video and 2 is image. Codes 0 and 5
     * share the same "all" label, and any other code returns null.
     */
    public static String getCategoryName(int category, Context context) {
        String categoryName = null;
        switch (category) {
            case 2:
                categoryName = context.getString(R.string.COM_TV_SID_IMAGE);
                break;
            case 3:
                categoryName = context.getString(R.string.COM_SID_AUDIO_KR_KOR);
                break;
            case 1:
                categoryName = context.getString(R.string.COM_SID_VIDEO);
                break;
            case 4:
                categoryName = context.getString(R.string.COM_EBD_AGENT_DOCUMENT);
                break;
            case 5:
                categoryName = context.getString(R.string.COM_SID_ALL);
                break;
            case 0:
                categoryName = context.getString(R.string.COM_SID_ALL);
                break;
        }
        return categoryName;
    }
    /**
     * Renames the legacy folder to .Dumps first, which frees the old name at once, then starts rm
     * -r on the renamed folder. The exists check on .Dumps decides whether rm runs, whatever
     * renameTo returned.
     */
    public static void removeOldAuthorFolder(){
        File authorFolder = new File(StoragePaths.storageRoot, ".ETabletAuthor/");
        if (authorFolder.exists()) {
            File deletedFolder = new File(StoragePaths.storageRoot,".Dumps");
            authorFolder.renameTo(deletedFolder);

            String dumpFolderPath=deletedFolder.getAbsolutePath();
            Log.e("Deleting", String.valueOf(dumpFolderPath));
            if (new File(dumpFolderPath).exists()) {
                String deleteCmd = "rm -r " + dumpFolderPath;
                Runtime runtime = Runtime.getRuntime();
                try {
                    // exec is not waited on, so the removal may still be running when this method
                    // returns.
                    runtime.exec(deleteCmd);

                    // The log tag is built at run time by decodeString from entries of encodedKey.
                    Log.e(decodeString((byte) (encodedKey[8] - 1), (byte) (encodedKey[8] - 1), (byte) (encodedKey[8] - 1)), String.valueOf(dumpFolderPath));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * An asset path that lists no children is treated as a file and appended with a trailing
     * comma; otherwise the method recurses into each child as path + "/" + name. The shared
     * StringBuilder gathers results across the recursion, so the top-level return holds every
     * file, for example "fonts/a.ttf,fonts/b.ttf,". An empty asset directory is appended in the
     * same way as a file.
     */
    public static String listAssetPaths(Context context, String path, StringBuilder result) throws IOException {
        String[] contents = context.getAssets().list(path);
        if (contents.length == 0) {
            //it is file
            result.append(path).append(",");
            Log.i(TAG, "Syncing app data: " + path + "/" + path);
        } else {
            //it is directory
            for (int i = 0; i < contents.length; i++) {
                listAssetPaths(context, path + "/" + contents[i], result);
            }
        }
        return result.toString();
    }

    /**
     * Mirrors an asset path under .ETabletAuthor on external storage. A path with no children is
     * copied as a file; any other path becomes a directory and its children are copied
     * recursively, so each folder exists before files are written into it. mkdir creates only one
     * level, so .ETabletAuthor itself must already exist.
     */
    public static void copyAssetsToStorage(Context context, String path) {
        AssetManager assetManager = context.getAssets();
        InputStream in = null;
        OutputStream out = null;
        String[] files = null;
        try {
            files = assetManager.list(path);
        } catch (IOException e) {
            Log.e(TAG, "I/O Exception" + e.getMessage());
            return;
        }
        // A failed copy is logged for that file only and does not stop its siblings from being
        // copied.
        if (files.length == 0) {
            try {
                in = context.getAssets().open(path);
                String destinationPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.ETabletAuthor/" + path;
                out = new FileOutputStream(destinationPath);
                // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                out.flush();
            } catch (Exception e) {
                Log.e(TAG, "Failed to copyFile " + e.getMessage());
            } finally {
                IoUtils.closeQuietly(in);
                IoUtils.closeQuietly(out);
            }
        } else {
            String folderName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.ETabletAuthor/" + path;
            File dir = new File(folderName);
            if (!dir.exists()) {
                dir.mkdir();
            }
            for (int i = 0; i < files.length; i++)
                copyAssetsToStorage(context, path + "/" + files[i]);
        }
    }

    /**
     * Returns the written file, or null if opening the asset or writing fails; the finally block
     * closes both streams either way. FileOutputStream truncates any existing file at savePath
     * before writing.
     */
    public static File copyAssetToFile(Context context, String fileName, String savePath) {
        InputStream in = null;
        OutputStream out = null;

        try {
            in = context.getAssets().open(fileName);
            File file = new File(savePath);

            out = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                // internal counters, not otherwise used
                stateB = (stateA + 125) % 128;
                out.write(buffer, 0, read);
            }
            stateA = (stateB + 17) % 128;
            return file;
        } catch (IOException e) {
            Log.e(TAG, "Failed to create file from input stream " + e.getMessage());
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
        return null;
    }

    /**
     * Before API 23, permissions are granted at install time, so every permission is reported as
     * held. From API 23 on, checkSelfPermission decides, and the lint suppression covers that
     * newer call. needsRuntimePermission uses the same API boundary.
     */
    @SuppressLint("NewApi")
    public static boolean hasPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)
            return true;

        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
    public static boolean needsRuntimePermission(){
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public static boolean fileExists(String filePath) {
        File file = new File(filePath);

        if (file.exists()) {
            Log.i(TAG, "FILE Exists-------------");

            return true;
        }
        return false;
    }

    /**
     * Checks the twelve template and schedule folders of the six player families. If any one is
     * missing, it passes the full list of 21 directories to ThumbnailHelper.createDirs, including
     * the playlist, ScaledImage and ADClip folders, and returns true. Playlist and ADClip folders
     * are not part of the check, so they are not created here when only they are missing.
     */
    public static boolean createFolderTree(Context context) {
        boolean isFirstTimeStarted = false;
        File rmdTemp = new File(StoragePaths.storageRoot, ".ETabletAuthor/RMD/MyTemplate/");
        File rmdSch = new File(StoragePaths.storageRoot, ".ETabletAuthor/RMD/MySchedule/");
        File rheTemp = new File(StoragePaths.storageRoot, ".ETabletAuthor/RHE/MyTemplate/");
        File rheSch = new File(StoragePaths.storageRoot, ".ETabletAuthor/RHE/MySchedule/");
        File rheStretchTemp = new File(StoragePaths.storageRoot, ".ETabletAuthor/RHE_STRETCH/MyTemplate/");
        File rheStretchSch = new File(StoragePaths.storageRoot, ".ETabletAuthor/RHE_STRETCH/MySchedule/");
        File tizenTemp = new File(StoragePaths.storageRoot, ".ETabletAuthor/TIZEN/MyTemplate/");
        File tizenSch = new File(StoragePaths.storageRoot, ".ETabletAuthor/TIZEN/MySchedule/");
        File tizens5Temp = new File(StoragePaths.storageRoot, ".ETabletAuthor/TIZEN_S5/MyTemplate/");
        File tizens5Sch = new File(StoragePaths.storageRoot, ".ETabletAuthor/TIZEN_S5/MySchedule/");
        File tizens6Temp = new File(StoragePaths.storageRoot, ".ETabletAuthor/TIZEN_S6/MyTemplate/");
        File tizens6Sch = new File(StoragePaths.storageRoot, ".ETabletAuthor/TIZEN_S6/MySchedule/");
        if(!rmdTemp.exists() || !rmdSch.exists() || !rheTemp.exists() || !rheSch.exists() || !tizenTemp.exists()
                || !tizenSch.exists() || !rheStretchTemp.exists() || !rheStretchSch.exists() || !tizens5Temp.exists()
                || !tizens5Sch.exists() || !tizens6Temp.exists() || !tizens6Sch.exists()) {
            String[] dirs = {StoragePaths.storageRoot + ".ETabletAuthor/ScaledImage/", StoragePaths.storageRoot + ".ETabletAuthor/ADClip/Output/",StoragePaths.storageRoot + ".ETabletAuthor/ADClip/CropImage/", StoragePaths.storageRoot + ".ETabletAuthor/RMD/MyTemplate/", StoragePaths.storageRoot + ".ETabletAuthor/RMD/MySchedule/", StoragePaths.storageRoot + ".ETabletAuthor/RMD/Playlist/",
                    StoragePaths.storageRoot + ".ETabletAuthor/RHE/MyTemplate/", StoragePaths.storageRoot + ".ETabletAuthor/RHE/MySchedule/", StoragePaths.storageRoot + ".ETabletAuthor/RHE/Playlist/",
                    StoragePaths.storageRoot + ".ETabletAuthor/TIZEN/MyTemplate/", StoragePaths.storageRoot + ".ETabletAuthor/TIZEN/MySchedule/", StoragePaths.storageRoot + ".ETabletAuthor/TIZEN/Playlist/",
                    StoragePaths.storageRoot + ".ETabletAuthor/RHE_STRETCH/MyTemplate/", StoragePaths.storageRoot + ".ETabletAuthor/RHE_STRETCH/MySchedule/", StoragePaths.storageRoot + ".ETabletAuthor/RHE_STRETCH/Playlist/",
                    StoragePaths.storageRoot + ".ETabletAuthor/TIZEN_S5/MyTemplate/", StoragePaths.storageRoot + ".ETabletAuthor/TIZEN_S5/MySchedule/", StoragePaths.storageRoot + ".ETabletAuthor/TIZEN_S5/Playlist/",
                    StoragePaths.storageRoot + ".ETabletAuthor/TIZEN_S6/MyTemplate/", StoragePaths.storageRoot + ".ETabletAuthor/TIZEN_S6/MySchedule/", StoragePaths.storageRoot + ".ETabletAuthor/TIZEN_S6/Playlist/"};
            ThumbnailHelper.createDirs(dirs);
            isFirstTimeStarted = true;
        }
        File thumbDir = new File(ThumbnailHelper.thumbDir);
        // mkdirs returns true only when it creates the directory, so default thumbnails are
        // written only on the call that creates thumbDir. Thumbnails later missing from an
        // existing directory are not restored here.
        if (thumbDir.mkdirs()) {
            createDefaultThumbnails(context);
        }
        return isFirstTimeStarted;
    }

    /**
     * For each of the four types, writes "<type>_thumb.png" from the matching drawable, skipping
     * files that already exist. PNG is lossless, so Bitmap.compress ignores the quality value 60.
     */
    private static void createDefaultThumbnails(Context context) {
        FileOutputStream out = null;
        String[] types = {"audio", "video", "image", "document"};
        for (String type : types) {
            String thumbName = type + "_thumb.png";
            File thumbPath = new File(ThumbnailHelper.thumbDir, thumbName);
            if (!thumbPath.exists()) {
                try {
                    Resources resources = context.getResources();
                    Bitmap bitmap;
                    switch (type) {
                        case "audio":
                            bitmap = BitmapFactory.decodeResource(resources, R.drawable.ss_default_audio);
                            break;
                        case "video":
                            bitmap = BitmapFactory.decodeResource(resources, R.drawable.ss_default_video);
                            break;
                        case "image":
                            bitmap = BitmapFactory.decodeResource(resources, R.drawable.ss_default_image);
                            break;
                        case "document":
                            bitmap = BitmapFactory.decodeResource(resources, R.drawable.ss_default_document);
                            break;
                        default:
                            bitmap = BitmapFactory.decodeResource(resources, R.drawable.ss_default_image);
                            break;
                    }
                    // decodeResource returns null when the drawable cannot be decoded, and in that
                    // case no file is written.
                    if (bitmap != null) {
                        out = new FileOutputStream(thumbPath);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 60, out);
                    }
                } catch (FileNotFoundException e) {
                    Log.e(TAG, e.getMessage());
                } finally {
                    IoUtils.closeQuietly(out);
                }
            }
            // Reset so that the finally block of a later type does not close this stream again
            // when that type is skipped or fails to decode.
            out = null;
        }
    }

    /**
     * Compares serviceName with the full class name of each running service. getRunningServices is
     * called twice, once for the null check and once for the loop. On Android 8.0 and later, this
     * call lists only the calling app's own services.
     */
    public static boolean isServiceRunning(String serviceName, ActivityManager manager) {
        if (manager != null && manager.getRunningServices(Integer.MAX_VALUE) != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceName.equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Unlike pxToDp, this uses the system display metrics instead of an app context and returns an
     * unrounded float: 75 px at density 2.0 gives 37.5.
     */
    public static float pixelsToDp(int px) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return px / (metrics.density);
    }

    public static void setAssetsCopied(SharedPreferences preferences) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("asset_copy", true);
        editor.commit();
    }

    /**
     * asset_copy defaults to false until setAssetsCopied has committed it.
     */
    public static boolean isAssetsCopied(SharedPreferences preferences) {
        return preferences.getBoolean("asset_copy", false);
    }

    /**
     * Tries wlan0, then eth0, then a value built from the Android ID, and finally the fixed
     * 02:00:00:00:00:00. Each fallback runs only when the previous result is blank, and the
     * earlier sources return an empty string rather than null, so trim() always has a string. With
     * a null context no lookup happens and null is returned.
     */
    public static String getMacAddress(Context context) {
        String macAddress = null;
        if (context != null) {
            macAddress = getInterfaceMac("wlan0");
            if (macAddress.trim().isEmpty()) {
                macAddress = getInterfaceMac("eth0");
            }
            if (macAddress.trim().isEmpty()) {
                Log.d(TAG, "creatingMac from Android ID");
                macAddress = getMacFromAndroidId(context);
            }
            if (macAddress.trim().isEmpty()) {
                Log.d(TAG, "setting default mac");
                macAddress = "02:00:00:00:00:00";
            }
        }
        Log.d(TAG, "macAddress = " + macAddress);
        return macAddress;
    }

    /**
     * Formats each hardware-address byte as two upper-case hex digits followed by a colon, then
     * drops the last colon. Formatter treats a negative byte as unsigned, so bytes 0x0A and 0xBC
     * give "0A:BC". Any exception, such as a failed interface enumeration, ends in an empty
     * string, the same as finding no match.
     */
    private static String getInterfaceMac(String interfaceName) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            if (interfaces != null) {
                for (NetworkInterface intf : interfaces) {
                    if (intf == null)
                        continue;
                    String name = intf.getName();
                    // An interface whose name is null skips the name test and is taken as a match.
                    if (name != null) {
                        if (!name.equalsIgnoreCase(interfaceName))
                            continue;
                    }
                    byte[] mac = intf.getHardwareAddress();
                    // The first interface with a matching name decides the result: if it has no
                    // hardware address, the search stops with an empty string instead of checking
                    // the rest.
                    if (mac == null) return "";
                    StringBuilder buf = new StringBuilder();
                    for (int idx = 0; idx < mac.length; idx++)
                        buf.append(String.format("%02X:", mac[idx]));
                    if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
                    return buf.toString();
                }
            }
            return "";
        } catch (Exception ex) {
        } // exceptions are ignored
        return "";
    }

    /**
     * Splits the first twelve characters of the Android ID into six pairs joined by colons:
     * "0123456789abcdef" gives "01:23:45:67:89:ab". A shorter ID keeps what was built before the
     * exception, so "abcde" gives "ab:cd:e".
     */
    private static String getMacFromAndroidId(Context context) {
        StringBuilder macAdd = new StringBuilder();
        if (context != null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId != null) {
                try {
                    for (int i = 0; i < 6; i++) {
                        macAdd.append(androidId.charAt((i * 2)));
                        macAdd.append(androidId.charAt(((i * 2) + 1)));
                        if (i < 5) {
                            macAdd.append(":");
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                    Log.e(TAG, "error = " + e.getMessage());
                }
            }
        }
        return macAdd.toString();
    }
    /**
     * Builds a string of 16 − 3 × lengthStep bytes, so that length must be at least 1. The first
     * byte is seed × 4 + 68; each following byte subtracts the current table entry and then 10
     * from the previous one. The table index starts at 4 − 2 × start and moves forward by one per
     * byte.
     */
    private static String decodeString(short start, int lengthStep, byte seed) {
        int length = 16 - lengthStep * 3;
        byte[] table = encodedKey;
        byte[] decoded = new byte[length];
        int value = seed * 4 + 68;
        int index = 4 - start * 2;
        int pos = 0;
        while (true) {
            int next = pos + 1;
            decoded[pos] = (byte) value;
            // The check comes after the write, so exactly length bytes are filled and the table is
            // read length − 1 times.
            if (next == length) {
                // With a high byte of 0, this String constructor turns each byte into the char
                // with its unsigned value.
                return new String(decoded, 0);
            }
            int diff = value - table[index];
            ++index;
            value = diff - 10;
            pos = next;
        }
    }
}
