/*
 * Button positions of an alert dialog and the callback that reports which one was clicked.
 */
package com.cyvoria.lightning.app.dialog.alert;

public interface AlertDialogInterface {

    enum AlertButtonType {
        LEFT, RIGHT, MIDDLE
    }

    public interface IAlertButtonClickListener {
        void onAlertButtonClick(AlertButtonType pAlertButtonType);
    }
}
