/*
 * A settings screen that holds two pages in a ViewFlipper, a page of layer toggles and a page of
 * opacity sliders, with a radio group switching between them. Layer choices live in int flags (1
 * on, 0 off) read from LightningPreferences when the fragment object is built, and are written
 * back only by savePrefers, which runs on menu navigation and on back, followed by a broadcast.
 * Slider moves are written to preferences at once, one key per Opacity entry. AlertTypeTask builds
 * a request URL from the same lightning and forecast flags.
 */
package com.cyvoria.lightning.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.ViewFlipper;

import com.cyvoria.lightning.R;
import com.cyvoria.lightning.app.model.ErrorModel;
import com.cyvoria.lightning.app.prefers.LightningPreferences;
import com.cyvoria.lightning.fragment.abs.BaseFragment;
import com.cyvoria.lightning.fragment.settingsfragment.OpacityFragment;
import com.cyvoria.lightning.gcm.GCMRequester;
import com.cyvoria.lightning.helper.ApiUtils;
import com.cyvoria.lightning.networks.task.abs.HttpLightningTask;

public class SettingsFragmentv2 extends BaseFragment implements
		SeekBar.OnSeekBarChangeListener {
	private static final String LOG_TAG = SettingsFragmentv2.class
			.getSimpleName();
	/**
	 * Each constant is both the index used in addView and the child index shown by
	 * setDisplayedChild, so adding the layer page first is what keeps index 0 pointing at it.
	 */
	private final int LAYERS = 0;
	private final int OPACITY = 1;
	private View layerView;
	private View opacityView;
	private ViewFlipper mFlipper;
	private View root;

	private RadioButton[] rLightning = new RadioButton[3];
	private RadioButton[] rForecast = new RadioButton[2];
	private RadioButton rRings;

	/**
	 * Read in field initializers, so preferences are loaded once per fragment instance rather than
	 * on every onCreateView; total, forecast and ring default to on.
	 */
	private int mTotal = LightningPreferences.getOnOffMode("total", 1);
	private int mCloud = LightningPreferences.getOnOffMode("cloud", 0);
	private int mGround = LightningPreferences.getOnOffMode("ground", 0);
	private int mForecast = LightningPreferences.getOnOffMode("forecast", 1);
	private int mWeather = LightningPreferences.getOnOffMode("weather", 0);
	private int mRing = LightningPreferences.getOnOffMode("ring", 1);

	private SeekBar[] mBar = new SeekBar[6];
	/**
	 * The order here must match mBar: bar i gets entry i as its tag, which is how
	 * onProgressChanged finds the preference key.
	 */
	private OpacityFragment.Opacity[] mOpacity = {
			OpacityFragment.Opacity.TOTAL, OpacityFragment.Opacity.C2C,
			OpacityFragment.Opacity.C2G, OpacityFragment.Opacity.FORECAST,
			OpacityFragment.Opacity.RADAR, OpacityFragment.Opacity.RING };

	/**
	 * Stored slider levels default to 1, the middle of the 0 to 2 range set on each bar.
	 */
	private int mSeekTotal = LightningPreferences.getOnOffMode(
			mOpacity[0].getName(), 1);
	private int mSeekC2C = LightningPreferences.getOnOffMode(
			mOpacity[1].getName(), 1);
	private int mSeekC2G = LightningPreferences.getOnOffMode(
			mOpacity[2].getName(), 1);
	private int mSeekThundery = LightningPreferences.getOnOffMode(
			mOpacity[3].getName(), 1);
	private int mSeekWeather = LightningPreferences.getOnOffMode(
			mOpacity[4].getName(), 1);
	private int mSeekAlertRing = LightningPreferences.getOnOffMode(
			mOpacity[5].getName(), 1);

	public SettingsFragmentv2( ){
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.view_setting2, container, false);
		mFlipper = (ViewFlipper) root.findViewById(R.id.viewFlipper);
		layerView = inflater.inflate(R.layout.view_settings_layers, null);
		opacityView = inflater.inflate(R.layout.view_settings_opacity, null);
		mFlipper.addView(layerView, LAYERS);
		mFlipper.addView(opacityView, OPACITY);

		RadioGroup group = (RadioGroup) root.findViewById(R.id.buttongroup1);
		// The default check is set before the listener is attached, and the flipper already shows
		// child 0, so no switch is needed.
		group.check(R.id.opt_layers);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (R.id.opt_layers == checkedId) {
					mFlipper.setDisplayedChild(LAYERS);
				} else if (R.id.opt_opacity == checkedId) {

					mFlipper.setDisplayedChild(OPACITY);
				}
			}
		});

		initLayerControls(root);
		// Both init methods search root, which finds controls inside either page because the pages
		// are now children of the flipper within root.
		initOpacityControls(root);

		return root;
	}

	private void initLayerControls(View v) {
		rLightning[0] = (RadioButton) v.findViewById(R.id.opt_total_lightning);
		rLightning[1] = (RadioButton) v
				.findViewById(R.id.opt_cloud_to_cloud_lightning);
		rLightning[2] = (RadioButton) v
				.findViewById(R.id.opt_cloud_to_ground_lightning);
		rForecast[0] = (RadioButton) v
				.findViewById(R.id.opt_thundery_showers_forecast);
		rForecast[1] = (RadioButton) v
				.findViewById(R.id.opt_weather_radar_rain_ereas);
		rRings = (RadioButton) v.findViewById(R.id.opt_lightning_alert_rings);

		// The buttons are restored before any change listener is attached, so loading saved state
		// does not run the exclusivity handlers.
		rLightning[0].setChecked(mTotal == 1);
		rLightning[1].setChecked(mCloud == 1);
		rLightning[2].setChecked(mGround == 1);
		rForecast[0].setChecked(mForecast == 1);
		rForecast[1].setChecked(mWeather == 1);
		rRings.setChecked(mRing == 1);

		handlerLightningSelectedChangeListener();
		handlerForecastSelectedChangeListener();

		// The rings button toggles on each click
		rRings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The ring button is toggled by hand from mRing, because a checked RadioButton is
				// not unchecked by a plain click.
				if (mRing == 1) {
					rRings.setChecked(false);
					mRing = 0;
				} else {
					mRing = 1;
					rRings.setChecked(true);
				}
			}
		});
	}

	private void initOpacityControls(View rootView){
		mBar[0] = (SeekBar) rootView.findViewById(R.id.seekTotal);
		mBar[1] = (SeekBar) rootView.findViewById(R.id.seekCloud_toCloud);
		mBar[2] = (SeekBar) rootView.findViewById(R.id.seekCloud_toGround);
		mBar[3] = (SeekBar) rootView.findViewById(R.id.seek_thundery_showers);
		mBar[4] = (SeekBar) rootView.findViewById(R.id.seek_weather_radar);
		mBar[5] = (SeekBar) rootView
				.findViewById(R.id.seek_lightning_alery_rings);
		for (int i = 0; i < mBar.length; i++) {
			mBar[i].setEnabled(true);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				mBar[i].setActivated(true);
			}
			// Max 2 gives three levels per layer: 0, 1 and 2.
			mBar[i].setMax(2);
			mBar[i].setTag(mOpacity[i]);
			mBar[i].setOnSeekBarChangeListener(this);
		}

		// The listener is already attached, so restoring a level that differs from the bar's
		// current progress goes through onProgressChanged, which sets that Opacity level and
		// rewrites the same value to preferences.
		mBar[0].setProgress(mSeekTotal);
		mBar[1].setProgress(mSeekC2C);
		mBar[2].setProgress(mSeekC2G);
		mBar[3].setProgress(mSeekThundery);
		mBar[4].setProgress(mSeekWeather);
		mBar[5].setProgress(mSeekAlertRing);
	}

	private void handlerLightningSelectedChangeListener() {
		for (final RadioButton rb : rLightning) {
			rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Keep only one lightning option checked at a time
					if (isChecked) {
						// Clearing every button and then re-checking the clicked one makes the
						// three options exclusive, since they are not grouped by a RadioGroup.
						for (final RadioButton rby : rLightning) {
							rby.setChecked(false);
						}
						buttonView.setChecked(true);
					}

					// The flags are rebuilt from all three buttons, not from buttonView alone. For
					// example, checking the cloud option gives mTotal 0, mCloud 1, mGround 0.
					if (rLightning[0].isChecked()) {
						mTotal = 1;
					} else {
						mTotal = 0;
					}

					if (rLightning[1].isChecked()) {
						mCloud = 1;
					} else {
						mCloud = 0;
					}

					if (rLightning[2].isChecked()) {
						mGround = 1;
					} else {
						mGround = 0;
					}
				}
			});
		}
	}

	private void handlerForecastSelectedChangeListener() {
		for (final RadioButton rb : rForecast) {
			rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Keep only one forecast option checked at a time
					if (isChecked) {
						for (final RadioButton rby : rForecast) {
							rby.setChecked(false);
						}
						buttonView.setChecked(true);
					}
					// Same rebuild as for lightning: checking radar gives mForecast 0, mWeather 1.
					if (rForecast[0].isChecked()) {
						mForecast = 1;
					} else {
						mForecast = 0;
					}
					if (rForecast[1].isChecked()) {
						mWeather = 1;
					} else {
						mWeather = 0;
					}

				}
			});
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// The cast depends on every bar having been tagged with an Opacity entry in
		// initOpacityControls.
		final OpacityFragment.Opacity opacity = (OpacityFragment.Opacity) seekBar.getTag();
		opacity.setLevel(progress);
		// Unlike the layer flags, each slider change is saved at once and needs no savePrefers
		// call.
		LightningPreferences.setOnOffMode(opacity.getName(), progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onMenuSelected(Class<? extends BaseFragment> pFragment) {
		super.onMenuSelected(pFragment);
		// Preferences are written before the fragment is replaced.
		savePrefers();
		replaceFragment(pFragment);
	}

	private void savePrefers() {
		LightningPreferences.setOnOffMode("total", mTotal);
		LightningPreferences.setOnOffMode("cloud", mCloud);
		LightningPreferences.setOnOffMode("ground", mGround);
		LightningPreferences.setOnOffMode("forecast", mForecast);
		LightningPreferences.setOnOffMode("weather", mWeather);
		LightningPreferences.setOnOffMode("ring", mRing);
		// The broadcast goes out only after all six keys are written, so anything acting on it
		// sees the full set of layer values.
		getMainActivity().sendBroadcastMessage(MSG_CHANGE_OPACITY_SHOW_HIDE_LAYERS);
	}

	@Override
	public void onBackFragment() {
		savePrefers();
		finish();
	}

	/**
	 * An inner class, so createUrl reads the fragment's current flags at the moment the URL is
	 * built.
	 */
	private class AlertTypeTask<Result extends ErrorModel> extends HttpLightningTask<Result> {

		public AlertTypeTask(Context pContext, boolean pShowLoading) {
			super(pContext, pShowLoading);
		}

		@Override
		protected String createUrl(){
			// Mode strings are joined without separators between lightning parts. Total on with
			// forecast on gives "dc,dg,f"; cloud alone gives "dc"; with all flags off the mode is
			// empty; mWeather and mRing are never included.
			String mode = "";

			if (mTotal == 1) {
				mode += "dc,dg";
			}

			if (mCloud == 1) {
				mode += "dc";
			}

			if (mGround == 1) {
				mode += "dg";
			}

			if (mForecast == 1) {
				mode += ",f";
			}

			// The arguments follow the placeholder numbering: the registration id goes with {0}
			// and the mode with {1}.
			String apiUrl = "/alert/type?deviceToken={0}&value={1}";
			return ApiUtils.getRequestUrl(apiUrl,
					GCMRequester.getInstance().getRegistrationId(), mode);
		}

	}

}
