/*
 * Turns a "red;green;blue" string of integers into a packed Android colour int, either fully
 * opaque or with alpha scaled from a 0–100 opacity percentage, and returns opaque black when the
 * string does not split into exactly three tokens.
 */
package app.media;

import android.graphics.Color;

import java.util.StringTokenizer;

/**
 * Parses colour values given as "red;green;blue" strings.
 */
public final class ColorParser {
    static {
        new PreviewLog();
    }

    public static int parseColor(String aRgbVal){

        PreviewLog.logPreview("Color value is" + aRgbVal);

        StringTokenizer tokenizer = new StringTokenizer(aRgbVal, ";");

        // StringTokenizer skips empty tokens, so "10;;20" counts two and yields black. Each token
        // is trimmed, so " 10; 20 ;30" parses, but a non-numeric token makes parseInt throw
        // NumberFormatException.
        return (tokenizer.countTokens() == 3) ?
                Color.argb(255,    // Alpha
                        Integer.parseInt(tokenizer.nextToken().trim()), // Red
                        Integer.parseInt(tokenizer.nextToken().trim()), // Green
                        Integer.parseInt(tokenizer.nextToken().trim())  // Blue
                ) : Color.BLACK;
    }

    public static int parseColorWithOpacity(String aRgbVal, int opacity){
        PreviewLog.logPreview("Color value is" + aRgbVal);

        StringTokenizer tokenizer = new StringTokenizer(aRgbVal, ";");

        if (tokenizer.countTokens() == 3) {
            // Truncates the percentage to a 0–255 alpha: opacity 50 gives 0.5*255 = 127.5, cast to
            // 127.
            int finalOpacity = (int)((opacity/100.0f)*255.0f);
            PreviewLog.logPreview("opacity is " + opacity);
            PreviewLog.logPreview("finalOpacity is" + finalOpacity);
            return Color.argb(finalOpacity,    // Alpha
                        Integer.parseInt(tokenizer.nextToken().trim()), // Red
                        Integer.parseInt(tokenizer.nextToken().trim()), // Green
                        Integer.parseInt(tokenizer.nextToken().trim())  // Blue
                );
        }
        return Color.BLACK;
    }
}
