/*
 * Shared watchdog countdown that, when it runs out, signals one
 * ITimerCheckGetFailLayersDataListener through a Handler via onDataLayerNotUpdate. Starting
 * cancels any running countdown, and cancelling also drops the listener, so the order of register
 * and start calls matters. isCountRunning and isFinish expose the countdown state to callers.
 */
package com.cyvoria.lightning.app.instance;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;

import com.cyvoria.lightning.helper.DebugLog;

public class TimeCountCheckingGetLayerData {

    /**
     * Holder class: the instance is built when getInstance first touches INSTANCE, and JVM class
     * initialization makes that happen only once.
     */
    private static class SingletonHolder {
        public static final TimeCountCheckingGetLayerData	INSTANCE	= new TimeCountCheckingGetLayerData();
    }

    public static TimeCountCheckingGetLayerData getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private CountDownTimer		mTimer;
    private boolean				isCountRunning	= false;
    /**
     * Set true on finish and never cleared by this class, so it stays true across later restarts.
     */
    private boolean				isFinish		= false;
    private final static int	TIME_SYS_DOWN	= 1001212;
    private Handler				updateUI;

    private ITimerCheckGetFailLayersDataListener	mFailLayersDataListener;

    private TimeCountCheckingGetLayerData() {
    }

    public boolean isCountRunning() {
        return isCountRunning;
    }

    public boolean isFinish() {
        return isFinish;
    }

    public void startCountDownTimer(int pMilisecond, int pInterval) {
        if (pMilisecond != -1) {
            // When a countdown is running this also clears the listener, so register the listener
            // after calling start, not before.
            CancelTimer();
            mTimer = new MyCountDown(pMilisecond, pInterval);
            isCountRunning = true;
            mTimer.start();
            updateUI = new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    boolean isHandled = true;
                    switch (msg.what) {
                        case TIME_SYS_DOWN:
                            if (mFailLayersDataListener != null) {
                                mFailLayersDataListener.onDataLayerNotUpdate();
                            }
                            break;

                        default:
                            isHandled = false;
                            break;
                    }
                    return isHandled;
                }
            });

        }
    }

    public void CancelTimer() {
        DebugLog.d("TIME_GETDATA_Fail", "CancelTimer");
        if (isCountRunning) {
            isCountRunning = false;
            // The listener is dropped together with the countdown; a cancel while nothing runs
            // keeps it.
            mFailLayersDataListener = null;
            mTimer.cancel();
        }
    }

    private class MyCountDown extends CountDownTimer {
        public MyCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            isFinish = true;
            // Cleared before posting, so a CancelTimer call after finishing does nothing and keeps
            // the listener.
            isCountRunning = false;
            DebugLog.d("TIME_GETDATA_Fail", "Finish");
            Message msg = updateUI.obtainMessage(TIME_SYS_DOWN);
            updateUI.sendMessage(msg);

        }

        /**
         * Ticks are only logged; the listener hears only the finish.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            DebugLog.d("TIME_GETDATA_Fail", "onTick count current time<<" + millisUntilFinished);

        }

    }

    public void registerITimerCheckGetFailLayersDataListener(ITimerCheckGetFailLayersDataListener pFailLayersDataListener) {
        this.mFailLayersDataListener = pFailLayersDataListener;
    }

    public interface ITimerCheckGetFailLayersDataListener {
        public void onDataLayerNotUpdate();
    }
}
