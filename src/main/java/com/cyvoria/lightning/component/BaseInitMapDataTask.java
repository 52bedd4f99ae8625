/*
 * Background task that tears down an existing map layer before new data is loaded, and passes on
 * whether the finished draw should be broadcast.
 */
package com.cyvoria.lightning.component;

import android.os.AsyncTask;
import android.util.Log;

import com.cyvoria.lightning.app.model.LayersModel;
import com.cyvoria.lightning.fragment.MapFrament;

public class BaseInitMapDataTask<T> extends AsyncTask<Void, Void, Void> {
	private static final String LOG_TAG = BaseInitMapDataTask.class
			.getSimpleName();

	protected MapFrament mMapFragment;
	protected IDataLayer<T> mLayer;
	protected LayersModel mLayerModel;
	protected boolean isSendBroadCastWhenDone = false;

	/**
	 * Constructors
	 */
	public BaseInitMapDataTask(MapFrament pMapFragment, IDataLayer<T> pLayer,
			LayersModel pLayersModel, boolean isSendBroadCastWhenDone) {
		mMapFragment = pMapFragment;
		mLayer = pLayer;
		mLayerModel = pLayersModel;
		this.isSendBroadCastWhenDone = isSendBroadCastWhenDone;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {

		// Runs on the UI thread before doInBackground: the old layer's loader thread is stopped
		// and its markers are removed, so they don't mix with the next draw.
		if (mLayer != null) {
			Log.e(LOG_TAG, "layer not null , stop load data and remove all marker !");
			mLayer.stopLoadData();
			mLayer.removeLayer();
			mLayer = null;
		}

		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {

		mLayer.setSenBroadCastDone(isSendBroadCastWhenDone);
		return null;
	}

	@Override
	protected void onCancelled() {
		Log.e(LOG_TAG, "updateData onCancelled");
		// Only when completion was meant to be reported is the fragment's plotting indicator
		// turned off on cancellation.
		if (isSendBroadCastWhenDone)
			mMapFragment.showHidePlotting(false);
		super.onCancelled();
	}
}
