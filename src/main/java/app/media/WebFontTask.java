package app.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.IOException;

/**
 *  WebFontTask class has one parameter and one return (background, progress,
 * result)
 */
public final class WebFontTask extends AsyncTask<String, Integer, Boolean> {
    private Context context;

    private SharedPreferences preferences;

    public WebFontTask(Context context) {
        super();
        this.context = context;

        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return copyFonts(params);
    }

    /**
     * copy the given asset paths to storage; for the web font folder, store its font listing instead
     */
    private Boolean copyFonts(String... params) {
        for (String param : params) {

            // Only the web font folder, in any letter case, is listed instead of copied. Every
            // other parameter is treated as an asset path and copied to storage.
            if (param.equalsIgnoreCase("www/font")) {

                String pathName = "www/font".replace("\"", "").trim();

                try {

                    StringBuilder builder = new StringBuilder();
                    String fontListing = StorageUtils.listAssetPaths(context, pathName, builder);

                    // Drops the trailing comma, e.g. "a.ttf,b.ttf," becomes "a.ttf,b.ttf". With no
                    // comma at all, the listing is kept as it is.
                    int lastComma = fontListing.lastIndexOf(",");
                    String fontListingUpdated = lastComma >= 0 ? fontListing.substring(0, lastComma) : fontListing;
                    TemplateState.getInstance().currentName = fontListingUpdated;

                } catch (IOException e) {
                    e.printStackTrace();

                }

            } else {

                StorageUtils.copyAssetsToStorage(context, param);

            }
        }
        return Boolean.TRUE;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
    }
}
