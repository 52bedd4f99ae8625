/*
 * Confirm outcomes and the callback that receives OK or CANCEL from ConfirmDialog.
 */
package com.cyvoria.lightning.app.dialog.confirm;

public interface ConfirmDialogInterface {

    enum ConfirmType {
        OK, CANCEL
    }

    public interface IConfirmButtonClickListener {
        void onConfirmButtonClick(ConfirmType pType);
    }

}
