package com.samsung.player.element;

import android.view.View;

import com.samsung.player.element.player.ElementPlayer;

/**
 * Listener of Element operation.
 *
 *
 */

public interface ElementListener {
    /**
     * Use this method before the element(View, Player) is prepared.
     *
     *  @param player         Player about to be prepared
     */
    void onElementPrePrepare(ElementPlayer player);

    /**
     * Use this method when the element(View, Player) has been added.
     *
     * @param player     Added player
     */
    void onElementPlayerAdded(ElementPlayer player);

    /**
     * Use this method when the element(View, Player) has been removed.
     *
     * @param id         Removed element id
     */
    void onElementRemoved(String id);

    /**
     * Use this method when the element(View, Player) has been clicked.
     *
     * @param id  Element id which has been clicked
     */
    void onElementClicked(String id);

    /**
     * Use this method when the element(player) has been completed.
     *
     * @param player  Changed Player
     * @param id      Element id which has been completed
     */
    void onElementMediaCompleted(View player, String id);

    /**
     * Use this method when the error occurs on the element.
     *
     * @param player          Changed Player
     * @param errorMessage    Error message
     */
    void onElementErrorOccured(View player, String errorMessage);
}
