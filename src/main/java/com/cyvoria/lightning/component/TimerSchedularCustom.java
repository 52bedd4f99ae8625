package com.cyvoria.lightning.component;

import android.os.Handler;
import android.os.Message;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One-shot timer whose firing is posted to a Handler, so the listener runs on the thread that
 * created this object, which must have a Looper. The default delay is 120000 ms, two minutes.
 */
public class TimerSchedularCustom {
	private final static String LOG_TAG = TimerSchedularCustom.class.getSimpleName();
	private final static int  DELAY_MOVE_MAP_TO_CURRENT_LOC = 120000;
	private static final int  LOOP_WHAT_TIMER_TASK = 1021023422;
	private Handler updateUI;
	private TimerCustom mTimer;
	private TimerTaskCustom mTimerTask;

	/**
	 * Create default TimerSchedular class 
	 */
	public TimerSchedularCustom(OnTimerTaskListener pTimerTaskListener) {
		init(pTimerTaskListener, false, DELAY_MOVE_MAP_TO_CURRENT_LOC);
	}
	
	/**
	 * Create TimerSchedular class with option auto loop timer task
	 * @param pAutoResetWhenDone if true when timer task finish will automatic start timer task again
	 */
	public TimerSchedularCustom(OnTimerTaskListener pTimerTaskListener, boolean pAutoResetWhenDone) {
		init(pTimerTaskListener, pAutoResetWhenDone, DELAY_MOVE_MAP_TO_CURRENT_LOC);
	}
	
	/**
	 * Create TimerSchedular class with option auto loop timer task
	 * @param pAutoResetWhenDone  if true when time task finish will automatic start timer task again
	 * @param pTimeDelay  time to start timer task
	 */
	public TimerSchedularCustom(OnTimerTaskListener pTimerTaskListener, boolean pAutoResetWhenDone, int pTimeDelay) {
		init(pTimerTaskListener, pAutoResetWhenDone, pTimeDelay);
	}
	
	private void init(final OnTimerTaskListener pTimerTaskListener, final boolean pAutoResetWhenDone, final int pTimeDelay) {
		updateUI = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {

				switch (msg.what) {
					// Cancel, then the listener, so a timer the listener starts again is kept. A
					// cancelled Timer cannot schedule again, so an auto reset goes through
					// startTimerTask, which builds a fresh Timer and task.
					case LOOP_WHAT_TIMER_TASK:
						cancel(); // set flag to true
						if(pTimerTaskListener != null) {
							pTimerTaskListener.onTimerTaskFinish(mTimer, mTimerTask);
						}	
						if(pAutoResetWhenDone) {
							startTimerTask(pTimeDelay);
						}		
						return true;
					default:
						return false;
				}
			}
		});	
	}
	
	public void startTimerTask() {
		startTimerTask(DELAY_MOVE_MAP_TO_CURRENT_LOC);
	}
	
	/**
	 * Cancels the previous timer, task and pending message first, so at most one firing is
	 * outstanding.
	 */
	public void startTimerTask(int pTimeDelay) {
		if(mTimer != null) {
			cancelTimer();
			mTimer = null;
		}
		if(mTimerTask != null) {
			cancelTimerTask();
			mTimerTask = null;
		}
		if(updateUI != null) {
			updateUI.removeMessages(LOOP_WHAT_TIMER_TASK);
		}
		mTimer = new TimerCustom();
		mTimerTask = new TimerTaskCustom();
		mTimer.schedule(mTimerTask, pTimeDelay);
	}
	
	
	/**
	 * Valid only after startTimerTask; before it mTimer and mTimerTask are null.
	 */
	public void cancel() {
		cancelTimer();
		cancelTimerTask();
		updateUI.removeMessages(LOOP_WHAT_TIMER_TASK);
	}
	
	public void cancelTimer() {
		mTimer.cancelTimer(true);
	}
	
	public void cancelTimerTask() {
		mTimerTask.cancelTimerTask(true);
	}

	public class TimerCustom extends Timer {
		private boolean isCancelTask = false;
		
		/**
		 * Cancel Timer task
		 * @param pIsCancel set true to cancel Timer
		 */
		public void cancelTimer(boolean pIsCancel) {
			isCancelTask = pIsCancel;
			if(pIsCancel) {
				cancel();
			}
		}
		
		@Override
		public void schedule(TimerTask task, Date time) {

			if (!isCancelTask) {
				super.schedule(task, time);
			}
		}
	}

	public class TimerTaskCustom extends TimerTask {
		private boolean isCancelTimerTask = false;
		
		/**
		 * Cancel Timer task
		 * @param pIsCancel set true to cancel TimerTask
		 */
		public synchronized void cancelTimerTask(boolean pIsCancel) {
			isCancelTimerTask = pIsCancel;
			if(pIsCancel) {
				cancel();
			}
		}
		
		@Override
		public synchronized void run() {
			// Runs on the Timer thread; posting instead of calling the listener keeps it on the
			// handler's thread. The flag stops a cancelled task from posting; check and post hold
			// the task's lock, as cancelTimerTask does, so a cancel waits for a post under way.
			if (!isCancelTimerTask) {				
				Message msg = updateUI.obtainMessage(LOOP_WHAT_TIMER_TASK);// this what is for looping refreshing
				updateUI.sendMessage(msg);
			}
		}
	}

	/**
	 * Listener notified when the timer task finishes
	 */
	public interface OnTimerTaskListener {
		/**
		 * Called when Timetask finish
		 */
		public void onTimerTaskFinish(TimerCustom pTimer, TimerTaskCustom pTimerTask);
	}
}
