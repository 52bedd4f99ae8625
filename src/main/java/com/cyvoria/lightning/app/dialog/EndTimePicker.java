/*
 * Lets the user pick an end time on a 24-hour picker and hands it back as a formatted string. A
 * caller may seed the picker with seteHour and seteMinute before the dialog is shown, and
 * registers an IResultEndTime listener. When the content view is built, the picker is filled from
 * those fields and this class registers itself for the button clicks. Only the Set button reads
 * the picker, stores the hour and minute back into the fields and passes CommonUtility.formatTime
 * of them to the listener; Cancel does nothing here.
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

public class EndTimePicker extends BaseAlertDialog implements
        AlertDialogInterface.IAlertButtonClickListener, PreferenceConfigs,
        TimePicker.OnTimeChangedListener {

    private String mTime = "";

    /**
     * These stay zero until set, so an unseeded picker opens at 0:00; after Set they hold the
     * chosen time, and a later rebuild of the view shows that time again.
     */
    private int eHour;
    private int eMinute;

    private TimePicker timepick;

    public static interface IResultEndTime {
        public void onEndTime(String pTime);
    }

    private IResultEndTime mResultEndTime;

    @Override
    protected void onCreateAlertDialog(AlertDialog.Builder builder, View customTitle,
            View customContent) {

        // set dialog title
        super.setTitle("Set End Time");

        // set dialog left and right text button
        super.setTextButtonLeft("Cancel");
        super.setTextButtonRight("Set");
    }

    @Override
    protected View getCustomContentView(LayoutInflater pLayoutInflater) {
        View v = pLayoutInflater.inflate(R.layout.dlg_time_picker, null);

        timepick = (TimePicker) v.findViewById(R.id.timePicker);
        timepick.setIs24HourView(true);

        timepick.setCurrentHour(eHour);
        timepick.setCurrentMinute(eMinute);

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
            eHour = timepick.getCurrentHour();
            eMinute = timepick.getCurrentMinute();

            mTime = CommonUtility.formatTime(eHour, eMinute);

            // With no listener registered, the formatted time is only kept in mTime.
            if (mResultEndTime != null) {
                mResultEndTime.onEndTime(mTime);
            }

        }

    }

    public void registerIResultEndTimeListener(
            IResultEndTime pResultEndTime) {
        this.mResultEndTime = pResultEndTime;
    }

    public int geteHour() {
        return eHour;
    }

    public void seteHour(int eHour) {
        this.eHour = eHour;
    }

    public int geteMinute() {
        return eMinute;
    }

    public void seteMinute(int eMinute) {
        this.eMinute = eMinute;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

        timepick.setCurrentHour(hourOfDay);
        timepick.setCurrentMinute(minute);

    }

}
