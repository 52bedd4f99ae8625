package com.cyvoria.lightning.app.listener;

/**
 * Called on a time frequency request.
 */
public interface ITimeFrequencyRequestListener {
    /**
     * The flag is the only data passed to the listener.
     */
    public void onRequestPoint(boolean requested);
}
