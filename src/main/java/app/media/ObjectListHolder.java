/*
 * Holds a private list of objects that starts as null and has no accessors.
 */
package app.media;

import java.util.List;

public final class ObjectListHolder {
    private List<Object> items = null;
}
