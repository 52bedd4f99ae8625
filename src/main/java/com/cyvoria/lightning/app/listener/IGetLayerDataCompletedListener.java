package com.cyvoria.lightning.app.listener;

/**
 * When download data of layers done. Call this listener.
 */
public interface IGetLayerDataCompletedListener {
    /**
     * Passes no data, only that the layer download finished.
     */
    public void onGetDataCompleted();
}
