package app.media;

import com.samsung.player.element.prop.ElementLayoutParams;

/**
 * Fits one rectangle into another.
 */
public final class FillInLayoutHelper {

    private FillInLayoutHelper() {
    }

    /**
     * Scales content to the largest size that fits inside the area with its aspect ratio kept, and
     * centres it there. The position returned is relative to the area's own top left corner, so a
     * 1920 x 1080 content in a 1080 x 1920 area gives 0, 656, 1080, 608. The positions passed in
     * are not read.
     */
    public static ElementLayoutParams fillIn(ElementLayoutParams content, ElementLayoutParams area) {
        float scale = Math.min((float) area.getWidth() / content.getWidth(), (float) area.getHeight() / content.getHeight());
        int width = Math.round(content.getWidth() * scale);
        int height = Math.round(content.getHeight() * scale);
        return new ElementLayoutParams((area.getWidth() - width) / 2, (area.getHeight() - height) / 2, width, height);
    }
}
