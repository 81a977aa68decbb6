package com.samsung.player.element;

/**
 * Callback for Element View.
 */
public interface ElementViewListener
{
    /**
     * This interface is separate from StateListener, so implementing one does not satisfy the
     * other.
     */
    void onViewAttached();
    void onViewDetached();
    void onViewDraw();
}
