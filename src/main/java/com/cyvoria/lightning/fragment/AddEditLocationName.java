/*
 * Lets the user name a ring location and saves it to the server, either creating a new ring or
 * renaming an existing one. onCreate reads the location, radius, id, status and mode from the
 * fragment arguments and fills the text field. The save button then picks CreateRingTask or
 * UpdateRingTask by that mode. On success the result is packed into an Intent for
 * LocationManagerFragment, which then replaces this fragment; on failure an alert is shown and
 * that fragment is opened with no result data. The fields filled in onCreate are the state every
 * later step reads.
 */
package com.cyvoria.lightning.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cyvoria.lightning.R;
import com.cyvoria.lightning.app.dialog.alert.AlertDialogInterface;
import com.cyvoria.lightning.app.dialog.message.MessageDialog;
import com.cyvoria.lightning.app.model.AddLocationModel;
import com.cyvoria.lightning.app.model.ErrorModel;
import com.cyvoria.lightning.fragment.abs.BaseFragment;
import com.cyvoria.lightning.gcm.GCMRequester;
import com.cyvoria.lightning.helper.ApiUtils;
import com.cyvoria.lightning.helper.CommonUtility;
import com.cyvoria.lightning.helper.DialogUtility;
import com.cyvoria.lightning.helper.MapUtils;
import com.cyvoria.lightning.networks.task.CreateRingTask;
import com.cyvoria.lightning.networks.task.UpdateRingTask;
import com.cyvoria.lightning.networks.task.abs.HttpLightningTask;

public class AddEditLocationName extends BaseFragment implements View.OnClickListener {

    private static final String LOG_TAG = AddEditLocationName.class.getSimpleName();

    /**
     * Root view built once in onCreate and handed back by each onCreateView call, so the text and
     * listeners survive view recreation.
     */
    private View map_layout_add;

    private EditText mAddressName;

    private int result;   /* 1 : add item 2: edit item */

    private double latitude, longitude;

    private String address, name;

    /**
     * status is 1 for a new ring; an edited ring brings its own. It is sent as the toggle in the update URL and as
     * LOCATION_ISON_KEY, where LocationManagerFragment reads 1 as on.
     */
    private int radius, loc_id, status = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        map_layout_add = CommonUtility.getLayoutInflater(getActivity()).inflate(R.layout.map_search_address_add, null);

        mAddressName = (EditText) map_layout_add.findViewById(R.id.txtAddress);

        map_layout_add.findViewById(R.id.btnSave).setOnClickListener(this);

        map_layout_add.findViewById(R.id.toplayoutadd).setOnClickListener(this);

        // get data send from source fragment.
        Bundle data = super.getArguments();
        if (data != null) {

            // These keys must match the ones LocationManagerFragment.onResultData reads back; a
            // missing numeric key yields 0 from Bundle.getInt or getDouble, except status, which
            // defaults to 1.
            latitude = data.getDouble("LOCATION_LATITUE_KEY");

            longitude = data.getDouble("LOCATION_LONGTITUE_KEY");

            address = data.getString("LOCATION_ADDRESS_KEY");

            name = data.getString("LOCATION_NAME_KEY");

            radius = data.getInt("LOCATION_RADIUS_KEY");

            loc_id = data.getInt("LOCATION_ID_KEY");

            status = data.getInt("LOCATION_ISON_KEY", 1);

            result = data.getInt("RESULT_KEY");

            // Add mode pre-fills the field with the address so the user can keep it as the name;
            // edit mode shows the ring's current name; any other mode leaves the field empty.
            switch (result) {

                // if result = 1 that is add new a location.
                case RESULT_ADD_LOCATION:
                    mAddressName.setText(address);
                    break;
                // if result = 2 that is Update Location .
                case RESULT_EDIT_LOCATION:
                    mAddressName.setText(name);
                    break;
                default:
                    break;
            }
        }

        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A View can have only one parent, so the cached view is detached from the container it
        // was last attached to before being returned again; re-adding a view that still has a
        // parent throws IllegalStateException.
        if (map_layout_add != null) {
            ViewGroup parent = (ViewGroup) map_layout_add.getParent();
            if (parent != null) {
                parent.removeView(map_layout_add);
            }
        }

        return map_layout_add;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Back View
            case R.id.toplayoutadd:
                finish();
                break;
            // Button Save
            case R.id.btnSave:
                // An empty name blocks saving: the dialog is shown and the break leaves the outer
                // switch, so no request is sent; whitespace-only text still passes.
                if (mAddressName.getText() != null && mAddressName.getText().toString().equalsIgnoreCase("")) {
                    final MessageDialog mess = new MessageDialog();
                    mess.setTitle("Error");
                    mess.setMessage("Address invalid !");
                    mess.registerAlertButtonClickListener(new AlertDialogInterface.IAlertButtonClickListener() {

                        @Override
                        public void onAlertButtonClick(AlertDialogInterface.AlertButtonType pAlertButtonType) {
                            mess.dismiss();
                        }
                    });
                    mess.show(getFragmentManager());
                    break;
                }
                // With any mode other than add or edit, save sends nothing and the fragment stays
                // open.
                switch (result) {
                    case RESULT_ADD_LOCATION:
                        // The location goes out as "lat,lng" built from the two doubles, e.g. 10.5
                        // and 106.7 give "10.5,106.7".
                        sendRequestCreateRing(latitude + "," + longitude, mAddressName.getText().toString());
                        break;
                    case RESULT_EDIT_LOCATION:
                        /*Update current Ring.*/
                        sendRequestUpdateRing();
                        break;
                    default:
                        break;
                }

                break;
            default:
                break;
        }

    }

    /**
     * Packs the state into the result Intent under the keys LocationManagerFragment.onResultData
     * reads, stores it for that fragment with saveResultData, then removes the map and switches to
     * it; the name comes from the text field, so it is what the user just saved.
     */
    private void resultFragmentWidthData(int resultCode) {
        Intent result = new Intent();
        result.putExtra("LOCATION_ID_KEY", loc_id);
        result.putExtra("LOCATION_LATITUE_KEY", latitude);
        result.putExtra("LOCATION_LONGTITUE_KEY", longitude);
        result.putExtra("LOCATION_ADDRESS_KEY", address);
        result.putExtra("LOCATION_ISON_KEY", status);
        result.putExtra("LOCATION_NAME_KEY", mAddressName.getText().toString());
        result.putExtra("RESULT_KEY", resultCode);
        saveResultData(LocationManagerFragment.class, result);
        MapUtils.removeMap(getMainActivity(), R.id.mapSearch);
        replaceFragment(LocationManagerFragment.class);
    }

    /**
     * Failure path: after the alert is dismissed the list fragment is opened, but saveResultData
     * is not called, so no result Intent reaches it.
     */
    private void showDiaLogError() {
        DialogUtility.alert(getActivity(), R.string.str_network_err, getString(R.string.str_msg_unable_update), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                MapUtils.removeMap(getMainActivity(), R.id.mapSearch);
                replaceFragment(LocationManagerFragment.class);
            }
        });

    }

    @Override
    public int isMap() {
        return LEVEL_2;
    }

    @Override
    public void onMenuSelected(Class<? extends BaseFragment> pFragment) {
        super.onMenuSelected(pFragment);
        replaceFragment(pFragment);
        MapUtils.removeMap(getMainActivity(), R.id.mapSearch);
    }

    private void sendRequestCreateRing(String pLatLog, String pLocationName) {
        CreateRingTask<AddLocationModel> createRing = new CreateRingTask<AddLocationModel>(getActivity(),true,pLatLog,pLocationName) {
            
        };

        createRing.registerSaveSettingsListener(new HttpLightningTask.ISaveSettingsListener() {
            
            @Override
            public void onResponseRequestTask(HttpLightningTask task, boolean isSaved, int errorCode, ErrorModel pResult) {
                if(isSaved){

                    AddLocationModel model = (AddLocationModel) pResult;
                    // The id returned by the server replaces loc_id, so the new list entry carries
                    // the id that later edits send back.
                    loc_id  = model.getId();
                    resultFragmentWidthData(RESULT_ADD_LOCATION);
                    
                }else{
                    showDiaLogError();
                }
                
            }
        });

        createRing.execute();
        
    }
    private void sendRequestUpdateRing(){
    	
        String currentToken = GCMRequester.getInstance().getRegistrationId();
        // name is refreshed from the field before the URL is built, so both the request and the
        // result carry the edited text.
        name = mAddressName.getText().toString();
        // The seven values fill placeholders {0} to {6} in order: token, id, latitude, longitude,
        // radius, name, and status as the toggle.
        String  URL = ApiUtils.getUpdateRingUrl("/ring/update?deviceToken={0}&id={1}&loc={2},{3}&radius={4}&name={5}&toggle={6}", currentToken, loc_id, latitude, longitude, radius, name, status);
        UpdateRingTask<ErrorModel> updateRingName = new UpdateRingTask<ErrorModel>(getActivity(),true,URL) {
            
        };
        updateRingName.registerSaveSettingsListener(new HttpLightningTask.ISaveSettingsListener() {
            
            @Override
            public void onResponseRequestTask(HttpLightningTask task, boolean isSaved, int errorCode, ErrorModel pResult) {
                if(isSaved){
                    resultFragmentWidthData(RESULT_EDIT_LOCATION);
                }else{
                    showDiaLogError();
                }
                
            }
        });
        updateRingName.execute();
    
    }
}
