/*
 * Lets the user pick a start time on a 24-hour picker and hands it back as a formatted string. A
 * caller may seed the picker with setsHour and setsMinute before the dialog is shown, and
 * registers an IResultStartTime listener. When the content view is built, the picker is filled
 * from those fields and this class registers itself for the button clicks. Only the Set button
 * reads the picker, stores the hour and minute back into the fields and passes
 * CommonUtility.formatTime of them to the listener; Cancel does nothing here.
 */
package com.cyvoria.lightning.app.dialog;

import android.app.AlertDialog;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;

import com.cyvoria.lightning.R;
import com.cyvoria.lightning.app.configs.PreferenceConfigs;
import com.cyvoria.lightning.app.dialog.alert.AlertDialogInterface;
import com.cyvoria.lightning.app.dialog.alert.BaseAlertDialog;
import com.cyvoria.lightning.helper.CommonUtility;

public class StartTimePicker extends BaseAlertDialog implements
        AlertDialogInterface.IAlertButtonClickListener, PreferenceConfigs,
        TimePicker.OnTimeChangedListener {

    private String mTime = "";

    /**
     * These stay zero until set, so an unseeded picker opens at 0:00; after Set they hold the
     * chosen time, and a later rebuild of the view shows that time again.
     */
    private int sHour;
    private int sMinute;

    private TimePicker timepick;

    public static interface IResultStartTime {
        public void onStartTime(String pTime);
    }

    private IResultStartTime mResultStartTime;

    @Override
    protected void onCreateAlertDialog(AlertDialog.Builder builder, View customTitle,
            View customContent) {

        // set dialog left and right text button
        super.setTextButtonLeft("Cancel");
        super.setTextButtonRight("Set");

        // set dialog title
        super.setTitle("Set Start Time");
    }

    @Override
    protected View getCustomContentView(LayoutInflater pLayoutInflater) {
        View v = pLayoutInflater.inflate(R.layout.dlg_time_picker, null);

        timepick = (TimePicker) v.findViewById(R.id.timePicker);
        timepick.setIs24HourView(true);

        timepick.setCurrentHour(sHour);
        timepick.setCurrentMinute(sMinute);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            timepick.setOnTimeChangedListener(this);

        super.registerAlertButtonClickListener(this);
        return v;
    }

    @Override
    public void onAlertButtonClick(AlertDialogInterface.AlertButtonType pAlertButtonType) {

        if (pAlertButtonType == AlertDialogInterface.AlertButtonType.RIGHT) {

            // Clearing focus first lets a value still being edited in the picker's fields be
            // committed before it is read.
            timepick.clearFocus();

            sHour = timepick.getCurrentHour();
            sMinute = timepick.getCurrentMinute();

            mTime = CommonUtility.formatTime(sHour, sMinute);

            // With no listener registered, the formatted time is only kept in mTime.
            if (mResultStartTime != null) {
                mResultStartTime.onStartTime(mTime);
            }
        }

    }

    public void registerIResultStartTimeListener(
            IResultStartTime pResultStartTime) {
        this.mResultStartTime = pResultStartTime;
    }

    public int getsHour() {
        return sHour;
    }

    public void setsHour(int sHour) {
        this.sHour = sHour;
    }

    public int getsMinute() {
        return sMinute;
    }

    public void setsMinute(int sMinute) {
        this.sMinute = sMinute;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

        timepick.setCurrentHour(hourOfDay);
        timepick.setCurrentMinute(minute);

    }

}
