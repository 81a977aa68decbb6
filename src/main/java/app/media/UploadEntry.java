package app.media;

/**
 * One file of an upload: its local path and the line that announces it to the device.
 */
public final class UploadEntry {

    public final String path;
    public final String summary;

    public UploadEntry(String path, String summary) {
        this.path = path;
        this.summary = summary;
    }
}
