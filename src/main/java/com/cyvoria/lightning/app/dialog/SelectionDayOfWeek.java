/*
 * Lets the user choose on which weekdays an alert repeats, with one checkbox per day. The per-day
 * state lives in the Day enum constants, which are shared by every instance and by any code
 * reading them, and getDays exposes them to the caller. Building the content view loads each day's
 * mode from LightningPreferences into its constant and its checkbox. Each toggle then writes ON or
 * OFF into the tagged constant, and the Cancel button reloads the stored modes. This class writes
 * nothing to LightningPreferences itself.
 */
package com.cyvoria.lightning.app.dialog;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.cyvoria.lightning.R;
import com.cyvoria.lightning.app.configs.PreferenceConfigs;
import com.cyvoria.lightning.app.dialog.alert.AlertDialogInterface;
import com.cyvoria.lightning.app.dialog.alert.BaseAlertDialog;
import com.cyvoria.lightning.app.prefers.LightningPreferences;

public class SelectionDayOfWeek extends BaseAlertDialog implements
        AlertDialogInterface.IAlertButtonClickListener, PreferenceConfigs,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Indexed in step with days: index 0 holds the Monday box and index 6 the Sunday box, so the
     * loop in initControls pairs each box with its Day.
     */
    private CheckBox[] checkBoxs = new CheckBox[7];

    private Day[] days = {Day.MON, Day.TUE, Day.WED, Day.THU, Day.FRI,
            Day.SAT, Day.SUN};

    /**
     * Each constant pairs a preference key with a mutable value; the 1 given here lasts only until
     * initControls loads the stored mode.
     */
    public enum Day {

        MON("mon", 1), TUE("tue", 1), WED("wed", 1), THU("thu", 1), FRI("fri", 1), SAT("sat", 1), SUN(
                "sun", 1),;

        private String key;
        private int value;

        private Day(String key, int value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

    }

    public Day[] getDays() {
        return days;
    }

    @Override
    protected void onCreateAlertDialog(AlertDialog.Builder builder, View customTitle,
            View customContent) {

        // set dialog title
        super.setTitle("Set Alert Repeat");

        // set dialog right and left button
        super.setTextButtonRight("Set");
        super.setTextButtonLeft("Cancel");

        super.registerAlertButtonClickListener(this);
    }

    @Override
    protected View getCustomContentView(LayoutInflater pLayoutInflater) {
        View v = pLayoutInflater.inflate(R.layout.dlg_view_day_of_week, null);
        initControls(v);
        return v;
    }

    @Override
    public void onAlertButtonClick(AlertDialogInterface.AlertButtonType pAlertButtonType) {

        // Set keeps the toggled states in the Day constants; Cancel puts back the stored ones.
        switch (pAlertButtonType) {

        case LEFT:
            for (Day day : days) {
                // For example, unchecking Tuesday sets TUE to OFF; pressing Cancel rereads the
                // stored mode for the key tue and puts it back into TUE.
                day.setValue(LightningPreferences.getOnOffMode(day.getKey(), ON));
            }
            break;

        case RIGHT:

            break;
        }

    }

    private void initControls(View v) {

        checkBoxs[0] = (CheckBox) v.findViewById(R.id.monDay);
        checkBoxs[1] = (CheckBox) v.findViewById(R.id.tueDay);
        checkBoxs[2] = (CheckBox) v.findViewById(R.id.wedDay);
        checkBoxs[3] = (CheckBox) v.findViewById(R.id.thuDay);
        checkBoxs[4] = (CheckBox) v.findViewById(R.id.friDay);
        checkBoxs[5] = (CheckBox) v.findViewById(R.id.satDay);
        checkBoxs[6] = (CheckBox) v.findViewById(R.id.sunDay);

        for (int i = 0; i < checkBoxs.length; i++) {
            checkBoxs[i].setTag(days[i]);
            // The listener is attached before setChecked. A stored "off" on a fresh, unchecked
            // box fires nothing, so the Day value is taken from storage first.
            checkBoxs[i].setOnCheckedChangeListener(this);

            days[i].setValue(LightningPreferences.getOnOffMode(days[i].getKey(), ON));
            // A box is checked only when the stored mode equals ON; if that differs from the box's
            // current state, onCheckedChanged fires and writes the matching ON or OFF.
            checkBoxs[i].setChecked(LightningPreferences.getOnOffMode(
                    days[i].getKey(), ON) == ON);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // The tag set in initControls tells which Day this box stands for.
        Day day = (Day) buttonView.getTag();

        if (isChecked) {
            day.setValue(ON);
        } else {
            day.setValue(OFF);
        }

    }

}
