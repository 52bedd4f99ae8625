/*
 * Draws lightning markers on a map from lists grouped by age, where the group index also picks the
 * icon. drawLayer stops any running load, clears old markers, creates a Handler on the calling
 * thread and starts a loader thread. That thread walks every group, skips locations within
 * MapConstants.MAX_DISTANE of one already drawn, prepares a faded icon and posts DRAW_MARKER so
 * the Handler adds the marker on its own thread. stopLoadData, removeLayer and the static pause
 * flag steer the thread through volatile fields, and when it finishes it may broadcast
 * MSG_DRAW_MARKER_DONE.
 */
package com.cyvoria.lightning.component;

import android.graphics.Bitmap;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.cyvoria.lightning.app.configs.ConfigBroadcast;
import com.cyvoria.lightning.app.configs.MapConstants;
import com.cyvoria.lightning.app.configs.PreferenceConfigs;
import com.cyvoria.lightning.app.model.LightlingBitmap;
import com.cyvoria.lightning.app.model.map.MarkerObject;
import com.cyvoria.lightning.app.prefers.LightningPreferences;
import com.cyvoria.lightning.fragment.MapFrament;
import com.cyvoria.lightning.helper.BitmapContainer;
import com.cyvoria.lightning.helper.DateTimeUtil;
import com.cyvoria.lightning.helper.MapUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseLayer extends
		AnimatesOverlay<ArrayList<MarkerObject>> implements
		IDataLayer<ArrayList<MarkerObject>> {

	private static final String LOG_TAG = "BaseLayer";

	/**
	 * Replaced on each drawLayer; its thread is the one that called drawLayer, and map markers are
	 * added there.
	 */
	protected volatile Handler mHandler;
	protected volatile List<MarkerObject> mListMarkerObjects = Collections
			.synchronizedList(new ArrayList<MarkerObject>());

	private final static int DRAW_MARKER = 6564463;
	/**
	 * Location strings ("lon,lat") already given a marker in the current draw, used to keep
	 * markers apart; cleared by removeLayer.
	 */
	private volatile List<String> arrLocDrawted = Collections
			.synchronizedList(new ArrayList<String>());

	/**
	 * Milliseconds the loader waits after posting each marker, and between checks while a removal
	 * is in progress.
	 */
	private final static int SLEEP_TIME = 150;

	protected boolean isTotal = false;

	protected boolean isSenBroadCastDone = false;

	/**
	 * Set by stopLoadData and checked at every loop step and in the Handler, so a stopped draw
	 * ends quickly and adds no more markers.
	 */
	private volatile boolean isStopLoadData = false;
	private volatile boolean isRemoveMaker = false;

	protected MapFrament mMapFragment;

	/**
	 * Constructor
	 */
	public BaseLayer(ArrayList<ArrayList<MarkerObject>> list,
			MapFrament pMapFragment, boolean pIsTotal) {

		super(list);
		mMapFragment = pMapFragment;
		this.isTotal = pIsTotal;
	}

	@Override
	public void updateData(ArrayList<ArrayList<MarkerObject>> pArr) {

	}

	@Override
	public void updateData(ArrayList<ArrayList<MarkerObject>> list,
			boolean pIsTotal) {

		this.listOverlay = list;
		this.isTotal = pIsTotal;
	}

	private Thread thLoadData;

	@Override
	public void drawLayer() {

		// The previous loader has to be gone before mHandler is replaced, since that thread reads
		// mHandler each time it posts.
		stopLoadData();

		if (!arrLocDrawted.isEmpty()) {
			removeLayer();
		}

		mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message pMessage) {

				// A message already queued when a stop was requested is ignored.
				if (isStopLoadData) {
					return false;
				}

				switch (pMessage.what) {
				case DRAW_MARKER:
					MarkerObject locModel = (MarkerObject) pMessage.obj;
					String time = DateTimeUtil.getHHmm(locModel.getTime());

					Marker marker = MapUtils.drawMarker(mMapFragment.getMap(),
							new LatLng(locModel.getLat(), locModel.getLog()),
							time, locModel.getBitmap());

					// If a stop arrives while the marker is being added, that marker is removed
					// again, so nothing new stays on the map after stopLoadData.
					if (isStopLoadData) {
						marker.remove();
						return false;
					}

					locModel.setMarker(marker);

					break;
				default:
					break;
				}
				return true;
			}
		});

		// Cleared only once the new handler exists and just before the thread starts, because
		// stopLoadData above left it true.
		isStopLoadData = false;
		addMakerToMap();
	}

	private void addMakerToMap() {

		thLoadData = new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (listOverlay) {
					// Waits while removeLayer is clearing markers, so new markers aren't added and
					// then removed in the same pass.
					while (isRemoveMaker) {
						try {
							Thread.sleep(SLEEP_TIME);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					// Outer index i is the age group; it also indexes getBitmaps and is sent as
					// arg1.
					for (int i = 0; i < listOverlay.size() && !isStopLoadData; i++) {
						while (isPause && !isStopLoadData) {

						}
						if (isStopLoadData) {
							break;
						}
						ArrayList<MarkerObject> arrLoc = listOverlay.get(i);
						for (int j = 0; j < arrLoc.size() && !isStopLoadData; j++) {
							while (isPause && !isStopLoadData) {

							}
							if (isStopLoadData) {
								break;
							}
							MarkerObject locModel = arrLoc.get(j);

							String strLoc = locModel.getLoc();

							// The location string is longitude first: "105.8,21.0" gives log 105.8
							// and lat 21.0.
							String[] arrloc = strLoc.split(",");
							double lat = Double.parseDouble(arrloc[1]);
							double log = Double.parseDouble(arrloc[0]);
							// skip locations within 2 km of an already drawn one
							boolean isDrawted = true;
							// A snapshot lets the loop read the list while removeLayer may clear
							// the original on another thread.
							ArrayList<String> arrLocDrawtedCopy = new ArrayList<String>(
									arrLocDrawted);
							for (String strTempLoc : arrLocDrawtedCopy) {
								if (isStopLoadData) {
									break;
								}
								while (isPause && !isStopLoadData) {

								}
								if (isStopLoadData) {
									break;
								}
								String[] arrlocTemp = strTempLoc.split(",");

								double latTemp = Double
										.parseDouble(arrlocTemp[1]);
								double logTemp = Double
										.parseDouble(arrlocTemp[0]);

								// distanceBetween writes the distance in metres to results[0], and
								// the initial bearing to results[1] when there is room.
								float[] results = new float[2];

								Location.distanceBetween(lat, log, latTemp,
										logTemp, results);

								if (results[0] <= MapConstants.MAX_DISTANE) {
									isDrawted = false;
									break;
								}

							}

							if (isDrawted) {
								// Recorded before the icon is checked, so a location whose group
								// has no icon still blocks nearby ones from being drawn.
								arrLocDrawted.add(strLoc);
								Bitmap bitmap = getBitmapAndadjustOpacity(i);

								if (isStopLoadData) {
									break;
								}

								if (bitmap != null) {
									locModel.setBitmap(bitmap);
									locModel.setLat(lat);
									locModel.setLog(log);
								} else {
									// no icon for this age: nothing to draw
									continue;
								}

								// Drawing is handed to mHandler because markers are added on the
								// handler's thread; arg1 and arg2 carry the group and item index.
								Message msg = mHandler
										.obtainMessage(DRAW_MARKER);
								msg.arg1 = i;
								msg.arg2 = j;
								msg.obj = locModel;

								if (isStopLoadData) {
									break;
								}
								mHandler.sendMessage(msg);
								try {
									// Paces the markers so they appear one after another; an
									// interrupt from stopLoadData ends the wait early.
									Thread.sleep(SLEEP_TIME);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}

					// A completion broadcast is sent when one was requested, and always for a
					// non-total layer; a stop suppresses it.
					if (isSenBroadCastDone || !isTotal) {
						while (isPause && !isStopLoadData) {

						}

						// notify that drawing has finished
						if (!isStopLoadData)
							mMapFragment.getMainActivity().sendBroadcastMessage(ConfigBroadcast.MSG_DRAW_MARKER_DONE);
					}

				}

			}
		});
		thLoadData.start();
	}

	/**
	 * Returns the icon of group pIndex at the current opacity, cached in BitmapContainer under
	 * resId * 2 + opacity; resId 7 and opacity 3 give key 17. If fading raises a
	 * NullPointerException, null is returned and the loader skips the location.
	 */
	private Bitmap getBitmapAndadjustOpacity(int pIndex) {
		Bitmap bitmap = null;
		int opacity = getOpacity();
		int indexCache = getBitmaps()[pIndex].getResId() * 2 + opacity;
		if (!BitmapContainer.isContain(indexCache)) {
			try {
				bitmap = MapUtils.adjustOpacity(getBitmaps()[pIndex]
						.getBitmap(), opacity);
				BitmapContainer.addToCache(indexCache, bitmap);
			} catch (NullPointerException e) {
				// no bitmap for this index
			}

		} else {
			bitmap = BitmapContainer.getBitmapCache(indexCache);
		}
		return bitmap;
	}

	protected abstract String getOpacityKey();

	/**
	 * Maps the stored LOW, MEDIUM or HIGH choice to an opacity value, using MEDIUM_OPACITY for any
	 * other value; total layers share the "opacity total" key, the others use the subclass key.
	 */
	protected int getOpacity() {
		int opacityCustom = MapConstants.MEDIUM_OPACITY;
		int opacityBase;
		if (isTotal) {
			opacityBase = LightningPreferences.getOnOffMode(
					"opacity total", PreferenceConfigs.MEDIUM);
		} else {
			opacityBase = LightningPreferences.getOnOffMode(getOpacityKey(), PreferenceConfigs.MEDIUM);
		}

		switch (opacityBase) {
		case PreferenceConfigs.LOW:
			opacityCustom = MapConstants.LOW_OPACITY;
			break;
		case PreferenceConfigs.MEDIUM:
			opacityCustom = MapConstants.MEDIUM_OPACITY;
			break;
		case PreferenceConfigs.HIGH:
			opacityCustom = MapConstants.HIGHT_OPACITY;
			break;
		default:
			break;
		}

		return opacityCustom;
	}

	@Override
	public void removeLayer() {

		Log.i(LOG_TAG, "begin remove marker");

		// Makes a loader thread that is just starting wait until all markers have been removed.
		isRemoveMaker = true;
		arrLocDrawted.clear();
		for (ArrayList<MarkerObject> arrMarker : listOverlay) {
			for (MarkerObject markerObj : arrMarker) {
				if (markerObj != null) {
					Marker marker = markerObj.getMarker();
					if (marker != null) {
						marker.remove();
					}
				}
			}
		}
		isRemoveMaker = false;
		Log.i(LOG_TAG, "end remove marker");
	}

	@Override
	public void stopLoadData() {

		// Set first, so the loader and the Handler see the stop before the queue is cleared and
		// the thread is joined.
		isStopLoadData = true;

		if (mHandler != null) {
			mHandler.removeMessages(DRAW_MARKER);
		}

		if (thLoadData != null) {
			Log.e(LOG_TAG, "Stop Draw layer !");
			try {
				// interrupt cuts a sleep short, and join then blocks the caller until the loader
				// has left its loops, so no loader is still running when this returns.
				thLoadData.interrupt();
				thLoadData.join();
			} catch (Exception e1) {
				if (e1 != null) {
					e1.printStackTrace();
				}
			}

			thLoadData = null;
		}

	}

	// ---- override from class AnimatesOverlay

	@Override
	protected void showChild(int paramInt) {

	}

	public void stopAnimateLayer() {
		// Stops this overlay's loop on the shared animation handler.
		super.stopAnimate();
		showLastChild();
	}

	private void showLastChild() {

	}

	@Override
	public void setSenBroadCastDone(boolean isSend) {
		isSenBroadCastDone = isSend;
	}

	@Override
	public boolean isSenBroadCastDone() {
		return isSenBroadCastDone;
	}

	/**
	 * Shows or hides every drawn marker without removing it, so the layer can be toggled without
	 * reloading.
	 */
	public void visiableMarker(boolean isVisiable) {
		for (ArrayList<MarkerObject> arrMarker : listOverlay) {
			for (MarkerObject markerObj : arrMarker) {
				if (markerObj != null) {
					Marker marker = markerObj.getMarker();
					if (marker != null) {
						marker.setVisible(isVisiable);
					}
				}
			}
		}
	}

	/**
	 * Static, so one pause applies to every layer's loader at once; paused loaders keep spinning
	 * until it is cleared or a stop arrives.
	 */
	private static boolean isPause = false;

	public abstract LightlingBitmap[] getBitmaps();

	public boolean isPause() {
		return isPause;
	}

	public static void setPause(boolean isPause) {
		BaseLayer.isPause = isPause;
	}

}
