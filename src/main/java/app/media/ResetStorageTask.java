/*
 * Resets the app's storage off the main thread as an AsyncTask. doInBackground calls
 * StorageUtils.removeOldAuthorFolder() and then createFolderTree(context). onPostExecute, on the
 * main thread, then marks the app initialized in the default shared preferences and has
 * TemplateState's instance load fonts.
 */
package app.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

public class ResetStorageTask extends AsyncTask {

    private static final String TAG = ResetStorageTask.class.getSimpleName();
    private SharedPreferences preferences;
    private Context context;

    /**
     * Constructor for the async reset of the app's storage folders.
     *
     * @param context  - context used for the folders and the default shared preferences
     */

    public ResetStorageTask(Context context){
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        StorageUtils.removeOldAuthorFolder();

        Log.d(TAG, "deleteElements done");

        boolean status = StorageUtils.createFolderTree(context);

        Log.d(TAG, "resetAppDirStructure status is :" + status);

        // Returns true whatever createFolderTree reported, so the Boolean cast in onPostExecute
        // succeeds and the status is only logged.
        return true;
    }

    @Override
    protected void onPostExecute(Object status) {

        super.onPostExecute((Boolean) status);

        StorageUtils.setAppInitialized(preferences);

        TemplateState.getInstance().loadFonts(context);

    }
}
