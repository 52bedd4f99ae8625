/*
 * Shows a single button that opens the store listing for the store id in appName, plus menu
 * navigation that simply replaces this screen with the chosen fragment.
 */
package com.cyvoria.lightning.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cyvoria.lightning.R;
import com.cyvoria.lightning.fragment.abs.BaseFragment;

public class MoreNeaAppsFragment extends BaseFragment
{
   /** Store id used to look up the other apps **/
	private String	appName = "sg.gov.nea";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.view_other_nea_apps, container, false);
		LinearLayout btnOtherApps= (LinearLayout) rootView.findViewById(R.id.btnNeaApps);
		btnOtherApps.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v)
			{
				// Open the Play Store app, falling back to the web store
				try
                {
					startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + appName)));
                } catch (ActivityNotFoundException anfe)
                {
                	// An ActivityNotFoundException means no installed app handles the market
                	// scheme, so the same id is opened as a web URL.
                	startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
                }
			}
		});
		return rootView;
	}
	
	@Override
    public void onMenuSelected(Class<? extends BaseFragment> pFragment) 
    {
	    super.onMenuSelected(pFragment);
	    // Menu selection replaces this fragment with the chosen one without any save step.
	    replaceFragment(pFragment);
    }

}
