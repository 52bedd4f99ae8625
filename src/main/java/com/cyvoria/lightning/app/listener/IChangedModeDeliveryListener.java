package com.cyvoria.lightning.app.listener;

/**
 * When the Mode deliveryTo is changed, call this listener.
 */
public interface IChangedModeDeliveryListener {
    /**
     * Passes no data, only that the delivery mode changed.
     */
    public void onChangedModeDelivery();
}
