/*
 * Yes/no alert that shows Cancel on the left and OK on the right, and reports clicks as CANCEL or
 * OK to a registered IConfirmButtonClickListener.
 */
package com.cyvoria.lightning.app.dialog.confirm;

import android.app.AlertDialog;
import android.view.View;

import com.cyvoria.lightning.app.dialog.alert.AlertDialogInterface;
import com.cyvoria.lightning.app.dialog.alert.BaseAlertDialog;

public class ConfirmDialog extends BaseAlertDialog implements AlertDialogInterface.IAlertButtonClickListener {

    /** button on confirm Click Listener */
    private ConfirmDialogInterface.IConfirmButtonClickListener	mConfirmButtonClickListener;

    public void registerConfirmButtonClickListener(ConfirmDialogInterface.IConfirmButtonClickListener pConfirmButtonClickListener) {
        this.mConfirmButtonClickListener = pConfirmButtonClickListener;
    }

    @Override
    protected void onCreateAlertDialog(AlertDialog.Builder pBuilder, View pTitleView, View pContentView) {

        // Set during dialog creation, so these texts override any set earlier through the setters.
        super.setTextButtonLeft("Cancel");
        super.setTextButtonRight("OK");

        // Registers itself, replacing any alert listener a caller registered before the dialog was
        // built.
        super.registerAlertButtonClickListener(this);

    }

    @Override
    public void onAlertButtonClick(AlertDialogInterface.AlertButtonType pAlertButtonType) {
        // A MIDDLE or null button type is ignored, and nothing is reported while no confirm
        // listener is registered.
        if (mConfirmButtonClickListener != null) {
            if (pAlertButtonType == AlertDialogInterface.AlertButtonType.LEFT) {
                mConfirmButtonClickListener.onConfirmButtonClick(ConfirmDialogInterface.ConfirmType.CANCEL);
            } else if (pAlertButtonType == AlertDialogInterface.AlertButtonType.RIGHT) {
                mConfirmButtonClickListener.onConfirmButtonClick(ConfirmDialogInterface.ConfirmType.OK);
            }
        }
    }

}
