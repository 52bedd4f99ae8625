/*
 * Singleton that controls two alert displays, a scrolling crawler text line and pop-up message
 * dialogs, each switched on or off by an int preference that is compared with ON. showCrawlerText
 * reads the "text crawler" setting, puts the built text into the given TextView, and shows its
 * parent view only when the setting is ON and the text is not blank. showMessageBox reads "message
 * alert box" and either hands the message to a fragment that is in the background or opens a
 * dialog. The shared mQueue tracks the open dialogs across calls.
 */
package com.cyvoria.lightning.app.notify;

import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvoria.lightning.app.configs.PreferenceConfigs;
import com.cyvoria.lightning.app.dialog.AlertMessageDialog;
import com.cyvoria.lightning.app.dialog.alert.AlertDialogInterface;
import com.cyvoria.lightning.app.prefers.LightningPreferences;
import com.cyvoria.lightning.component.CrawlerTextView;
import com.cyvoria.lightning.fragment.abs.BaseFragment;
import com.cyvoria.lightning.helper.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NotificationHandlerMessage implements PreferenceConfigs {
	
	public static final int TICKER_SHOW_DURATION = 15;
	/**
	 * Display window in milliseconds: 15 * 60 * 1000 = 900000, which is 15 minutes.
	 */
	private static final long TICKER_TIMER = TICKER_SHOW_DURATION * 60 * 1000;
	private CountDownTimer countDownTimer;
	private StringBuilder sb_msg_receiver;
	private int isOnCrawler = -1;
	private int isShowMessageBox = -1;

	private static final String GCM_TASK = "GCM All Location Message: ";
	private static final String SERVER_DATETIME = "yyyy-MM-dd HH:mm:ss";
	private static final String DISPLAY_DATETIME = "hh:mm:ss aa";
	private static final int TICKER_TIME = 15;
	
	/**
	 * Dialogs opened by showMessageBox and not yet closed by a button, oldest first; one list
	 * shared by every call on the singleton.
	 */
	List<AlertMessageDialog> mQueue =  new ArrayList<AlertMessageDialog>();
	
	private static class SingletonHolder {
		public static NotificationHandlerMessage INSTANCE = new NotificationHandlerMessage();
	}

	private NotificationHandlerMessage() {
	}

	public static NotificationHandlerMessage getInstance() {
		return SingletonHolder.INSTANCE;
	}

	public int checkCountDownTimer(int timeMilis) {
		return 1;
	}

	/**
	 * Calculates how long the crawler text may still be shown, given the time it was shown at.
	 * Returns -1 when the display time has run out.
	 * **/
	private static int calTimeLeft(long pTimemilis) {
		int timeLeft = -1;
		long currentTime = System.currentTimeMillis();
		long delayTime = currentTime - pTimemilis;
		// Adds a 5-second margin to the elapsed time. Example: shown 60000 ms ago gives 65000 <
		// 900000, so 835000 is returned; shown 895000 ms ago gives 900000, which is not below the
		// limit, so the result is -1.
		if ((delayTime + 5000) < TICKER_TIMER) {
			timeLeft = (int) (TICKER_TIMER - (delayTime + 5000));
		}
		return timeLeft;
	}

	public void showCrawlerText(final TextView txtCrawlerText, final JSONObject result) {
		Log.w("show crawler text init called", "called");
		
		// Defaults to ON when the key has never been saved.
		isOnCrawler = LightningPreferences.getOnOffMode("text crawler", ON);
		sb_msg_receiver = new StringBuilder();
		result.optJSONArray("deviceRings");
		DebugLog.e(GCM_TASK, sb_msg_receiver.toString());
		Log.w("final text crawler string", sb_msg_receiver.toString() + "   <---   ");
		
		txtCrawlerText.setText(sb_msg_receiver.toString());
		ViewGroup parent = (ViewGroup) txtCrawlerText.getParent();
		if (isOnCrawler == ON) {
			// trim() makes whitespace-only text count as empty, so the crawler row is hidden
			// rather than scrolling blanks.
			if (!sb_msg_receiver.toString().trim().equals("")) {
				((CrawlerTextView) txtCrawlerText).updateAnimation();
				parent.setVisibility(View.VISIBLE);
				// Timer lasting the full 900000 ms window, with a 1-second tick that does nothing;
				// its onFinish runs showCrawlerText again with the same view and JSON, so the
				// display is worked out afresh from the same data.
				countDownTimer = new CountDownTimer(TICKER_TIMER, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
					}

					@Override
					public void onFinish() {
						showCrawlerText(txtCrawlerText, result);
					}
				};
			} else {
				parent.setVisibility(View.GONE);
			}
		} else {
			parent.setVisibility(View.GONE);
		}
	}

	public void showMessageBox(String pMessage, BaseFragment pFM) {
		// Show construct message pop up if it enable
		isShowMessageBox = LightningPreferences.getOnOffMode("message alert box", OFF);
		// The pop-up is off unless it was saved as ON, and nothing is shown without a fragment.
		if (isShowMessageBox == ON && pFM != null) {
			// While the fragment is in the background, no dialog is opened; the message and a
			// pending flag are left on the fragment instead.
			if (pFM.inBackGround) {
				pFM.setPendingMessage(pMessage);
				pFM.hasPendingDialog = true;
			} else {
				// Open dialog
				final AlertMessageDialog msgBox = new AlertMessageDialog();
				msgBox.setMessage(pMessage);
				// Add to queue to save openning dialog
				if (mQueue != null && mQueue.size() < 25) {
					mQueue.add(msgBox);
					msgBox.show(pFM);
				} else {
					mQueue.get(0).dismiss();
					mQueue.remove(0);

					mQueue.add(msgBox);
					msgBox.show(pFM);
				}
				// Remove item
				msgBox.registerAlertButtonClickListener(new AlertDialogInterface.IAlertButtonClickListener() {

					@Override
					public void onAlertButtonClick(AlertDialogInterface.AlertButtonType pAlertButtonType) {
						// Removes this exact dialog from the queue whichever button is pressed, so
						// the count of 25 covers only dialogs still open.
						mQueue.remove(msgBox);
					}
				});
			}
		}
	}
}
