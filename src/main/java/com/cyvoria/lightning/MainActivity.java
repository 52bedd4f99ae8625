/*
 * Hosts the navigation drawer and the main content frame, and drives a repeating download of
 * lightning layer data. Drawer clicks go through selectItem, which either asks the fragment
 * currently in the content frame to switch or starts an external action. The download loop is a
 * single Handler message that reschedules itself on each tick at the interval stored in
 * preferences. Each task's result comes back through onResponseRequestTask. Results and settings
 * changes reach fragments as local broadcasts, which the receiver passes to one listener slot per
 * message code. While the activity is paused, completion and failure handling are held back and
 * replayed in onResume after the receiver is registered again; push messages are shown and, if
 * enabled, spoken through TextToSpeech.
 */
package com.cyvoria.lightning;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.cyvoria.lightning.app.adapter.EntryAdapter;
import com.cyvoria.lightning.app.configs.AppConfig;
import com.cyvoria.lightning.app.configs.ConfigBroadcast;
import com.cyvoria.lightning.app.configs.PreferenceConfigs;
import com.cyvoria.lightning.app.listener.IChangedFrequencyTimeListener;
import com.cyvoria.lightning.app.listener.IChangedModeDeliveryListener;
import com.cyvoria.lightning.app.listener.IChangedOpacityAndLayersSettingListener;
import com.cyvoria.lightning.app.listener.IDrawIconToMapDone;
import com.cyvoria.lightning.app.listener.IGetDataLayersFailListener;
import com.cyvoria.lightning.app.listener.IGetLayerDataCompletedListener;
import com.cyvoria.lightning.app.listener.ILightningReceiverGCMListener;
import com.cyvoria.lightning.app.listener.IRingLayerChanged;
import com.cyvoria.lightning.app.listener.ITimeFrequencyRequestListener;
import com.cyvoria.lightning.app.model.ErrorModel;
import com.cyvoria.lightning.app.model.LayersModel;
import com.cyvoria.lightning.app.notify.NotificationHandlerMessage;
import com.cyvoria.lightning.app.prefers.LightningPreferences;
import com.cyvoria.lightning.fragment.HelpFragmentV2;
import com.cyvoria.lightning.fragment.ImportantInformationFragmentV2;
import com.cyvoria.lightning.fragment.LocationManagerFragment;
import com.cyvoria.lightning.fragment.MapFrament;
import com.cyvoria.lightning.fragment.ModeOfDeliveryFragment;
import com.cyvoria.lightning.fragment.MoreNeaAppsFragment;
import com.cyvoria.lightning.fragment.TermOfUseFragmentV2;
import com.cyvoria.lightning.fragment.TimeWindowFragment;
import com.cyvoria.lightning.fragment.TypeOfAlertFragment;
import com.cyvoria.lightning.fragment.UpdateFrequencyFragment;
import com.cyvoria.lightning.fragment.abs.BaseFragment;
import com.cyvoria.lightning.gcm.GCMMessageHandler;
import com.cyvoria.lightning.gcm.GCMRequester;
import com.cyvoria.lightning.helper.CommonUtility;
import com.cyvoria.lightning.helper.DialogUtility;
import com.cyvoria.lightning.helper.LightlingApplication;
import com.cyvoria.lightning.helper.LogTracker;
import com.cyvoria.lightning.helper.NetworkUtility;
import com.cyvoria.lightning.menu.EntryItem;
import com.cyvoria.lightning.menu.Item;
import com.cyvoria.lightning.menu.ItemKey;
import com.cyvoria.lightning.menu.SectionItem;
import com.cyvoria.lightning.networks.task.GetLayerDataTask;
import com.cyvoria.lightning.networks.task.abs.HttpLightningTask;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Acts as its own frequency-change listener, as the save-settings listener for every layer task it
 * starts, and as the TextToSpeech init listener. The menu keys and message codes used unqualified
 * below are inherited constants.
 */
public class MainActivity extends SherlockFragmentActivity implements
        ItemKey, ConfigBroadcast, AppConfig,
        IChangedFrequencyTimeListener,
        HttpLightningTask.ISaveSettingsListener, TextToSpeech.OnInitListener {

    /**
     * Action shared by sendBroadcastMessage and mLocalIntentFillter, so only broadcasts built by
     * sendBroadcastMessage reach mMessageReceiver.
     */
    public static final String LOCAL_INTENT_EVENT = "com.cyvoria.lightning.localbroadcast";
    private static final String LOG_TAG = MainActivity.class.getSimpleName();
    private ListView mDrawerList;
    private DrawerLayout mDrawerLayout;
    /**
     * -1 means unset. The first MAP_VIEW selection in selectItem replaces it with the committed
     * transaction id plus one, and it is never reset to -1 after that.
     */
    public int mapId = -1;
    private ActionBarDrawerToggle mDrawerToggle;
    private TextView mTitleActionbar;
    /**
     * Result handed from one fragment to another; saveResultData sets its action to the producing
     * fragment's class name so the reader can tell who produced it.
     */
    private Intent mItentResult;

    private IGetDataLayersFailListener mDataLayersFailListener;
    private ITimeFrequencyRequestListener mTimeFrequencyRequestListener;
    private IChangedModeDeliveryListener mChangedModeDeliveryListener;

    private IntentFilter mLocalIntentFillter = new IntentFilter(LOCAL_INTENT_EVENT);
    /**
     * Work deferred while the activity is paused (currently failure handling); onResume runs it in
     * insertion order and then empties it.
     */
    private ArrayList<Runnable> mArrRunnableQue = new ArrayList<>();
    private IGetLayerDataCompletedListener mGetLayerDataCompletedListener = null;
    private IChangedOpacityAndLayersSettingListener mChangedOpacityAndLayersSettingListener = null;
    private IChangedFrequencyTimeListener mChangedFrequencyTimeListener = null;
    private IRingLayerChanged mRingLayerChanged;
    private IDrawIconToMapDone mDrawMarkerDone;
    private EntryAdapter mMenuAdapter;
    /**
     * Drawer rows, including section headers; the adapter is built on this same list, so a
     * ListView position indexes it directly.
     */
    private ArrayList<Item> dataList = new ArrayList<>();
    //time to get data
    private LayersModel layersModel;
    /**
     * Wall-clock time at which the latest loop tick began; onChangedFrequency measures a new
     * interval from this point.
     */
    private long startTime;
    private long newNextTime;
    private long changeTime;
    /**
     * Created with the no-argument constructor, so it runs on the thread that creates the
     * activity. LOOP_WHAT is the only code it acts on; every other message is ignored.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == LOOP_WHAT) {
                // The next tick is queued before anything else, so the loop keeps going even when
                // this tick returns early for lack of network. Example: with a 5-minute interval
                // the next tick fires 300000 ms from now.
                startHandlerGetDataDelay(getTimeLoopGetData());// reset
                startTime = System.currentTimeMillis();
                //Check netwwork status
                if (!NetworkUtility.checkStatusNetwork(getApplicationContext())) {
                    LogTracker.writeLogToFile("Get data layer error: no network or network error/not connect to server.");
                    if (mTimeFrequencyRequestListener != null) {
                        mTimeFrequencyRequestListener.onRequestPoint(false);
                    }
                    if (mDataLayersFailListener != null) {
                        mDataLayersFailListener.onGetDataFail();
                    }

                    //show dialog warning
                    if (!networkWarningIsShow)
                        showNoNetworkUpdateData();
                    return;
                }
                // A new task is created on every tick; its result comes back through
                // onResponseRequestTask because the activity registers itself as the listener.
                GetLayerDataTask<LayersModel> layersTask = new GetLayerDataTask<LayersModel>(MainActivity.this, false) {
                };
                layersTask.registerSaveSettingsListener(MainActivity.this);
                layersTask.execute();
                // The request listener hears true only after the task has been started, matching
                // the false it receives on the offline path.
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mTimeFrequencyRequestListener != null) {
                            mTimeFrequencyRequestListener.onRequestPoint(true);
                        }
                    }

                });
            }
        }
    };
    /**
     * Stops the no-network dialog from stacking across ticks; it is cleared by either dialog
     * button and by onBackPressed.
     */
    boolean networkWarningIsShow = false;
    /**
     * Message code for a loop tick; removeMessages with this code cancels whichever tick is
     * pending.
     */
    private final int LOOP_WHAT = 1003;

    /**
     * The preference is in minutes and is stored here in milliseconds: 5 becomes 300000. This
     * field is initialised before onCreate runs, and int arithmetic holds up to 35791 minutes.
     */
    private int mTimeLoopGetData = LightningPreferences.getOnOffMode(
            "frequency time",
            PreferenceConfigs.DEFAULT_FREQ_TIME) * 60 * 1000;

    // Our handler for received Intents. This will be called whenever an Intent
    // with an action named "com.cyvoria.lightning.localbroadcast" is broadcasted.
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            int message = intent.getIntExtra("completed", -1);
            switch (message) {
                case MSG_GET_LAYERS_COMPLETED: // layers data loaded
                    if (mGetLayerDataCompletedListener != null) {
                        mGetLayerDataCompletedListener.onGetDataCompleted();
                    }
                    break;
                case MSG_CHANGE_OPACITY_SHOW_HIDE_LAYERS: // opacity / layer visibility changed
                    if (mChangedOpacityAndLayersSettingListener != null) {
                        mChangedOpacityAndLayersSettingListener.onChangeOpacityAndShowHideLayers();
                    }
                    break;
                case MSG_CHANGE_FREQ_TIME: // update frequency changed
                    if (mChangedFrequencyTimeListener != null) {
                        mChangedFrequencyTimeListener.onChangedFrequency();
                    }
                    break;
                case MSG_MODE_DELIVERY_CHANGE: // mode of delivery changed
                    if (mChangedModeDeliveryListener != null) {
                        mChangedModeDeliveryListener.onChangedModeDelivery();
                    }
                    break;
                case MSG_RING_LAYER_CHANGED: // ring layer changed
                    if (mRingLayerChanged != null) {
                        mRingLayerChanged.onRingLayerChanger();
                    }
                    break;
                case MSG_DRAW_MARKER_DONE: // markers drawn
                    if (mDrawMarkerDone != null) {
                        mDrawMarkerDone.onDrawIconToMapCompleted();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Null runnables are dropped, so runOneQueue never meets a null entry.
     */
    private void addToQueue(Runnable pRunnable) {
        if (pRunnable != null) {

            mArrRunnableQue.add(pRunnable);
        }
    }

    /**
     * Each queued runnable runs once, in the order added, and the list is emptied afterwards so
     * the same work is not repeated on the next resume.
     */
    private void runOneQueue() {
        for (Runnable pRunnable : mArrRunnableQue) {
            pRunnable.run();
        }

        mArrRunnableQue.clear();
    }

    public void setTitleActionBar(int resId) {
        mTitleActionbar.setText(resId);
    }

    public void setTitleActionBar(String pTitle) {
        mTitleActionbar.setText(pTitle);
    }

    /**
     * Returns null until saveResultData is called, and again after clearDataResult.
     */
    public Intent getResultData() {
        return mItentResult;
    }

    /**
     * The intent must not be null, because its action is overwritten with the producing class
     * name.
     */
    public void saveResultData(Class<? extends BaseFragment> pClass, Intent pIntentDataResult) {
        this.mItentResult = pIntentDataResult;
        mItentResult.setAction(pClass.getName());
    }

    public void clearDataResult() {
        this.mItentResult = null;
    }

    public int getMapId() {
        return mapId;
    }

    public void setMapId(int pMapId) {
        this.mapId = pMapId;
    }

    /**
     * Each listener slot holds one listener; a later registration replaces the earlier one, and
     * passing null clears the slot.
     */
    public void registerDataLayersFailListener(IGetDataLayersFailListener pDataLayersFailListener) {

        this.mDataLayersFailListener = pDataLayersFailListener;
    }

    public void registerChangedModeDeliveryListener(IChangedModeDeliveryListener pChangedModeDeliveryListener) {
        this.mChangedModeDeliveryListener = pChangedModeDeliveryListener;
    }

    public void registerTimeFrequencyRequestListener(ITimeFrequencyRequestListener pTimeFrequencyRequestListener) {
        this.mTimeFrequencyRequestListener = pTimeFrequencyRequestListener;
    }

    public void registerGetLayerDataCompletedListener(IGetLayerDataCompletedListener pIGetLayerDataCompletedListener) {

        this.mGetLayerDataCompletedListener = pIGetLayerDataCompletedListener;
    }

    public void registerChangedOpacityAndLayersSettingListener(IChangedOpacityAndLayersSettingListener pChangedOpacityAndLayersSettingListener) {
        this.mChangedOpacityAndLayersSettingListener = pChangedOpacityAndLayersSettingListener;
    }

    public void registerChangedFrequencyTimeListener(IChangedFrequencyTimeListener pChangedFrequencyTimeListener) {
        this.mChangedFrequencyTimeListener = pChangedFrequencyTimeListener;
    }

    public void registerRingLayerChangedListener(IRingLayerChanged pIRingLayerChanged) {
        this.mRingLayerChanged = pIRingLayerChanged;
    }

    public void registerOnDrawMarkerDoneListener(IDrawIconToMapDone pDrawIconToMapDone) {
        this.mDrawMarkerDone = pDrawIconToMapDone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mInstance is assigned before any other setup. initData must then fill dataList before
        // the adapter is built and before dataList.get(0) is read further down.
        super.onCreate(savedInstanceState);
        mInstance = this;
        setContentView(R.layout.activity_main);
        //init data for the left menu
        initData();
        // When online, GCM registration runs now. When offline, the id saved in preferences is
        // reused (empty string if none was saved) and the user is alerted.
        if (NetworkUtility.checkStatusNetwork(LightlingApplication.getApContext())) {
            // Register with GCM
            GCMRequester.getInstance().register(LightlingApplication.getApContext(), getSupportFragmentManager());
        } else {
            GCMRequester.getInstance().setRegistrationId(LightningPreferences.getStringValue("key gcm id", ""));
            DialogUtility.alert(this, getString(R.string.net_err));
        }
        // The adapter is built on dataList itself, so the drawer shows rows in the order initData
        // added them.
        mMenuAdapter = new EntryAdapter(this, dataList);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        mDrawerList.setAdapter(mMenuAdapter);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
                Gravity.START);

        // Custom action bar view. mTitleActionbar is assigned only here, so setTitleActionBar
        // works only after onCreate has reached this point.
        View viewBar = CommonUtility.getLayoutInflater(this).inflate(
                R.layout.actionbar_view, null);
        mTitleActionbar = (TextView) viewBar.findViewById(R.id.titleBar);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ico_header_cloudy);
        getSupportActionBar().setCustomView(viewBar);
        getSupportActionBar().setBackgroundDrawable(
                getResources().getDrawable(R.drawable.bg_header_base));

        // Ties the drawer's open and closed state to the action bar home icon; both overrides only
        // call super.
        mDrawerToggle = new ActionBarDrawerToggle(this,       /*
                 * host
														 * Activity
														 */
                mDrawerLayout,         /* DrawerLayout object */
                R.drawable.ic_drawer,  /* nav drawer icon to replace 'Up' caret */
                R.string.drawer_open,  /*
														 * "open drawer"
														 * description
														 * for accessibility
														 */
                R.string.drawer_close  /*
														 * "close drawer"
														 * description
														 * for accessibility
														 */
        ) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);


            }


        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // On a fresh start the first row, the map view entry, is selected. After recreation the
        // fragment manager restores the content frame, so nothing is selected here.
        if (savedInstanceState == null) {

            selectItem(dataList.get(0).getItemKey());
        }
        // The loop starts here only when online; onResume also starts it whenever Play services
        // are available.
        if (NetworkUtility.checkStatusNetwork(this))
            startHandlerGetData();

        // The activity is its own frequency listener, so an MSG_CHANGE_FREQ_TIME broadcast reaches
        // onChangedFrequency.
        registerChangedFrequencyTimeListener(this);

        // configuration TTS
        mTTS = new TextToSpeech(this, this);
        // Push messages reach showPopupTextToSpeed through this receiver; onDestroy removes it
        // from the GCM handler.
        mLightningReceiver = new LightningReceiver();
        GCMMessageHandler.getInstance().addReceiverGCMListener(mLightningReceiver);

    }

    /**
     * Logs an analytics event for the chosen key. For fragment keys the switch is done by the
     * current fragment's onMenuSelected; a new transaction is added only for MAP_VIEW when the
     * content frame is empty. Contact us and the weather service link start outside actions and
     * leave the content frame alone. The transaction is committed in every case, and the matching
     * drawer row is checked before the drawer closes.
     */
    private void selectItem(int itemKey) {

        // update the main content by replacing fragments
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        BaseFragment currentFrag;
        switch (itemKey) {
            case MAP_VIEW: // map view
                FlurryAgent.logEvent("Lightning@SG:  Map View");
                currentFrag = (BaseFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.content_frame);
                // With a fragment present, the map is requested through onMenuSelected instead of
                // a replace transaction. Only an empty content frame gets a new map fragment put
                // on the back stack.
                if (currentFrag != null) {
                    currentFrag.onMenuSelected(MapFrament.class);
                } else {
                    ft.replace(R.id.content_frame, new MapFrament());

                    ft.addToBackStack(MapFrament.class.getName());
                }

                break;
            case CONFIG_LOCATION: // configuration location
                FlurryAgent.logEvent("Lightning@SG:  Configuration location Settings");
                onReplaceFragment(ft, LocationManagerFragment.class);

                break;
            case MODE_OF_DELIVERY: // mode of delivery
                FlurryAgent.logEvent("Lightning@SG:  Mode of Delivery Settings");
                onReplaceFragment(ft, ModeOfDeliveryFragment.class);

                break;
            case TYPE_OF_ALERT: // type of alert
                FlurryAgent.logEvent("Lightning@SG:  Type of Alert Settings");
                onReplaceFragment(ft, TypeOfAlertFragment.class);
                break;
            case TIME_WINDOW: // time window
                FlurryAgent.logEvent("Lightning@SG:  Alert Time window Settings");
                onReplaceFragment(ft, TimeWindowFragment.class);
                break;
            case UPDATE_FREQUENCY: // update frequency
                FlurryAgent.logEvent("Lightning@SG:  Update frequency Settings");
                onReplaceFragment(ft, UpdateFrequencyFragment.class);
                break;

            case TERM_OF_USE: // term of use
                FlurryAgent.logEvent("Lightning@SG:  Term of Use");
                onReplaceFragment(ft, TermOfUseFragmentV2.class);
                break;

            case HELP: // help
                FlurryAgent.logEvent("Lightning@SG:  Help");
                onReplaceFragment(ft, HelpFragmentV2.class);
                break;

            case IMPORTANT_INFO: // important information
                FlurryAgent.logEvent("Lightning@SG:  Important info");
                onReplaceFragment(ft, ImportantInformationFragmentV2.class);
                break;
            case MORE_NEA_APP: // more apps
                FlurryAgent.logEvent("Lightning@SG:  More NEA App");
                onReplaceFragment(ft, MoreNeaAppsFragment.class);
                break;
            case CONTACT_US: // contact us
                FlurryAgent.logEvent("Lightning@SG:  Contact us");
                CommonUtility.sendFeadback(this);
                break;

            case METEOROLOGICAL_SERVICE: // meteorological service
                FlurryAgent.logEvent("Lightning@SG:  Meteorological service");
                Intent i;
                i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://www.weather-service.example/weather-climate/"));
                startActivity(i);
                break;
            default:
                break;
        }
        // commit returns the back stack entry id when addToBackStack was called on this
        // transaction, and a negative number otherwise.
        int id = ft.commit();

        // Taken only once, while mapId is still -1. Example: a first map commit with back stack id
        // 0 gives mapId 1.
        if (itemKey == MAP_VIEW && mapId == -1) {
            mapId = (id + 1);
        }
        // Marks the row that holds this key.
        for (int position = 0; position < dataList.size(); position++) {
            if (dataList.get(position).getItemKey() == itemKey) {
                mDrawerList.setItemChecked(position, true);
            }
        }

        // The drawer closes after every selection, including the ones that leave the app for
        // another activity.
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    /**
     * The click listener for ListView in the navigation drawer
     */
    private class DrawerItemClickListener implements
            ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            // The click position is used as an index into dataList, which works because the
            // adapter was built on that same list.
            selectItem(dataList.get(position).getItemKey());
        }
    }


    /**
     * Adds nothing to ft; it only asks the current fragment to move to pFragment. It does nothing
     * when the content frame is empty or already holds that class, with class names compared
     * ignoring case.
     */
    private void onReplaceFragment(FragmentTransaction ft, Class<? extends BaseFragment> pFragment) {
        BaseFragment currentFrag = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (currentFrag != null) {
            if (currentFrag.getClass().getName().equalsIgnoreCase(pFragment.getName())) {
                Log.d(LOG_TAG, "Not Swith because current is :" + currentFrag.getClass().getName());
                return;
            }
            currentFrag.onMenuSelected(pFragment);

        }
    }

    @Override
    public boolean onOptionsItemSelected(
            MenuItem item) {

        // The home icon toggles the drawer. super is still called afterwards for every item,
        // including home.
        if (item.getItemId() == android.R.id.home) {
            if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
                mDrawerLayout.closeDrawer(mDrawerList);
            } else {
                mDrawerLayout.openDrawer(mDrawerList);
            }

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Called after state restore so the drawer indicator matches whether the drawer is open.
        mDrawerToggle.syncState();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the drawer toggle's indicator in step with the new configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /*
     * Handle on back pressed in fragments
     */

    @Override
    public void onBackPressed() {
        // Back navigation is left entirely to the current fragment and super is not called, so
        // with an empty content frame the back key does nothing. The no-network flag is also reset
        // here.
        networkWarningIsShow = false;
        BaseFragment currentFrag = (BaseFragment) getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);
        if (currentFrag != null) {
            currentFrag.onBackFragment();
        }
    }

    @Override
    protected void onResume() {

        // When Play services are missing or outdated, their error dialog is shown and the loop is
        // not restarted here. Otherwise a tick fires at once, replacing any pending one.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS) {
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, 0);
            dialog.show();
        } else {
            startHandlerGetData();
        }
        // Cleared before the replay below, so responses arriving from now on broadcast directly
        // instead of being deferred.
        inBackGround = false;
        super.onResume();
        // Register mMessageReceiver to receive messages.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                mLocalIntentFillter);

        // The receiver is registered just above, so this replayed MSG_GET_LAYERS_COMPLETED broadcast reaches
        // listeners. The same broadcast sent while paused would have been lost, because onPause
        // unregisters the receiver.
        if (isPenndingGetData) {
            //get data is completed, broadcast message to view to update UI
            //fresly get data completed
            sendBroadcastMessage(MSG_GET_LAYERS_COMPLETED);

            // Reset so the same completion is not replayed on the next resume.
            isPenndingGetData = false;
        }
        // Runs deferred failure handling, which may show the unable-to-update dialog now that the
        // activity is visible.
        runOneQueue();
    }

    @Override
    protected void onPause() {
        // Set before the receiver is unregistered, so a response arriving during pause is deferred
        // instead of broadcast to no receiver.
        inBackGround = true;
        // Unregister since the activity is not visible
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The analytics session opens in onStart and closes in onStop.
        FlurryAgent.onStartSession(LightlingApplication.getApContext(), "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();

        FlurryAgent.onEndSession(LightlingApplication.getApContext());
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending tick so no download starts after the activity is gone; the GCM
        // listener is removed before the GCM handler is destroyed.
        handler.removeMessages(LOOP_WHAT);
        MapFrament.clearRadar();
        if (mTTS != null) {
            mTTS.stop();
            mTTS.shutdown();
        }
        LogTracker.stopUsingApp();
        GCMMessageHandler.getInstance().removeReceiverGCMListener(mLightningReceiver);
        GCMMessageHandler.getInstance().destroy();
        super.onDestroy();

    }

    /**
     * Assigned in onCreate; getInstance returns null until the first onCreate runs.
     */
    private static MainActivity mInstance;

    /**
     * init all data for layout left menu
     */
    private void initData() {
        //  map view
        dataList.add(new EntryItem(getString(R.string.str_map_view), MAP_VIEW));
        //  configuration location
        dataList.add(new EntryItem(getString(R.string.str_config_location), CONFIG_LOCATION));
        //  section 1
        dataList.add(new SectionItem(getString(R.string.str_config_alert)));
        //  mode of delivery
        dataList.add(new EntryItem(getString(R.string.str_mode_delivery), MODE_OF_DELIVERY));
        //  type of alert
        dataList.add(new EntryItem(getString(R.string.str_type_alert), TYPE_OF_ALERT));
        //  Time window
        dataList.add(new EntryItem(getString(R.string.str_time_window), TIME_WINDOW));
        //  Update Frequency
        dataList.add(new EntryItem(getString(R.string.str_update_frequency), UPDATE_FREQUENCY));

        // Section 2
        dataList.add(new SectionItem(getString(R.string.str_information)));
        // Term of use
        dataList.add(new EntryItem(getString(R.string.str_term_use), TERM_OF_USE));
        // Help
        dataList.add(new EntryItem(getString(R.string.str_hepl), HELP));
        // Important information
        dataList.add(new EntryItem(getString(R.string.str_important_infor), IMPORTANT_INFO));

        // Section 3 : more
        dataList.add(new SectionItem(getString(R.string.str_more)));
        // More app
        dataList.add(new EntryItem(getString(R.string.str_more_app), MORE_NEA_APP));
        // Contact us
        dataList.add(new EntryItem(getString(R.string.str_contact_us), CONTACT_US));
        // Meteo service
        dataList.add(new EntryItem(getString(R.string.str_meo_service), METEOROLOGICAL_SERVICE));
    }

    /**
     * Show popup to warning user connected network. Use for update data
     */
    private void showNoNetworkUpdateData() {
        // Set before the dialog is shown so the next tick, while it is still up, does not open a
        // second one.
        networkWarningIsShow = true;
        DialogUtility.showYesNoDialog(this, R.string.str_no_net_2,
                R.string.str_msg_nonet_2, R.string.str_retry,
                R.string.str_Close, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry fires an immediate tick, which checks the network again and may
                        // bring this dialog back.
                        startHandlerGetData();
                        networkWarningIsShow = false;
                        LogTracker.writeLogToFile("get data Retry.");
                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        networkWarningIsShow = false;

                    }
                });
    }

    /**
     * Return layer data have by data loading before
     */
    public LayersModel getLayersModel() {
        // Null until the first successful response carrying a LayersModel; a saved response of
        // another type keeps the previous model.
        return layersModel;
    }

    /**
     * @return the mTimeLoopGetData
     */
    public int getTimeLoopGetData() {
        // In milliseconds, unlike the minute value that setTimeLoopGetData accepts.
        return mTimeLoopGetData;
    }

    /**
     * @param pTimeLoopGetData to set
     */
    public void setTimeLoopGetData(int pTimeLoopGetData) {
        // Takes minutes and stores milliseconds: 10 becomes 600000. The pending tick is not
        // rescheduled here; onChangedFrequency does that.
        this.mTimeLoopGetData = pTimeLoopGetData * 60 * 1000;
    }

    /**
     * Using handler to start get data now
     */
    private void startHandlerGetData() {
        // first to remove me
        handler.removeMessages(LOOP_WHAT);
        // Removing first leaves at most one tick pending, so restarts from onResume or a retry
        // cannot run two loops side by side.
        handler.sendEmptyMessage(LOOP_WHAT);
    }

    /**
     * Using handler to start get data after time config
     */
    private void startHandlerGetDataDelay(int pDelayMillis) {
        // first to remove me
        handler.removeMessages(LOOP_WHAT);
        // Same single-pending-tick rule, with the tick fired after pDelayMillis.
        handler.sendEmptyMessageDelayed(LOOP_WHAT, pDelayMillis);
    }

    /**
     * Delivered only to receivers registered at that moment; while this activity is paused, its
     * own receiver is not one of them.
     */
    public void sendBroadcastMessage(int pValueKey) {
        Intent intent = new Intent(LOCAL_INTENT_EVENT);
        intent.putExtra("completed", pValueKey);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onChangedFrequency() {
        // Reloads the interval and, where there is room, moves the pending tick to the last tick
        // start plus the new interval. Example: tick at T, change to 10 minutes at T+180000, so
        // the next tick fires after 600000 - 180000 = 420000 ms. If the new deadline is less than
        // 5000 ms away or already past, the tick queued with the old interval stays as it is.
        this.setTimeLoopGetData(LightningPreferences.getOnOffMode(
                "frequency time",
                PreferenceConfigs.DEFAULT_FREQ_TIME));
        changeTime = System.currentTimeMillis();
        newNextTime = this.getTimeLoopGetData() + startTime;
        if (((changeTime + 5000) <= newNextTime)) {
            startHandlerGetDataDelay((int) (newNextTime - changeTime));
        }
    }

    /**
     * Set by Retry in the failure dialog; the next saved response restarts the loop at a full
     * interval from then.
     */
    private boolean needResetHandler = false;
    /**
     * Records a completion that arrived while paused, so onResume can broadcast it once.
     */
    private boolean isPenndingGetData = false;
    /**
     * Keeps failure dialogs from stacking. Retry or Close on that dialog clears it again.
     */
    private boolean isShowDialogUnableGetdata = false;
    /**
     * True between onPause and onResume; decides whether responses are handled now or deferred.
     */
    private boolean inBackGround = false;

    @Override
    public void onResponseRequestTask(HttpLightningTask task, boolean isSaved,
                                      final int errorCode, ErrorModel pResult) {
        LogTracker.writeLogToFile("Data layer response.");
        // isSaved selects the path: true stores any LayersModel and then broadcasts or defers the
        // completion, false runs the failure handling now or queues it.
        if (isSaved) {

            if (pResult instanceof LayersModel) {
                LogTracker.writeLogToFile("Data layer get new data completed");
                layersModel = null;
                layersModel = (LayersModel) pResult;
            }

            // While paused, no broadcast is sent; the flag makes onResume send MSG_GET_LAYERS_COMPLETED later
            // instead.
            if (inBackGround) {
                isPenndingGetData = true;
            } else {
                isPenndingGetData = false;

                // Only after a retry from the failure dialog: the loop restarts from this moment
                // instead of keeping the old schedule.
                if (needResetHandler) {
                    startHandlerGetDataDelay(getTimeLoopGetData());
                    needResetHandler = false;
                }

                LogTracker.writeLogToFile("send broadcast MSG_GET_LAYERS_COMPLETED");
                //get data is completed, broadcast message to view to update UI
                sendBroadcastMessage(MSG_GET_LAYERS_COMPLETED);

            }
        } else {
            if (!inBackGround) {
                processWhenGetDataFail();
            } else {
                // Each failure while paused queues its own runnable. All of them run on resume,
                // and the dialog flag still lets only one dialog appear.
                Runnable getDataFail = new Runnable() {

                    @Override
                    public void run() {
                        processWhenGetDataFail();
                    }
                };
                addToQueue(getDataFail);
            }
        }
    }

    /**
     * Always notifies the failure listener, but shows the dialog only when none is already up.
     */
    private void processWhenGetDataFail() {
        if (mDataLayersFailListener != null) {
            mDataLayersFailListener.onGetDataFail();
        }
        if (!isShowDialogUnableGetdata) {
            showDialogUnableGetdata();
        }
    }

    private void showDialogUnableGetdata() {
        // Set before showing, and cleared by Close or by a Retry that starts a task.
        isShowDialogUnableGetdata = true;
        DialogUtility.showYesNoDialog(MainActivity.this, R.string.str_title_unable_update,
                R.string.str_msg_unable_update,
                R.string.str_retry,
                R.string.str_Close,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Retry starts a one-off task only when nothing is deferred. With
                        // runnables still queued it only dismisses, and the dialog flag stays set.
                        if (mArrRunnableQue.size() == 0) {
                            GetLayerDataTask<LayersModel> layersTask = new GetLayerDataTask<LayersModel>(MainActivity.this, false) {
                            };
                            layersTask.registerSaveSettingsListener(MainActivity.this);
                            layersTask.execute();
                            needResetHandler = true;
                            isShowDialogUnableGetdata = false;
                        }
                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isShowDialogUnableGetdata = false;
                    }
                });
    }

    /**
     * Lets other code ask whether the activity is paused.
     */
    public boolean isInBackGround() {
        return inBackGround;
    }

    //----------------------------------------
    // this code for lightning receiver from GCM
    //----------------------------------------
    //add for TextToSpeed

    private TextToSpeech mTTS;

    /**
     * Created in onCreate and registered with the GCM handler; onDestroy removes it.
     */
    private LightningReceiver mLightningReceiver;

    @Override
    public void onInit(int status) {
        // Asks for US English. Failure, missing data or an unsupported language is only logged,
        // and speech is still attempted later.
        if (status == TextToSpeech.SUCCESS) {
            int result = mTTS.setLanguage(Locale.US);
            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("TTS", "This Language is not supported");
            } else {
                Log.e("TTS", "This Language is supported");
            }

        } else {
            Log.e("TTS", "Initilization Failed!");
        }

    }


    /**
     * QUEUE_ADD puts the text after any speech already playing. mTTS is created in onCreate, so
     * this must not be called earlier.
     */
    public void speakOut(String pMessage) {
        mTTS.speak(pMessage, TextToSpeech.QUEUE_ADD, null);
    }

    /**
     * Forwards each push message to showPopupTextToSpeed on the enclosing activity.
     */
    public class LightningReceiver implements ILightningReceiverGCMListener {

        @Override
        public void onLightningReceiver(String localName, String msg) {
            MainActivity.this.showPopupTextToSpeed(localName, msg);
        }

    }

    protected void showPopupTextToSpeed(String localName, final String msg) {
        // Whatever is in the content frame is passed on cast to BaseFragment, or null when the
        // frame is empty.
        Fragment currentFrag = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        NotificationHandlerMessage.getInstance().showMessageBox(msg,
                (BaseFragment) currentFrag);
        // Speech follows only when the voice alert preference is ON, which defaults to OFF.
        if (LightningPreferences.getOnOffMode("voice alert", PreferenceConfigs.OFF) == PreferenceConfigs.ON) {
            // Bound to the main looper, so the spoken message is started on the main thread 1500
            // ms after the box is shown, whichever thread delivered the push.
            Handler handler = new Handler(getMainLooper());
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    speakOut(msg);
                }
            }, 1500);
        }
    }

    /**
     * Returns the activity stored by the latest onCreate.
     */
    public static MainActivity getInstance() {

        return mInstance;
    }

}
