/*
 * Lets the user switch a snooze on or off and pick its length in hours and minutes. The choice is
 * kept in LightningPreferences, and the remaining time comes from a shared MyCountDownTimer.
 * Picking a nonzero length in the inner SnoozeTime dialog while the toggle is on sends a
 * SnoozeTimeTask. Its result reaches onResponseRequest, which on success stores the length and
 * restarts the countdown, and on failure clears the stored length and shows an alert. Unchecking
 * the toggle cancels the timer and resets the stored values when a network is present. The
 * fragment and its dialog share snoozeHour, snoozeMinute and mTotalMss.
 */
package com.cyvoria.lightning.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.cyvoria.lightning.R;
import com.cyvoria.lightning.app.dialog.alert.AlertDialogInterface;
import com.cyvoria.lightning.app.dialog.alert.BaseAlertDialog;
import com.cyvoria.lightning.app.instance.MyCountDownTimer;
import com.cyvoria.lightning.app.model.ErrorModel;
import com.cyvoria.lightning.app.prefers.LightningPreferences;
import com.cyvoria.lightning.fragment.abs.BaseFragment;
import com.cyvoria.lightning.helper.CommonUtility;
import com.cyvoria.lightning.helper.DialogUtility;
import com.cyvoria.lightning.helper.LightlingApplication;
import com.cyvoria.lightning.helper.LogTracker;
import com.cyvoria.lightning.helper.NetworkUtility;
import com.cyvoria.lightning.networks.task.SnoozeTimeTask;
import com.cyvoria.lightning.networks.task.abs.HttpLightningTask;

/**
 * Receives tick and finish callbacks from the shared timer, and on/off changes from its own
 * toggle.
 */
@SuppressLint("ValidFragment")
public class SnoozeSettingsFragment extends BaseFragment
        implements
          MyCountDownTimer.ITickChangedListener,
          CompoundButton.OnCheckedChangeListener, MyCountDownTimer.IFinishChangedListener
{

    public static final String SNOOZE_HANDLER = "snooze handler";

    public SnoozeSettingsFragment()
    {
    };

    public static final String SNOOZE_TIME = "snooze start time";
    private static final String LOG_TAG = SnoozeSettingsFragment.class.getSimpleName();

    private TimePicker timepick;
    private ToggleButton btnActive;
    private Button btnTimer;
    /**
     * Last chosen or restored length. The dialog's Set button writes it before the request
     * answers, so onResponseRequest saves these values. Hour and minute both 0 mean no length,
     * which makes the dialog's cancel and dismiss paths turn the toggle off.
     */
    private int snoozeHour = 0;

    private TextView tv_remaining_time;
    private int snoozeMinute = 0;

    private SnoozeTime snooze;

    private MyCountDownTimer mCountTimer;

    /**
     * Length in milliseconds. It is set only when Set picks a nonzero time, and a successful
     * response starts the countdown from it.
     */
    private int mTotalMss = 0;

    View rootView;

    /**
     * Counts onCheckedChanged calls and is only logged; the first call logs -1.
     */
    int count = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        rootView = inflater.inflate(R.layout.view_snooze_settings, container, false);

        // One dialog per view; the duration button and the toggle both show this same instance.
        snooze = new SnoozeTime();

        btnTimer = (Button) rootView.findViewById(R.id.btn_snooze_duration);
        btnActive = (ToggleButton) rootView.findViewById(R.id.btn_on_off_snooze);

        // The listener is attached before the stored state is applied. So the next call runs
        // onCheckedChanged whenever it really changes the toggle, and turning it on with no stored
        // length opens the dialog at once.
        btnActive.setOnCheckedChangeListener(this);
        btnActive.setChecked((LightningPreferences.getOnOffMode("snooze setting", 0) == 1) ? true : false);

        checkEnableButtonTime(LightningPreferences.getOnOffMode("snooze setting", 0));


        // local hour and minutes, in case received status not yet saved
        snoozeHour = LightningPreferences.getOnOffMode("SNOOZE_OLD_HOURS", 0);
        snoozeMinute = LightningPreferences.getOnOffMode("SNOOZE_OLD_MINUTES", 0);

        // Shows the last saved length text, or 00 : 00 when none was saved.
        btnTimer.setText(LightningPreferences.getStringValue("SNOOZE_TEMP", "00 : 00"));


        btnTimer.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                snooze.show(getFragmentManager());
            }
        });

        // Single shared timer; registering here routes its ticks and its finish to this fragment.
        mCountTimer = MyCountDownTimer.getInstance();
        mCountTimer.registerTickChangedListener(this);
        mCountTimer.registerFinishChangedListener(this);
        tv_remaining_time = (TextView) rootView.findViewById(R.id.tv_remaining_time);
        return rootView;
    }

    /**
     * Only 1 enables the duration button; 0 or any other value disables it.
     */
    private void checkEnableButtonTime(int isON)
    {
        if(isON == 1) 
        {
            btnTimer.setEnabled(true);
        }
        else 
        {
            btnTimer.setEnabled(false);
        }
    }


    @Override
    public void onMenuSelected(Class< ? extends BaseFragment> pFragment)
    {
        super.onMenuSelected(pFragment);
        replaceFragment(pFragment);
    }


    private String mTime;

    /**
     * save snooze duration and restart the countdown when the request succeeded
     */
    @Override
    protected void onResponseRequest(boolean isSaved, ErrorModel pResult, Class< ? extends BaseFragment> pFragment, boolean isMenuSelected)
    {
        // Stores on-mode 1, the formatted text and the hour and minute. It then cancels any
        // running countdown before starting a new one from mTotalMss, with 5000 as the step.
        if(isSaved == true)
        {
            savePrefers();
            mTime = CommonUtility.formatTime(snoozeHour, snoozeMinute);
            LightningPreferences.setStringValue("SNOOZE_TEMP", mTime);
            LightningPreferences.setOnOffMode("SNOOZE_OLD_HOURS", snoozeHour);
            LightningPreferences.setOnOffMode("SNOOZE_OLD_MINUTES", snoozeMinute);
            mCountTimer.CancelTimer();
            mCountTimer.startCountDownTimer(mTotalMss, 5000);
            btnTimer.setText(mTime);
            finish();
        }
        else
        {
            // Clearing the stored hour and minute means the next switch-on finds no length and
            // reopens the dialog. The toggle itself is left as it is.
            checkEnableButtonTime(0);
            LightningPreferences.setOnOffMode("SNOOZE_OLD_HOURS", 0);
            LightningPreferences.setOnOffMode("SNOOZE_OLD_MINUTES", 0);
            DialogUtility.alert(getActivity(), R.string.str_alert, R.string.str_setting_not_save, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    finish();
                }
            });
        }
    }


    /**
     * save snooze on/off mode as on
     */
    private void savePrefers()
    {
        LightningPreferences.setOnOffMode("snooze setting", 1);
    }


    /**
     * Non-static inner dialog, so it reads and writes the fragment's fields and views directly.
     */
    public class SnoozeTime extends BaseAlertDialog implements AlertDialogInterface.IAlertButtonClickListener, TimePicker.OnTimeChangedListener
    {
        @Override
        protected void onCreateAlertDialog(AlertDialog.Builder builder, View customTitle, View customContent)
        {
            setTextButtonLeft("Cancel");
            setTextButtonRight("Set");
            setTitle("Set Snooze Duration");
        }


        @Override
        protected View getCustomContentView(LayoutInflater inflater)
        {
            // A 24-hour picker, preset from the stored hour and minute so it opens on the last
            // saved length.
            View content = inflater.inflate(R.layout.dlg_time_picker, null);
            timepick = (TimePicker) content.findViewById(R.id.timePicker);
            timepick.setIs24HourView(true);

            timepick.setCurrentHour(LightningPreferences.getOnOffMode("SNOOZE_OLD_HOURS", 0));
            timepick.setCurrentMinute(LightningPreferences.getOnOffMode("SNOOZE_OLD_MINUTES", 0));

            // The time-changed listener is registered only from API level HONEYCOMB upward.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                timepick.setOnTimeChangedListener(this);
            }
            registerAlertButtonClickListener(this);
            return content;
        }


        @Override
        public void onAlertButtonClick(AlertDialogInterface.AlertButtonType pAlertButtonType)
        {
            // Clears focus before the values are read, so a value still being typed into the
            // picker is taken in first.
            timepick.clearFocus();

            if(pAlertButtonType == AlertDialogInterface.AlertButtonType.RIGHT)
            {
                snoozeHour = timepick.getCurrentHour();
                snoozeMinute = timepick.getCurrentMinute();
                // Example: 1 h 30 min gives 3,600,000 + 1,800,000 = 5,400,000 ms. The largest
                // pick, 23:59, is 86,340,000 ms, well inside int range.
                int mssTime = snoozeHour * 60 * 60 * 1000;
                int mssMinute = snoozeMinute * 60 * 1000;

                // If the toggle was on, unchecking it runs onCheckedChanged(false), which cancels
                // the timer and resets the stored values when a network is present.
                if(snoozeHour == 0 && snoozeMinute == 0)
                {
                    //turn selection of user to off
                    btnActive.setChecked(false);
                }
                else
                {
                    // With the toggle off, this value is kept but no request is sent, so nothing
                    // is stored.
                    mTotalMss = mssTime + mssMinute;

                    // send the snooze request only while snooze is switched on
                    if(btnActive.isChecked())
                    {
                        @SuppressWarnings("serial")
                        SnoozeTimeTask<ErrorModel> snoozeTask = new SnoozeTimeTask<ErrorModel>(LightlingApplication.getApContext(), true, 1) {};
                        snoozeTask.registerSaveSettingsListener(new HttpLightningTask.ISaveSettingsListener()
                        {

                            @Override
                            public void onResponseRequestTask(HttpLightningTask task, final boolean isSaved, int errorCode, final ErrorModel pResult)
                            {
                                // When the main activity is in the background, the result is
                                // queued through setPenddingHandler rather than updating views and
                                // finishing now. Otherwise it is handled at once. Both paths pass
                                // a null fragment and false.
                                if(getMainActivity().isInBackGround() == true)
                                {
                                    setPenddingHandler(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            onResponseRequest(isSaved, pResult, null, false);
                                        }
                                    });
                                }
                                else
                                {
                                    onResponseRequest(isSaved, pResult, null, false);
                                }
                            }
                        });
                        snoozeTask.execute();
                    }
                }
            }
            else
            {
                // Cancel keeps snoozeHour and snoozeMinute unchanged; only when both are 0 is the
                // toggle turned off.
                if(snoozeHour == 0 && snoozeMinute == 0)
                {
                    //turn selection of user to off
                    btnActive.setChecked(false);
                }
            }
        }

        
        @Override
        public void onDismiss(DialogInterface dialog)
        {
            Log.i("SNOOZE", "onDismiss Duration box");
            // The same rule on any dismissal: closing the dialog with no length chosen leaves
            // snooze off.
            if(snoozeHour == 0 && snoozeMinute == 0)
            {
                //turn selection of user to off
                btnActive.setChecked(false);
            }
            super.onDismiss(dialog);
        }


        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
        {
            try
            {
                // Writes the reported hour and minute back into the picker; any exception is
                // ignored.
                Log.i("SNOOZE", "hh:  " + hourOfDay + "mm:  " + minute);
                timepick.setCurrentHour(hourOfDay);
                timepick.setCurrentMinute(minute);
            }
            catch(Exception e)
            {
            }
        }
    }


    @Override
    public void onResume()
    {
        super.onResume();
        // A length in milliseconds, since it goes where mTotalMss goes; -1 means cleared. Values
        // of 5000 or less are skipped. For example, 4000 is ignored, while 600000 restarts a
        // 10-minute countdown.
        int snooze_keeped = LightningPreferences.getOnOffMode("SNOOZE_STICK_VALUE", -1);
        if(snooze_keeped != -1 && snooze_keeped > 5000)
        {
            mCountTimer.CancelTimer();
            mCountTimer.startCountDownTimer(snooze_keeped, 5000);
        }
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }


    @Override
    public void onStop()
    {
        super.onStop();
    }


    public String timeCalculate(int milliseconds)
    {
        // Splits the milliseconds into units and keeps hours within a day. For 5,400,000 ms this
        // gives 5400 s, 90 min and 1 h, shown as 01 : 30. For 90,000,000 ms it gives 25 h, shown
        // as 01 : 00, because whole days and leftover seconds are dropped.
        int seconds = (milliseconds / 1000);
        int minutes = seconds / 60;
        int hours = minutes / 60;
        int days = hours / 24;

        seconds = seconds - minutes * 60;
        minutes = minutes - hours * 60;
        hours = hours - days * 24;

        String time = "";

        // Single-digit hours and minutes get a leading zero, giving the same HH : MM form as the
        // 00 : 00 text used elsewhere.
        if(hours < 10)
        {

            if(minutes < 10)
            {
                time = time + "0" + hours + " :" + " " + "0" + minutes;
            }
            else
            {
                time = time + "0" + hours + " :" + " " + minutes;
            }
        }
        else
        {

            if(minutes < 10)
            {
                time = time + hours + " :" + " " + "0" + minutes;
            }
            else
            {
                time = time + hours + " :" + " " + minutes;
            }
        }
        return time;
    }


    /**
     * return remaining time
     */
    @Override
    public void onTickChange(int pMiliseconds)
    {
        tv_remaining_time.setText("" + timeCalculate(pMiliseconds));
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        LogTracker.writeLogToFile("snooze log: onCheckedChanged function");
        Log.i("SNOOZE", "" + count);

        // Switching on only enables the duration button. A request is sent only after a nonzero
        // length is set in the dialog.
        if(isChecked)
        {
            checkEnableButtonTime(1);
            // show time dialog if no duration has been set yet
            if(LightningPreferences.getOnOffMode("SNOOZE_OLD_HOURS", 0) == 0 && LightningPreferences.getOnOffMode("SNOOZE_OLD_MINUTES", 0) == 0)
            {
                LogTracker.writeLogToFile("/tsnooze log: duration = 0, show popup");
                snooze.show(getFragmentManager());
            }
        }

        else if(NetworkUtility.checkStatusNetwork(LightlingApplication.getApContext()))
        {

            // Switching off runs only with a network. It clears the display text, the stored
            // remaining value and the stored hour and minute, so onResume will not restart the
            // countdown.
            LogTracker.writeLogToFile("/tsnooze log: cancel");
            checkEnableButtonTime(0);
            mCountTimer.CancelTimer();
            tv_remaining_time.setText("00 : 00");
            
            if(mCountTimer == null)
            {
                mCountTimer = MyCountDownTimer.getInstance();
            }
            mCountTimer.requestOffSnooze(false);
            btnTimer.setText("00 : 00");
            LightningPreferences.setStringValue("SNOOZE_TEMP", "00 : 00");
            LightningPreferences.setOnOffMode("SNOOZE_STICK_VALUE", -1);
            LightningPreferences.setOnOffMode("SNOOZE_OLD_HOURS", 0);
            LightningPreferences.setOnOffMode("SNOOZE_OLD_MINUTES", 0);
        }
        else
        {
            // Without a network, the stored values stay untouched, and closing the alert finishes
            // the fragment.
            DialogUtility.alert(getActivity(), R.string.str_alert, R.string.str_setting_not_save, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    finish();
                }
            });
        }
        count += 1;
    }


    @Override
    public void onFinishChange()
    {
        // If the toggle was on, unchecking it runs onCheckedChanged(false), so the end of the
        // countdown goes through the same reset as switching off by hand.
        btnActive.setChecked(false);
        tv_remaining_time.setText("00 : 00");
    }

}
