/*
 * Writes debug-level Android log lines, each prefixed with "[preview] ".
 */
package app.media;

import android.util.Log;

public class PreviewLog {
    /**
     * This class's simple name, whatever class makes the call.
     */
    private static final String tag;

    static {
        tag = PreviewLog.class.getSimpleName();
    }

    private boolean debugEnabled;
    private String className;

    public PreviewLog(Object object, boolean debugEnabled) {
        this.className = object.getClass().getSimpleName();
        this.debugEnabled = debugEnabled;
    }

    public PreviewLog() {
    }

    public static void logPreview(String msg) {
        Log.d(tag, "[preview] " + msg);
    }

    public static void logPreviewText(String msg) {
        Log.d(tag, "[preview] " + msg);
    }

    /**
     * Only toString is logged, giving class and message but no stack trace; logException logs the
     * full trace.
     */
    public static void logPreview(Exception type) {
        Log.d(tag, "[preview] " + type.toString());
    }

    /**
     * Logs the exception with its stack trace, causes included.
     */
    public static void logException(Throwable throwable) {
        Log.d(tag, "[preview] " + Log.getStackTraceString(throwable));
    }
}
