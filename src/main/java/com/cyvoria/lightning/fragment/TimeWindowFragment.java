/*
 * Lets the user edit an alert time window (start time, end time and the days it repeats) and sends
 * it to the server when they leave the screen. The shared `days` array holds each day's 1/0 repeat
 * flag. It is loaded from preferences in onCreateView, changed by the day dialog, read by the
 * request URL builder and written back by savePrefers. The start and end pickers keep the chosen
 * times; the button labels only display them. Leaving through back or the menu runs
 * TimeWindowTask, and onResponseRequest saves preferences and navigates only after the server
 * reports success.
 */
package com.cyvoria.lightning.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;

import com.cyvoria.lightning.R;
import com.cyvoria.lightning.app.configs.PreferenceConfigs;
import com.cyvoria.lightning.app.configs.RequestConfigs;
import com.cyvoria.lightning.app.dialog.EndTimePicker;
import com.cyvoria.lightning.app.dialog.SelectionDayOfWeek.Day;
import com.cyvoria.lightning.app.dialog.StartTimePicker;
import com.cyvoria.lightning.app.dialog.alert.AlertDialogInterface.AlertButtonType;
import com.cyvoria.lightning.app.dialog.alert.AlertDialogInterface.IAlertButtonClickListener;
import com.cyvoria.lightning.app.dialog.alert.BaseAlertDialog;
import com.cyvoria.lightning.app.model.ErrorModel;
import com.cyvoria.lightning.app.prefers.LightningPreferences;
import com.cyvoria.lightning.fragment.abs.BaseFragment;
import com.cyvoria.lightning.gcm.GCMRequester;
import com.cyvoria.lightning.helper.ApiUtils;
import com.cyvoria.lightning.helper.CommonUtility;
import com.cyvoria.lightning.helper.DebugLog;
import com.cyvoria.lightning.helper.DialogUtility;
import com.cyvoria.lightning.networks.task.abs.HttpLightningTask;
import com.cyvoria.lightning.networks.task.abs.HttpLightningTask.ISaveSettingsListener;

public class TimeWindowFragment extends BaseFragment implements
        StartTimePicker.IResultStartTime, EndTimePicker.IResultEndTime {

    private static final String LOG_TAG = TimeWindowFragment.class.getSimpleName();

    private View rootView;
    private Button btn_start_time;
    private Button btn_end_time;
    private RelativeLayout btnShowSelectDayOfWeek;
    private EndTimePicker mEndTime;
    private SelectionDayOfWeekv2 mSelectionDay;
    private StartTimePicker mStartTime;

    /**
     * Index i here matches days[i], Monday at 0 through Sunday at 6, and every loop in this class
     * relies on that pairing.
     */
    private CheckBox[] mRepeatSmall = new CheckBox[7];
    /**
     * These are the objects referenced by Day.MON to Day.SUN, so setValue on an element changes
     * that shared object for any other code reading the same constant.
     */
    private Day[] days = {
            Day.MON,
            Day.TUE,
            Day.WED,
            Day.THU,
            Day.FRI,
            Day.SAT,
            Day.SUN
    };

    /**
     * Read once when the fragment is constructed; these only seed the pickers and the onResume
     * log, while saving and the request read the pickers' own getters.
     */
    private int sHour = LightningPreferences.getOnOffMode("start hour", DEFAULT_START_HOUR);
    private int sMinute = LightningPreferences.getOnOffMode("start minute", DEFAULT_START_MINUTE);
    private int eHour = LightningPreferences.getOnOffMode("end hour", DEFAULT_END_HOUR);
    private int eMinute = LightningPreferences.getOnOffMode("end minute", DEFAULT_END_MINUTE);


    private String TAG_TIME = "TAG_TIME";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.view_time_window, container, false);
        // initControls must run first, because initVariables writes the labels of the buttons it
        // looks up; the other order would dereference null buttons.
        initControls();
        initVariables();


        mRepeatSmall[0] = (CheckBox) rootView.findViewById(R.id.monDay);
        mRepeatSmall[1] = (CheckBox) rootView.findViewById(R.id.tueDay);
        mRepeatSmall[2] = (CheckBox) rootView.findViewById(R.id.wedDay);
        mRepeatSmall[3] = (CheckBox) rootView.findViewById(R.id.thuDay);
        mRepeatSmall[4] = (CheckBox) rootView.findViewById(R.id.friDay);
        mRepeatSmall[5] = (CheckBox) rootView.findViewById(R.id.satDay);
        mRepeatSmall[6] = (CheckBox) rootView.findViewById(R.id.sunDay);


        // A day with no stored value defaults to 1, so a fresh install treats all seven days as
        // repeating and shows every box checked.
        for (int i = 0; i < mRepeatSmall.length; i++) {
            days[i].setValue(LightningPreferences.getOnOffMode(days[i].getKey(), 1));
            mRepeatSmall[i].setChecked(days[i].getValue() == 1);
        }


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only logs the stored window in the same castTime format the request uses; nothing here
        // reloads the state.
        String _startTime = CommonUtility.castTime(sHour, sMinute);
        String _endTime = CommonUtility.castTime(eHour, eMinute);
        DebugLog.e(LOG_TAG, "Start Time : " + _startTime + " End Time  : " + _endTime);
    }

    private void initControls() {
        btnShowSelectDayOfWeek = (RelativeLayout) rootView.findViewById(R.id.btn_settings_repeat_dayofweef);
        btn_start_time = (Button) rootView.findViewById(R.id.btn_start_time);
        btn_end_time = (Button) rootView.findViewById(R.id.btn_end_time);
        btnShowSelectDayOfWeek.setOnClickListener(new RepeatAlertOnClickListener());
        btn_start_time.setOnClickListener(new StartTimeOnClickListener());
        btn_end_time.setOnClickListener(new EndTimeOnClickListener());

    }

    private void initVariables() {
        mSelectionDay = new SelectionDayOfWeekv2();
        mStartTime = new StartTimePicker();
        mEndTime = new EndTimePicker();
        mStartTime.setsHour(sHour);
        mStartTime.setsMinute(sMinute);
        mEndTime.seteHour(eHour);
        mEndTime.seteMinute(eMinute);
        mStartTime.registerIResultStartTimeListener(this);
        mEndTime.registerIResultEndTimeListener(this);
        // Re-reads the same preference keys as the field initializers rather than using sHour and
        // the others, and formats them with formatTime for display.
        int startHour = LightningPreferences.getOnOffMode(
                "start hour", DEFAULT_START_HOUR);
        int startMinute = LightningPreferences.getOnOffMode(
                "start minute", DEFAULT_START_MINUTE);
        int endHour = LightningPreferences
                .getOnOffMode("end hour", DEFAULT_END_HOUR);
        int endMinute = LightningPreferences.getOnOffMode(
                "end minute", DEFAULT_END_MINUTE);
        String startTime = CommonUtility.formatTime(startHour, startMinute);
        String endTime = CommonUtility.formatTime(endHour, endMinute);
        btn_start_time.setText(startTime);
        btn_end_time.setText(endTime);
    }

    /**
     * Called by mStartTime after registration in initVariables; only the label changes here, and
     * the chosen hour and minute stay inside the picker until savePrefers or createUrl read them.
     */
    @Override
    public void onStartTime(String pStartTime) {
        btn_start_time.setText(pStartTime);
    }

    @Override
    public void onEndTime(String pEndTime) {
        btn_end_time.setText(pEndTime);
    }

    private class StartTimeOnClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            mStartTime.show(TimeWindowFragment.this);
        }
    }

    private class EndTimeOnClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            mEndTime.show(TimeWindowFragment.this);
        }

    }

    private class RepeatAlertOnClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            mSelectionDay.show(TimeWindowFragment.this);
        }
    }

    /**
     * Edits `days` live: each dialog checkbox writes its Day as soon as it is toggled, so the
     * array already holds the new choice before Set or Cancel is pressed.
     */
    private class SelectionDayOfWeekv2 extends BaseAlertDialog implements
            IAlertButtonClickListener, PreferenceConfigs, OnCheckedChangeListener {

        /**
         * A separate set of boxes from mRepeatSmall, filled each time the content view is
         * inflated.
         */
        private CheckBox[] checkBoxs = new CheckBox[7];

        public Day[] getDays() {
            return days;
        }

        @Override
        protected void onCreateAlertDialog(Builder pBuilder,
                                           View pCustomTitleView, View pCustomContentView) {
            setTitle("Set Alert Repeat");
            setTextButtonRight("Set");
            setTextButtonLeft("Cancel");
            registerAlertButtonClickListener(this);

        }

        @SuppressLint("InflateParams")
        @Override
        protected View getCustomContentView(LayoutInflater pInflater) {
            View content = pInflater.inflate(R.layout.dlg_view_day_of_week,
                    null);
            initControls(content);

            return content;

        }

        @Override
        public void onAlertButtonClick(AlertButtonType pAlertButtonType) {
            // Cancel restores the days from the checkboxes; Set shows the chosen days on them
            if (pAlertButtonType == AlertButtonType.LEFT) {
                // The fragment's boxes still hold the last accepted choice. For example, if Monday
                // was checked on the screen and unchecked in the dialog, onCheckedChanged set MON
                // to 0, and this loop sets it back to 1.
                for (int i = 0; i < mRepeatSmall.length; i++) {
                    if (mRepeatSmall[i].isChecked()) {
                        days[i].setValue(1);
                    } else {
                        days[i].setValue(0);
                    }
                }

            } else if (pAlertButtonType == AlertButtonType.RIGHT) {
                for (int i = 0; i < mRepeatSmall.length; i++) {
                    mRepeatSmall[i].setChecked(days[i].getValue() == 1);
                }
            }
            // Logs the resulting value of every day after either button.
            for (int i = 0; i < mRepeatSmall.length; i++) {
                Log.d(TAG_TIME, "SET   " + days[i].getKey() + "   value: " + days[i].getValue());

            }

        }

        /**
         * Each box gets its tag and listener before setChecked. A state change from setChecked
         * fires onCheckedChanged, which needs the tag to find its Day, and it rewrites the value
         * the box was just set from.
         */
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
                checkBoxs[i].setOnCheckedChangeListener(this);
                checkBoxs[i].setChecked(days[i].getValue() == 1);
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            // The tag is the Day attached in initControls(View), so the index of the box does not
            // need to be looked up.
            Day _day = (Day) buttonView.getTag();
            if (isChecked) {

                _day.setValue(1);
            } else {

                _day.setValue(0);
            }
            for (int i = 0; i < days.length; i++) {
                Log.d(TAG_TIME, days[i].getKey() + "   value: " + days[i].getValue());

            }
        }

    }

    @Override
    protected int getTitleResourceString() {
        return R.string.str_alert_settings;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * On success the preferences are written only now, so a failed request leaves the stored
     * window unchanged. The screen then either opens the selected fragment or finishes.
     */
    @Override
    protected void onResponseRequest(boolean isSaved, ErrorModel pResult,
                                     final Class<? extends BaseFragment> pFragment, final boolean isMenuSelected) {
        if (isSaved) {
            savePrefers();
            if (isMenuSelected) {
                replaceFragment(pFragment);
            } else {
                finish();
            }
        } else {
            // A time error keeps the user on this screen after the alert so the window can be
            // corrected; any other failure shows an alert and then leaves anyway without saving.
            if (pResult != null && pResult.getErrorCode() == RequestConfigs.RESULT_CODE_ERROR_TIME) {
                DialogUtility.alert(getActivity(), R.string.str_alert, R.string.str_error_time, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            } else {
                DialogUtility.alert(getActivity(), R.string.str_alert, R.string.str_setting_not_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (isMenuSelected) {
                            replaceFragment(pFragment);
                        } else {
                            finish();
                        }
                    }
                });

            }
        }
    }

    /**
     * Going back sends the current window to the server, and the outcome decides in
     * onResponseRequest whether this screen closes.
     */
    @Override
    public void onBackFragment() {
        TimeWindowTask<ErrorModel> timeTask = new TimeWindowTask<ErrorModel>(
                getActivity(), true) {
        };
        timeTask.registerSaveSettingsListener(new ISaveSettingsListener() {
            @SuppressWarnings("rawtypes")
            @Override
            public void onResponseRequestTask(HttpLightningTask task,
                                              final boolean isSaved, final int errorCode, final ErrorModel pResult) {
                // If the activity is in the background, the result handling is stored with
                // setPenddingHandler instead of running now, so dialogs and fragment changes
                // happen only while it is visible.
                if (!getMainActivity().isInBackGround()) {
                    // A null fragment with false selects the finish() branches of
                    // onResponseRequest.
                    onResponseRequest(isSaved, pResult, null, false);
                } else {
                    setPenddingHandler(new Runnable() {

                        @Override
                        public void run() {
                            onResponseRequest(isSaved, pResult, null, false);
                        }
                    });
                }
            }
        });
        timeTask.execute();
    }

    /**
     * Like onBackFragment, but passes the chosen fragment with true, so a successful save, or a
     * non-time failure, replaces this screen with pFragment.
     */
    @Override
    public void onMenuSelected(final Class<? extends BaseFragment> pFragment) {
        super.onMenuSelected(pFragment);
        TimeWindowTask<ErrorModel> timeTask = new TimeWindowTask<ErrorModel>(
                getActivity(), true) {
        };
        timeTask.registerSaveSettingsListener(new ISaveSettingsListener() {
            @SuppressWarnings("rawtypes")
            @Override
            public void onResponseRequestTask(HttpLightningTask task,
                                              final boolean isSaved, final int errorCode, final ErrorModel pResult) {
                if (!getMainActivity().isInBackGround()) {
                    onResponseRequest(isSaved, pResult, pFragment, true);
                } else {
                    setPenddingHandler(new Runnable() {

                        @Override
                        public void run() {
                            onResponseRequest(isSaved, pResult, pFragment,
                                    true);
                        }
                    });
                }
            }
        });
        timeTask.execute();

    }

    /**
     * Times come from the pickers' getters, which hold whatever the user last picked, and each
     * day's 1/0 flag is stored under its own key, matching the reads in onCreateView.
     */
    private void savePrefers() {
        LightningPreferences.setOnOffMode("start hour",
                mStartTime.getsHour());
        LightningPreferences.setOnOffMode(
                "start minute", mStartTime.getsMinute());
        LightningPreferences
                .setOnOffMode("end hour",
                        mEndTime.geteHour());
        LightningPreferences.setOnOffMode(
                "end minute", mEndTime.geteMinute());
        for (int i = 0; i < days.length; i++) {
            LightningPreferences.setOnOffMode(days[i].getKey(),days[i].getValue());
        }
    }

    /**
     * Carries no state of its own; its request is built from the enclosing fragment's pickers and
     * `days` at the moment createUrl runs.
     */
    private class TimeWindowTask<Result extends ErrorModel> extends
            HttpLightningTask<Result> {

        @SuppressWarnings("unchecked")
        public TimeWindowTask(Context pContext, boolean pShowLoading) {
            super(pContext, pShowLoading);
        }

        /**
         * Joins the keys of days whose value is 1, in Monday-to-Sunday order, with commas. The
         * length check decides whether a comma is needed: with MON and WED at 1, the result is
         * MON's key, then a comma, then WED's key. When no day is set, the result is the word
         * "never".
         */
        @Override
        protected String createUrl() {
            String repeat = "";
            for (int i = 0; i < days.length; i++) {
                int mode = days[i].getValue();
                if (repeat.length() > 0) {
                    if (mode == 1) {
                        repeat += "," + days[i].getKey();
                        Log.d(TAG_TIME, "DAYS []   " + days[i].getKey() + "   value: " + days[i].getValue());
                    }
                } else {
                    if (mode == 1) {
                        repeat += days[i].getKey();
                        Log.d(TAG_TIME, "DAYS []   " + days[i].getKey() + "   value: " + days[i].getValue());
                    }

                }
            }
            if (repeat.equals("")) {
                repeat += "never";
            }
            String _startTime = CommonUtility.castTime(mStartTime.getsHour(),
                    mStartTime.getsMinute());
            String _endTime = CommonUtility.castTime(mEndTime.geteHour(),
                    mEndTime.geteMinute());
            DebugLog.e(LOG_TAG, "Start Time : " + _startTime + " End Time  : "
                    + _endTime + " repeat : " + repeat);
            // The four placeholders are filled in order with the push registration id, the start
            // time, the end time and the repeat list.
            String url = ApiUtils.getRequestUrl(
                    "/alert/time?deviceToken={0}&start={1}&end={2}&repeat={3}",
                    new Object[]{
                            GCMRequester.getInstance().getRegistrationId(),
                            _startTime, _endTime, repeat
                    });
            DebugLog.e(LOG_TAG, url);
            return url;
        }

    }

}
