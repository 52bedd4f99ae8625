/*
 * Shows the saved ring locations and keeps the add button in step with how many are stored.
 * onCreate loads the stored entries from LightningPreferences into a list shared with the adapter,
 * builds the view once and sets the add button's visibility; that button opens MapSearchAddress.
 * Results saved by AddEditLocationName arrive in onResultData, which appends or renames entries
 * and refreshes the adapter. Leaving through finish, back or a menu pick broadcasts
 * MSG_RING_LAYER_CHANGED first.
 */
package com.cyvoria.lightning.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyvoria.lightning.R;
import com.cyvoria.lightning.app.adapter.LocationAdapter;
import com.cyvoria.lightning.app.model.LocationPreferenModel;
import com.cyvoria.lightning.app.prefers.LightningPreferences;
import com.cyvoria.lightning.fragment.abs.BaseFragment;
import com.cyvoria.lightning.helper.CommonUtility;

import java.util.ArrayList;

public class LocationManagerFragment extends BaseFragment {

    private View rootView;

    private  ImageView btnAddNew;

    private LocationAdapter mLocationAdapter;

    private  ListView mListViewLocation;

    private  ArrayList<LocationPreferenModel> mAPreferenModels;

    private static final String  LOG_TAG = LocationManagerFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The list must exist before getValueFromSharePre fills it and before the adapter is built
        // over it; later changes call notifyDataSetChanged on that adapter.
        mAPreferenModels =  new ArrayList<LocationPreferenModel>();

        getValueFromSharePre();

        rootView = CommonUtility.getLayoutInflater(getActivity()).inflate(R.layout.view_location_manager, null);

        btnAddNew = (ImageView) rootView.findViewById(R.id.btn_add_new_location);

        btnAddNew.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                replaceFragment(MapSearchAddress.class);

            }
        });

        mListViewLocation= (ListView) rootView.findViewById(R.id.lv_location);

        mLocationAdapter =  new LocationAdapter(getActivity(), mAPreferenModels,this);

        mListViewLocation.setAdapter(mLocationAdapter);

        checkVisibleBtnAdd(mAPreferenModels.size());

        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A View can have only one parent, so the cached root is detached from its old container
        // before being returned.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    protected int getTitleResourceString() {

        return R.string.str_config_location;


    }

    @Override
    public void onMenuSelected(Class<? extends BaseFragment> pFragment) {
        super.onMenuSelected(pFragment);
        notifyMessUpdateRingLayer();
        replaceFragment(pFragment);

    }

    public  void setVisibleBtnAdd(boolean pIsVisible){
        if (btnAddNew!=null){
            // INVISIBLE hides the button but keeps its space in the layout, unlike GONE.
            btnAddNew.setVisibility((pIsVisible==true)?View.VISIBLE:View.INVISIBLE);
        }else {
            Log.e(LOG_TAG, "btnAddNew is null can't set visible!");
        }

    }

    /**
     * The limit is NUMBER_LOCATION_MAX when one entry is the current location and one less
     * otherwise; e.g. with no current-location entry, NUMBER_LOCATION_MAX - 1 entries already hide
     * the button.
     */
    public void checkVisibleBtnAdd(int  arrSize ){
        int maxSize=NUMBER_LOCATION_MAX;
        if (!checkExistCurrentLocation()){
            maxSize--;
        }
        if(arrSize >= maxSize){
            setVisibleBtnAdd(false);
        }else{
            setVisibleBtnAdd(true);
        }

    }

    private void  getValueFromSharePre(){
        // Each slot index below NUMBER_LOCATION_MAX is read; a slot whose id is DEFAULT_INT_VALUE
        // counts as empty and is skipped, so the list keeps slot order without gaps.
        for (int i = 0; i <NUMBER_LOCATION_MAX ; i++) {
            LocationPreferenModel model = LightningPreferences.getLocationPreferenModel(i);
            if(model.getId()!= DEFAULT_INT_VALUE){
                Log.d(LOG_TAG,"Value From SharePre :"+model.getAddress());
                mAPreferenModels.add(model);
            }
        }
    }

    private boolean  checkExistCurrentLocation(){
        boolean isExist  = false;
        for (LocationPreferenModel currentModel : mAPreferenModels) {
            // Stops at the first entry marked current; an empty list gives false.
            if (currentModel.isCurent()) {
                isExist = true;
                break;
            }

        }
        return  isExist;
    }

    @Override
    public void finish() {
        notifyMessUpdateRingLayer();
        super.finish();
    }

    @Override
    public void onBackFragment() {
        notifyMessUpdateRingLayer();
        super.onBackFragment();
    }

    /**
     * Called before every exit path here, so the ring layer is told of changes whether the user
     * leaves by back, finish or the menu.
     */
    private  void notifyMessUpdateRingLayer(){
        getMainActivity().sendBroadcastMessage(MSG_RING_LAYER_CHANGED);
    }

    @Override
    protected void onResultData(Intent pIntentDataResult) {

        String address  = pIntentDataResult.getStringExtra("LOCATION_ADDRESS_KEY");

        String locationName = pIntentDataResult.getStringExtra("LOCATION_NAME_KEY");

        // Extras missing from the Intent fall back to these defaults: DEFAULT_LOCATION_RADIUS,
        // DEFAULT_INT_VALUE, or -111.0 for the coordinates.
        int radius = pIntentDataResult.getIntExtra("LOCATION_RADIUS_KEY", DEFAULT_LOCATION_RADIUS);

        int id = pIntentDataResult.getIntExtra("LOCATION_ID_KEY", DEFAULT_INT_VALUE);

        int result_code = pIntentDataResult.getIntExtra("RESULT_KEY", DEFAULT_INT_VALUE);

        double lat  = pIntentDataResult.getDoubleExtra("LOCATION_LATITUE_KEY", -111.0);

        double log  = pIntentDataResult.getDoubleExtra("LOCATION_LONGTITUE_KEY", -111.0);

        int status  = pIntentDataResult.getIntExtra("LOCATION_ISON_KEY", DEFAULT_INT_VALUE);

        boolean isOn  = true;

        // A missing status keeps isOn true; 1 means on and any other value off, e.g. 0 gives
        // false.
        if (status !=DEFAULT_INT_VALUE){

            if (status == 1){
                isOn=true;
            }else{
                isOn=false;
            }
        }

        // Without a result code the list is left alone and only an error is logged;
        // super.onResultData runs in both cases.
        if(result_code!= DEFAULT_INT_VALUE){
            switch (result_code) {
                case RESULT_ADD_LOCATION:
                	// A new entry is appended and the add button rechecked, since the list may now
                	// be at its limit.
                	LocationPreferenModel model  = new LocationPreferenModel();
                	model.setId(id);
                	model.setOn(isOn);
                	model.setAddress(address);
                	model.setName(locationName);
                	model.setRadius(radius);
                	model.setLatitude(lat);
                	model.setLongitude(log);
                    mAPreferenModels.add(model);
                    checkVisibleBtnAdd(mAPreferenModels.size());
                    break;
                case RESULT_EDIT_LOCATION:
                    // Edit only renames: each entry with the matching id gets the new name, while
                    // its coordinates, radius and on state stay as loaded.
                    for (LocationPreferenModel mode : mAPreferenModels) {
                        if(mode.getId()==id){
                            mode.setName(locationName);
                        }

                    }
                    break;
                default:
                    break;
            }

            mLocationAdapter.notifyDataSetChanged();
            Log.e(LOG_TAG, "id : "+id+" name : "+locationName+" address : "+address+" radius : "+radius);

        }else{
            Log.e(LOG_TAG, "Error result data !");
        }

        super.onResultData(pIntentDataResult);
    }
}
