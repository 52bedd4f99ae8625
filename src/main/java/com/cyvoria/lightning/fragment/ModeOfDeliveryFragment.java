/*
 * Edits five on/off alert settings with toggle buttons and saves them only when the user leaves
 * the screen. Each setting is held as an int (1 on, 0 off), first read from preferences and then
 * updated by the button clicks. Leaving by back or by menu runs an HTTP task that sends tone,
 * voice, silence and message to the server. The response is handled at once, or deferred while the
 * activity is in the background. On success the five values are written to preferences and a
 * change broadcast is sent; on failure an alert is shown, and either way the pending navigation
 * still happens.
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
import com.cyvoria.lightning.app.model.ErrorModel;
import com.cyvoria.lightning.app.prefers.LightningPreferences;
import com.cyvoria.lightning.fragment.abs.BaseFragment;
import com.cyvoria.lightning.gcm.GCMRequester;
import com.cyvoria.lightning.helper.ApiUtils;
import com.cyvoria.lightning.helper.DebugLog;
import com.cyvoria.lightning.helper.DialogUtility;
import com.cyvoria.lightning.networks.task.abs.HttpLightningTask;

public class ModeOfDeliveryFragment extends BaseFragment
{
	private static final String LOG_TAG = ModeOfDeliveryFragment.class.getSimpleName();
	private ToggleButton	tgbTone;
	private ToggleButton	tgbSilence;
	private ToggleButton	tgbVoice;
	private ToggleButton	tgbMessage;
	private ToggleButton	tgbTextCrawler;
	/**
	 * Read when the fragment object is constructed; the second argument is the default used when
	 * nothing is stored, so tone and text crawler start on and the rest start off.
	 */
	private int				mTone				= LightningPreferences.getOnOffMode("tone alert",1);
	private int				mVoice				= LightningPreferences.getOnOffMode("voice alert",0);
	private int				mSilence			= LightningPreferences.getOnOffMode("silence alert",0);
	private int				mMessage			= LightningPreferences.getOnOffMode("message alert box",0);
	private int				mTextCrawler		= LightningPreferences.getOnOffMode("text crawler",1);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.view_mode_of_delivery, container, false);

		tgbTone = (ToggleButton) rootView.findViewById(R.id.btn_on_off_tone_alert);
		tgbVoice = (ToggleButton) rootView.findViewById(R.id.btn_on_off_voice_alert);
		tgbSilence = (ToggleButton) rootView.findViewById(R.id.btn_on_off_silence_vibration_alert);
		tgbMessage = (ToggleButton) rootView.findViewById(R.id.btn_on_off_alert_msg_box);
		tgbTextCrawler = (ToggleButton) rootView.findViewById(R.id.btn_on_off_text_crawler);
		
		// The buttons are set from the stored ints, so reopening the screen shows the last saved
		// state and not unsaved clicks.
		tgbTone.setChecked(mTone == 1);
		tgbVoice.setChecked(mVoice == 1);
		tgbSilence.setChecked(mSilence == 1);
		tgbMessage.setChecked(mMessage == 1);
		tgbTextCrawler.setChecked(mTextCrawler == 1);
		
		// Tone and silence are mutually exclusive
		tgbTone.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v) {
				// After a click on either button exactly one of mTone and mSilence is 1, and the
				// other button is set to match.
				if(tgbTone.isChecked())
				{
					mSilence = 0;
		        	mTone = 1;
		        	tgbSilence.setChecked(false);
				}else{
					mSilence = 1;
		        	mTone = 0;
		        	tgbSilence.setChecked(true);
				}
			}
		});
		
		tgbSilence.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v)
			{
				// Mirror of the tone handler: turning silence on turns tone off, and turning it
				// off turns tone back on.
				if(tgbSilence.isChecked())
				{
					mSilence = 1;
		        	mTone = 0;
		        	tgbTone.setChecked(false);
				}else{
					mSilence = 0;
		        	mTone = 1;
		        	tgbTone.setChecked(true);
				}
			}
		});
		
		tgbVoice.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v)
			{
				// Voice, message and text crawler are independent and only change their own value.
				if(tgbVoice.isChecked())
				{
					mVoice = 1;
				}else{
					mVoice = 0;
				}
			}
		});

		tgbMessage.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v)
			{
				if(tgbMessage.isChecked())
				{
					mMessage = 1;
				}else{
					mMessage = 0;
				}
			}
		});
		
		tgbTextCrawler.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(tgbTextCrawler.isChecked())
				{
					mTextCrawler = 1;
				}else{
					mTextCrawler = 0;
				}
			}
		});

		return rootView;
	}

	@Override
	protected int getTitleResourceString()
	{
		return R.string.str_alert_settings;
	}

	/**
	 * Going back sends the settings to the server first, showing a loading indicator, and leaves
	 * the screen once the response arrives.
	 */
	@Override
	public void onBackFragment()
	{
		AlertModeTask<ErrorModel> alertModeTask=new AlertModeTask<ErrorModel>(getActivity(), true){};
		alertModeTask.registerSaveSettingsListener(new HttpLightningTask.ISaveSettingsListener()
		{
			@Override
			public void onResponseRequestTask(HttpLightningTask task,final boolean isSaved, int errorCode, final ErrorModel pResult)
			{
				// While the activity is in the background, the handling is wrapped in a runnable
				// for setPenddingHandler instead of running now.
				if(!getMainActivity().isInBackGround())
		    	{
					onResponseRequest(isSaved, pResult, null, false);
		    	}else{
		    		setPenddingHandler(new Runnable()
		    		{
						@Override
						public void run() {
							onResponseRequest(isSaved, pResult, null, false);
						}
					});
		    	}
			}
		});
		alertModeTask.execute();
	}

	@Override
	public void onMenuSelected(final Class<? extends BaseFragment> pFragment)
	{
		super.onMenuSelected(pFragment);
		// Same save flow as going back, but passes the chosen fragment and true so the response
		// handler replaces this screen instead of finishing it.
		AlertModeTask<ErrorModel> alertModeTask=new AlertModeTask<ErrorModel>(getActivity(), true){};
		alertModeTask.registerSaveSettingsListener(new HttpLightningTask.ISaveSettingsListener()
		{
			@Override
			public void onResponseRequestTask(HttpLightningTask task,final boolean isSaved, int errorCode, final ErrorModel pResult)
			{
				if(!getMainActivity().isInBackGround())
		    	{
					onResponseRequest(isSaved, pResult, pFragment, true);
		    	}else{
		    		setPenddingHandler(new Runnable()
		    		{
						@Override
						public void run() {
							onResponseRequest(isSaved, pResult, pFragment, true);
						}
					});
		    	}
			}
		});
		alertModeTask.execute();
	}
	
	@Override
    protected void onResponseRequest(boolean isSaved, ErrorModel pResult,final Class<? extends BaseFragment> pFragment, final boolean isMenuSelected)
    {
		// Preferences are written only when the server confirms the save; on failure the stored
		// values stay as they were, but navigation still continues after the alert is dismissed.
		if(isSaved)
		{
			savePrefers();
			if(isMenuSelected)
			{
				replaceFragment(pFragment);
			}else{
				finish();
			}
		}else{
			DialogUtility.alert(getActivity(), R.string.str_alert, R.string.str_setting_not_save, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
					if(isMenuSelected)
					{
						replaceFragment(pFragment);
					}else{
						finish();
					}
				}
			});
		}
    }
	
	private void savePrefers()
	{
		LightningPreferences.setOnOffMode("tone alert", mTone);
		LightningPreferences.setOnOffMode("voice alert", mVoice);
		LightningPreferences.setOnOffMode("silence alert", mSilence);
		LightningPreferences.setOnOffMode("message alert box", mMessage);
		LightningPreferences.setOnOffMode("text crawler", mTextCrawler);
		
		// Broadcast after all five values are stored, so receivers read the new settings.
		getMainActivity().sendBroadcastMessage(MSG_MODE_DELIVERY_CHANGE);
	}
	
	
	private class AlertModeTask<Result extends ErrorModel> extends HttpLightningTask<Result>
	{
		public AlertModeTask(Context pContext, boolean pShowLoading) {
            super(pContext, pShowLoading);
        }

		@Override
		protected String createUrl()
		{
			// The mode value is built by passing each result back into getModeUrl, in the order
			// tone, voice, silence, message; text crawler is not sent and is only kept locally.
			String mode="";
			mode=getModeUrl( mode, "tone", mTone);
			mode=getModeUrl( mode, "voice", mVoice);
			mode=getModeUrl( mode, "silence", mSilence);
			mode=getModeUrl( mode, "message", mMessage);
			DebugLog.d(LOG_TAG,"===="+mode);
			// The GCM registration id and the built mode string fill the {0} and {1} placeholders
			// of the request path.
			return ApiUtils.getRequestUrl("/alert/mode?deviceToken={0}&value={1}",GCMRequester.getInstance().getRegistrationId(),mode);
		}
	}
}
