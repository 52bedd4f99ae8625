package com.cyvoria.lightning.app.listener;

/**
 * When draw icon to map done. Call this listener
 */
public interface IDrawIconToMapDone {
    /**
     * Passes no data, only that drawing the icons finished.
     */
    public void onDrawIconToMapCompleted();
}
