/*
 * Alert whose message says the network is unavailable and which offers to open the system wireless
 * settings; only the right-hand Settings button acts.
 */
package com.cyvoria.lightning.app.dialog.confirm.setting;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.cyvoria.lightning.app.dialog.alert.AlertDialogInterface;
import com.cyvoria.lightning.app.dialog.alert.BaseAlertDialog;

public class NetworkSettingDialog extends BaseAlertDialog implements AlertDialogInterface.IAlertButtonClickListener {

    public NetworkSettingDialog() {
    }

    @Override
    protected void onCreateAlertDialog(AlertDialog.Builder pBuilder, View pTitleView, View pContentView) {

        // Title, message and button texts are fixed here and overwrite any values set through the
        // setters before creation.
        super.setTitle("Network is settings");
        super.setMessage("Network is not available. Do you want to go to settings menu?");
        super.setTextButtonLeft("Cancel");
        super.setTextButtonRight("Settings");

        super.registerAlertButtonClickListener(this);

    }

    @Override
    public void onAlertButtonClick(AlertDialogInterface.AlertButtonType pAlertButtonType) {
        // Left (Cancel) does nothing here, while Right starts the wireless settings screen with
        // the context from getActivityContext.
        if (pAlertButtonType == AlertDialogInterface.AlertButtonType.RIGHT) {
            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            super.getActivityContext().startActivity(intent);
        }
    }

}
