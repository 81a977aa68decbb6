/*
 * Callbacks for a view being attached, detached, and drawing a frame.
 */
package com.samsung.player.element;

public interface StateListener {
    void onViewAttached();
    void onViewDetached();
    void onViewDrawFrame();
}
