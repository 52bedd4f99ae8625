/*
 * Process-wide snooze countdown. startCountDownTimer runs an Android CountDownTimer whose tick and
 * finish callbacks post messages to a Handler, which forwards them to the registered tick and
 * finish listeners. Each tick also stores the remaining milliseconds in preferences. Finishing
 * runs a SnoozeTimeTask whose saved response stores the snooze setting as OFF. One instance is
 * shared through getInstance, so listeners registered by one caller replace those of another.
 */
package com.cyvoria.lightning.app.instance;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;

import com.cyvoria.lightning.app.configs.PreferenceConfigs;
import com.cyvoria.lightning.app.model.ErrorModel;
import com.cyvoria.lightning.app.prefers.LightningPreferences;
import com.cyvoria.lightning.helper.DebugLog;
import com.cyvoria.lightning.networks.task.SnoozeTimeTask;
import com.cyvoria.lightning.networks.task.abs.HttpLightningTask;

public class MyCountDownTimer {

    private static final String LOG_TAG             = MyCountDownTimer.class.getSimpleName();

    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static MyCountDownTimer	mInstance;
    private Context				mContext;
    private CountDownTimer		mTimer;
    private boolean				isRunCount	    = false;
    /**
     * Message what codes that only need to differ so that handleMessage can tell a finish from a
     * tick.
     */
    private final static int	TIME_SNOOZE_OUT	= 32406742;
    private final static int	TIME_SNOOZE_TICK	= 76406742;
    private Handler				updateUI;

    private ITickChangedListener	mTickChangedListener;
    private IFinishChangedListener	mFinishChangedListener;

    private MyCountDownTimer() {

    }

    public static MyCountDownTimer getInstance() {
        if (mInstance == null) {
            mInstance = new MyCountDownTimer();
        }
        return mInstance;
    }

    public void startCountDownTimer(int pMilisecond, int pInterval) {
        // A value of -1 leaves the timer, flag and handler unchanged. Otherwise a running countdown
        // is cancelled first, so only one ticks and finishes.
        if (pMilisecond != -1) {
            CancelTimer();
            mTimer = new MyCountDown(pMilisecond, pInterval);
            isRunCount = true;
            mTimer.start();
            // Assigned right after start. The countdown callbacks read this field, so each one
            // posts to the newest handler.
            updateUI = new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    boolean isHandled = true;

                    switch (msg.what) {
                        case TIME_SNOOZE_TICK:
                            int times = msg.arg1;
                            // Remaining time is saved only while a tick listener is registered, so
                            // after clearTickListener ticks are neither shown nor stored.
                            if (mTickChangedListener != null) {
                                mTickChangedListener.onTickChange(times);
                                LightningPreferences.setOnOffMode("SNOOZE_STICK_VALUE", times);
                            }
                            break;
                        case TIME_SNOOZE_OUT:
                            if (mFinishChangedListener != null) {
                                mFinishChangedListener.onFinishChange();
                            }
                            break;
                        default:
                            isHandled = false;
                    }
                    return isHandled;
                }
            });

        }
    }

    /**
     * Does nothing before the first start. Listeners and the handler are kept, so a later start
     * reuses them.
     */
    public void CancelTimer() {
        if (isRunCount) {
            isRunCount = false;
            mTimer.cancel();
        }
    }

    public void clearTickListener() {
        mTickChangedListener = null;
    }

    private class MyCountDown extends CountDownTimer {
        public MyCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {

            // Sent without a loading dialog, before the finish listener is notified.
            requestOffSnooze(false);
            Message msg = updateUI.obtainMessage(TIME_SNOOZE_OUT);
            updateUI.sendMessage(msg);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            Message msg = updateUI.obtainMessage(TIME_SNOOZE_TICK);
            // The long remaining time is narrowed to int; for example, 90000 ms left becomes arg1
            // 90000. The value is exact up to Integer.MAX_VALUE, about 24.8 days.
            msg.arg1 = (int) millisUntilFinished;
            updateUI.sendMessage(msg);

        }

    }

    /**
     * Builds a SnoozeTimeTask with mContext, the loading-dialog flag and 0, then runs it. When the
     * response reports pIsSaved the snooze setting is stored as OFF; otherwise nothing changes.
     */
    public void requestOffSnooze(boolean isShowLoadingDialog) {
        SnoozeTimeTask<ErrorModel> snoozeTimeTask = new SnoozeTimeTask<ErrorModel>(mContext, isShowLoadingDialog, 0) {
        };
        snoozeTimeTask.registerSaveSettingsListener(new HttpLightningTask.ISaveSettingsListener() {

            @Override
            public void onResponseRequestTask(HttpLightningTask pTask, boolean pIsSaved, int pStateCode, ErrorModel pResult) {
                if (pIsSaved) {
                    LightningPreferences.setOnOffMode("snooze setting", PreferenceConfigs.OFF);
                    // The tag is LOG_TAG followed by the class name again, giving
                    // MyCountDownTimerMyCountDownTimer.
                    DebugLog.d(LOG_TAG + MyCountDownTimer.class.getSimpleName(), "Saved");

                }
            }
        });
        snoozeTimeTask.execute();
    }

    /**
     * Single slot; each register call replaces the previous listener.
     */
    public void registerTickChangedListener(ITickChangedListener pTickChangedListener) {
        this.mTickChangedListener = pTickChangedListener;
    }

    public void registerFinishChangedListener(IFinishChangedListener pFinishChangedListener) {
        this.mFinishChangedListener = pFinishChangedListener;
    }

    public interface ITickChangedListener {
        void onTickChange(int pMillisUntilFinished);
    }

    public interface IFinishChangedListener {
        void onFinishChange();
    }

}
