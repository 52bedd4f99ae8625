package com.cyvoria.lightning.app.listener;

/**
 * When Ring layer changed, call this listener.
 */
public interface IRingLayerChanged {
    /**
     * Passes no data, only that the ring layer changed.
     */
    public void onRingLayerChanger();

}
