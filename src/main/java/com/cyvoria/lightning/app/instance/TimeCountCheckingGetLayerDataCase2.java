/*
 * Second shared watchdog countdown that calls onNoChange on one registered
 * ITimerCheckTimestampChangedListener when it runs out. Unlike TimeCountCheckingGetLayerData,
 * restarting keeps the listener, CancelTimer on a running countdown drops it, and there is no
 * finish flag. The finish is delivered through a Handler created on each start.
 */
package com.cyvoria.lightning.app.instance;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;

import com.cyvoria.lightning.helper.DebugLog;

public class TimeCountCheckingGetLayerDataCase2 {

    private static final String LOG_TAG = TimeCountCheckingGetLayerData.class.getSimpleName();

    /**
     * The instance is created once, on the first getInstance call, by JVM class initialization of
     * the holder.
     */
    private static class SingletonHolder {
        public static final TimeCountCheckingGetLayerDataCase2 INSTANCE = new TimeCountCheckingGetLayerDataCase2();
    }

    public static TimeCountCheckingGetLayerDataCase2 getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private CountDownTimer			mTimer;
    private boolean					isCountRunning			    = false;

    /**
     * Message what code; only its match in handleMessage matters.
     */
    private final static int		TIME_NOT_UPDATE_DATA	= 40086742;
    private Handler					updateUI;

    private ITimerCheckTimestampChangedListener	mTimestampChangedListener;

    private TimeCountCheckingGetLayerDataCase2() {
    }

    public boolean isCountRunning() {
        return isCountRunning;
    }

    public void startCountDownTimer(int pMilisecond, int pInterval) {
        if (pMilisecond != -1) {
            // Stops a running countdown without calling CancelTimer, so a listener registered
            // before starting is kept.
            if (mTimer != null) {
                mTimer.cancel();
            }
            mTimer = new MyCountDown(pMilisecond, pInterval);
            isCountRunning = true;
            mTimer.start();
            // Replaced on every start. The countdown callbacks read this field, so they post to
            // the newest handler.
            updateUI = new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    boolean isHandled = true;
                    switch (msg.what) {
                        case TIME_NOT_UPDATE_DATA:
                            // The listener is null if CancelTimer ran and none was registered
                            // since; the finish is then dropped.
                            if (mTimestampChangedListener != null) {
                                mTimestampChangedListener.onNoChange();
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

        DebugLog.d("TIME_GETDATA_NOT NEW DATA", "CancelTimer");
        // Only a running countdown is cancelled and its listener cleared. After a finish,
        // isCountRunning is already false and the listener stays.
        if (isCountRunning) {
            isCountRunning = false;
            mTimestampChangedListener = null;
            mTimer.cancel();
        }
    }

    private class MyCountDown extends CountDownTimer {
        public MyCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {

            DebugLog.d("TIME_GETDATA_NOT NEW DATA", "Finish");
            // Reset before posting, so isCountRunning reports false once the finish is sent.
            isCountRunning = false;
            Message msg = updateUI.obtainMessage(TIME_NOT_UPDATE_DATA);
            updateUI.sendMessage(msg);

        }

        /**
         * Ticks are only logged.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            DebugLog.d("TIME_GETDATA_NOT NEW DATA", "onTick count current time<<" + millisUntilFinished);
        }

    }

    /**
     * Single slot; a new registration replaces the old listener and survives restarts.
     */
    public void registerTimerCheckTimestampChangedListener(ITimerCheckTimestampChangedListener pTimestampChangedListener) {
        this.mTimestampChangedListener = pTimestampChangedListener;
    }

    public interface ITimerCheckTimestampChangedListener {
        public void onNoChange();
    }
}
