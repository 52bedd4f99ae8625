package com.cyvoria.lightning.app.listener;

/**
 * When download data of layers fail. Call this listener.
 */
public interface IGetDataLayersFailListener {
    /**
     * Passes no cause, only that the layer download failed.
     */
    public void onGetDataFail();
}
