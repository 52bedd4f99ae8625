/*
 * Lets the user choose which kinds of lightning alert to receive, holding each choice as a 1 or 0
 * int field that is first filled from preferences in the constructor. The toggle click handlers
 * keep the fields and buttons consistent: total turns off C2C and C2G, and C2C and C2G exclude
 * each other, with turning either one off switching to the other. Leaving through the menu or back
 * runs an AlertTypeTask that sends the current fields to the server. Only a reported success
 * writes them back to preferences. The fragment then either replaces itself with the chosen
 * fragment or finishes, after a dialog when saving failed. If the main activity is in background,
 * the response handling is deferred through setPenddingHandler.
 */
package com.cyvoria.lightning.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.cyvoria.lightning.R;
import com.cyvoria.lightning.app.configs.PreferenceConfigs;
import com.cyvoria.lightning.app.model.ErrorModel;
import com.cyvoria.lightning.app.prefers.LightningPreferences;
import com.cyvoria.lightning.fragment.abs.BaseFragment;
import com.cyvoria.lightning.gcm.GCMRequester;
import com.cyvoria.lightning.helper.ApiUtils;
import com.cyvoria.lightning.helper.DialogUtility;
import com.cyvoria.lightning.networks.task.abs.HttpLightningTask;

public class TypeOfAlertFragment extends BaseFragment implements PreferenceConfigs {
	private ToggleButton tgbTotal, tgbC2C, tgbC2G, tgbThunderyForecast;
	
	/**
	 * These fields are the only copy of the choices: the click handlers change them, and both
	 * createUrl and savePrefers read them, so the request and the stored settings always come from
	 * the same values.
	 */
	private int mTotal;
	private int mC2C;
	private int mC2G;
	private int mThundery;
	
	private static final String LOG_TAG = TypeOfAlertFragment.class.getSimpleName();
	
	public TypeOfAlertFragment() {
		// The second argument differs per key: total and C2C pass 0, C2G and the forecast pass 1.
		mTotal = LightningPreferences.getOnOffMode("total lightning", 0);
		mC2C = LightningPreferences.getOnOffMode("c2c", 0);
		mC2G = LightningPreferences.getOnOffMode("c2g", 1);
		mThundery = LightningPreferences.getOnOffMode("thundery shower forecast", 1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.view_type_of_alert, container, false);
		
		// find view ui
		tgbTotal = (ToggleButton)rootView.findViewById(R.id.btn_on_off_total_lightning);
		tgbC2C = (ToggleButton)rootView.findViewById(R.id.btn_on_off_cloud_to_cloud_lightning);
		tgbC2G = (ToggleButton)rootView.findViewById(R.id.btn_on_off_cloud_to_ground_lightning);
		tgbThunderyForecast = (ToggleButton)rootView.findViewById(R.id.btn_on_off_thundery_showers_forecast);
		
		// set state
		tgbTotal.setChecked(mTotal == 1 ? true : false);
		tgbC2C.setChecked(mC2C == 1 ? true : false);
		tgbC2G.setChecked(mC2G == 1 ? true : false);
		tgbThunderyForecast.setChecked(mThundery == 1 ? true : false);
		
		// set events
		tgbTotal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calling setChecked on the other buttons does not fire their click listeners, so
				// each handler must also set the matching fields itself.
				if (tgbTotal.isChecked()) {
					mTotal = 1;
					mC2C = 0;
					mC2G = 0;
					tgbC2C.setChecked(false);
					tgbC2G.setChecked(false);
				} else {
					// Turning total off leaves C2C and C2G as they are, so all three can end up
					// off.
					mTotal = 0;
				}
			}
		});
		tgbC2C.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (tgbC2C.isChecked()) {
					mC2C = 1;
					mC2G = 0;
					mTotal = 0;
					tgbTotal.setChecked(false);
					tgbC2G.setChecked(false);
				} else {
					// Unchecking C2C switches to C2G,
					// so one of the two always stays checked
					tgbC2G.setChecked(true);
					mC2G = 1;
					mC2C = 0;
				}
			}
		});
		tgbC2G.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (tgbC2G.isChecked()) {
					mC2G = 1;
					mC2C = 0;
					mTotal = 0;
					tgbTotal.setChecked(false);
					tgbC2C.setChecked(false);
				} else {
					// Unchecking C2G switches to C2C,
					// so one of the two always stays checked
					mC2C = 1;
					mC2G = 0;
					tgbC2C.setChecked(true);
				}
			}
		});
		tgbThunderyForecast.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The forecast is independent of the three lightning modes, and no other handler
				// changes it.
				mThundery = tgbThunderyForecast.isChecked() ? 1 : 0;
			}
		});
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
		AlertTypeTask<ErrorModel> alertTypeTask = new AlertTypeTask<ErrorModel>(getActivity(), true) {};
		alertTypeTask.registerSaveSettingsListener(new HttpLightningTask.ISaveSettingsListener() {
			
			@Override
			public void onResponseRequestTask(HttpLightningTask task,
					final boolean isSaved, int errorCode, final ErrorModel pResult) {
				// When the main activity reports it is in background, the same call is wrapped in
				// a Runnable and handed to setPenddingHandler instead of running now.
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
		alertTypeTask.execute();
		
	}
	
	@Override
	protected void onResponseRequest(boolean isSaved, ErrorModel pResult, final Class<? extends BaseFragment> pFragment,
			final boolean isMenuSelected) {
		// Preferences change only on success. On failure they keep their old values, while the
		// fields keep the edits, and navigation still goes ahead once the dialog is dismissed.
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
		// This sends the same request as onMenuSelected but passes a null fragment and false, so
		// onResponseRequest ends in finish() rather than replaceFragment.
		AlertTypeTask<ErrorModel> alertTypeTask = new AlertTypeTask<ErrorModel>(getActivity(), true) {};
		alertTypeTask.registerSaveSettingsListener(new HttpLightningTask.ISaveSettingsListener() {
			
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
		alertTypeTask.execute();
	}
	
	// Save localy preferences
	private void savePrefers() {
		// The keys match those read in the constructor, so the next instance starts from these
		// values.
		LightningPreferences.setOnOffMode("total lightning", mTotal);
		LightningPreferences.setOnOffMode("c2c", mC2C);
		LightningPreferences.setOnOffMode("c2g", mC2G);
		LightningPreferences.setOnOffMode("thundery shower forecast", mThundery);
	}
	
	/**
	 * As an inner class, it reads the fragment's mode fields directly.
	 */
	private class AlertTypeTask<Result extends ErrorModel> extends HttpLightningTask<Result> {

		public AlertTypeTask(Context pContext, boolean pShowLoading) {
			super(pContext, pShowLoading);
		}

		@Override
		protected String createUrl() {
			// The mode string is passed through getModeUrl once per flag in a fixed order:
			// forecast as f, C2C as dc, C2G as dg, then total as dc,dg. The result and the GCM
			// registration id are passed for the {1} and {0} placeholders.
			String mode = "";
			mode = getModeUrl(mode, "f", mThundery);
			mode = getModeUrl(mode, "dc", mC2C);
			mode = getModeUrl(mode, "dg", mC2G);
			mode = getModeUrl(mode, "dc,dg", mTotal);
			return ApiUtils.getRequestUrl("/alert/type?deviceToken={0}&value={1}", GCMRequester.getInstance().getRegistrationId(), 
					mode);
		}
	}
}
