package com.cyvoria.lightning.app.listener;

/**
 * When the application receive a push notification. Call this listener.
 */
public interface ILightningReceiverGCMListener {
    /**
     * Title and body of the notification arrive as separate strings.
     */
    public void onLightningReceiver(String titleNotification, String contentNotification);
}
