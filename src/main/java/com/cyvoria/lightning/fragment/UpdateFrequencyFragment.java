/*
 * Lets the user pick how often updates happen from a single-choice list of minute values, with the
 * row matching the stored interval checked first. Tapping a row only changes mCurFreq, and nothing
 * is sent or stored at that point. Leaving through the menu or back runs an UpdateFreqTask
 * carrying mCurFreq. On success the value is saved and MSG_CHANGE_FREQ_TIME is broadcast, then the
 * fragment is replaced or the activity finishes. On failure a dialog comes first, and the handling
 * is deferred while the main activity is in background.
 */
package com.cyvoria.lightning.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyvoria.lightning.R;
import com.cyvoria.lightning.app.adapter.FreQuencyAdapter;
import com.cyvoria.lightning.app.model.ErrorModel;
import com.cyvoria.lightning.app.prefers.LightningPreferences;
import com.cyvoria.lightning.fragment.abs.BaseFragment;
import com.cyvoria.lightning.gcm.GCMRequester;
import com.cyvoria.lightning.helper.ApiUtils;
import com.cyvoria.lightning.helper.DebugLog;
import com.cyvoria.lightning.helper.DialogUtility;
import com.cyvoria.lightning.networks.task.abs.HttpLightningTask;

public class UpdateFrequencyFragment extends BaseFragment {
	private ListView lvFrequency;
	private FreQuencyAdapter mFreqAdapter;
	/**
	 * A row's position indexes this array, and the chosen entry is both sent and stored as a
	 * number of minutes.
	 */
	private int[] frequencyMinutes = {5, 10, 15, 20, 25, 30};
	
	private int mCurFreq;
	private static final String LOG_TAG = UpdateFrequencyFragment.class.getSimpleName();
	
	/**
	 * @return the curFreq
	 */
	public int getCurFreq() {
		return mCurFreq;
	}

	/**
	 * @param mCurFreq the curFreq to set
	 */
	public void setCurFreq(int mCurFreq) {
		this.mCurFreq = mCurFreq;
	}
	
	public UpdateFrequencyFragment() {
		// This is read only once, here; onCreateView reads mCurFreq, so a choice made before the
		// view is rebuilt is the one that gets checked again.
		mCurFreq = LightningPreferences.getOnOffMode("frequency time", DEFAULT_FREQ_TIME);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.view_update_frequency, container, false);
		lvFrequency = (ListView)rootView.findViewById(R.id.lv_update_frequency);
		mFreqAdapter = new FreQuencyAdapter(getSherlockActivity(), frequencyMinutes);
		lvFrequency.setAdapter(mFreqAdapter);
		// Keeping focus off child views lets taps on a row arrive as item clicks.
		lvFrequency.setItemsCanFocus(false);
		lvFrequency.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lvFrequency.setOnItemClickListener(new ListFrequenChoicedListener());
		
		// set selection
		for (int i = 0; i < frequencyMinutes.length; i++) {
			if (frequencyMinutes[i] == mCurFreq) {
				lvFrequency.setSelection(i);
				lvFrequency.setItemChecked(i, true);
			}
		}
		return rootView;
	}
	
	@Override
	protected int getTitleResourceString() {
		return R.string.str_alert_settings;
	}
	
	@Override
	public void onMenuSelected(final Class<? extends BaseFragment> pFragment) {
		super.onMenuSelected(pFragment);
		// post
		UpdateFreqTask<ErrorModel> freqTask = new UpdateFreqTask<ErrorModel>(getActivity(), true) {};
		freqTask.registerSaveSettingsListener(new HttpLightningTask.ISaveSettingsListener() {
			
			@Override
			public void onResponseRequestTask(HttpLightningTask task,
					final boolean isSaved, int errorCode, final ErrorModel pResult) {
				// In background, the handling is queued through setPenddingHandler instead of
				// running now.
				if (!getMainActivity().isInBackGround()) {
					onResponseRequest(isSaved, pResult, pFragment, true);
				} else {
					setPenddingHandler(new Runnable() {
						
						@Override
						public void run() {
							onResponseRequest(isSaved, pResult, pFragment, true);
						}
					});
				}
			}
		});
		freqTask.execute();
		
	}
	
	@Override
	protected void onResponseRequest(boolean isSaved, ErrorModel pResult, final Class<? extends BaseFragment> pFragment,
			final boolean isMenuSelected) {
		// The value is saved only when the server reports success. Otherwise the old preference
		// stays, and navigation still proceeds after the dialog.
		if (isSaved) {
			savePrefers();
			// go forward fragment or finish activity
			if (isMenuSelected) {
				replaceFragment(pFragment);
			} else {
				finish();
			}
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
	
	@Override
	public void onBackFragment() {
		// The null fragment and false lead onResponseRequest to finish().
		UpdateFreqTask<ErrorModel> freqTask = new UpdateFreqTask<ErrorModel>(getActivity(), true) {};
		freqTask.registerSaveSettingsListener(new HttpLightningTask.ISaveSettingsListener() {
			
			@Override
			public void onResponseRequestTask(HttpLightningTask task,
					final boolean isSaved, int errorCode, final ErrorModel pResult) {
				if (!getMainActivity().isInBackGround()) {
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
		freqTask.execute();
	}
	
	private void savePrefers() {
		LightningPreferences.setOnOffMode("frequency time", mCurFreq);
		DebugLog.d(LOG_TAG, "Freq time saved : " + mCurFreq);
		
		// need update frequency time 
		getMainActivity().sendBroadcastMessage(MSG_CHANGE_FREQ_TIME);
	}
	
	// event list view :
	private class ListFrequenChoicedListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
			// This assumes the adapter lists rows in the order of frequencyMinutes, the same array
			// it was built from.
			setCurFreq(frequencyMinutes[position]);
		}
		
	}
	
	private class UpdateFreqTask<Result extends ErrorModel> extends HttpLightningTask<Result> {

		public UpdateFreqTask(Context pContext, boolean pShowLoading) {
			super(pContext, pShowLoading);
		}

		@Override
		protected String createUrl() {
			// The interval goes out as plain minutes, beside the GCM registration id.
			return ApiUtils.getRequestUrl("/alert/interval?deviceToken={0}&value={1}", GCMRequester.getInstance().getRegistrationId(), 
					mCurFreq);
		}
	}
}
