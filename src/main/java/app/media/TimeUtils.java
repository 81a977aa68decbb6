/*
 * Converts a fixed-position HH?MM?SS string to seconds, giving 0 for null or empty input. Loading
 * the class creates a PreviewLog.
 */
package app.media;

public final class TimeUtils {

    static {
        new PreviewLog();
    }

    public static long parseDurationSeconds(String durationString) {
        long seconds = 0;

        if (durationString != null && !durationString.isEmpty()) {
            // Fixed offsets: "01:02:03" gives 3600 + 120 + 3 = 3723.
            int hh = Integer.parseInt(durationString.substring(0, 2));
            seconds += hh * 60 * 60;

            int mm = Integer.parseInt(durationString.substring(3, 5));
            seconds += mm * 60;

            int ss = Integer.parseInt(durationString.substring(6, 8));
            seconds += ss;
        }
        return seconds;
    }
}
