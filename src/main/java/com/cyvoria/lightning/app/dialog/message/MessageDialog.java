/*
 * Plain message alert with a single OK button, placed in the negative (left) slot. No click
 * listener is registered, so clicks report nothing.
 */
package com.cyvoria.lightning.app.dialog.message;

import android.app.AlertDialog;
import android.view.View;

import com.cyvoria.lightning.app.dialog.alert.BaseAlertDialog;

public class MessageDialog extends BaseAlertDialog {

    @Override
    protected void onCreateAlertDialog(AlertDialog.Builder pBuilder, View pTitleView, View pContentView) {
        super.setTextButtonLeft("OK");
    }
}
