/*
 * Runs the first-run flow behind the important information screen. After the user accepts, it
 * checks the network and Google Play Services, asks whether to use the device location or a fixed
 * default one, and registers for GCM push. The registration result comes back as a local
 * broadcast. On success, either the default coordinates or a device fix, reverse-geocoded to an
 * address, becomes a location model that CreateRingTask sends to the server. Background waits of
 * 30 and 180 seconds offer retry dialogs when registration or a fix does not arrive. Boolean
 * fields shared by all these callbacks keep them in step, and a saved ring ends the flow by
 * opening MainActivity and finishing the host activity.
 */
package com.cyvoria.lightning.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.cyvoria.lightning.MainActivity;
import com.cyvoria.lightning.R;
import com.cyvoria.lightning.SplashActivity;
import com.cyvoria.lightning.app.configs.ConfigBroadcast;
import com.cyvoria.lightning.app.configs.MapConstants;
import com.cyvoria.lightning.app.configs.PreferenceConfigs;
import com.cyvoria.lightning.app.dialog.confirm.ConfirmDialog;
import com.cyvoria.lightning.app.dialog.confirm.ConfirmDialogInterface;
import com.cyvoria.lightning.app.model.AddLocationModel;
import com.cyvoria.lightning.app.model.ErrorModel;
import com.cyvoria.lightning.app.model.LocationPreferenModel;
import com.cyvoria.lightning.app.prefers.LightningPreferences;
import com.cyvoria.lightning.fragment.abs.BaseSplaseFragment;
import com.cyvoria.lightning.gcm.GCMRequester;
import com.cyvoria.lightning.helper.AndroidVersionUtils;
import com.cyvoria.lightning.helper.DebugLog;
import com.cyvoria.lightning.helper.DialogUtility;
import com.cyvoria.lightning.helper.LightlingApplication;
import com.cyvoria.lightning.helper.LocationUtil;
import com.cyvoria.lightning.helper.LocationUtilv1;
import com.cyvoria.lightning.helper.NetworkUtility;
import com.cyvoria.lightning.networks.task.CreateRingTask;
import com.cyvoria.lightning.networks.task.RegisterWithOunServer;
import com.cyvoria.lightning.networks.task.abs.HttpLightningTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own Play Services connection callback, failure listener and location
 * listener, so the LocationClient built in setUpLocationClientIfNeeded reports into onConnected,
 * onConnectionFailed and onLocationChanged here. getActivity() is cast to SplashActivity
 * throughout, so the fragment must be hosted by that activity.
 */
public class ImportantInforMation extends BaseSplaseFragment
                                  implements GooglePlayServicesClient.ConnectionCallbacks,
                                             GooglePlayServicesClient.OnConnectionFailedListener,
                                             LocationListener {

    /**
     * HTML text that getContentText hands to the screen, built from concatenated paragraphs in one
     * compile-time constant.
     */
    private static final String IMPORTANT_INFORMATION = "<p><b><u>IMPORTANT INFORMATION TO USERS</u></b></p> " +
                                                         "<p><b>Basics of Lightning</b></p> " +
                                                         "<p>There are two common types of lightning </p> " +
                                                         "<p><span style=\"padding-right: 15px;\">(i)</span><b> Cloud-to-ground</b> lightning are electrical discharges from thunderstorm clouds that strike the ground. This is the <b>most dangerous type of lightning</b> as it can cause damage to life and property. </p> " +
                                                         "<p><span style=\"padding-right: 15px;\">(ii)</span><b>Cloud-to-cloud </b>lightning are electrical discharges within a single cloud (intra- cloud lightning) or between different clouds (inter-cloud lightning). Cloud-to-cloud lightning may sometimes be <b>a precursor</b> to the potentially more dangerous cloud-to-ground lightning. " +
                                                         "<p> Most cloud-to-ground lightning strokes occur within 5-6 km of a thunderstorm cloud. However <b>lightning has been known to strike a location more than 10 km away from the thunderstorm.</b> More information on thunderstorms and lightning is available at <a href=\"http://www.weather.gov.sg/learn_weather_systems/\"><u>http://www.weather.gov.sg/learn_weather_systems/.</u></a> </p> " +
                                                         "<p><b>Lightning Detection System</b></p> " +
                                                         "<p> The information on this App is based on data from MSS\u2019 Lightning Detection System (LDS). The LDS comprises a network of four sensors located across the island. </p> " +
                                                         "<p><b>Location accuracy</b></p> " +
                                                         "<p> The average location accuracy of the LDS for cloud-to-ground lightning detected within Singapore, when all the sensors are in operation, varies from about 200m within the LDS network to about 1-2km near the LDS network boundaries (in particular the western and eastern ends of Singapore). For cloud-to-cloud lightning, the average location accuracy is around 2km. The location accuracy is reduced when not all the sensors are in operation. The actual location of lightning strokes may thus differ from the position displayed on this App, within the range of the lightning location accuracy. </p> " +
                                                         "<p><b>Detection efficiency</b></p> " +
                                                         "<p> The efficiency for detection within Singapore is estimated to range between 90% and 95% when all sensors are in operation. The detection efficiency is reduced when not all the sensors are in operation. There is thus no guarantee that all lightning occurrences can be detected. False detection of lightning strokes by the LDS may occur. This is particularly the case for cloud-to-cloud lightning which is susceptible to interference from VHF signals and triangulation errors. </p> " +
                                                         "<p><b>Timeliness</b></p> " +
                                                         "<p> The display of lightning and related information on this App is dependent on computation and communication time. There is normally a delay of a few minutes in the data that is displayed. The availability of information is also dependent on telecommunication and power services, which could delay or disrupt the display of information on the App. </p> " +
                                                         "<p><b>Types of Alert</b></p> " +
                                                         "<p> This app provides information on actual detected lightning and forecasts of thundery showers. Users can be alerted for one or more of the following: </p> " +
                                                         "<p><b>Thundery showers Forecast</b></p> " +
                                                         "<p> Receive notifications when thundery showers are forecast for the next hour. <br /><br /> <i> Thundery showers produce lightning and are sometimes difficult to forecast as they develop rapidly in Singapore. It is recommended to select this option together with the cloud-to-ground lightning option. </i> </p> " +
                                                         "<p><b>Cloud to Ground Lightning</b></p> " +
                                                         "<p> Receive notifications when cloud-to-ground lighting is detected by the LDS </p> " +
                                                         "<p><b>Cloud to Cloud Lightning</b></p> " +
                                                         "<p> Receive notifications when cloud-to-cloud lightning is detected by the LDS. </p> " + 
                                                         "<i><p> Cloud-to-cloud lightning may sometimes be a precursor to cloud-to-ground lightning. However due to system limitations, there may be a higher incidence of false detections compared to cloud- to-ground lightning. Hence, to prevent false/frequent notifications, cloud-to-cloud alerts are only sent when a lightning cluster is detected. </p></i>" +
                                                         "<br/>" +
                                                         "<p>============================</p>" +
                                                         "<br/" +
                        "</p>";
    private static final String LOG_TAG = ImportantInforMation.class.getSimpleName();
    /**
     * One request is shared by all instances. The interval comes from MapConstants, and the
     * fastest interval of 16 milliseconds lets fixes arrive sooner when other apps request them.
     * Only the first fix matters, because onLocationChanged removes updates at once.
     */
    private static final LocationRequest REQUEST = LocationRequest.create()
                                                                  .setInterval(MapConstants.DELAY_LOCATION_REQUEST)
                                                                  .setFastestInterval(16)
                                                                  .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    
    /**
     * Created lazily in onResume and kept for the whole flow. Calling connect() is what starts the
     * location path through onConnected. It is disconnected once a fix is handled, when the ring
     * is saved, or when the 180 second wait ends.
     */
    private LocationClient mLocationClient;
    /**
     * Matches only the splash action. mMessageReceiver is registered with it in onResume and
     * removed in onPause, so a result broadcast while the fragment is paused never reaches the
     * receiver. Referring to the static constant declared below is fine, because statics are set
     * before any instance field is initialised.
     */
    private IntentFilter mLocalIntentFillter =
            new IntentFilter(LOCAL_INTENT_EVENT_SPLASH);
    /**
     * Action of the local broadcast that carries the GCM registration result to mMessageReceiver.
     */
    public static final String LOCAL_INTENT_EVENT_SPLASH = "com.cyvoria.lightning.localbroadcast.splash";
    /**
     * Stops a second create-ring request from starting while one is running. It is set at the
     * start of sendRequestCreateRing and cleared as soon as the task responds, whether the save
     * worked or not.
     */
    private boolean createRingInProcess = false;
    /**
     * Set to true only by OK in the location dialog and to false by actionCancel. It decides
     * whether a successful registration connects the location client or uses the fixed default
     * coordinates.
     */
    private boolean isGetCurrentLocation = false;
    private boolean flagCheckingGCMRegister = false;
    /**
     * Reads the outcome as an int extra, with -1 when the extra is missing. Any value other than
     * the two handled constants falls through the switch and does nothing.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            int regisGCMComplete = intent.getIntExtra("completed regis gcm", -1);
            
            DebugLog.d(LOG_TAG, "onReceive");
            
            switch (regisGCMComplete) {
            case ConfigBroadcast.MSG_REGISTER_SUCCESS:
                // Setting this stops the 30 second check in gcmChecking from showing its error
                // dialog. It also lets the MSG_REGISTER_ERROR case show the retry dialog. Nothing resets it.
                flagCheckingGCMRegister = true;
                if(isGetCurrentLocation){
                    // Connecting leads to onConnected, which finds a fix and continues through
                    // processGetLocation to the ring request.
                    mLocationClient.connect();
                }else{
                    // no current location wanted: create the ring at the default location
                    String latLog = "1.355741, 103.823244";
                    // The default coordinates appear both in latLog, which goes to CreateRingTask,
                    // and in the parsed latitude and longitude stored in the model, so both must
                    // be changed together.
                    LocationPreferenModel locationModel = new LocationPreferenModel();
                    locationModel.setAddress("12 Example Lane");
                    locationModel.setLatitude(Double.parseDouble("1.355741"));
                    locationModel.setLongitude(Double.parseDouble("103.823244"));
                    
                    // A later success broadcast, for example after a retry, would otherwise start
                    // a second request while the first is still running.
                    if(!createRingInProcess){
                        
                        sendRequestCreateRing(locationModel, latLog);
                    }else{
                        Log.e(LOG_TAG, "Not create ring beacause sendRequestCreateRing in process !");
                    }
                }
                break;

            // While flagCheckingGCMRegister is still false, this case does nothing and the pending
            // 30 second wait in gcmChecking reports the failure instead.
            case ConfigBroadcast.MSG_REGISTER_ERROR:
                
                /*
                 * retry to register with the server
                 */
                if (flagCheckingGCMRegister) {

                    ((SplashActivity)getActivity()).setShowHideLoading(false);
                    DialogUtility.showYesNoDialog(getActivity(), R.string.app_name, R.string.str_connect_nano_fail, R.string.str_retry, R.string.str_cancel, new DialogInterface.OnClickListener() {
                                                      
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry sends the registration id GCMRequester already holds to the
                            // server again, rather than starting a new GCM registration.
                            RegisterWithOunServer regisTask = new RegisterWithOunServer(getActivity(), GCMRequester.getInstance().getRegistrationId()) {
                            };
                            regisTask.execute();
                        }
                    }, new DialogInterface.OnClickListener() {
                                                      
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel closes the host activity, which ends the splash flow.
                            getActivity().finish();
                        }
                    });
                }
                break;
            }
        }
    };
    
    @Override
    public String getContentText() {
        
        return IMPORTANT_INFORMATION;
    }
    
    @Override
    public String getHeaderText() {
        
        // getResources() needs the fragment to be attached to an activity when this is called.
        return getResources().getString(R.string.txtInportantHeaderText);
    }
    
    @Override
    public String getButtonText() {
        
        return getResources().getString(R.string.btn_Ok_Text);
    }
    
    @Override
    public View.OnClickListener getButtonClickListener() {
        
        // Each call returns a new listener, and each click checks the network again.
        return new View.OnClickListener(){
            
            @Override
            public void onClick(View v) {
                
                // Without a network the only way out is an alert whose button finishes the
                // activity. With a network, the information text is hidden and the Play Services
                // check starts the flow.
                if (NetworkUtility.checkStatusNetwork(getActivity())) { // check network status
                    content_info.setVisibility(View.GONE);
                    checkingGPService();
                } else {
                    DialogUtility.alert(getActivity(), getString(R.string.net_err), new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            getActivity().finish();
                        }
                    });
                }
                
            }
        };
    }
    
    /**
     * True while Play Services were missing at the last check, so the next resume runs the check
     * again and, on success, shows the location dialog.
     */
    private boolean lastCheck = false;
    /**
     * Set by onLocationChanged when a fix arrives while the activity is in the background, and
     * cleared by onResume once it hands mPendingLocation on.
     */
    public boolean isLocationChangedPending = false;
    /**
     * The fix that arrived while the activity was in the background.
     */
    private Location mPendingLocation;
    /**
     * Set when the user is sent to the location settings. onResume consumes it.
     */
    private boolean isLocationSettingOpened = false;
    /**
     * OK sets isGetCurrentLocation and goes through the GPS check in actionOK. Cancel takes the
     * default-location path in actionCancel. Both paths end by registering for GCM and starting
     * gcmChecking.
     */
    private void showDialogSelectLocation() {
        final ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setMessage(getString(R.string.confrim_use_default_location));
        confirmDialog.registerConfirmButtonClickListener(new ConfirmDialogInterface.IConfirmButtonClickListener() {
                                                       
                                               @Override
                                               public void onConfirmButtonClick(ConfirmDialogInterface.ConfirmType pConfirmType) {
                                                   // The dialog is dismissed first, whichever button
                                                   // was pressed, before the chosen path opens its own
                                                   // dialogs.
                                                   confirmDialog.dismiss();
                                                   switch (pConfirmType) {
                                               
                                               case OK:
                                                   isGetCurrentLocation = true;
                                                   actionOK();
                                                   break;
                                               
                                               case CANCEL:
                                                   actionCancel();
                                                   break;
                                               
                                               default:
                                                   break;
                                               }
                                               }
                                           });
        confirmDialog.show(getFragmentManager());
        // Not cancelable, so a back press cannot dismiss the dialog without an answer and leave
        // the flow stuck.
        confirmDialog.setCancelable(false);
    }
    
    private void actionOK() {
        
        // Without GPS the user is sent to location settings. On return, onResume calls actionOK
        // again.
        if (!NetworkUtility.checkGPSEnable(getActivity())) { // check whether GPS is enabled
            DialogUtility.showYesNoDialog(getActivity(), R.string.str_lightning_title, R.string.str_gps, R.string.str_location_setting, R.string.str_cancel, new DialogInterface.OnClickListener() {
                                              
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isLocationSettingOpened = true;
                    Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    getActivity().startActivity(i);
                }
            }, new DialogInterface.OnClickListener() {
                                              
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().finish();
                }
            });
        } else {
            
            // With GPS on, registration starts. Its result arrives later through mMessageReceiver,
            // and gcmChecking watches for it.
            GCMRequester.getInstance().register(LightlingApplication.getApContext(), getFragmentManager());
            gcmChecking();
        }
    }
    
    private void actionCancel() {
        // Clearing the flag makes the success broadcast create the ring at the fixed default
        // coordinates instead of connecting the location client.
        isGetCurrentLocation = false;
        GCMRequester.getInstance().register(LightlingApplication.getApContext(), getFragmentManager());
        gcmChecking();
    }
    
    /**
     * Shows the loading view, waits 30 seconds in the background, then checks whether the MSG_REGISTER_SUCCESS
     * broadcast has arrived. If not, Retry registers again and starts another 30 second wait, and
     * Exit closes the activity.
     */
    private void gcmChecking() {
        ((SplashActivity)getActivity()).setShowHideLoading(true);
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Waits 30 * 1000 = 30000 ms. From Honeycomb on, execute() uses AsyncTask's
                    // serial executor, so this sleep occupies that one thread. That is why the
                    // ring and address tasks use THREAD_POOL_EXECUTOR instead of queuing behind
                    // it.
                    Thread.sleep(30 * 1000);
                } catch (InterruptedException e) {
                    // An interruption ends the wait early, and the check below runs at once.
                    e.printStackTrace();
                }
                return null;
            }
            
            @Override
            protected void onPostExecute(Void result) {
                // flagCheckingGCMRegister is never reset, so once registration has completed,
                // later checks never show this dialog. After 30 seconds the user may have left,
                // so it is shown only while an activity is attached.
                if (!flagCheckingGCMRegister && getActivity() != null) {

                    DialogUtility.showYesNoDialog(getActivity(), R.string.str_lightning_title, R.string.str_gcm_err, R.string.str_retry, R.string.str_exit, new DialogInterface.OnClickListener() {
                                                      
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry registers again and starts a new wait, so each retry gets its
                            // own 30 second window.
                            GCMRequester.getInstance().register(LightlingApplication.getApContext(), getFragmentManager());
                            gcmChecking();
                        }
                    }, new DialogInterface.OnClickListener() {
                                                      
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().finish();
                        }
                    });
                }
            }
        };
        task.execute();
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }
    
    @Override
    public void onPause() {
        
        // Unregistering here pairs with the registration in onResume, so the receiver is active
        // only while the fragment is resumed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
                mMessageReceiver);
        super.onPause();
    }
    
    @Override
    public void onResume() {
        // The client must exist before the receiver is registered below, because a success
        // broadcast may call mLocationClient.connect().
        setUpLocationClientIfNeeded();
        if (lastCheck) {
            
            checkingGPService();
        }
        
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mMessageReceiver,mLocalIntentFillter
                );
        
        // Calls actionOK on the return from location settings while the current location is
        // wanted. It checks GPS again and, if GPS is on, registers with GCM and starts the 30
        // second check.
        if (isGetCurrentLocation) {
            if (isLocationSettingOpened) {
                // Cleared before actionOK runs. If GPS is still off and the settings dialog
                // appears again, only a new tap on its settings button sets the flag again.
                isLocationSettingOpened = false;
                actionOK();
            }
            if(isLocationChangedPending){
                // processGetLocation calls mLocationClient.isConnected(), so the pending fix is
                // handed on only when the client exists. Otherwise the pending flag stays set.
                if(mLocationClient != null ){
                    isLocationChangedPending = false;
                    
                    // Uses the fix received in the background; the client was disconnected
                    // when it arrived.
                    processWhenLocationChaged(mPendingLocation);
                }else{
                    Log.e(LOG_TAG, "mLocationClient is null !");
                }
            }
        }
        
        super.onResume();
    }
    
    private void setUpLocationClientIfNeeded() {
        if (mLocationClient == null) {
            // Built once per fragment, with the fragment passed as both the connection callback
            // and the failure listener.
            mLocationClient = new LocationClient(getActivity(), this, this);
        }
    }
    
    /**
     * Until Play Services are available, onResume repeats the check. The error dialog uses
     * request code 0.
     */
    private void checkingGPService() {
        lastCheck = true;
        int status = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(getActivity());
        // For any status other than SUCCESS, the error dialog is chosen from the status code and
        // lastCheck stays true. On SUCCESS, the location question comes next.
        if (status != ConnectionResult.SUCCESS)
        {
            GooglePlayServicesUtil.getErrorDialog(status, getActivity(), 0)
            .show();
        } else {
            lastCheck = false;
            showDialogSelectLocation();
        }
        
    }
    
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        DebugLog.d(LOG_TAG, "onConnectFail");
        ((SplashActivity)getActivity()).setShowHideLoading(false);
        // Loading is hidden so the dialog is reachable. Retry calls connect() again, which on
        // success leads back to onConnected.
        DialogUtility.showYesNoDialog(getActivity(), R.string.app_name, R.string.str_get_local_fail, R.string.str_retry, R.string.str_cancel, new DialogInterface.OnClickListener() {
                                          
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mLocationClient.connect();
            }
        }, new DialogInterface.OnClickListener() {
                                          
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().finish();
            }
        });
    }
    
    @Override
    public void onConnected(Bundle bundle) {
        DebugLog.d(LOG_TAG, "onConnected");
        
        // The client's cached fix is preferred, then the one from LocationUtil. Only when both are
        // null does the code wait for live updates.
        Location currentLocation = mLocationClient.getLastLocation();
        if( currentLocation == null){
            
            currentLocation = LocationUtil.getCurrentLocation(getActivity());
        }
        
        if (currentLocation == null) {
            ((SplashActivity)getActivity()).setShowHideLoading(true);
            // The 180 second timer starts before updates are requested. If no fix has been
            // processed by then, it stops updates and offers a retry.
            startLocationTimer();
            mLocationClient.requestLocationUpdates(REQUEST, this);
        } else {
            processGetLocation(currentLocation);
        }
    }
    
    /**
     * Nothing is done here, because the flow disconnects the client itself in each place it stops.
     */
    @Override
    public void onDisconnected() {
        
    }
    
    private void sendRequestCreateRing(final LocationPreferenModel pLocationModel, final String pLatLog) {
        
        // Set before the task is built, so a broadcast or fix that arrives meanwhile is turned
        // away by the checks in the receiver and in processGetLocation.
        createRingInProcess = true;
        
        // The model is always named "Current Location", marked current and on, and given the
        // default radius. This holds even when it carries the fixed default coordinates.
        pLocationModel.setName("Current Location");

        pLocationModel.setCurent(true);
        pLocationModel.setOn(true);
        pLocationModel.setRadius(PreferenceConfigs.DEFAULT_LOCATION_RADIUS);
        // The task receives the coordinate string and the model's name. The model itself is used
        // only by the listener below, on success.
        CreateRingTask<AddLocationModel> creatRing = new CreateRingTask<AddLocationModel>(getActivity(), true, pLatLog, pLocationModel.getName()) {
            
        };

        creatRing.registerSaveSettingsListener(new HttpLightningTask.ISaveSettingsListener() {
            
            @Override
            public void onResponseRequestTask(HttpLightningTask task, boolean isSaved, int errorCode, ErrorModel pResult) {
                // Cleared first on every response, so Retry in the dialog below can send the
                // request again.
                createRingInProcess = false;         
                // Success needs both a CreateRingTask and isSaved. The server id is copied only
                // when the result is an AddLocationModel; otherwise the model is saved without it.
                if (task instanceof CreateRingTask && isSaved) {
                    if (pResult instanceof AddLocationModel) {
                        pLocationModel.setId(((AddLocationModel) pResult).getId());
                    }
                    // The model is saved at index 0 with the server id, if one came back.
                    LightningPreferences.saveLocationValue(pLocationModel, 0);
                    // stop request location
                    if (mLocationClient != null && mLocationClient.isConnected()) {
                        // Updates are removed before disconnecting, so no further fix reaches
                        // onLocationChanged after the flow moves to MainActivity.
                        mLocationClient.removeLocationUpdates(ImportantInforMation.this);
                        mLocationClient.disconnect();
                    }
                    // The default-GPS flag is stored only on the device-location path. The
                    // GPS-confirm and terms flags are stored on both paths.
                    if (isGetCurrentLocation) {
                        LightningPreferences.setUseGPSDefaultValue("KEY_USE_DEFAULT_GPS_LOCATION", true);
                    }
                    LightningPreferences.setGPSFirstShowValue("KEY_GPS_CONFIRM_IS_SHOW", true);
                    LightningPreferences.setTeamOfUseValue("KEY_TEAM_OF_USE", true);
                    
                    startActivity(new Intent(getActivity(), MainActivity.class));
                    // Finishing the host activity after starting MainActivity ends the splash
                    // flow.
                    getActivity().finish();
                }else{

                    // show dialog retry or cancel
                    DialogUtility.showYesNoDialog(getActivity(), R.string.app_name, R.string.str_get_local_fail, R.string.str_retry, R.string.str_cancel, new DialogInterface.OnClickListener() {
                                                      
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The default place is tried again as it was.
                            if (!isGetCurrentLocation) {
                                sendRequestCreateRing(pLocationModel, pLatLog);
                                return;
                            }
                            // Disconnecting before connecting forces a fresh onConnected, which
                            // gets a new fix and creates the ring again through
                            // processGetLocation.
                            if (mLocationClient.isConnected()) {
                                mLocationClient.disconnect();
                            }
                            mLocationClient.connect();
                        }
                    }, new DialogInterface.OnClickListener() {
                                                      
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().finish();
                        }
                    });
                }
            }

        });

        // Before Honeycomb, execute() already runs tasks on a pool. From Honeycomb on it is
        // serial, so the pool is named explicitly to avoid waiting behind the 30 and 180 second
        // sleep tasks.
        if (AndroidVersionUtils.isBeforeHoneycomb()) {
            creatRing.execute();
        } else {
            creatRing.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }    
    
    /**
     * Only the first fix is used: updates are removed and the client disconnected before the fix
     * is handled.
     */
    @Override
    public void onLocationChanged(Location location) {
        //  remove location upadte
        if(mLocationClient !=null && mLocationClient.isConnected()){
        
            mLocationClient.removeLocationUpdates(this);
            mLocationClient.disconnect();
        }
        
        SplashActivity activity = (SplashActivity)getActivity();
        if(activity != null){
            
            // While the activity is in the background, the fix is stored and onResume hands it on
            // later. Otherwise it is handled now.
            if (activity.isInBackGround()) {
                isLocationChangedPending = true;
                mPendingLocation = location;
            }else{
                processWhenLocationChaged(location);
            }
        }else{
            // Without an activity, the fix is only logged and is not kept.
            Log.e(LOG_TAG, "SplashActivity is null !");
        }
        
    }
    /**
     * Shows loading, then creates the ring only on the device-location path. With
     * isGetCurrentLocation false, nothing more happens here.
     */
    private void processWhenLocationChaged(Location location) {
        ((SplashActivity)getActivity()).setShowHideLoading(true);
        if(isGetCurrentLocation){
            processGetLocation(location);
        }
    }
    
    /**
     * Shared by onConnected and by the path from onLocationChanged. It does nothing while a ring
     * request runs or when the fix is null.
     */
    private void processGetLocation(final Location currentLocation) {
        if(createRingInProcess){
            Log.e(LOG_TAG, "Not create ring beacause sendRequestCreateRing in process !");
        }else if(currentLocation != null){
            // Set before the address lookup starts and never cleared in this class. From then on,
            // the 180 second timer skips its failure dialog.
            isGetCurrentLocationSucess = true;
            final double lat = currentLocation.getLatitude();
            final double lon = currentLocation.getLongitude();
            
            // disconnect
            if(mLocationClient.isConnected()){
                
                mLocationClient.disconnect();
            }
            
            // AsyncTask must be created and executed on the main thread, so the address lookup is
            // started from a runnable run there.
            getActivity().runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    
                    final AsyncTask<Void, Void, List<Address>> searchMapTaskRequest = new AsyncTask<Void, Void, List<Address>>() {
                     
                        @Override
                        protected List<Address> doInBackground(Void... params) {
                            // Starts with an empty list, so a lookup that throws IOException ends
                            // the same way as one with no results: the address stays "Unknown".
                            List<Address> addressList = new ArrayList<Address>();
                            try {
                                addressList = LocationUtilv1.getAddressForLocation(getActivity(), currentLocation);
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                            return addressList;
                        }
                        
                        @Override
                        protected void onPostExecute(List<Address> result) {
                         
                            // "Unknown" remains when the result is null or empty. Otherwise the
                            // name built from the first Address replaces it.
                            String currentAddress = "Unknown";
                            LocationPreferenModel locationModel = new LocationPreferenModel();
                            locationModel.setAddress(currentAddress);
                            if(result != null && !result.isEmpty()){
                                Address address = result.get(0);
                                locationModel.setAddress(LocationUtilv1.getAddressNameForAddress(address));
           
                            }else{
                                Log.e(LOG_TAG, "Create current RING : resultList is null or empty update current location using N/A");
                            }
                            
                            // For example, lat 1.25 and lon 103.5 give "1.25,103.5", with no space
                            // after the comma.
                            String latLog = new StringBuilder().append(lat).append(",").append(lon).toString();
                            
                            locationModel.setLatitude(lat);
                            locationModel.setLongitude(lon);
                            Log.e(LOG_TAG, "searchMapTask return success !");
                            // Checked again because a request may have started while the lookup
                            // ran in the background.
                            if(!createRingInProcess){
                                
                                sendRequestCreateRing(locationModel, latLog);
                            }else{
                                Log.e(LOG_TAG, "Not create ring beacause sendRequestCreateRing in process !");
                            }
                            super.onPostExecute(result);
                        }
                    };
                    
                    if (AndroidVersionUtils.isBeforeHoneycomb()) {
                        searchMapTaskRequest.execute();
                    } else {
                        searchMapTaskRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            });
            
            ((SplashActivity)getActivity()).setShowHideLoading(false);
        }
    }
    
    /**
     * start timeout notify to other display dialog 
     */
    boolean isGetCurrentLocationSucess = false;
    /**
     * A safety net for the wait started in onConnected. It sleeps 180 * 1000 = 180000 ms (3
     * minutes). Afterwards it always stops updates if the client is still connected, and shows a
     * retry dialog only if no fix was processed and an activity is still attached.
     */
    private void startLocationTimer(){
        AsyncTask<Void, Void, Void > task = new AsyncTask<Void, Void, Void>() {
        
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Thread.sleep(180 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }
            
            @Override
            protected void onPostExecute(Void result) {
               if( mLocationClient != null && mLocationClient.isConnected()){
                   
                   mLocationClient.removeLocationUpdates(ImportantInforMation.this);
                   mLocationClient.disconnect();
               }
               if(!isGetCurrentLocationSucess && getActivity() != null){
                   
                   ((SplashActivity)getActivity()).setShowHideLoading(false);
                   DialogUtility.showYesNoDialog(getActivity(), R.string.app_name, R.string.str_get_local_fail, R.string.str_retry, R.string.str_cancel, new DialogInterface.OnClickListener() {
                                                     
                   
                       @Override
                       public void onClick(DialogInterface dialog, int which) {
                           // Retry disconnects if needed and connects again, so onConnected runs
                           // once more. If it still finds no fix, it starts another 180 second
                           // timer.
                           if (mLocationClient.isConnected()) {
                               mLocationClient.disconnect();
                           }
                           mLocationClient.connect();
                       }
                   }, new DialogInterface.OnClickListener() {
                                                     
                       @Override
                       public void onClick(DialogInterface dialog, int which) {
                           // Cancel closes the host activity, which ends the flow without a saved
                           // ring.
                           getActivity().finish();
                       }
                   });
               }
            }
        };
        task.execute();
    }
}
