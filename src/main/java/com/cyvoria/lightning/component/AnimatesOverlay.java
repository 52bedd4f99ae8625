/*
 * Cycles through a list of overlay layers one at a time on a timer, leaving how a layer is shown
 * to subclasses. startAnimate posts a LOOP_MESSAGE carrying the instance to one static Handler
 * shared by all instances. Each delivery calls showNext, records the new index and reposts itself
 * with a delay, until stopAnimate clears isPlay and removes that instance's pending messages.
 * clearHandler drops the shared handler, so the next call builds a new one.
 */
package com.cyvoria.lightning.component;

import android.os.Handler;
import android.os.Message;

import com.cyvoria.lightning.app.configs.MapConstants;
import com.cyvoria.lightning.app.configs.PreferenceConfigs;

import java.util.ArrayList;

public abstract class AnimatesOverlay<T> {
	private static final int LOOP_MESSAGE = 1234;

	protected int currentLayer = -1;
	protected ArrayList<T> listOverlay = new ArrayList<T>();

	protected boolean isDataReady = false;
	protected boolean isPlay = false;

	protected int opacity = PreferenceConfigs.MEDIUM;

	public AnimatesOverlay(ArrayList<T> list) {
		if (list != null)
			this.listOverlay = list;
	}

	public int getCurrentLayer() {
		return currentLayer;
	}

	public ArrayList<T> getListOverlay() {
		return listOverlay;
	}

	public boolean isDataReady() {
		return isDataReady;
	}

	public boolean isPlay() {
		return isPlay;
	}

	/**
	 * Advances to the following index and wraps back to 0 after the last; with 3 layers,
	 * currentLayer 2 gives 0. An empty list still yields 0 and calls showChild(0).
	 */
	protected int showNext() {
		int position = 0;
		if (currentLayer < listOverlay.size() - 1) {
			position = currentLayer + 1;
		}
		showChild(position);
		return position;
	}

	public void startAnimate() {
		this.isPlay = true;

		// Reset to -1 so the first showNext lands on index 0.
		currentLayer = -1;
		Message msg = getMyHandlerInstance().obtainMessage(LOOP_MESSAGE, this);
		getMyHandlerInstance().sendMessage(msg);
	}

	public void stopAnimate() {
		this.isPlay = false;

		// Removes only messages whose obj is this instance, so other overlays sharing the handler
		// keep looping.
		getMyHandlerInstance().removeMessages(LOOP_MESSAGE, this);
		currentLayer = -1;
	}

	public static void clearHandler() {
		if (handler != null) {
			// Removing by what alone cancels the pending loop of every instance at once.
			handler.removeMessages(LOOP_MESSAGE);

			handler = null;
		}
	}

	private static Handler handler;

	@SuppressWarnings("unchecked")
	protected Handler getMyHandlerInstance() {
		// Built lazily; the no-argument Handler binds to the Looper of the thread that first calls
		// this, so that thread must have one, and every showChild call runs on it.
		if (handler == null) {
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case LOOP_MESSAGE:
						AnimatesOverlay<? extends Object> ao = (AnimatesOverlay<? extends Object>) msg.obj;

						if (ao != null) {
							// A message already queued before stopAnimate is dropped here instead
							// of showing a layer.
							if (ao.isPlay) {
								ao.currentLayer = ao.showNext();
								// the last layer stays visible longer
								int timeDelay = MapConstants.NORMAL_LOOP_TIME;
								if (ao.currentLayer == ao.listOverlay.size() - 1)
									timeDelay = MapConstants.END_LOOP_TIME;
								Message newMsg = obtainMessage(LOOP_MESSAGE,
										ao);
								sendMessageDelayed(newMsg, timeDelay);
							}
						}

						break;

					default:
						break;
					}
				}
			};
		}
		return handler;
	}

	protected abstract void showChild(int position);
}
