/*
 * Holds three public string-helper fields and padTwoDigits, which pads only 0 to 9: 7 gives "07",
 * while 12 and -3 come back unchanged.
 */
package app.media;

public class ClockFormatSources {

    public static final String TAG = ClockFormatSources.class.getSimpleName();

    public StringTransform dateFormats;
    public StringMapper languageMap;
    public StringFunction dateLocalization;

    public static String padTwoDigits(int num) {
        return (num >= 0 && num <= 9 ? "0" + num : String.valueOf(num));
    }
}
