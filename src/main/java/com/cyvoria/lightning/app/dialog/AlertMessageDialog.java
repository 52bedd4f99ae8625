/*
 * Shows a one-button message box. The caller stores the text with setMessage, and when the base
 * class builds the dialog, onCreateAlertDialog sets the fixed title and the OK button and passes
 * that stored text on. setMessage must therefore be called before the dialog is created, or the
 * message shown is null.
 */
package com.cyvoria.lightning.app.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.cyvoria.lightning.app.dialog.alert.BaseAlertDialog;

public class AlertMessageDialog extends BaseAlertDialog {

    /*
     * DECLARE CONSTANTS
     */
    private static final String LOG_TAG = AlertMessageDialog.class
            .getSimpleName();

    /*
     * DECLARE VARIABLES
     */
    private boolean isShowing = false;

    private String mMessage;

    @Override
    public String getMessage() {
        return mMessage;
    }

    @Override
    public void setMessage(String pMessage) {
        this.mMessage = pMessage;
    }

    @Override
    protected void onCreateAlertDialog(AlertDialog.Builder builder, View customTitle,
            View customContent) {
        super.setTextButtonLeft("OK");
        super.setTitle("Alert Message Box");
        super.setMessage(this.getMessage());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

}
