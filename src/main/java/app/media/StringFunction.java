/*
 * Two-string operation returning a string; ClockFormatSources holds one.
 */
package app.media;

public interface StringFunction {
    public String apply(String s, String t);
}
