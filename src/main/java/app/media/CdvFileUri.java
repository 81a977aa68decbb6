package app.media;

import android.net.Uri;

/**
 * Represents a cdvfile:// URI.
 */
public final class CdvFileUri {
    public final Uri uri;
    public final String fsName;
    public final String path;
    public final boolean isDirectory;

    // Don't allow constructing illegal instances.
    private CdvFileUri(Uri uri, String fsName, String path, boolean isDirectory) {
        this.uri = uri;
        this.fsName = fsName;
        this.path = path;
        this.isDirectory = isDirectory;
    }

    // Transforms a cdvfile file: style file uri into a CdvFileUri class instance.
    // Returns null if the given uri does not have a cdv file: style path.
    public static CdvFileUri parse(Uri uri) {
		if ("cdvfile".equals(uri.getScheme())) {
		    String path = uri.getPath();
		    if (path.length() > 0) {
		        // The search starts at 1 to skip the leading slash. A path like "/persistent" has
		        // no second slash and yields null.
		        int index = path.indexOf('/', 1);
		        if (index >= 0) {
		            String fsName = path.substring(1, index);
		            path = path.substring(index);
		            boolean isDirectory = (path.charAt(path.length() - 1) == '/');
		            return new CdvFileUri(uri, fsName, path, isDirectory);
		        }
		    }
		}
		return null;
	}

	@Override
	public String toString() {
		return uri.toString();
	}
}
