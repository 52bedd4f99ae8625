/*
 * Shows a map with a search field where pressing Enter geocodes the typed text on a background
 * task and lists the matching addresses in a dialog. Picking an address replaces the single search
 * marker, centres the camera on it and opens its info window. Tapping that info window passes the
 * marker's title and coordinates to the AddEditLocationName screen. mMap and mSearchMarker are
 * shared by these steps. The layout is inflated in onCreate before onCreateView returns it, and
 * the map fragment is torn down through removeMap on destroy, on finish and when switching to
 * another screen.
 */
package com.cyvoria.lightning.fragment;

import android.graphics.Color;
import android.location.Address;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.cyvoria.lightning.R;
import com.cyvoria.lightning.app.dialog.DialogLoading;
import com.cyvoria.lightning.app.dialog.SearchMapAddressDiaLogV3;
import com.cyvoria.lightning.app.model.map.GeometryModel;
import com.cyvoria.lightning.app.model.map.ResultListModel;
import com.cyvoria.lightning.fragment.abs.BaseFragment;
import com.cyvoria.lightning.helper.CommonUtility;
import com.cyvoria.lightning.helper.DialogUtility;
import com.cyvoria.lightning.helper.LocationUtilv1;
import com.cyvoria.lightning.helper.MapUtils;
import com.cyvoria.lightning.helper.NetworkUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MapSearchAddress extends BaseFragment implements GoogleMap.OnInfoWindowClickListener,View.OnClickListener
{
	private static final String LOG_TAG= MapSearchAddress.class.getSimpleName();
	
	/**
	 * Default camera centre used until the user picks a search result.
	 */
	private static final LatLng	SINGAPOR_LATLNG = new LatLng(1.355741, 103.823244);
	private GoogleMap												mMap;
	private SupportMapFragment										mapFragment;
	private EditText												mSearch;
	/**
	 * Marker for the most recently chosen result; it is removed before a new one is drawn, so at
	 * most one search marker is on the map.
	 */
	private Marker													mSearchMarker;
	/**
	 * A fresh task is built on every search because an AsyncTask instance can be executed only
	 * once.
	 */
	private AsyncTask<String,Void,List<Address>>					searchMapTaskRequest;
	private DialogLoading											mDialogLoading;
	/**
	 * Inflated once in onCreate and handed back on every onCreateView call.
	 */
	private View													map_layout_search;
	private static boolean											isShowToastMessage=false;

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
		// Inflated without a parent so onCreateView can attach the same view to whatever container
		// asks for it.
		map_layout_search = CommonUtility.getLayoutInflater(getActivity()).inflate(R.layout.map_search_address,null);
		MapUtils.setMapTransparent((ViewGroup) map_layout_search);
		map_layout_search.findViewById(R.id.toplayoutsearch).setOnClickListener(this);
		
    	mSearch = (EditText) map_layout_search.findViewById(R.id.txtSearchMapAddress);
    	// The field stays disabled unless a map is obtained below, so a search can only run when
    	// mMap is set.
    	mSearch.setEnabled(false);
    	
    	mapFragment = (SupportMapFragment) getFragmentManager().findFragmentById(R.id.mapSearch);
    	if(mapFragment!=null)
    	{
    		// getMap can return null when the map is not available, which is checked just below.
    		mMap=mapFragment.getMap();
    		
    		// Check if we were successful in obtaining the map.
    		if (mMap != null) 
    		{
    			UiSettings setting =mMap.getUiSettings();
    			setting.setRotateGesturesEnabled(false);
    			setting.setCompassEnabled(false); 			
    			// Keeps the map fragment instance across configuration changes instead of
    			// recreating it.
    			mapFragment.setRetainInstance(true);
    			mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
    			mMap.setOnInfoWindowClickListener(this);

    			// Centre the camera on Singapore by default
    			MapUtils.moveCamera(SINGAPOR_LATLNG, mMap);
    			mSearch.setEnabled(true);
    			mSearch.setOnKeyListener(new View.OnKeyListener()
				{
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event)
					{
						boolean isConsumed=false;
						// Only the key-up of Enter starts a search, so one press sends one
						// request; every other event returns false and reaches the field normally.
						if((event.getAction() == KeyEvent.ACTION_UP)&&(keyCode == KeyEvent.KEYCODE_ENTER)) 
						{
							isConsumed=true;
							if(NetworkUtility.checkStatusNetwork(getActivity()))
							{
								sendRequestSearchMap();
							}else{
								DialogUtility.alert(getActivity(), R.string.str_no_network);
							}

						}
						return isConsumed;
					}
				});
    		}else{
    			Log.e(LOG_TAG, "Map is null !");
    		}
    	}else{
    		Log.e(LOG_TAG, "mapFragment is null !");
    	}
        super.onCreate(savedInstanceState);
    }
	
	/**
	 * Builds the geocoding task, reads the query from the field and runs the task only if the
	 * network is up; the loading dialog opens in onPreExecute and closes in onPostExecute.
	 */
	private void sendRequestSearchMap()
	{
		searchMapTaskRequest = new AsyncTask<String,Void,List<Address>>()
		{
			@Override
			protected void onPreExecute()
			{
				mDialogLoading= new DialogLoading(getMainActivity());
				mDialogLoading.show();
				super.onPreExecute();
			}
			
			@Override
			protected List<Address> doInBackground(String... params)
			{
				// Starts as an empty list, so an IOException from the lookup yields an empty
				// result and the "No record found" alert instead of a crash.
				List<Address> addressList=new ArrayList<Address>();
				try
	            {
					addressList = LocationUtilv1.getAddressForLocationName(getMainActivity(), params[0]);
	            } catch (IOException e1)
	            {
		            e1.printStackTrace();
	            }
				return addressList;
			}
			
			@Override
			protected void onPostExecute(List<Address> result)
			{
				// An empty list means nothing matched or the lookup failed; otherwise the user
				// chooses one result from the dialog.
				if(result.isEmpty())
				{
					DialogUtility.alert(getMainActivity(), R.string.str_network_err,"No record found !");
					
				}else{
					showDialogAddress(result);
				}
				// Dismissed in both branches, so the loading dialog never stays open after a
				// result arrives.
				mDialogLoading.dismiss();
				super.onPostExecute(result);
			}
		};
		
		String locationName=mSearch.getText().toString();
		// When offline the task is built but never executed, so no loading dialog appears.
		if(NetworkUtility.checkStatusNetwork(getMainActivity()))
		{
			searchMapTaskRequest.execute(locationName);
		}else{
			DialogUtility.alert(getMainActivity(), R.string.str_network_err, R.string.str_no_network);
		}
	}
	
	/**
	 * Subclasses the address dialog inline to supply the result list and a row listener that
	 * closes the dialog and marks the chosen address.
	 */
	private void showDialogAddress(final List<Address> results)
	{
		SearchMapAddressDiaLogV3 dialog= new SearchMapAddressDiaLogV3()
		{
			@Override
			public List<Address> getAddressList() {
				return results;
			}
			
			@Override
			public AdapterView.OnItemClickListener getOnItemClickListener()
			{
				return new AdapterView.OnItemClickListener()
				{

					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id)
					{
						dismiss();
						// The clicked row position is used directly as the index into results.
						MapSearchAddress.this.drawMarkerAfterSearchMap(results, position);
					}
				};
			}
		};
		dialog.show(this);
	}

	/**
	 * Draws an azure marker titled with the address name and opens its info window; that title
	 * later becomes the address passed on by onInfoWindowClick.
	 */
	private void drawMarkerAfterSearchMap(List<Address> results, int pPosition)
    {
		Address result = results.get(pPosition);
		LatLng positionMap= new LatLng(result.getLatitude(),result.getLongitude());
		removeOldSearchMarker();
		mSearchMarker = MapUtils.drawMarker(mMap, positionMap, LocationUtilv1.getAddressNameForAddress(result),BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
		MapUtils.moveCamera(positionMap, mMap);
		mSearchMarker.showInfoWindow();
    }
	
	/**
	 * Same flow for a ResultListModel, whose coordinates are strings, so Double.parseDouble throws
	 * NumberFormatException if they are not numeric.
	 */
	private void drawMarkerAfterSearchMap(ResultListModel result, int pPosition)
	{
		GeometryModel.LatLngPosition location=result.getResults().get(pPosition).getGeometry().getLocation();
		LatLng positionMap= new LatLng(Double.parseDouble(location.getLat()),Double.parseDouble(location.getLng()));
		removeOldSearchMarker();
		mSearchMarker = MapUtils.drawMarker(mMap, positionMap, result.getResults().get(pPosition).getFormatted_address(), BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
		MapUtils.moveCamera(positionMap, mMap);
		mSearchMarker.showInfoWindow();
		Log.d(LOG_TAG, location.getLat()+" : "+location.getLng());
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		// The reused view may still be attached to a previous container; detaching it avoids the
		// "child already has a parent" IllegalStateException when it is added again.
		if(map_layout_search!=null&&map_layout_search.getParent() != null ) {
			((ViewGroup)map_layout_search.getParent()).removeView(map_layout_search);
        }
		return map_layout_search;
	}
	
	private void removeOldSearchMarker() 
	{
		// Before the first search there is no marker, so this case is only logged.
		if(mSearchMarker!=null)
		{
			mSearchMarker.remove();
		}else{
			Log.e(LOG_TAG, "Search marker is null can't remove it !");
		}
    }

	private void showMessage(String pMess) 
	{
		if(isShowToastMessage)
        {
			CommonUtility.showToastMessager(getActivity(), pMess);
        }
    }

	@Override
    public void onActivityCreated(Bundle savedInstanceState) 
    {
        super.onActivityCreated(savedInstanceState);
    }

	@Override
    public void onDestroyView()
    {
    	super.onDestroyView();
    }
	
	@Override
    public void onDestroy()
    {    	
    	removeMap();
        super.onDestroy();
    }
	
	@Override
	public int isMap()
	{
		return LEVEL_2;
	}

	@Override
	protected int getTitleResourceString()
	{
		return R.string.str_config_location;
	}

	/**
	 * Removes the map only when navigating to a different fragment class; reselecting this screen,
	 * or a null target, keeps it.
	 */
	@Override
    public void onMenuSelected(Class<? extends BaseFragment> pFragment) 
    {
		super.onMenuSelected(pFragment);
	    replaceFragment(pFragment);
	    if(pFragment!=null)
	    {
	    	if(!pFragment.getName().equalsIgnoreCase(getClass().getName()))
		    {
		    	removeMap();
		    }
	    }
    }
	
	/**
	 * Sends the marker's title, latitude and longitude with the RESULT_ADD_LOCATION code to
	 * AddEditLocationName.
	 */
	@Override
	public void onInfoWindowClick(Marker marker)
	{
		// navigate to AddEditLocationName Fragment
		Bundle data= new Bundle();
		data.putInt("RESULT_KEY", RESULT_ADD_LOCATION);
		data.putString("LOCATION_ADDRESS_KEY", marker.getTitle());
		data.putDouble("LOCATION_LATITUE_KEY", marker.getPosition().latitude);
		data.putDouble("LOCATION_LONGTITUE_KEY", marker.getPosition().longitude);
		replaceFragment(AddEditLocationName.class,data);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
        {
			// Tapping the top search bar closes this screen.
			case R.id.toplayoutsearch:
				finish();
			break;
        }
	}
	
	/**
	 * The map fragment is removed before the base class finishes the screen.
	 */
	@Override
	public void finish()
	{
		removeMap();
		super.finish();
	}
	
	private void removeMap()
	{
		MapUtils.removeMap(getActivity(), R.id.mapSearch);
	}

	// Custom tooltip for the marker view
	class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter
	{

		/**
		 * One info-window view is inflated per adapter and reused for every marker; render refills
		 * it on each call.
		 */
		private final View mWindow = CommonUtility.getLayoutInflater(getActivity()).inflate(R.layout.custom_info_window, null);

		@Override
		public View getInfoWindow(Marker marker)
		{
			render(marker, mWindow);
			return mWindow;
		}

		@Override
		public View getInfoContents(Marker marker)
		{
			// getInfoWindow always returns a view, so the Maps library does not fall back to this
			// method.
			return null;
		}

		private void render(Marker marker, View view)
		{
			String title = marker.getTitle();
			TextView titleUi = ((TextView) view.findViewById(R.id.title));
			// A missing title clears the text so the reused view does not show the previous
			// marker's title.
			if (title != null)
			{
				SpannableString titleText = new SpannableString(title);
				titleText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, titleText.length(), 0);
				titleUi.setText(titleText);
			} else
			{
				titleUi.setText("");
			}
		}
	}
	
}
