/*
 * Runs the lightning map screen. It builds its layout once and draws a radar overlay, ring
 * markers, cloud-to-cloud, cloud-to-ground and thundery-forecast layers on a Google map. The
 * hosting activity drives it through registered callbacks: onRequestPoint starts each refresh, and
 * onGetDataCompleted or onGetDataFail ends it. initLayer then cancels any running layer tasks and
 * rebuilds every layer from mLayerModel on background tasks. When fresh data arrives, the ring
 * list is fetched, each ring's lightning and thundery flags are saved to preferences, and a
 * scrolling text of ring alerts is shown. Work that has to wait for the location client or for the
 * screen to return is parked in a keyed runnable queue, run later from onConnected or onResume.
 */
package com.cyvoria.lightning.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.cyvoria.lightning.R;
import com.cyvoria.lightning.app.configs.AppConfig;
import com.cyvoria.lightning.app.configs.MapConstants;
import com.cyvoria.lightning.app.configs.RequestConfigs;
import com.cyvoria.lightning.app.dialog.DialogLoading;
import com.cyvoria.lightning.app.dialog.SearchMapAddressDiaLogV2;
import com.cyvoria.lightning.app.dialog.SearchMapAddressDiaLogV3;
import com.cyvoria.lightning.app.instance.TimeCountCheckingGetLayerData;
import com.cyvoria.lightning.app.instance.TimeCountCheckingGetLayerDataCase2;
import com.cyvoria.lightning.app.listener.IChangedModeDeliveryListener;
import com.cyvoria.lightning.app.listener.IChangedOpacityAndLayersSettingListener;
import com.cyvoria.lightning.app.listener.IDrawIconToMapDone;
import com.cyvoria.lightning.app.listener.IGetDataLayersFailListener;
import com.cyvoria.lightning.app.listener.IGetLayerDataCompletedListener;
import com.cyvoria.lightning.app.listener.IRingLayerChanged;
import com.cyvoria.lightning.app.listener.ITimeFrequencyRequestListener;
import com.cyvoria.lightning.app.model.AddLocationModel;
import com.cyvoria.lightning.app.model.ErrorModel;
import com.cyvoria.lightning.app.model.LayersModel;
import com.cyvoria.lightning.app.model.LocationPreferenModel;
import com.cyvoria.lightning.app.model.map.GeometryModel;
import com.cyvoria.lightning.app.model.map.MarkerObject;
import com.cyvoria.lightning.app.model.map.ResultListModel;
import com.cyvoria.lightning.app.model.map.ResultModel;
import com.cyvoria.lightning.app.prefers.LightningPreferences;
import com.cyvoria.lightning.component.AnimatesOverlay;
import com.cyvoria.lightning.component.BaseLayer;
import com.cyvoria.lightning.component.CloudToCloudLayer;
import com.cyvoria.lightning.component.CloudToGroundLayer;
import com.cyvoria.lightning.component.Compass;
import com.cyvoria.lightning.component.CrawlerTextView;
import com.cyvoria.lightning.component.InitCloudDataTask;
import com.cyvoria.lightning.component.InitGroundDataTask;
import com.cyvoria.lightning.component.InitTSForeCastDataTask;
import com.cyvoria.lightning.component.RadarOverlay;
import com.cyvoria.lightning.component.RingsLayer;
import com.cyvoria.lightning.component.TSForecastLayer;
import com.cyvoria.lightning.component.TimerSchedularCustom;
import com.cyvoria.lightning.fragment.abs.BaseFragment;
import com.cyvoria.lightning.gcm.GCMMessageHandler;
import com.cyvoria.lightning.gcm.GCMRequester;
import com.cyvoria.lightning.helper.AndroidVersionUtils;
import com.cyvoria.lightning.helper.ApiUtils;
import com.cyvoria.lightning.helper.CommonUtility;
import com.cyvoria.lightning.helper.DateTimeUtil;
import com.cyvoria.lightning.helper.DialogUtility;
import com.cyvoria.lightning.helper.HttpUtil;
import com.cyvoria.lightning.helper.LocationUtilv1;
import com.cyvoria.lightning.helper.LogTracker;
import com.cyvoria.lightning.helper.MapUtils;
import com.cyvoria.lightning.helper.NetworkUtility;
import com.cyvoria.lightning.helper.Utils;
import com.cyvoria.lightning.networks.task.CreateRingTask;
import com.cyvoria.lightning.networks.task.UpdateRingTask;
import com.cyvoria.lightning.networks.task.abs.HttpLightningTask;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The implemented interfaces make this fragment the receiver for several sources: activity
 * callbacks (layer data done or failed, settings changes, refresh requests, ring changes, icons
 * drawn), orientation sensor events, location client events and the timer scheduler. Constants
 * used unqualified below, such as MEDIUM, MAP and DEFAULT_INT_VALUE, come through the inherited
 * types.
 */
public class MapFrament extends BaseFragment
        implements View.OnClickListener, SensorEventListener, GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener, LocationListener, IGetLayerDataCompletedListener,
        IChangedOpacityAndLayersSettingListener, IChangedModeDeliveryListener, ITimeFrequencyRequestListener,
        IRingLayerChanged, IGetDataLayersFailListener, IDrawIconToMapDone, AppConfig, TimerSchedularCustom.OnTimerTaskListener {

    private final static String LOG_TAG = MapFrament.class.getSimpleName();

    /**
     * Static, so it outlives any one fragment instance. setUpMapIfNeed creates it only while it is
     * null, clearRadar resets it, and updateMapFragment rebinds it to whichever map the current
     * instance holds.
     */
    private static RadarOverlay radarLayer;

    /**
     * The three data layers below start null and are replaced by the layer object each
     * Init*DataTask hands back in onPostExecute, so the next task reuses it.
     */
    private RingsLayer mRingsLayer;
    private CloudToCloudLayer mCloudToCloudLayer;
    private CloudToGroundLayer mCloudToGroundLayer;
    private TSForecastLayer mTSForecastLayer;

    private View radarLevelView;

    /**
     * Records the layer timestamp from the last refresh judged recent in onGetDataCompleted; it is
     * only logged afterwards.
     */
    private String mOldTimeStamp = "";

    private View map_layout;

    private GoogleMap mMap;

    private LayersModel mLayerModel;

    private TextView txtDateTime;

    private TextView txt_error_update_location;

    private RelativeLayout viewContaner;

    private TextView txtPlotting;

    private EditText mSearch;

    private ProgressBar progressView;

    private ImageView btnPlayPause;

    /**
     * Tracks the play button; onClick changes it only when playpauseAnimation reports success.
     */
    private boolean isPlaying = false;

    /**
     * True only between a successful layer download and the next request or failure;
     * playpauseAnimation refuses to act while it is false.
     */
    private boolean isContineuPlay = false;

    private Compass mCompass;
    private LocationClient mLocationClient;

    private SensorManager mSensorManager;
    private Sensor accelerometer;

    /**
     * Holds the latest orientation sensor values; index 0 drives the compass needle.
     */
    private float[] orientation;

    /**
     * At most one search marker is kept; each new search result removes the previous one first.
     */
    private Marker mSearchMarker;

    /**
     * The display pattern is a 12-hour clock with an AM/PM marker. The server pattern parses the
     * last_* time fields of the ring list in showCrawlerText.
     */
    private static final String DISPLAY_DATETIME = "hh:mm aa";
    private static final String SERVER_DATETIME = "yyyy-MM-dd HH:mm:ss";
    private static final int TICKER_TIME = 15;

    /**
     * showMessage shows a toast only while this flag is true.
     */
    private static boolean isShowToastMessage = false;

    /**
     * Started in onCreate. Its finish callback, onTimerTaskFinish, recentres the map, and
     * onDestroy cancels it.
     */
    private TimerSchedularCustom mTimerSchedular;
    /**
     * The drop animation lifts a marker and brings it back down in ANIMATE_TIMES steps,
     * ANIMATE_TIME ms apart. Step sizes are stored as whole numbers and divided by TEMP_RATIO to
     * get degrees of latitude. The play button's resource id doubles as the Message what code.
     */
    private final double TEMP_RATIO = 600.0;
    private final int ANIMATE_TIME = 5;
    private final int ANIMATE_TIMES = 25;
    private final int ANIMATE_MSG_WHAT = R.id.btn_play_animation;

    /**
     * 15 * 1000 * 60 = 900000 milliseconds.
     */
    private int mTimeCount = 15 * 1000 * 60;

    /**
     * Keeps the latest timer that hides the unable-to-update label, so onDestroy can cancel it.
     */
    private CountDownTimer mCDownTimerHideUnableUpdate;

    private SupportMapFragment mapFragment;

    /**
     * Cache of saved ring locations, refilled by getValueFromSharePre from preference slots 0 to
     * 3.
     */
    private ArrayList<LocationPreferenModel> mArrLocationPreferenModels = new ArrayList<LocationPreferenModel>();

    /**
     * The network and geocoding tasks are held in fields so cancelUpdateLocation, onPause and
     * onDestroy can cancel them.
     */
    private AsyncTask<Void, Void, List<Address>> searchMapTask;

    private UpdateRingTask<ErrorModel> updateRingTask;

    private CreateRingTask<AddLocationModel> createRingTask;

    private boolean isShowDiaLogErrorWhenNotUpdateCurrentLoc = false;

    /**
     * Runnables deferred until a condition holds, grouped by key. A LinkedHashMap makes
     * runOneQueue2 run keys in the order they were first added.
     */
    private LinkedHashMap<String, LinkedList<Runnable>> mArrRunnableQue2 = new LinkedHashMap<String, LinkedList<Runnable>>();

    /**
     * Created lazily on the main looper by getMyHandlerInstance and dropped by clearHandler.
     */
    private Handler mHandler;

    private static final String KEY_SHOW_DIALOG_UPDATE_LOCATION_ERROR = "SHOW_DIALOG_UPDATE_LOCATION_ERROR";

    /**
     * Queue key for work that needs a connected location client; onConnected drains it.
     */
    private static final String KEY_LOCATION_CONECTED = "KEY_LOCATION_CONECTED";

    /**
     * Queue key for showing the stale-data banner once the app returns to the foreground.
     */
    private static final String KEY_SHOW_HIDE_DOWN = "KEY_SHOW_HIDE_DOWN";

    private LinearLayout layoutDataGetDown;

    private CrawlerTextView txtCrawlerText;

    private DialogLoading mDialogLoading;

    /**
     * Text search geocoding task; the three tasks after it rebuild the cloud, ground and forecast
     * layers.
     */
    private AsyncTask<String, Void, List<Address>> searchMapTaskRequest;

    private AsyncTask<Void, Void, Void> updateDataCloud;

    private AsyncTask<Void, Void, Void> updateDataGround;

    private AsyncTask<Void, Void, Void> updateDataForeCast;

    /**
     * Time of the latest configuration change, used to skip crawler restarts posted for earlier
     * changes.
     */
    private long changeTime;

    /**
     * Android recreates fragments through a public no-argument constructor, so this one must stay.
     */
    public MapFrament() {
    }

    /**
     * Inflates the layout once and keeps it in map_layout, so every onCreateView returns the same
     * view tree. View lookups must come before setUpMapIfNeed, which uses viewContaner,
     * txtDateTime and mSearch.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        writeLogToFile("onCreate Map");
        // Inflated without a parent; onCreateView hands it to the container.
        map_layout = CommonUtility.getLayoutInflater(getMainActivity()).inflate(R.layout.map, null);
        viewContaner = (RelativeLayout) map_layout.findViewById(R.id.viewContaner);

        map_layout.findViewById(R.id.btn_layer).setOnClickListener(this);

        btnPlayPause = (ImageView) map_layout.findViewById(R.id.btn_play_animation);
        btnPlayPause.setOnClickListener(this);

        map_layout.findViewById(R.id.btn_search).setOnClickListener(this);

        map_layout.findViewById(R.id.btn_snooze).setOnClickListener(this);

        map_layout.findViewById(R.id.btn_linghtning_legend).setOnClickListener(this);

        map_layout.findViewById(R.id.btn_infor).setOnClickListener(this);

        map_layout.findViewById(R.id.btn_compass).setOnClickListener(this);
        txtCrawlerText = (CrawlerTextView) map_layout.findViewById(R.id.tv_crawler_text);
        txt_error_update_location = (TextView) map_layout.findViewById(R.id.txt_error_update_location);
        txtCrawlerText.setSelected(true);
        txtPlotting = (TextView) map_layout.findViewById(R.id.txt_plotting);
        layoutDataGetDown = (LinearLayout) map_layout.findViewById(R.id.layout_data_get_down);
        // The stale-data banner stays hidden until showHideDown is called.
        layoutDataGetDown.setVisibility(View.GONE);
        progressView = (ProgressBar) map_layout.findViewById(R.id.progressBar);
        radarLevelView = map_layout.findViewById(R.id.radarLevel);
        MapUtils.setMapTransparent((ViewGroup) map_layout);

        mCompass = (Compass) map_layout.findViewById(R.id.compass);
        // Compass and search box start hidden. The search box also stays disabled until
        // setUpMapIfNeed finds a ready map.
        mCompass.setVisibility(View.GONE);
        mSearch = (EditText) map_layout.findViewById(R.id.txtSearchMap);
        mSearch.setVisibility(View.GONE);
        mSearch.setEnabled(false);
        txtDateTime = (TextView) map_layout.findViewById(R.id.txtDate);

        mSensorManager = (SensorManager) getMainActivity().getSystemService(Context.SENSOR_SERVICE);
        // TYPE_ORIENTATION readings reach onSensorChanged once onResume registers the listener.
        accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

        // The map may not be ready yet; onResume calls this again.
        setUpMapIfNeed();

        // Starts the schedule whose completion calls onTimerTaskFinish on this fragment.
        mTimerSchedular = new TimerSchedularCustom(this, true);
        mTimerSchedular.startTimerTask();

    }

    /**
     * Does work only while the map fragment or map is missing, so the repeated calls from onResume
     * cost nothing once setup succeeded. When the map exists it configures the map UI, loads saved
     * rings, positions the camera, creates the radar overlay and builds the ring layer. A missing
     * fragment or map only logs.
     */
    private void setUpMapIfNeed() {

        // Both fields must be set for setup to be skipped; a found fragment with a null map is
        // looked up again next time.
        if (mapFragment == null || mMap == null) {
            mapFragment = (SupportMapFragment) getFragmentManager().findFragmentById(R.id.map);
            if (mapFragment != null) {
                this.mMap = mapFragment.getMap();

                if (this.mMap != null) {

                    // The container around the map controls is shown only once a map exists.
                    viewContaner.setVisibility(View.VISIBLE);

                    UiSettings setting = mMap.getUiSettings();
                    // Rotation, tilt, the built-in compass and the my-location dot and button are
                    // all turned off; direction comes from the Compass view fed by the orientation
                    // sensor.
                    setting.setRotateGesturesEnabled(false);
                    setting.setTiltGesturesEnabled(false);
                    setting.setCompassEnabled(false);

                    mapFragment.setRetainInstance(false);

                    this.mMap.setMyLocationEnabled(false);
                    setting.setMyLocationButtonEnabled(false);

                    // The ring cache must be filled before getCurrentLocation reads it.
                    getValueFromSharePre();

                    // Falls back to a default ring (radius 6, on, current) when no saved ring is
                    // marked current.
                    LocationPreferenModel currentLoc = this.getCurrentLocation();

                    // Only with the GPS default preference is the location client created and
                    // connected; onConnected follows asynchronously. The camera goes to the saved
                    // current ring if that ring is on, and to MapConstants.SINGAPOR_LATLNG in
                    // every other case.
                    if (isUseDefaultLocation()) {

                        this.setUpLocationClientIfNeeded();
                        this.mLocationClient.connect();
                        if (currentLoc.isOn()) {
                            this.moveMapToCurrentLocation(currentLoc);
                        } else {
                            MapUtils.moveCamera(MapConstants.SINGAPOR_LATLNG, this.mMap);
                        }

                    } else {
                        MapUtils.moveCamera(MapConstants.SINGAPOR_LATLNG, this.mMap);
                    }

                    this.mSearch.setEnabled(true);

                    // Built once per process, since the field is static. Its opacity comes from
                    // the "opacity radar" preference, default MEDIUM.
                    if (radarLayer == null) {
                        radarLayer = new RadarOverlay(this.mMap, null);

                        int opacity = LightningPreferences.getOnOffMode("opacity radar", MEDIUM);
                        radarLayer.setOpacity(opacity);
                    }
                    // The date view belongs to this instance's layout, so it is rebound even when
                    // the overlay already existed.
                    radarLayer.setDateDisplay(this.txtDateTime);
                    this.initRingLayer();

                } else {
                    Log.e(LOG_TAG, "Map is null !");
                }

            } else {
                Log.e(LOG_TAG, "mapFragment is null !");
            }

            // Runs after every setup attempt, so an overlay that already exists is rebound to this
            // fragment and map, even when the map is null.
            if (radarLayer != null) {
                radarLayer.updateMapFragment(this, this.mMap);
            }
        }
    }

    /**
     * Returns the layout inflated in onCreate and registers this fragment with the activity for
     * data, settings, refresh, ring and draw-done callbacks each time a view is created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, and Android throws when adding one that still has a
        // parent, so the cached layout is detached from its previous container first.
        if (map_layout != null) {
            if (map_layout.getParent() != null) {
                ((ViewGroup) map_layout.getParent()).removeView(map_layout);
            }

        }

        getMainActivity().registerDataLayersFailListener(this);

        getMainActivity().registerGetLayerDataCompletedListener(this);

        getMainActivity().registerChangedOpacityAndLayersSettingListener(this);

        getMainActivity().registerTimeFrequencyRequestListener(this);

        getMainActivity().registerRingLayerChangedListener(this);

        getMainActivity().registerOnDrawMarkerDoneListener(this);

        writeLogToFile("onCreateView Map");
        return map_layout;
    }

    /**
     * Resolves the string resource and passes it to the String overload.
     */
    private void showMessage(int pStringMessResourceId) {
        this.showMessage(this.getStringFromResource(pStringMessResourceId));
    }

    /**
     * Shows nothing unless isShowToastMessage is true.
     */
    private void showMessage(String pMess) {
        if (isShowToastMessage) {
            CommonUtility.showToastMessager(getMainActivity(), pMess);
        }
    }

    /**
     * Logs an analytics event and replaces this screen with the layer settings fragment.
     */
    private void showLayerSetting() {
        FlurryAgent.logEvent("Lightning@SG:  Layers Settings");
        this.onReplaceFragment(SettingsFragmentv2.class, null);
    }

    /**
     * Dropping the static overlay makes the next setUpMapIfNeed build a new one on the current
     * map.
     */
    public static void clearRadar() {
        radarLayer = null;
    }

    /**
     * pIsPlay true starts playback and false stops it. Returns true only when the call reaches
     * setPlayingState. It returns false while isContineuPlay is false, when the map is null, when
     * radar is on without ready data, or when forecast is on but its layer is null or not ready;
     * in those cases the button icon is left unchanged. The cloud and ground layers are not
     * touched here.
     */
    public boolean playpauseAnimation(boolean pIsPlay) {
        boolean result = false;
        FlurryAgent.logEvent("Lightning@SG:  Play / Pause Animation");
        if (!this.isContineuPlay) {
            Log.e(LOG_TAG, "Error Continute Play can't playpauseAnimation");
        } else if (this.mMap == null) {
            Log.e(LOG_TAG, "Error map null can't playpauseAnimation");
        } else {
            // The "weather" preference value 1 means radar on; it defaults to 0.
            boolean isRadarOn = isOnMode(LightningPreferences.getOnOffMode("weather", 0));

            // Blocks playback until radar frames have loaded, when radar is on.
            if (isRadarOn && !radarLayer.isDataReady()) {
                Log.e(LOG_TAG, "Can't play animation because radar layer null!");
            } else {
                int opacity = LightningPreferences.getOnOffMode("opacity radar", MEDIUM);
                if (isRadarOn && radarLayer != null) {
                    radarLayer.setOpacity(opacity);
                    this.playPauseRadar(!pIsPlay);
                }

                // The forecast preference defaults to on (1); when on, the forecast layer must
                // exist and hold data before anything plays.
                int forecast = LightningPreferences.getOnOffMode("forecast", 1);
                if (this.isOnMode(forecast)) {
                    if (mTSForecastLayer == null) {
                        Log.e(LOG_TAG, "Can't play animation because forecast off or layer null  !");
                        return result;
                    } else if (!mTSForecastLayer.isDataReady()) {
                        Log.e(LOG_TAG, "Can't play animation because data not ready !");
                        return result;
                    }

                    // result doubles as the force-stop flag here. pIsPlay true gives false, so the
                    // forecast may start; false gives true, so it stops. It is reset to true below
                    // either way.
                    result = true;
                    if (pIsPlay) {
                        result = false;
                    }
                    this.playPauseForeCast(result);
                }

                // The icon is updated only after both layers were handled.
                this.setPlayingState(pIsPlay);
                result = true;
            }

        }
        return result;
    }

    /**
     * While playing, the button shows the pause image; otherwise the play image.
     */
    private void setPlayingState(boolean isPlay) {
        btnPlayPause.setImageResource(isPlay ? R.drawable.btn_pause_animation : R.drawable.btn_play_animation);
    }

    /**
     * Toggles the radar. It starts only when not already playing, data is ready and no force stop
     * is asked; every other case calls stopAnimate(true). For example, playing with pForeStop
     * false leaves canStartRadar false, so the radar stops.
     */
    private void playPauseRadar(boolean pForeStop) {
        boolean canStartRadar = !radarLayer.isPlay();

        // The empty branch leaves canStartRadar true only when the radar is idle and its data is
        // ready.
        if (canStartRadar && radarLayer.isDataReady()) {

        } else {
            canStartRadar = false;
        }

        // Passing true for pForeStop always ends in a stop.
        if (canStartRadar && !pForeStop) {
            radarLayer.startAnimate();
        } else {
            radarLayer.stopAnimate(true);
        }

    }

    /**
     * Toggles the cloud-to-cloud animation: a layer already playing, or a forced stop, leads to
     * stopAnimateLayer; an idle layer starts.
     */
    private void playPauseCloud(boolean pForeStop) {
        if (mCloudToCloudLayer == null) {
            Log.e(LOG_TAG, "mCloudToCloudLayer is null !");
        } else {
            boolean isCloudPlaying = mCloudToCloudLayer.isPlay();
            if (!isCloudPlaying && !pForeStop) {
                mCloudToCloudLayer.startAnimate();
            } else {
                mCloudToCloudLayer.stopAnimateLayer();
            }
        }
    }

    /**
     * Same toggle rule as playPauseCloud, applied to the cloud-to-ground layer.
     */
    private void playPauseGround(boolean pForeStop) {
        if (mCloudToGroundLayer == null) {
            Log.e(LOG_TAG, "mCloudToGroundLayer is null !");
        } else {
            boolean isGroundPlaying = mCloudToGroundLayer.isPlay();
            if (!isGroundPlaying && !pForeStop) {
                mCloudToGroundLayer.startAnimate();
            } else {
                mCloudToGroundLayer.stopAnimateLayer();
            }
        }
    }

    /**
     * Same toggle rule for the forecast layer; playpauseAnimation passes true to stop and false to
     * start.
     */
    private void playPauseForeCast(boolean pForeStop) {

        if (mTSForecastLayer == null) {
            Log.e(LOG_TAG, "mThunderyShowersForecastLayer is null !");
        } else {
            boolean isForecastPlaying = mTSForecastLayer.isPlay();
            if (!isForecastPlaying && !pForeStop) {
                mTSForecastLayer.startAnimate();
            } else {
                mTSForecastLayer.stopAnimateLayer();
            }
        }
    }

    /**
     * Passes the new layer model to the shared radar overlay along with this fragment.
     */
    private void updateRadarData(LayersModel layerModel) {
        if (radarLayer != null) {
            radarLayer.updateData(this, layerModel);
        }
    }

    /**
     * Toggles the search box and installs a key listener, which replaces any listener set by an
     * earlier call.
     */
    private void showHideSearch() {
        FlurryAgent.logEvent("Lightning@SG:  Search Maps");
        showHideView(mSearch);

        // The Enter key-up event is consumed only when a map exists. Without a network it shows an
        // alert instead of searching.
        mSearch.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Only the key-up half of Enter triggers a search, so one press sends one request.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (MapFrament.this.mMap == null) {
                        Log.e(LOG_TAG, "Error map null can't Search Map");
                    } else {
                        if (NetworkUtility.checkStatusNetwork(getMainActivity())) {
                            sendRequestSearchMap();
                        } else {
                            DialogUtility.alert(getMainActivity(), R.string.str_no_network);
                        }
                        handled = true;
                    }

                }
                return handled;
            }
        });

        this.showMessage("showHideSearch");
    }

    /**
     * Geocodes the text in mSearch on a background thread. A loading dialog is shown in
     * onPreExecute and closed when the task finishes or is cancelled. An empty result raises a "No
     * record found" alert; otherwise the user picks an address from a dialog.
     */
    private void sendRequestSearchMap() {
        this.searchMapTaskRequest = new AsyncTask<String, Void, List<Address>>() {

            protected void onPreExecute() {
                mDialogLoading = new DialogLoading(getMainActivity());
                mDialogLoading.show();
                super.onPreExecute();
            }

            @Override
            protected List<Address> doInBackground(String... params) {
                // Starts empty, so an IOException from the geocoder still returns a list and
                // produces the no-record alert.
                List<Address> addressList = new ArrayList<Address>();
                try {
                    addressList = LocationUtilv1.getAddressForLocationName(getMainActivity(), params[0]);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return addressList;
            }

            protected void onPostExecute(List<Address> result) {
                // Runs on the UI thread, so dialogs can be shown directly.
                if (result.isEmpty()) {
                    DialogUtility.alert(getMainActivity(), R.string.str_network_err, "No record found !");
                } else {
                    showDialogAddress(result);
                }

                // Dismissed after the alert or picker is opened; the picker is a separate dialog.
                mDialogLoading.dismiss();

                super.onPostExecute(result);
            }

            @Override
            protected void onCancelled() {
                // cancelUpdateLocation stops the search when the map is left.
                mDialogLoading.dismiss();
            }
        };

        // The search text is read on the UI thread before the task starts and is passed in as
        // params[0].
        String locationName = mSearch.getText().toString();
        if (NetworkUtility.checkStatusNetwork(getMainActivity())) {
            // From Honeycomb on, execute() runs tasks one after another on a shared serial
            // executor; the thread pool lets this search run alongside the other AsyncTasks.
            if (AndroidVersionUtils.isBeforeHoneycomb()) {
                this.searchMapTaskRequest.execute(locationName);
            } else {
                this.searchMapTaskRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, locationName);
            }
        } else {
            DialogUtility.alert(getMainActivity(), R.string.str_network_err, R.string.str_no_network);
        }

    }

    /**
     * Debounces crawler restarts after rotation. Each change stamps changeTime, and each posted
     * runnable keeps the stamp it was created with. After 300 ms a runnable restarts the crawler
     * only if no later change happened. With changes at 0 ms and 100 ms, the first runnable (at
     * 300 ms) sees 100 > 0 and skips; the second (at 400 ms) runs.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        System.out.println("config changed");
        changeTime = System.currentTimeMillis();
        // The handler is created on demand; see getMyHandlerInstance.
        getMyHandlerInstance().postDelayed(new Runnable() {
            private long startTime = changeTime;

            @Override
            public void run() {
                // A later change has raised changeTime above this runnable's startTime, so only
                // the newest runnable passes.
                if (changeTime <= startTime) {
                    txtCrawlerText.updateAnimation();
                }
            }
        }, 300);
    }

    /**
     * Shows the geocoder results in a picker dialog. Picking an item closes the dialog and drops a
     * marker at that address.
     */
    private void showDialogAddress(final List<Address> results) {
        SearchMapAddressDiaLogV3 dialog = new SearchMapAddressDiaLogV3() {

            @Override
            public List<Address> getAddressList() {
                return results;
            }

            @Override
            public AdapterView.OnItemClickListener getOnItemClickListener() {
                return new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The dialog is closed before the camera moves to the chosen place.
                        dismiss();

                        drawMarkerAfterSearchMap(results, position);

                    }
                };
            }
        };
        dialog.show(MapFrament.this);
    }

    /**
     * Same picker flow for results given as ResultListModel. Each formatted address is logged
     * first, and the V2 dialog lists the models directly.
     */
    private void showDialogAddress(final ResultListModel result) {
        for (ResultModel model : result.getResults()) {
            Log.d(LOG_TAG, model.getFormatted_address());
        }
        SearchMapAddressDiaLogV2 dialog = new SearchMapAddressDiaLogV2() {

            @Override
            public List<ResultModel> getResultModelsList() {
                return result.getResults();
            }

            @Override
            public AdapterView.OnItemClickListener getOnItemClickListener() {
                return new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        dismiss();
                        drawMarkerAfterSearchMap(result, position);

                    }
                };
            }
        };

        dialog.show(this);
    }

    /**
     * Replaces the previous search marker with an azure one titled with the address text, centres
     * the camera on it and opens its info window. pPosition is the index the picker reports into
     * results.
     */
    private void drawMarkerAfterSearchMap(List<Address> results, int pPosition) {
        Address result = results.get(pPosition);
        LatLng positionMap = new LatLng(result.getLatitude(), result.getLongitude());
        this.removeOldSearchMarker();
        // drawMarker's return value is used right away for showInfoWindow, so a null return would
        // fail there.
        mSearchMarker = MapUtils.drawMarker(mMap, positionMap, LocationUtilv1.getAddressNameForAddress(result),
                BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
        MapUtils.moveCamera(positionMap, mMap);

        // Opening the info window shows the address title without a tap.
        mSearchMarker.showInfoWindow();
    }

    /**
     * Same as the Address overload, but coordinates arrive as strings. Double.parseDouble throws
     * NumberFormatException on non-numeric text and NullPointerException on null.
     */
    private void drawMarkerAfterSearchMap(ResultListModel result, int pPosition) {
        GeometryModel.LatLngPosition location = result.getResults().get(pPosition).getGeometry().getLocation();
        LatLng positionMap = new LatLng(Double.parseDouble(location.getLat()), Double.parseDouble(location.getLng()));
        this.removeOldSearchMarker();
        mSearchMarker = MapUtils.drawMarker(mMap, positionMap, result.getResults().get(pPosition).getFormatted_address(),
                BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
        MapUtils.moveCamera(positionMap, mMap);

        mSearchMarker.showInfoWindow();
        Log.d(LOG_TAG, location.getLat() + " : " + location.getLng());
    }

    /**
     * Removes the marker from the map. The field keeps the stale reference, but both callers
     * overwrite it right away.
     */
    private void removeOldSearchMarker() {
        if (mSearchMarker != null) {
            mSearchMarker.remove();
        } else {
            Log.e(LOG_TAG, "Search marker is null can't remove it !");
        }
    }

    /**
     * Logs an analytics event, then replaces this screen with the snooze settings fragment.
     */
    private void showSnoozeSetting() {
        FlurryAgent.logEvent("Lightning@SG:  Snooze Settings");

        this.onReplaceFragment(SnoozeSettingsFragment.class, null);
    }

    /**
     * Logs an analytics event, then shows the legend fragment.
     */
    private void showLinghtningLegend() {
        FlurryAgent.logEvent("Lightning@SG:  Legend");
        this.onReplaceFragment(LegendFragment.class, null);
    }

    /**
     * Logs an analytics event, then shows the help fragment.
     */
    private void showInfor() {
        FlurryAgent.logEvent("Lightning@SG:  Information");
        this.onReplaceFragment(HelpFragmentV2.class, null);
    }

    /**
     * Toggles the on-screen compass view and logs an analytics event.
     */
    private void showHideCompass() {
        FlurryAgent.logEvent("Lightning@SG:  show / hide Compass");
        this.showHideView(mCompass);
        this.showMessage("showHideCompass");
    }

    /**
     * Shows or hides the loading spinner. Only isShow matters for the spinner; a null view
     * reference is ignored.
     */
    public void showHideProgress(boolean isShow, int progress) {
        if (progressView != null) {
            progressView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    public void showHideUnableAccessLocation(boolean isShow) {
        if (txt_error_update_location != null) {
            txt_error_update_location.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Makes the stale-data banner visible and cancels the TimeCountCheckingGetLayerData timer. It
     * only ever shows the banner; onGetDataCompleted hides it again.
     */
    public void showHideDown() {

        if (this.layoutDataGetDown != null) {
            layoutDataGetDown.setVisibility(View.VISIBLE);
            TimeCountCheckingGetLayerData.getInstance().CancelTimer();
        }
    }

    /**
     * The plotting label is shown when initLayer starts rebuilding and hidden by
     * onDrawIconToMapCompleted.
     */
    public void showHidePlotting(boolean isShow) {
        if (txtPlotting != null) {
            txtPlotting.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }

        if (isShow) {
            Log.e(LOG_TAG, "Show Plotting");
        } else {
            Log.e(LOG_TAG, "Hide Plotting");
        }
    }

    /**
     * Flips between VISIBLE and GONE. An INVISIBLE view counts as not visible, so it becomes
     * VISIBLE.
     */
    private void showHideView(View pView) {
        if (pView == null) {
            Log.e(LOG_TAG, "Error view is null can't show hide !");
        } else {
            pView.setVisibility(pView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Acts only once the radar overlay exists. It shows or hides the radar level legend and, when
     * showing, asks the overlay to show its last frame.
     */
    private void showHideRadar(boolean isShow) {
        if (radarLayer != null) {
            radarLevelView.setVisibility(isShow ? View.VISIBLE : View.GONE);
            if (isShow) {
                radarLayer.showLastChild();
            }
        }
    }

    /**
     * Sends each button id to its action; unknown ids are ignored.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.btn_layer:
                this.showLayerSetting();
                break;
            // isPlaying changes only when playpauseAnimation reports success, so a refused start
            // or stop leaves both the flag and the icon as they were.
            case R.id.btn_play_animation:
                if (!this.isPlaying) {
                    if (this.playpauseAnimation(true)) {
                        this.isPlaying = true;
                    }
                } else if (this.playpauseAnimation(false)) {
                    this.isPlaying = false;
                }
                break;
            case R.id.btn_search:
                this.showHideSearch();
                break;
            case R.id.btn_snooze:
                this.showSnoozeSetting();
                break;
            case R.id.btn_linghtning_legend:
                this.showLinghtningLegend();
                break;
            case R.id.btn_infor:
                this.showInfor();
                break;
            case R.id.btn_compass:
                this.showHideCompass();
                break;

            default:
                break;
        }

    }

    /**
     * Clears the shared animation handler in AnimatesOverlay before the view hierarchy is torn
     * down.
     */
    @Override
    public void onDestroyView() {
        AnimatesOverlay.clearHandler();
        super.onDestroyView();
    }

    /**
     * Reports the client's last known location through showMessage, only while the client is
     * connected.
     */
    public void showMyLocation(View view) {
        if (mLocationClient != null && mLocationClient.isConnected()) {
            String msg = "Location = " + mLocationClient.getLastLocation();
            showMessage(msg);
        }
    }

    /**
     * Creates the client once and keeps it. This fragment acts as both the connection callback and
     * the failure callback.
     */
    private void setUpLocationClientIfNeeded() {

        if (mLocationClient == null) {
            mLocationClient = new LocationClient(getActivity(), this, // ConnectionCallbacks
                    this); // OnConnectionFailedListener
        }
    }

    /**
     * Order matters here. Map setup comes first, so the ring and radar code find a map. After that
     * come radar visibility, the ring drop animation, the sensor and un-pausing the layers.
     * Playback restarts if it was running before onPause. Deferred work from every queue runs
     * last.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Retries map setup in case it failed in onCreate.
        setUpMapIfNeed();
        showHideRadar((LightningPreferences.getOnOffMode("weather", 0) == 1));
        // Registers this fragment for delivery-mode changes again on every resume.
        this.initGCMControl(map_layout);
        this.animateRingLayer();

        // SENSOR_DELAY_UI limits compass updates to a rate suited to the UI; onPause unregisters.
        mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        writeLogToFile("onResume Map");
        // The pause flags are static on BaseLayer and TSForecastLayer, so they apply to every
        // layer of those types.
        BaseLayer.setPause(false);
        TSForecastLayer.setPause(false);

        // onPause stops playback but leaves isPlaying set, which is what lets it restart here.
        if (isPlaying) {
            playpauseAnimation(true);
        }

        // Runs the stale-banner and location runnables queued while the app was in the background,
        // then empties every queue.
        runOneQueue2();
    }

    /**
     * Mirror of onResume: stops the sensor, pauses all layers, stops any playback (keeping
     * isPlaying for onResume), and cancels ring update and geocoding tasks.
     */
    @Override
    public void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(this);
        writeLogToFile("onPause Map");
        BaseLayer.setPause(true);
        TSForecastLayer.setPause(true);
        // playpauseAnimation(false) stops the animation without clearing isPlaying.
        if (isPlaying) {
            playpauseAnimation(false);
        }
        // Ring create and update, and both geocoding tasks, are cancelled when leaving the screen.
        cancelUpdateLocation();
    }

    /**
     * Location updates are only reported through showMessage. Camera moves and ring updates come
     * from the timer and from the queued location work.
     */
    @Override
    public void onLocationChanged(Location location) {
        showMessage("Location = " + location);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        writeLogToFile("onConnectionFailed LocationClient");
    }

    /**
     * Requests location updates with MapConstants.REQUEST only under the GPS default preference.
     * It then runs the runnables processUpdateNewCurrentLocation queued while the client was not
     * yet connected.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        writeLogToFile("onConnected LocationClient");

        // The preference is read again here because it may have changed after the connection was
        // started.
        if (isUseDefaultLocation()) {
            mLocationClient.requestLocationUpdates(MapConstants.REQUEST, this); // LocationListener
        }

        // Runs and clears the KEY_LOCATION_CONECTED queue; an empty or missing key just creates an
        // empty list.
        runOneQueue2ByKey(KEY_LOCATION_CONECTED);
    }

    @Override
    public void onDisconnected() {
        writeLogToFile("onDisconnected LocationClient");
    }

    /**
     * Reads the GPS default preference; when it has never been saved the answer is false.
     */
    private boolean isUseDefaultLocation() {
        return LightningPreferences.getUseGPSDefaultValue("KEY_USE_DEFAULT_GPS_LOCATION", false);
    }

    private String getStringFromResource(int pStringResouceId) {
        return getResources().getString(pStringResouceId);
    }

    /**
     * Drops a marker into place. First it moves the marker up by cellDif * ANIMATE_TIMES /
     * TEMP_RATIO degrees, roughly to the top of the visible region. The handler then lowers it by
     * cellDif / TEMP_RATIO every ANIMATE_TIME ms for ANIMATE_TIMES steps. Because the lift and
     * every step use the same cellDif, the marker ends where it began. Does nothing without a map
     * or marker, or while the handler cannot be created.
     */
    public void animateMarker(final Marker marker) {
        if (mMap != null && marker != null) {
            LatLng position = marker.getPosition();
            // The visible region's north-east corner gives the top edge the lift aims for.
            LatLngBounds bound = mMap.getProjection().getVisibleRegion().latLngBounds;
            // Lift the marker toward the top of the visible region, then let the handler
            // step it back down over ANIMATE_TIMES ticks.
            int cellDif = (int) (((bound.northeast.latitude - position.latitude) / ANIMATE_TIMES) * TEMP_RATIO);

            Handler handler = getMyHandlerInstance();
            if (handler != null) {
                Message msg = handler.obtainMessage(ANIMATE_MSG_WHAT, marker);
                msg.arg1 = 0;
                // Worked example: top edge 1.50, marker at 1.35. (0.15 / 25) * 600 = 3.6,
                // truncated to 3. The lift is 3 * 25 / 600 = 0.125, so the marker jumps to 1.475
                // and then steps down 0.005 twenty-five times back to 1.35.
                msg.arg2 = cellDif;
                // Truncating cellDif makes the lift a little shorter than the full distance to the
                // top edge.
                marker.setPosition(new LatLng(position.latitude + (cellDif * ANIMATE_TIMES) / TEMP_RATIO,
                        position.longitude));
                // arg1 counts steps taken, starting at 0; arg2 carries the per-step size.
                handler.sendMessageDelayed(msg, ANIMATE_TIME);
            }
        }
    }

    /**
     * Returns a handler on the main looper, created on first use. It returns null while the
     * fragment has no activity, and callers check for that.
     */
    private Handler getMyHandlerInstance() {
        // A handler created earlier is reused even after detachment, until clearHandler drops it.
        if (this.mHandler == null && getActivity() != null) {
            this.mHandler = new Handler(getActivity().getMainLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == ANIMATE_MSG_WHAT) {
                        // After ANIMATE_TIMES steps the marker has returned, so any messages still
                        // pending for that marker are removed and the chain stops.
                        if (msg.arg1 == ANIMATE_TIMES) {
                            removeMessages(msg.what, msg.obj);
                        } else {
                            Marker marker = (Marker) msg.obj;
                            marker.setPosition(new LatLng(marker.getPosition().latitude - msg.arg2 / TEMP_RATIO, marker
                                    .getPosition().longitude));

                            // The looper recycles a message once it is handled, so the next step
                            // is posted as a copy carrying the same what, obj and arg2, with arg1
                            // raised by one.
                            final Message newMsg = Message.obtain(msg);
                            newMsg.arg1 = msg.arg1 + 1;
                            sendMessageDelayed(newMsg, ANIMATE_TIME);
                        }
                    }
                }
            };
        }

        return this.mHandler;
    }

    /**
     * Cancels every pending drop-animation step and discards the handler, so the next
     * getMyHandlerInstance builds a new one.
     */
    private void clearHandler() {
        if (this.mHandler != null) {
            this.mHandler.removeMessages(ANIMATE_MSG_WHAT);
            this.mHandler = null;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * For TYPE_ORIENTATION, values[0] is the azimuth in degrees, which points the compass needle.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            orientation = event.values;
            mCompass.setDirection(orientation[0]);
        }

    }

    /**
     * Reports MAP so the base fragment can tell this screen apart.
     */
    @Override
    public int isMap() {
        return MAP;
    }

    /**
     * Runs the base handling, then swaps in the fragment chosen from the menu.
     */
    @Override
    public void onMenuSelected(Class<? extends BaseFragment> pFragment) {
        super.onMenuSelected(pFragment);
        replaceFragment(pFragment);

    }

    /**
     * Called after the layer settings change. With radar on, only the opacity is updated; with
     * radar off, the animation stops and the overlay is hidden. Both branches require the overlay
     * to exist. The data layers and the ring layer are then rebuilt to match the new preferences.
     */
    @Override
    public void onChangeOpacityAndShowHideLayers() {
        if (radarLayer != null) {
            boolean isRadarOn = (LightningPreferences.getOnOffMode("weather", 0) == 1);
            this.showHideRadar(isRadarOn);
            if (isRadarOn) {
                int opacity = LightningPreferences.getOnOffMode("opacity radar", MEDIUM);
                radarLayer.setOpacity(opacity);
            } else {
                radarLayer.stopAnimate();
                radarLayer.hide();
            }
        }

        this.initLayer();

        this.initRingLayer();
    }

    /**
     * Shows the reformatted layer timestamp. mLayerModel must be non-null; initLayer checks it
     * before calling.
     */
    private void initDateTime() {
        String currentTimeStamp = DateTimeUtil.reformatTimestamp(mLayerModel.getTimestamp(), 0);
        this.txtDateTime.setText(currentTimeStamp);
    }

    /**
     * Rebuilds the data layers from mLayerModel. With a map present, running tasks are cancelled
     * and drawn layers removed first, even when there is no model. So with no model this leaves
     * the map without cloud, ground or forecast layers.
     */
    private void initLayer() {
        if (this.mMap == null) {
            Log.e(LOG_TAG, "Error map null can't initLayer");
        } else {

            // Cancelled tasks never reach onPostExecute, so an old task cannot overwrite a layer
            // field after the rebuild starts.
            this.cancelLoadData();

            if (this.mLayerModel == null) {
                Log.e(LOG_TAG, "Error mLayerModel is null can't init layer !");
            } else {
                this.showHidePlotting(true);

                this.initDateTime();
                // "total" on (the default, 1) forces both cloud and ground layers to load whatever
                // their own preferences say. Off, each follows its own preference.
                int totalMode = LightningPreferences.getOnOffMode("total", 1);
                if (isOnMode(totalMode)) {
                    this.initCloudLayer(true);
                    this.initGroundLayer(true);
                } else {
                    this.initCloudLayer(false);
                    this.initGroundLayer(false);
                }
                // The forecast layer has no total override and follows only its own preference.
                this.initForeCastLayer();
            }
        }
    }

    /**
     * Ensures the ring layer exists whenever a map exists. It removes old markers before redrawing
     * and calls drawLayer with true or false depending on the "ring" preference, default on.
     */
    private void initRingLayer() {
        if (this.mMap == null) {
            Log.e(LOG_TAG, "Error map null can't initRingLayer");
        } else {
            int ringMode = LightningPreferences.getOnOffMode("ring", 1);
            if (isOnMode(ringMode)) {
                if (mRingsLayer == null) {
                    mRingsLayer = new RingsLayer(getMainActivity(), this.mMap);
                } else {
                    // Markers from the previous draw are removed so a redraw does not duplicate
                    // them.
                    this.mRingsLayer.removeMarker();
                }
                this.mRingsLayer.drawLayer(true);
            } else {
                if (mRingsLayer != null) {
                    this.mRingsLayer.removeMarker();
                } else {
                    // A newly created layer has no markers yet, so only an existing one needs
                    // clearing.
                    mRingsLayer = new RingsLayer(getMainActivity(), this.mMap);
                }
                this.mRingsLayer.drawLayer(false);
            }
        }
    }

    /**
     * Cancels the previous cloud task, then acts on the preferences. With both cloud and total
     * off, it stops and removes the current layer. With a null cloud list, it only logs. Otherwise
     * it loads the data in InitCloudDataTask, reusing the existing layer object, which may be
     * null.
     */
    private void initCloudLayer(boolean isTotal) {
        this.stopAsyntaskLoadData(updateDataCloud);
        int cloudMode = LightningPreferences.getOnOffMode("cloud", 0);
        // Examples: cloud 0 and total 0 removes the layer; cloud 1 and total 0 loads it; cloud 0
        // and total 1 loads it because isTotal is true.
        if (!isOnMode(cloudMode) && !isTotal) {
            this.stopLoadData(this.mCloudToCloudLayer);
        } else if (mLayerModel.getLayers().getCloud() == null) {
            Log.e(LOG_TAG, "Error mLayerModel getCloud() is null or empty can't init Cloud layer !");
        } else {
            // The final false argument is passed as-is to the task.
            updateDataCloud = new InitCloudDataTask(this, this.mCloudToCloudLayer, mLayerModel, isTotal, false) {

                @Override
                protected void onPostExecute(Void result) {
                    // mLayer is the layer the task built or reused. Storing it lets the next run,
                    // and the play and stop calls, reach the same object.
                    MapFrament.this.mCloudToCloudLayer = (CloudToCloudLayer) mLayer;
                    writeLogToFile("Calculator cloud to cloud Layer data completed \n Begin draw cloud to cloud layer");
                    super.onPostExecute(result);
                }

            };
            // Plain execute() runs on AsyncTask's shared executor, which runs tasks one at a time
            // from Honeycomb on.
            updateDataCloud.execute();
        }
    }

    /**
     * Same flow as initCloudLayer, applied to the cloud-to-ground data, the "ground" preference
     * and InitGroundDataTask.
     */
    private void initGroundLayer(boolean isTotal) {
        this.stopAsyntaskLoadData(updateDataGround);
        int groundMode = LightningPreferences.getOnOffMode("ground", 0);
        if (!isOnMode(groundMode) && !isTotal) {
            this.stopLoadData(this.mCloudToGroundLayer);
        } else if (mLayerModel.getLayers().getGround() == null) {
            Log.e(LOG_TAG, "Error mLayerModel getGround() is null or empty  can't init Ground layer !");
        } else {
            updateDataGround = new InitGroundDataTask(this, this.mCloudToGroundLayer, mLayerModel, isTotal, false) {

                @Override
                protected void onPostExecute(Void result) {
                    MapFrament.this.mCloudToGroundLayer = (CloudToGroundLayer) mLayer;
                    writeLogToFile("Calculator cloud to ground layer data completed \n Begin draw cloud to ground layer");
                    super.onPostExecute(result);
                }

            };

            updateDataGround.execute();
        }

    }

    /**
     * Loads the forecast layer in InitTSForeCastDataTask when the "forecast" preference is on
     * (default 1). When it is off, the layer is stopped, removed and set to null.
     */
    private void initForeCastLayer() {
        this.stopAsyntaskLoadData(updateDataForeCast);
        int forecast = LightningPreferences.getOnOffMode("forecast", 1);
        if (isOnMode(forecast)) {
            updateDataForeCast = new InitTSForeCastDataTask(this, mTSForecastLayer, mLayerModel, false) {

                @Override
                protected void onPostExecute(Void result) {
                    MapFrament.this.mTSForecastLayer = (TSForecastLayer) mLayer;
                    writeLogToFile("Calculator forecast layer data completed \n Begin draw forecast layer");
                    super.onPostExecute(result);
                }

            };

            updateDataForeCast.execute();
        } else {
            // Unlike the cloud and ground paths, turning the forecast off also drops the
            // reference, so the next task starts without a layer.
            this.stopLoadDataThunderyForecast();
        }
    }

    /**
     * Preferences store 1 for on; every other value counts as off.
     */
    public boolean isOnMode(int pMode) {
        return pMode == 1;
    }

    /**
     * Registers this fragment with the activity for delivery-mode changes; root is not read.
     */
    private void initGCMControl(View root) {
        this.getMainActivity().registerChangedModeDeliveryListener(this);
    }

	@SuppressWarnings("unused")
	@Override
	public void onChangedModeDelivery() {
	}

	/**
	 * Runs the drop animation on every ring marker that has a map Marker; entries without one are
	 * skipped.
	 */
	private void animateRingLayer() {
		if (mRingsLayer != null) {
			for (MarkerObject markerObj : mRingsLayer.getMarkerList()) {
				Marker marker = markerObj.getMarker();
				if (marker != null) {
					this.animateMarker(marker);
				}
			}
		} else {
			Log.e(LOG_TAG, "mRingsLayer is null can't animateRingLayer");
		}
	}

    /**
     * Stops loading and removes the layer from the map. The caller's reference is kept, so the
     * cloud and ground tasks can reuse the object later.
     */
    private void stopLoadData(BaseLayer pLayer) {
        if (pLayer != null) {
            pLayer.stopLoadData();
            pLayer.removeLayer();
        } else {
            Log.e(LOG_TAG, "Layer is null can't stopLoadData !");
        }
    }

    /**
     * Stops and removes the forecast layer, then sets the field to null; a null layer is ignored.
     */
    private void stopLoadDataThunderyForecast() {
        if (mTSForecastLayer != null) {
            mTSForecastLayer.stopLoadData();
            mTSForecastLayer.removeLayer();
            mTSForecastLayer = null;
        }
    }

    /**
     * Tasks are cancelled before layers are removed, so no pending onPostExecute hands a layer
     * back after it was taken off the map.
     */
    private void cancelLoadData() {
        this.stopAsyntaskLoadData(updateDataCloud);
        this.stopAsyntaskLoadData(updateDataGround);
        this.stopAsyntaskLoadData(updateDataForeCast);
        this.stopLoadData(mCloudToCloudLayer);
        this.stopLoadData(mCloudToGroundLayer);
        this.stopLoadDataThunderyForecast();
    }

    /**
     * cancel(true) also interrupts the worker thread. Already finished tasks are left alone.
     */
    private void stopAsyntaskLoadData(AsyncTask<Void, Void, Void> pAsyntask) {
        if (pAsyntask != null && !pAsyntask.isCancelled()) {
            pAsyntask.cancel(true);
        }
    }

    /**
     * Cancels ring create and update and both geocoding tasks. The fields keep their references;
     * later calls check isCancelled.
     */
    private void cancelUpdateLocation() {
        if (createRingTask != null && !createRingTask.isCancelled()) {
            createRingTask.cancel(true);
        }

        if (updateRingTask != null && !updateRingTask.isCancelled()) {
            updateRingTask.cancel(true);
        }

        if (searchMapTask != null && !searchMapTask.isCancelled()) {
            searchMapTask.cancel(true);
        }

        if (this.searchMapTaskRequest != null && !searchMapTaskRequest.isCancelled()) {
            searchMapTaskRequest.cancel(true);
        }
    }

    /**
     * Stops the timer schedule started in onCreate, so no recentring happens after destroy.
     */
    private void cancelMoveMapToCurrentLocation() {
        if (this.mTimerSchedular != null) {
            this.mTimerSchedular.cancel();
        }
    }

    /**
     * Registers the current location as a new ring, named "Current Location", at the "lat,lng"
     * given in pLatLog. On success it stores the returned id when the result is an
     * AddLocationModel, saves the model to slot 0 and refreshes the current-location marker. On
     * failure it shows the unable-to-update label for 10 seconds.
     */
    private void sendRequestCreateRing(final LocationPreferenModel pLocationModel, String pLatLog) {
        pLocationModel.setName("Current Location");
        // Only one create request runs at a time; an earlier one still in flight is cancelled.
        if (this.createRingTask != null && !this.createRingTask.isCancelled()) {
            this.createRingTask.cancel(true);
            this.createRingTask = null;
        }

        // false and the device's activity are passed through unchanged to the task.
        this.createRingTask = new CreateRingTask<AddLocationModel>(this.getActivity(), false, pLatLog, pLocationModel.getName()) {
        };

        this.createRingTask.registerSaveSettingsListener(new HttpLightningTask.ISaveSettingsListener() {

            @Override
            public void onResponseRequestTask(HttpLightningTask task, boolean isSaved, int errorCode, ErrorModel pResult) {
                if (task instanceof CreateRingTask<?>) {
                    if (isSaved) {
                        if (pResult instanceof AddLocationModel) {
                            // The server-assigned id is what a later sendRequestUpdateRing sends
                            // as {1}.
                            pLocationModel.setId(((AddLocationModel) pResult).getId());
                        }
                        // Slot 0 is written whether or not an id came back.
                        LightningPreferences.saveLocationValue(pLocationModel, 0);
                        if (mRingsLayer != null) {
                            int ringMode = LightningPreferences.getOnOffMode("ring", 1);
                            mRingsLayer.updateCurrentLocation(isOnMode(ringMode));
                            writeLogToFile("Update create current location done");
                        }
                        Log.d(LOG_TAG, "Update create new current location success!");
                    } else {
                        writeLogToFile("Update create current location fail");
                        Log.d(LOG_TAG, "Update create new current location fail!");
                        // Uses the same 10-second label as a missing location fix.
                        showDiaLogErrorWhenNotUpdateCurrentLoc();
                    }

                }
            }
        });

        if (AndroidVersionUtils.isBeforeHoneycomb()) {
            this.createRingTask.execute();
        } else {
            this.createRingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Sends the current ring's new position to the update endpoint. On success it keeps the stored
     * alert texts, reloads and redraws rings, saves the model to slot 0, refreshes the
     * current-location marker and clears pending location work. On failure it shows the
     * unable-to-update label.
     */
    private void sendRequestUpdateRing(final LocationPreferenModel pLocationModel, String pLatLog) {
        pLocationModel.setName("Current Location");
        // The template's {0} to {6} are filled with the registration id, ring id, latitude,
        // longitude, radius, name, and toggle (1 when the ring is on, else 0).
        String URL = ApiUtils.getUpdateRingUrl("/ring/update?deviceToken={0}&id={1}&loc={2},{3}&radius={4}&name={5}&toggle={6}",
                GCMRequester.getInstance().getRegistrationId(),
                pLocationModel.getId(), pLocationModel.getLatitude(), pLocationModel.getLongitude(), pLocationModel.getRadius(),
                pLocationModel.getName(), pLocationModel.isOn() ? 1 : 0);

        // Replaces any update still in flight, so only the latest position is sent.
        if (this.updateRingTask != null && !this.updateRingTask.isCancelled()) {
            this.updateRingTask.cancel(true);
            this.updateRingTask = null;
        }

        this.updateRingTask = new UpdateRingTask<ErrorModel>(this.getActivity(), false, URL) {
        };

        this.updateRingTask.registerSaveSettingsListener(new HttpLightningTask.ISaveSettingsListener() {

            @Override
            public void onResponseRequestTask(HttpLightningTask task, boolean isSaved, int errorCode, ErrorModel pResult) {

                if (isSaved) {
                    // The model being saved does not carry the four alert texts, so they are
                    // copied from every stored entry with the same name (here "Current Location")
                    // before slot 0 is overwritten.
                    List<LocationPreferenModel> lst = GCMMessageHandler.getInstance().getValueFromSharePre();
                    for (int i = 0; i < lst.size(); i++) {
                        // getName() must be non-null for every stored entry, or equals throws.
                        if (lst.get(i).getName().equals(pLocationModel.getName())) {
                            LocationPreferenModel model = lst.get(i);
                            pLocationModel.setLightningMessage(model.getLightningMessage());
                            pLocationModel.setNoLightningMessage(model.getNoLightningMessage());
                            pLocationModel.setThunderMessage(model.getThunderMessage());
                            pLocationModel.setNoThunderMessage(model.getNoThunderMessage());
                        }
                    }
                    // Ring cache and markers are refreshed before the model is saved, then
                    // updateCurrentLocation runs on the saved value.
                    getValueFromSharePre();
                    initRingLayer();
                    LightningPreferences.saveLocationValue(pLocationModel, 0);
                    if (mRingsLayer != null) {
                        int ringMode = LightningPreferences.getOnOffMode("ring", 1);
                        mRingsLayer.updateCurrentLocation(isOnMode(ringMode));
                        writeLogToFile("Update current location done");
                        // The queued location runnable is cleared only when the ring layer exists.
                        clearQueue2ByKey(KEY_LOCATION_CONECTED);
                    }
                    Log.d(LOG_TAG, "Update new current location success!");
                } else {
                    writeLogToFile("Update current location fail");
                    Log.d(LOG_TAG, "Update new current location fail!");
                    showDiaLogErrorWhenNotUpdateCurrentLoc();
                }
            }
        });
        if (AndroidVersionUtils.isBeforeHoneycomb()) {
            this.updateRingTask.execute();
        } else {
            this.updateRingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Clears the cache first so repeated calls never duplicate entries. It then reads slots 0 to 3
     * and keeps each one whose id differs from DEFAULT_INT_VALUE, the value of an empty slot.
     */
    private void getValueFromSharePre() {
        this.mArrLocationPreferenModels.clear();
        for (int i = 0; i < 4; i++) {
            LocationPreferenModel model = LightningPreferences.getLocationPreferenModel(i);
            // Each slot is taken as returning a model, since getId() is called on it straight
            // away.
            if (model.getId() != DEFAULT_INT_VALUE) {
                Log.d(LOG_TAG, "Value From SharePre :" + model.getAddress());
                this.mArrLocationPreferenModels.add(model);
            }
        }
    }

    /**
     * Returns a copy of the first cached ring flagged current. The alert message texts are not
     * copied. If no ring matches, or the match has a null name, radius 6, on and current are
     * applied. processUpdateNewCurrentLocation uses a still-null name to choose create over
     * update.
     */
    private LocationPreferenModel getCurrentLocation() {
        LocationPreferenModel currentLoc = new LocationPreferenModel();
        for (LocationPreferenModel currentModel : this.mArrLocationPreferenModels) {
            if (currentModel.isCurent()) {
                currentLoc.setId(currentModel.getId());
                currentLoc.setOn(currentModel.isOn());
                currentLoc.setName(currentModel.getName());
                currentLoc.setRadius(currentModel.getRadius());
                currentLoc.setCurent(currentModel.isCurent());
                currentLoc.setLatitude(currentModel.getLatitude());
                currentLoc.setLongitude(currentModel.getLongitude());
                currentLoc.setAddress(currentModel.getAddress());
                currentLoc.setThundery(currentModel.isThundery());
                currentLoc.setLightning(currentModel.isLightning());
                break;
            }
        }

        // A null name marks the returned model as not yet registered.
        if (currentLoc.getName() == null) {
            currentLoc.setRadius(6);
            currentLoc.setOn(true);
            currentLoc.setCurent(true);
        }

        return currentLoc;
    }

    /**
     * Handles a finished layer download. A background task fetches the ring list while the UI
     * thread hides the spinner, takes the new layer model, updates the radar and rebuilds the
     * layers. It then decides from the layer timestamp whether to show the stale-data banner now
     * or start a timer that will show it if no new data arrives.
     */
    @Override
    public void onGetDataCompleted() {

        // Ring list work runs in its own task started from here; the rest of this method does not
        // wait for it.
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                try {
                    String json = HttpUtil.getStringResponseByGetMethod(RequestConfigs.RING_LIST_URL + GCMRequester.getInstance().getRegistrationId(), null);
                    Log.w("Ring List Post", RequestConfigs.RING_LIST_URL + GCMRequester.getInstance().getRegistrationId() + " <- ");
                    Log.w("Ring List", " Json :" + json);
                    if (json != null) {
                        JSONObject response = new JSONObject(json);
                        // optInt returns 0 when errorCode is missing, so a response without that
                        // field also counts as success.
                        if (response.optInt("errorCode") == 0) {
                            return response;
                        } else return null;
                    }


                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                if (result != null) {
                    List<LocationPreferenModel> lst = GCMMessageHandler.getInstance().getValueFromSharePre();
                    // Each entry's DeviceRing is matched to stored rings by position, compared as
                    // text.
                    JSONArray deviceRings = result.optJSONArray("deviceRings");
                    if (deviceRings != null && deviceRings.length() > 0) {
                        for (int i = 0; i < deviceRings.length(); i++) {
                            if (deviceRings.optJSONObject(i) == null) continue;
                            JSONObject deviceRing = deviceRings.optJSONObject(i).optJSONObject("DeviceRing");
                            for (int j = 0; j < lst.size(); j++) {
                                LocationPreferenModel model = lst.get(j);
                                String loc = model.getLatitude() + "," + model.getLongitude();
                                // Matching needs exact text equality. A stored ring at 1.3 and
                                // 103.8 builds "1.3,103.8", so a server value of "1.30,103.80"
                                // would not match.
                                if (loc.equals(deviceRing.optString("loc"))) {
                                    // A no_detected value of "1" clears the lightning flag; any
                                    // other value, including a missing one, sets it. no_forecasted
                                    // works the same way for thundery.
                                    if (deviceRing.optString("no_detected").equals("1")) {
                                        Log.w(model.getName(), "setLightning: false");
                                        model.setLightning(false);
                                    } else {
                                        Log.w(model.getName(), "setLightning: true");
                                        model.setLightning(true);
                                    }
                                    if (deviceRing.optString("no_forecasted").equals("1")) {
                                        Log.w(model.getName(), "setThundery: false");
                                        model.setThundery(false);
                                    } else {
                                        Log.w(model.getName(), "setThundery: true");
                                        model.setThundery(true);
                                    }
                                    Log.w(model.getName(), "thunder: " + model.isThundery());
                                    Log.w(model.getName(), "lightning: " + model.isLightning());
                                    // The flags are saved at the ring's index j in the list
                                    // GCMMessageHandler returned.
                                    LightningPreferences.saveLocationValue(model, j);
                                }
                            }
                        }
                        // After all rings are saved, the cache and ring markers are rebuilt once.
                        getValueFromSharePre();
                        initRingLayer();
                    }
                    // Called for every successful response, including one with no deviceRings.
                    showCrawlerText(txtCrawlerText, result);
                }

            }
        }.execute();


        writeLogToFile("Get Layer data from network completed");

        // Play is allowed again from here until the next request or failure.
        this.isContineuPlay = true;

        // While the activity is in the background, hiding the spinner is handed to
        // setPenddingHandler to run later.
        if (this.getMainActivity().isInBackGround()) {
            this.setPenddingHandler(new Runnable() {

                @Override
                public void run() {
                    showHideProgress(false, 1);
                }
            });
        } else {
            this.showHideProgress(false, 1);
        }

        // The activity owns the downloaded model; this fragment keeps a reference to it for
        // initLayer and initDateTime.
        this.mLayerModel = getMainActivity().getLayersModel();

        Date timstamp = DateTimeUtil.convertStringToDate(mLayerModel.getTimestamp(), "yyyyMMddHHmmssSS");

        writeLogToFile("Base Timestamp :" + mLayerModel.getTimestamp());
        writeLogToFile("Current timestamp Converted: " + timstamp.toString());
        writeLogToFile("Cloud Size :" + (mLayerModel.getLayers().getCloud() != null ? mLayerModel.getLayers().getCloud().size() : "null"));
        writeLogToFile("Ground Size :" + (mLayerModel.getLayers().getGround() != null ? mLayerModel.getLayers().getGround().size() : "null"));
        writeLogToFile("Forecast Size :" + (mLayerModel.getLayers().getForecast() != null ? mLayerModel.getLayers().getForecast().size() : "null"));
        // The radar gets the new frames before the data layers are rebuilt.
        this.updateRadarData(mLayerModel);
        this.initLayer();

        // The first-stage check timer is cancelled and the banner hidden only when that timer
        // reports it has finished.
        if (TimeCountCheckingGetLayerData.getInstance().isFinish()) {
            TimeCountCheckingGetLayerData.getInstance().CancelTimer();
            this.layoutDataGetDown.setVisibility(View.GONE);
        }


        // A second-stage timer watches for the next layer timestamp.
        TimeCountCheckingGetLayerDataCase2 timer = TimeCountCheckingGetLayerDataCase2.getInstance();
        Log.w(LOG_TAG, "OLD timestamp    _  " + mOldTimeStamp);
        Log.w(LOG_TAG, "current timestamp    _  " + mLayerModel.getTimestamp());


        // cal starts at the current time. If parsing fails it stays there, so the difference below
        // is about 0 and the data counts as recent.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSS", Locale.US);
        try {
            cal.setTime(sdf.parse(mLayerModel.getTimestamp()));
            // The parsed layer time is moved forward 8 hours before being compared with the device
            // clock.
            cal.add(Calendar.HOUR, 8);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar curr = Calendar.getInstance();
        SimpleDateFormat displayFormat = new SimpleDateFormat(DISPLAY_DATETIME, Locale.US);

        Log.w("curr", displayFormat.format(curr.getTime()));
        Log.w("layer", displayFormat.format(cal.getTime()));

        // toMinutes truncates. Example: the layer parses as 10:00, becomes 18:00, and the device
        // reads 18:20, so diff is 20. At 18:45 diff is 45. A negative difference also passes the
        // next check.
        long diff = TimeUnit.MILLISECONDS.toMinutes(curr.getTimeInMillis() - cal.getTimeInMillis());
        Log.w("min", (curr.getTimeInMillis() - cal.getTimeInMillis()) + " ");
        Log.w("diff", diff + "");
        // Under 30 minutes the data counts as recent: the banner is hidden and the second-stage
        // timer is restarted with a one-minute interval. At 30 or more the banner is shown right
        // away.
        if (diff < 30) {
            Log.w("show hide down", "0");
            this.mOldTimeStamp = this.mLayerModel.getTimestamp();
            layoutDataGetDown.setVisibility(View.GONE);
            timer.CancelTimer();
            // CancelTimer before startCountDownTimer means each refresh restarts the countdown
            // from the beginning.
            timer.startCountDownTimer(MapConstants.TIME_CHECK_UPDATE_LAYERS, 1000 * 60);

            // If the timer ends with no timestamp change, the banner is shown now in the
            // foreground, or queued for onResume otherwise.
            timer.registerTimerCheckTimestampChangedListener((new TimeCountCheckingGetLayerDataCase2.ITimerCheckTimestampChangedListener() {
                @Override
                public void onNoChange() {
                    if (getMainActivity() != null && !getMainActivity().isInBackGround()) {
                        showHideDown();
                    } else {
                        // In the background the banner is queued under KEY_SHOW_HIDE_DOWN and
                        // shown by runOneQueue2 in onResume.
                        addToQueue2(KEY_SHOW_HIDE_DOWN, new Runnable() {

                            @Override
                            public void run() {
                                showHideDown();
                            }
                        });
                    }
                }
            }));

        } else {
            Log.w("show hide down", "1");
            // Data at least 30 minutes old shows the banner immediately and starts no timer.
            showHideDown();
        }
    }


    /**
     * Without a network it shows the unable-to-update label. With one, and with the GPS default
     * preference, the current ring on and a location client present, it queues a runnable under
     * KEY_LOCATION_CONECTED. The runnable reverse-geocodes the last known location and then
     * creates or updates the current-location ring. It runs at once if the client is connected,
     * otherwise from onConnected.
     */
    private void processUpdateNewCurrentLocation(boolean isConnect) {
        if (isConnect) { // is connect
            getValueFromSharePre();
            final LocationPreferenModel currentLoc = getCurrentLocation();
            // The ring cache is reloaded just above, so isOn reflects the latest saved setting.
            if (this.isUseDefaultLocation() && currentLoc.isOn() && mLocationClient != null) {
                // Each qualifying call appends another runnable under this key until the queue is
                // run or cleared.
                addToQueue2(KEY_LOCATION_CONECTED, new Runnable() {

                    @Override
                    public void run() {
                        // The connection is checked again when the runnable actually runs, since
                        // it may run from onResume too.
                        if (mLocationClient != null && mLocationClient.isConnected()) {
                            final Location currentLocation = mLocationClient.getLastLocation();
                            if (currentLocation != null) {
                                writeLogToFile("Current location\n Lat: = " + currentLocation.getLatitude() + " Long: = "
                                        + currentLocation.getLongitude());

                                // Only the newest reverse-geocode task is kept; an older one still
                                // running is cancelled.
                                if (searchMapTask != null && !searchMapTask.isCancelled()) {
                                    searchMapTask.cancel(true);
                                    searchMapTask = null;
                                }
                                searchMapTask = new AsyncTask<Void, Void, List<Address>>() {

                                    @Override
                                    protected List<Address> doInBackground(Void... params) {

                                        List<Address> addressList = new ArrayList<Address>();

                                        try {
                                            addressList = LocationUtilv1.getAddressForLocation(
                                                    getActivity(), currentLocation);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }

                                        return addressList;
                                    }

                                    @Override
                                    protected void onPostExecute(List<Address> result) {
                                        // With no geocoder result, the ring keeps the address
                                        // "Unknown" but is still sent with its coordinates.
                                        String currentAddress = "Unknown";
                                        if (result != null && result.isEmpty() == false) {
                                            currentAddress = LocationUtilv1.getAddressNameForAddress(result.get(0));
                                        } else {
                                            Log.e(LOG_TAG, "Create current RING : resultList is null or empty update current location using N/A");
                                        }

                                        currentLoc.setAddress(currentAddress);

                                        double lat = currentLocation.getLatitude();
                                        double log = currentLocation.getLongitude();
                                        // pLatLog is built as "lat,lng" from the raw doubles, for
                                        // example "1.35,103.8".
                                        String LatLog = lat + "," + log;
                                        currentLoc.setLatitude(lat);
                                        currentLoc.setLongitude(log);

                                        if (currentLoc.getName() == null) { // create new location
                                            sendRequestCreateRing(currentLoc, LatLog);
                                        } else {
                                            sendRequestUpdateRing(currentLoc, LatLog);
                                        }
                                    }
                                };

                                if (AndroidVersionUtils.isBeforeHoneycomb()) {
                                    searchMapTask.execute();
                                } else {
                                    searchMapTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }

                            } else {
                                Log.e(LOG_TAG, "get Current location is null can't request update loction .");
                                showDiaLogErrorWhenNotUpdateCurrentLoc();
                            }
                        }
                    }
                });

                // Without a connection the runnable waits in the queue for onConnected.
                if (mLocationClient.isConnected()) {
                    runOneQueue2ByKey(KEY_LOCATION_CONECTED);
                }
            } else {
                Log.e(LOG_TAG, "mLocationClient is null or not connected can't request update loction .");
                writeLogToFile("mLocationClient is null or not connected , not send update current location. ");
            }
        } else {
            // No network connection
            this.showDiaLogErrorWhenNotUpdateCurrentLoc();
            writeLogToFile("Network not connected , not send update current location. ");
        }

    }

    /**
     * Shows the unable-to-update label for ten seconds.
     */
    private void showDiaLogErrorWhenNotUpdateCurrentLoc() {
        startShowHideUnableUpdateCurLoc();
    }

    /**
     * Another screen changed the saved rings, so the cache is reloaded and the ring markers
     * redrawn.
     */
    @Override
    public void onRingLayerChanger() {
        this.getValueFromSharePre();
        this.initRingLayer();
    }

    /**
     * Tears down in order: location client, animation handler and timers, then background tasks,
     * and finally the map fragment.
     */
    @Override
    public void onDestroy() {
        writeLogToFile("onDestroy Map");
        // Disconnects whenever connected, also when GPS default was turned off after
        // setUpMapIfNeed connected it.
        if (mLocationClient != null && mLocationClient.isConnected()) {
            this.mLocationClient.disconnect();
        }

        // Pending marker animation messages are dropped before the map goes away.
        clearHandler();
        this.cancelMoveMapToCurrentLocation();
        if (this.mCDownTimerHideUnableUpdate != null) {
            this.mCDownTimerHideUnableUpdate.cancel();
        }

        cancelLoadData();
        cancelUpdateLocation();

        // The map fragment is removed last, after nothing else will touch it.
        this.removeMap();

        super.onDestroy();
    }

    /**
     * Removes the map fragment with id R.id.map through MapUtils.
     */
    private void removeMap() {
        MapUtils.removeMap(this.getMainActivity(), R.id.map);
    }

    /**
     * A failed download blocks play and hides the spinner, deferring that while in the background.
     * With no earlier model, initLayer only clears the drawn layers.
     */
    @Override
    public void onGetDataFail() {
        writeLogToFile("Get Layer data from network fail");
        // Play stays blocked until the next successful onGetDataCompleted.
        this.isContineuPlay = false;
        if (this.getMainActivity().isInBackGround()) {
            this.setPenddingHandler(new Runnable() {

                @Override
                public void run() {
                    showHideProgress(false, 1);
                }
            });
        } else {
            this.showHideProgress(false, 1);
        }
        this.initLayer(); // redraw from the last layer data
    }

    /**
     * Called when the layers have been drawn. It hides the plotting label shown by initLayer and
     * restarts the crawler animation.
     */
    @Override
    public void onDrawIconToMapCompleted() {
        showHidePlotting(false);
        Log.e(LOG_TAG, "Draw completed hide plotting !");
        writeLogToFile("Draw completed hide plotting ");
        // Restarts the crawler once drawing has finished.
        this.txtCrawlerText.updateAnimation();
    }

    public GoogleMap getMap() {
        return mMap;
    }

    public TextView getTxtDateTime() {
        return txtDateTime;
    }

    public void setTxtDateTime(TextView txtDateTime) {
        this.txtDateTime = txtDateTime;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    /**
     * Starts a refresh cycle. Playback is stopped and isPlaying cleared (unlike onPause), and play
     * stays blocked until the data is back. When connected it shows the spinner and starts the
     * first-stage check timer unless it is already running. Finally it sends the same connection
     * flag on to the current-location update.
     */
    @Override
    public void onRequestPoint(boolean isConnect) {
        writeLogToFile("----Update Frequency At :" + new Date());
        writeLogToFile("Begin get Layer Data from network");
        // Playback is stopped before new data replaces the layers.
        if (isPlaying) {
            this.playpauseAnimation(false);
            isPlaying = false;
        }
        // playpauseAnimation refuses to run until onGetDataCompleted sets this back.
        this.isContineuPlay = false;
        if (isConnect) {
            writeLogToFile("Begin get Layer Data from network: isConnect");
            this.showHideProgress(true, 1);
            // A timer already counting keeps running, so back-to-back requests do not restart it.
            if (!TimeCountCheckingGetLayerData.getInstance().isCountRunning()) {
                int frequencyTime = LightningPreferences.getOnOffMode("frequency time", DEFAULT_FREQ_TIME) * 60 * 1000;
                // Uses MapConstants.TIME_CHECK_UPDATE_LAYERS as the total and one minute (60000
                // ms) as the interval.
                TimeCountCheckingGetLayerData.getInstance().startCountDownTimer(MapConstants.TIME_CHECK_UPDATE_LAYERS, 1000 * 60);

                TimeCountCheckingGetLayerData.getInstance().registerITimerCheckGetFailLayersDataListener((new TimeCountCheckingGetLayerData.ITimerCheckGetFailLayersDataListener() {

                    @Override
                    public void onDataLayerNotUpdate() {
                        if (getMainActivity() != null && !getMainActivity().isInBackGround()) {
                            showHideDown();
                        } else {
                            // In the background the banner waits in the KEY_SHOW_HIDE_DOWN queue
                            // until onResume.
                            addToQueue2(KEY_SHOW_HIDE_DOWN, new Runnable() {

                                @Override
                                public void run() {
                                    showHideDown();
                                }
                            });
                        }
                    }
                }));
            }

        } else {
            writeLogToFile("Begin get Layer Data from network: is no connect");
        }

        // Runs on every request; without a connection it only shows the unable-to-update label.
        processUpdateNewCurrentLocation(isConnect);
    }

    /**
     * Appends pRunnable to the list for pKey, creating the list on first use.
     */
    private void addToQueue2(String pKey, final Runnable pRunnable) {
        this.initIfNotExitKey(pKey);
        this.getQueueListByKey(pKey).add(pRunnable);
    }

    /**
     * Runs every queued runnable, keys in insertion order and each key's runnables in the order
     * added, then empties the whole map. A runnable must not add to the queue while it runs, or
     * the list iteration throws ConcurrentModificationException.
     */
    private void runOneQueue2() {
        for (Map.Entry<String, LinkedList<Runnable>> entry : this.mArrRunnableQue2.entrySet()) {
            for (Runnable pRunnable : entry.getValue()) {
                if (pRunnable != null) {
                    pRunnable.run();
                }
            }
        }

        // Clearing the map drops every key, so the next access recreates empty lists.
        this.mArrRunnableQue2.clear();
    }

    /**
     * Runs the runnables for one key in order, then empties that list; an unknown key just gets an
     * empty list. The same rule applies: no runnable may add to this key while it runs.
     */
    private void runOneQueue2ByKey(String pKey) {
        this.initIfNotExitKey(pKey);
        for (Runnable pRunnable : this.getQueueListByKey(pKey)) {
            if (pRunnable != null) {
                pRunnable.run();
            }
        }
        // Cleared after the loop rather than during it, so iteration is not disturbed.
        this.clearQueue2ByKey(pKey);
    }

    /**
     * Discards pending runnables for one key without running them.
     */
    private void clearQueue2ByKey(String pKey) {
        this.initIfNotExitKey(pKey);
        this.getQueueListByKey(pKey).clear();
    }

    /**
     * Never returns null, because the key is initialised first.
     */
    private LinkedList<Runnable> getQueueListByKey(String pKey){
        this.initIfNotExitKey(pKey);
        return this.mArrRunnableQue2.get(pKey);
    }

    /**
     * Creates an empty list for a key seen for the first time, and logs that it did.
     */
    private void initIfNotExitKey(String pKey) {

        if(mArrRunnableQue2.get(pKey) == null) {
            Log.e(LOG_TAG, pKey + " => no queue found in key init it");
            this.mArrRunnableQue2.put(pKey, new LinkedList<Runnable>());
        }
    }

    private void writeLogToFile(String pLog) {
        LogTracker.writeLogToFile(pLog);
    }

    /**
     * Moves the camera to the model's saved coordinates.
     */
    private void moveMapToCurrentLocation(LocationPreferenModel pLocationPreferenModel) {
        double lat = pLocationPreferenModel.getLatitude();
        double log = pLocationPreferenModel.getLongitude();
        MapUtils.moveCamera(new LatLng(lat, log), mMap);
    }

    /**
     * When the schedule finishes, it reloads the saved rings and recentres the map on the current
     * ring, only under the GPS default preference and when that ring is on.
     */
    @Override
    public void onTimerTaskFinish(TimerSchedularCustom.TimerCustom pTimer, TimerSchedularCustom.TimerTaskCustom pTimerTask) {
        this.getValueFromSharePre();
        LocationPreferenModel currentLoc = this.getCurrentLocation();
        if (isUseDefaultLocation() && currentLoc.isOn()) {
            this.moveMapToCurrentLocation(currentLoc);
        }
    }

    /**
     * Shows the unable-to-update label and hides it when the 10-second countdown ends. The
     * 3-second ticks do nothing. The field holds the newest timer so onDestroy can cancel it.
     */
    private void startShowHideUnableUpdateCurLoc() {
        showHideUnableAccessLocation(true);
        // CountDownTimer takes the total time and the tick interval in milliseconds: 10000 and
        // 3000 here.
        mCDownTimerHideUnableUpdate = new CountDownTimer(10 * 1000, 3 * 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                showHideUnableAccessLocation(false);
            }
        }.start();
    }

    /**
     * Builds the scrolling alert text from the ring list. Inside the time window it shows the
     * crawler and lists alerts for each ring whose toggle is "1": lightning alerts only when
     * Utils.isLightningOn, and thundery alerts only when Utils.isThunderyOn. Outside the window
     * the crawler is hidden when its preference is 0; otherwise the time-window notice is shown.
     */
    public void showCrawlerText(TextView txtCrawlerText, JSONObject result) {
        Log.w("show crawler text init called", "called");
        int isOnCrawler = LightningPreferences.getOnOffMode("text crawler", 1);
        StringBuilder sb_msg_receiver = new StringBuilder();

        // Inside the window the time-window notice is hidden and the crawler's parent is made
        // visible before the text is built.
        if (Utils.isWithinTimeWindow()) {
            map_layout.findViewById(R.id.txtTimeWindow).setVisibility(View.GONE);
            ((View) txtCrawlerText.getParent()).setVisibility(View.VISIBLE);

            JSONArray array = result.optJSONArray("deviceRings");
            // A missing deviceRings array skips the loop and leaves the text empty.
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject deviceRing = array.optJSONObject(i).optJSONObject("DeviceRing");

                String location = deviceRing.optString("name");
                Log.w("Location", "==========\n" + location);
                SimpleDateFormat serverFormat = new SimpleDateFormat(SERVER_DATETIME, Locale.US);
                SimpleDateFormat displayFormat = new SimpleDateFormat(DISPLAY_DATETIME, Locale.US);

                // Rings with toggle other than "1" add no text.
                if (deviceRing != null && deviceRing.optString("toggle").equals("1")) {

                    // isLightning is true when no_detected is "1", so its branch builds the "No
                    // lightning" message. isThunder works the same way with no_forecasted.
                    boolean isLightning = deviceRing.optString("no_detected").equals("1");
                    boolean isThunder = deviceRing.optString("no_forecasted").equals("1");

                    Date current = Calendar.getInstance().getTime();

                    // Any parse failure, including the ParseException from an empty last_* string,
                    // skips the rest of that ring; text already appended for it stays.
                    try {
                        if (Utils.isLightningOn()) {
                            if (isLightning) {
                                int diff = (int) TimeUnit.MILLISECONDS.toMinutes((current.getTime() - serverFormat.parse(deviceRing.optString("last_no_detected")).getTime()));
                                Log.w("c", serverFormat.format(current.getTime()));
                                Log.w("", serverFormat.format(serverFormat.parse(deviceRing.optString("last_no_detected")).getTime()));
                                Log.w("", "No Lightning " + diff + " minute(s) ago" + "\n----------");
                                // "No" messages are kept only while recent. With the clock at
                                // 14:10 and last_no_detected at 14:00, diff is 10 and "02:00 PM"
                                // is appended; at 14:20 diff is 20 and nothing is added. Detection
                                // and forecast messages are always appended.
                                if (diff < 15)
                                    sb_msg_receiver.append("No lightning is detected in " + location + " " + displayFormat.format(serverFormat.parse(deviceRing.optString("last_no_detected"))) + "      ");
                            } else {
                                int diff = (int) TimeUnit.MILLISECONDS.toMinutes((current.getTime() - serverFormat.parse(deviceRing.optString("last_detected")).getTime()));
                                Log.w("c", serverFormat.format(current.getTime()));
                                Log.w("", serverFormat.format(serverFormat.parse(deviceRing.optString("last_detected")).getTime()));
                                Log.w("", "Lightning " + diff + " minute(s) ago" + "\n----------");
                                sb_msg_receiver.append("Lightning is detected in " + location + " " + displayFormat.format(serverFormat.parse(deviceRing.optString("last_detected"))) + "      ");
                            }
                        }

                        if (Utils.isThunderyOn()) {
                            if (isThunder) {
                                int diff = (int) TimeUnit.MILLISECONDS.toMinutes((current.getTime() - serverFormat.parse(deviceRing.optString("last_no_forecasted")).getTime()));
                                Log.w("c", serverFormat.format(current.getTime()));
                                Log.w("", serverFormat.format(serverFormat.parse(deviceRing.optString("last_no_forecasted")).getTime()));
                                Log.w("", "No Thunder " + diff + " minute(s) ago" + "\n----------");
                                if (diff < 15)
                                    sb_msg_receiver.append("No thundery showers forecast in " + location + " " + displayFormat.format(serverFormat.parse(deviceRing.optString("last_no_forecasted"))) + "      ");
                            } else {
                                int diff = (int) TimeUnit.MILLISECONDS.toMinutes((current.getTime() - serverFormat.parse(deviceRing.optString("last_forecasted")).getTime()));
                                Log.w("c", serverFormat.format(current.getTime()));
                                Log.w("", serverFormat.format(serverFormat.parse(deviceRing.optString("last_forecasted")).getTime()));
                                Log.w("", "Thunder " + diff + " minute(s) ago" + "\n----------");
                                sb_msg_receiver.append("Thundery showers forecast in " + location + " " + displayFormat.format(serverFormat.parse(deviceRing.optString("last_forecasted"))) + "      ");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            Log.w("final text crawler string", sb_msg_receiver.toString() + "   <---   ");

            // The trailing spaces on each message separate consecutive alerts in the scrolling
            // line.
            txtCrawlerText.setText(sb_msg_receiver.toString());

            final ViewGroup parent = (ViewGroup) txtCrawlerText.getParent();
            if (isOnCrawler == 1) {
                // Blank text hides the crawler's parent even when the crawler preference is on.
                if (!(sb_msg_receiver.toString().trim().equals(""))) {
                    // The listener runs once after the next layout, when the new text has been
                    // measured, then removes itself before restarting the crawler animation.
                    txtCrawlerText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            // removeOnGlobalLayoutListener exists only from API 16, so older
                            // versions use the earlier removeGlobalOnLayoutListener name.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                                txtCrawlerText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            else
                                txtCrawlerText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            ((CrawlerTextView) txtCrawlerText).updateAnimation();

                        }
                    });
                    parent.setVisibility(View.VISIBLE);
                } else {
                    parent.setVisibility(View.GONE);
                }
            } else {
                parent.setVisibility(View.GONE);
            }
        } else {
            // Outside the window, crawler preference 0 hides the crawler's parent; any other value
            // shows the time-window notice and leaves the crawler as it was.
            if (isOnCrawler == 0) {
                ((View) txtCrawlerText.getParent()).setVisibility(View.GONE);
            } else {
                map_layout.findViewById(R.id.txtTimeWindow).setVisibility(View.VISIBLE);
            }
        }
    }


}
