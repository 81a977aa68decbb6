/*
 * Builds two path prefixes once, when the class loads: the external storage root and a fonts
 * download folder beneath it, each ending in a file separator.
 */
package app.media;

import android.os.Environment;

import java.io.File;

public final class StoragePaths {

  public static final String storageRoot = new StringBuilder().append(Environment.getExternalStorageDirectory().toString()).append(File.separator).toString();
  public static final String fontsDownloadPath = new StringBuilder().append(StoragePaths.storageRoot).append(".ETabletAuthor/Fonts/Downloads/english").append(File.separator).toString();

}
