/*
 * Drives the app's map screen under Robolectric: each test writes data files or server-side rings,
 * starts MainActivity, waits for the map fragment to draw, then checks the markers, circles and
 * ground overlays on its GoogleMap, along with preferences, pages and dialogs. The helpers share
 * the activity and map fields that open() sets, so open() must run before any helper that reads
 * views or the map. Every time comes from one instant taken per test. It is written into the data
 * in UTC and compared at UTC+8, which the @Before sets as the default zone. A few tests call
 * components directly: the countdown classes, the move timer, the compass and layer redraws.
 */
package com.cyvoria.lightning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvoria.lightning.app.instance.TimeCountCheckingGetLayerData;
import com.cyvoria.lightning.app.instance.TimeCountCheckingGetLayerDataCase2;
import com.cyvoria.lightning.app.model.LayersModel;
import com.cyvoria.lightning.app.model.LocationPreferenModel;
import com.cyvoria.lightning.app.model.map.MarkerObject;
import com.cyvoria.lightning.app.prefers.LightningPreferences;
import com.cyvoria.lightning.component.CloudToGroundLayer;
import com.cyvoria.lightning.component.Compass;
import com.cyvoria.lightning.component.IDataLayer;
import com.cyvoria.lightning.component.TSForecastLayer;
import com.cyvoria.lightning.component.TimerSchedularCustom;
import com.cyvoria.lightning.fragment.HelpFragmentV2;
import com.cyvoria.lightning.fragment.LegendFragment;
import com.cyvoria.lightning.fragment.MapFrament;
import com.cyvoria.lightning.fragment.SettingsFragmentv2;
import com.cyvoria.lightning.fragment.SnoozeSettingsFragment;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Place lookups go through ShadowPlaces, which the tests fill with add() before a search or a
 * location fix.
 */
@Config(shadows = ShadowPlaces.class)
public class MapTest extends AppTest {

    /**
     * Formats instants for the data files the app reads, as yyyy-MM-dd HH:mm:ss.SSS in UTC;
     * radar() strips the result to digits for file names.
     */
    private static final DateTimeFormatter UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS").withZone(ZoneOffset.UTC);
    /**
     * Matches the text of the txtDate label so shift() can parse it and move it by minutes;
     * Locale.US keeps the AM/PM and month names fixed.
     */
    private static final DateTimeFormatter LABEL = DateTimeFormatter.ofPattern("hh:mm a dd MMM yyyy", Locale.US);
    private static final ZoneOffset SG = ZoneOffset.ofHours(8);
    // Fills at opacity level 1 and 2.
    private static final int RED = 0x40e63957, GREEN = 0x401c8c06, BLUE = 0x408498d8, LEVEL_2 = 0x3f000000;

    private final TimeZone zone = TimeZone.getDefault();
    /**
     * One instant per test instance; every strike time, radar file name and expected title is
     * derived from it, so the data and the assertions agree.
     */
    private final Instant now = Instant.now();
    /**
     * Set by open(); every helper that reads views or the map needs it first.
     */
    private MainActivity activity;
    private GoogleMap map;

    @Before
    public void registeredAfterTheFirstRun() {
        // Pins the app's local clock to UTC+8 so the times it shows match the SG offset used by
        // time() and the labels.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Singapore"));
        // The KEY_TEAM_OF_USE flag is set before any activity starts.
        LightningPreferences.setTeamOfUseValue("KEY_TEAM_OF_USE", true);
        GCMRegistrar.register(app());
        // Waits until the app has stored the same registration id under key gcm id; ring() sends
        // that id to the server as the device token.
        waitFor(() -> GCMRegistrar.getRegistrationId(app()).equals(LightningPreferences.getStringValue("key gcm id", "")));
    }

    @After
    public void restore() {
        // Without this, the UTC+8 default would carry over into later tests in the same JVM.
        TimeZone.setDefault(zone);
    }

    /**
     * Builds one strike line as kind,time,lon,lat with longitude first; strike("ground", 2, 103.8,
     * 1.3) gives ground, the UTC time 120 seconds before now, then 103.8 and 1.3.
     */
    private String strike(String kind, int minutesAgo, double lon, double lat) {
        return kind + "," + UTC.format(now.minusSeconds(60L * minutesAgo)) + "," + lon + "," + lat + "\n";
    }

    /**
     * The strike's time as the app shows it: pattern HH:mm for a marker title, or hh:mm a for the
     * crawler text.
     */
    private String time(int minutesAgo, String pattern) {
        return DateTimeFormatter.ofPattern(pattern, Locale.US).withZone(SG).format(now.minusSeconds(60L * minutesAgo));
    }

    /**
     * Writes two blank 480x480 PNG frames, one 5 minutes old and one current, named by their UTC
     * time with every non-digit removed, which leaves the 17 digits of yyyyMMddHHmmssSSS.
     */
    private void radar() throws IOException {
        new File(DATA, "radar").mkdirs();
        for (int minutesAgo : new int[] {5, 0}) {
            ImageIO.write(new BufferedImage(480, 480, BufferedImage.TYPE_INT_RGB), "png",
                    new File(DATA, "radar/" + UTC.format(now.minusSeconds(60L * minutesAgo)).replaceAll("\\D", "") + ".png"));
        }
    }

    /** A ring the server keeps for this device, stored as the app stores it. */
    private static void ring(int slot, String name, double lat, double lng) throws IOException {
        // Creates the ring on the server first, keyed by the registration id, with radius 5 and
        // toggle 1; the response is only opened and closed.
        new URL(System.getProperty("lightning.server") + "/ring/create?deviceToken=" + GCMRegistrar.getRegistrationId(app())
                + "&loc=" + lat + "," + lng + "&radius=5&name=" + name + "&toggle=1").openStream().close();
        // The same ring is saved locally in the given slot; ids start at 1, so slot 0 gets id 1.
        LocationPreferenModel ring = new LocationPreferenModel();
        ring.setId(slot + 1);
        ring.setName(name);
        // A radius of 5 is drawn as a circle radius of 5000, as the first test checks.
        ring.setRadius(5);
        ring.setLatitude(lat);
        ring.setLongitude(lng);
        ring.setOn(true);
        LightningPreferences.saveLocationValue(ring, slot);
    }

    /**
     * Makes the time window run from 00:00 to 23:59; the start minute is left as stored.
     */
    private static void allDay() {
        LightningPreferences.setOnOffMode("start hour", 0);
        LightningPreferences.setOnOffMode("end hour", 23);
        LightningPreferences.setOnOffMode("end minute", 59);
    }

    /**
     * Sets every weekday flag to on, which is 0 or 1; with 0, now falls outside the time window.
     */
    private static void days(int on) {
        for (String day : new String[] {"mon", "tue", "wed", "thu", "fri", "sat", "sun"}) {
            LightningPreferences.setOnOffMode(day, on);
        }
    }

    /** Starts the app on the map and waits for the first layer fetch to reach it. */
    private void open() {
        activity = start(MainActivity.class);
        map = ((MapFrament) page()).getMap();
        // The date label stays empty until the first layer fetch has been applied, so a non-empty
        // label marks the map as ready.
        waitFor(() -> !label().isEmpty());
    }

    private Object page() {
        // The fragment now in the content frame, used to tell which page is on screen.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // idle() runs the work the click posted, such as a fragment change, before the test looks
        // again.
        idle();
    }

    private void back() {
        activity.onBackPressed();
        idle();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String label() {
        return ((TextView) activity.findViewById(R.id.txtDate)).getText().toString();
    }

    private String shift(String label, int minutes) {
        // Parses the label and moves it: a label reading 01:35 PM shifted by -5 gives 01:30 PM on
        // the same date, and crossing midnight also changes the date part.
        return LABEL.format(LocalDateTime.parse(label, LABEL).plusMinutes(minutes));
    }

    private Marker marker(String title) {
        // Returns the first marker with that title, or null, so assertNull can check that
        // something was not drawn.
        for (Marker m : map.getMarkers()) {
            if (title.equals(m.getTitle())) {
                return m;
            }
        }
        return null;
    }

    /** The fill of the ring circle centred there, or 0. */
    private int fill(double lat, double lng) {
        for (Circle c : map.getCircles()) {
            // Exact comparison works because ring centres come from the same double literals
            // passed to ring(); a circle centred anywhere else is not matched.
            if (c.getCenter().latitude == lat && c.getCenter().longitude == lng) {
                return c.getFillColor();
            }
        }
        // 0 also stands for a ring that was never drawn.
        return 0;
    }

    private static String icon(Marker m) {
        // The last path segment of the bitmap's description names the drawable, so .../round_red_5
        // gives round_red_5; with no slash, lastIndexOf gives -1 and the whole description is
        // kept.
        String d = shadowOf(m.getIcon().getBitmap()).getDescription();
        return d.substring(d.lastIndexOf('/') + 1);
    }

    private static void assertAt(double lat, double lng, LatLng p) {
        // 1e-6 degrees allows for rounding in computed positions such as the forecast centre.
        assertEquals(lat, p.latitude, 1e-6);
        assertEquals(lng, p.longitude, 1e-6);
    }

    private List<Boolean> radarShown() {
        List<Boolean> shown = new ArrayList<>();
        // Visibility in the map's overlay order; the tests expect the older frame first and the
        // newest last.
        for (GroundOverlay o : map.getGroundOverlays()) {
            shown.add(o.isVisible());
        }
        return shown;
    }

    @Test
    public void fetchedLayersAreDrawnOnTheMap() throws IOException {
        // weather 1 turns the radar layer on; the layer-settings test shows it hidden when this is
        // not set.
        LightningPreferences.setOnOffMode("weather", 1);
        allDay();
        ring(0, "Home", 1.3, 103.8);
        ring(1, "Far", 1.45, 104.0);
        // A ground strike right on Home and a cloud strike nearby, both well inside 15 minutes;
        // nothing falls near Far.
        writeData("strikes.txt", strike("ground", 2, 103.8, 1.3) + strike("cloud", 3, 103.7, 1.35));
        writeData("forecast.txt", "0530-0730;103.9,1.3 104.0,1.4 103.8,1.4\n");
        radar();
        // The label is taken at some moment during open(), so it must equal the label for either
        // the time before or the time after, since a minute can pass in between.
        String before = LABEL.format(Instant.now().atZone(SG));
        open();
        // Five markers (two strikes, the forecast and the two ring centres), two radar frames, and
        // Home filled red.
        waitFor(() -> map.getMarkers().size() == 5 && map.getGroundOverlays().size() == 2
                && fill(1.3, 103.8) == RED);
        String after = LABEL.format(Instant.now().atZone(SG));

        // Strike markers are titled with their local HH:mm; the ground strike is drawn round and
        // the cloud strike as a diamond.
        assertEquals("round_red_5", icon(marker(time(2, "HH:mm"))));
        assertAt(1.3, 103.8, marker(time(2, "HH:mm")).getPosition());
        assertEquals("diamond_red_5", icon(marker(time(3, "HH:mm"))));
        Marker forecast = marker("13:30-15:30");
        assertEquals("thundery_showers_icon", icon(forecast));
        // The marker sits at the mean of the three points: latitude (1.3 + 1.4 + 1.4) / 3 =
        // 1.366667 and longitude (103.9 + 104.0 + 103.8) / 3 = 103.9.
        assertAt(1.366667, 103.9, forecast.getPosition());

        // Before playing, only the newest of the two frames is visible.
        assertEquals(List.of(false, true), radarShown());
        GroundOverlay newest = map.getGroundOverlays().get(1);
        assertAt(1.97974063, 104.60321063, newest.getBounds().northeast);
        assertAt(0.71847937, 103.34194937, newest.getBounds().southwest);
        // 0.5 is the transparency here, with no radar opacity saved; the settings test gets 0.75
        // after moving the seek bar to 0.
        assertEquals(0.5f, newest.getTransparency(), 0);
        assertTrue(shown(R.id.radarLevel));
        assertTrue(label().equals(before) || label().equals(after));

        // Each ring also gets a centre marker, and the saved radius 5 becomes a circle radius of
        // 5000.
        assertEquals("centre_of_alert_ring", icon(marker("Home")));
        assertEquals(5000, map.getCircles().get(0).getRadius(), 0);
        assertEquals(GREEN, fill(1.45, 104.0));
        String crawler = ((TextView) activity.findViewById(R.id.tv_crawler_text)).getText().toString();
        // The crawler names each ring: Home with the strike's local time in hh:mm a, and Far as
        // having no lightning.
        assertTrue(crawler, crawler.contains("Lightning is detected in Home " + time(2, "hh:mm a")));
        assertTrue(crawler, crawler.contains("No lightning is detected in Far"));
        // Fresh data arrived, so the data-down banner stays hidden.
        assertFalse(shown(R.id.layout_data_get_down));
    }

    @Test
    public void strikesAreColouredByAgeAndThinnedTo2Km() throws IOException {
        // Ground strikes aged 1, 7, 8, 12 and 17 minutes, the first three 0.01 degrees of latitude
        // apart, plus a 6-minute cloud strike on the newest one's spot.
        writeData("strikes.txt", strike("ground", 1, 103.8, 1.3) + strike("ground", 7, 103.8, 1.31)
                + strike("ground", 8, 103.8, 1.32) + strike("ground", 12, 103.9, 1.3) + strike("ground", 17, 104.0, 1.3)
                + strike("cloud", 6, 103.8, 1.3));
        open();
        // Four markers remain: the ground strikes aged 1, 8 and 12, and the cloud strike.
        waitFor(() -> !shown(R.id.txt_plotting) && map.getMarkers().size() == 4);
        // Age picks the colour and number in the icon name: 1 minute gives red_5, 6 and 8 give
        // orange_10, and 12 gives yellow_15.
        assertEquals("round_red_5", icon(marker(time(1, "HH:mm"))));
        // 1.1 km from the newest: dropped; 2.2 km: kept.
        assertNull(marker(time(7, "HH:mm")));
        assertEquals("round_orange_10", icon(marker(time(8, "HH:mm"))));
        assertEquals("round_yellow_15", icon(marker(time(12, "HH:mm"))));
        // Other layer, not thinned against the ground strikes.
        assertEquals("diamond_orange_10", icon(marker(time(6, "HH:mm"))));
        // Older than 15 minutes: not drawn at all.
        assertNull(marker(time(17, "HH:mm")));
    }

    @Test
    public void ringsAreBlueOutsideTheTimeWindowAndRedForAForecastOrAnAlertedStrike() throws IOException {
        // With every weekday flag off, now is outside the time window, so txtTimeWindow is shown.
        days(0);
        // Opacity level 2 makes each fill the level-1 colour plus LEVEL_2, which is how the fills
        // below are compared.
        LightningPreferences.setOnOffMode("opacity ring", 2);
        ring(0, "Shower", 1.3, 103.8);
        ring(1, "Strike", 1.45, 104.0);
        // A forecast area with two points close to Shower, and a ground strike on Strike's centre.
        writeData("forecast.txt", "0530-0730;103.8,1.31 103.81,1.3\n");
        writeData("strikes.txt", strike("ground", 2, 104.0, 1.45));
        open();
        waitFor(() -> map.getCircles().size() == 2 && shown(R.id.txtTimeWindow));
        assertEquals(BLUE + LEVEL_2, fill(1.3, 103.8));
        assertEquals(BLUE + LEVEL_2, fill(1.45, 104.0));
        assertEquals(0xff1370ed, map.getCircles().get(0).getStrokeColor());

        days(1);
        allDay();
        // No lightning alert type chosen: a strike alone does not make the ring red.
        LightningPreferences.setOnOffMode("c2g", 0);
        // Moving the main looper on by 5 minutes lets the app poll again and pick up the changed
        // window and alert settings.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        waitFor(() -> fill(1.3, 103.8) == RED + LEVEL_2);
        // Strike stays green even though a strike lies at its centre.
        assertEquals(GREEN + LEVEL_2, fill(1.45, 104.0));
    }

    @Test
    public void layerSettingsAreSavedOnLeavingAndTheMapRedrawn() throws IOException {
        ring(0, "Home", 1.3, 103.8);
        writeData("strikes.txt", strike("ground", 2, 103.8, 1.3) + strike("cloud", 3, 103.7, 1.35));
        writeData("forecast.txt", "0530-0730;103.9,1.3 104.0,1.4 103.8,1.4\n");
        radar();
        open();
        // Defaults: the two strikes, the forecast and Home as markers, both radar frames added but
        // hidden, and Home's circle.
        waitFor(() -> map.getMarkers().size() == 4 && map.getGroundOverlays().size() == 2 && map.getCircles().size() == 1);
        assertEquals(List.of(false, false), radarShown());

        // The layer button opens the settings page, and its options are toggled while it is shown.
        click(R.id.btn_layer);
        assertTrue(page() instanceof SettingsFragmentv2);
        click(R.id.opt_cloud_to_ground_lightning);
        click(R.id.opt_weather_radar_rain_ereas);
        click(R.id.opt_lightning_alert_rings);
        ((SeekBar) activity.findViewById(R.id.seek_weather_radar)).setProgress(0);
        // Leaving the settings page saves the choices; each read below uses the opposite default,
        // so a key that was never written fails its assertion.
        back();

        assertTrue(page() instanceof MapFrament);
        assertEquals(0, LightningPreferences.getOnOffMode("total", 1));
        assertEquals(1, LightningPreferences.getOnOffMode("ground", 0));
        assertEquals(0, LightningPreferences.getOnOffMode("forecast", 1));
        assertEquals(1, LightningPreferences.getOnOffMode("weather", 0));
        assertEquals(0, LightningPreferences.getOnOffMode("ring", 1));
        assertEquals(0, LightningPreferences.getOnOffMode("opacity radar", 1));
        // The map redraws with only the ground strike and Home as markers; the forecast marker and
        // the ring circle are gone.
        waitFor(() -> map.getMarkers().size() == 2 && marker(time(2, "HH:mm")) != null);
        assertTrue(marker("Home") != null && map.getCircles().isEmpty());
        assertEquals(List.of(false, true), radarShown());
        // Radar opacity 0 from the seek bar draws the newest frame at 0.75 transparency.
        assertEquals(0.75f, map.getGroundOverlays().get(1).getTransparency(), 0);
        assertTrue(shown(R.id.radarLevel));
    }

    @Test
    public void playStepsThroughTheRadarFramesOldestFirstAndPauseStopsOnTheNewest() throws IOException {
        // Radar on and forecast off, so only the two radar frames drive the animation.
        LightningPreferences.setOnOffMode("weather", 1);
        LightningPreferences.setOnOffMode("forecast", 0);
        radar();
        open();
        waitFor(() -> radarShown().equals(List.of(false, true)));
        String newest = label();

        // Play starts on the oldest frame, 5 minutes back, and moves the label with it.
        click(R.id.btn_play_animation);
        assertEquals(List.of(true, false), radarShown());
        assertEquals(shift(newest, -5), label());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of(false, true), radarShown());
        assertEquals(newest, label());
        // One second after play the newest frame shows; two seconds after that the oldest shows
        // again, so the loop restarts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of(true, false), radarShown());

        // A second press pauses: the newest frame and its label come back and stay there, as the 3
        // idle seconds show.
        click(R.id.btn_play_animation);
        assertEquals(List.of(false, true), radarShown());
        assertEquals(newest, label());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(List.of(false, true), radarShown());
    }

    @Test
    public void playBeforeAnySaveKeepsTheRadarOffAndStepsTheForecastTime() throws IOException {
        writeData("forecast.txt", "0530-0730;103.9,1.3 104.0,1.4 103.8,1.4\n");
        radar();
        open();
        waitFor(() -> map.getGroundOverlays().size() == 2 && marker("13:30-15:30") != null);
        String newest = label();

        click(R.id.btn_play_animation);
        // weather was never set to 1 here, so neither frame becomes visible while playing.
        assertEquals(List.of(false, false), radarShown());
        // The label starts 25 minutes back and moves forward 5 minutes a second; pausing returns
        // it to the newest time.
        assertEquals(shift(newest, -25), label());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(shift(newest, -20), label());
        click(R.id.btn_play_animation);
        assertEquals(newest, label());
        assertEquals(List.of(false, false), radarShown());
    }

    private EditText search(String text) {
        // Opens the search field, types the text and sends an Enter key-up, which starts the
        // lookup; the field is returned so a test can send Enter again.
        click(R.id.btn_search);
        EditText field = (EditText) activity.findViewById(R.id.txtSearchMap);
        assertTrue(field.isShown());
        field.setText(text);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        return field;
    }

    @Test
    public void searchListsThePlacesFoundAndMarksTheChosenOne() {
        // Two registered places; the test expects both in the results, with Marina Bay second.
        ShadowPlaces.add("Marina", 1.2786, 103.8669);
        ShadowPlaces.add("Marina Bay", 1.2834, 103.8607);
        open();
        search("Marina Bay");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ListView results = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lv_searchmap);
        // populateItems makes the list build its rows so that getCount and performItemClick work
        // on them.
        shadowOf(results).populateItems();
        assertEquals(2, results.getCount());
        shadowOf(results).performItemClick(1);
        idle();

        Marker found = marker("Marina Bay");
        assertAt(1.2834, 103.8607, found.getPosition());
        // The chosen place is marked with a hue-210 icon and the camera moves to it; the results
        // dialog is then closed.
        assertEquals(210f, found.getIcon().getHue(), 0);
        assertAt(1.2834, 103.8607, map.getCameraPosition().target);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void searchSaysWhenNothingIsFoundAndWhenTheNetworkIsOff() {
        open();
        EditText field = search("Atlantis");
        // An unknown name ends with this alert; its positive button closes it before the next
        // search.
        waitFor(() -> "No record found !".equals(alertMessage()));
        clickAlert(AlertDialog.BUTTON_POSITIVE);

        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info and no networks, the connectivity service reports no
        // connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(connectivity).clearAllNetworks();
        // Enter on the same field retries the search, which now shows the no-network message.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        idle();
        assertEquals(activity.getString(R.string.str_no_network), alertMessage());
    }

    @Test
    public void leavingTheMapCancelsARunningSearch() {
        ShadowPlaces.add("Marina Bay", 1.2834, 103.8607);
        open();
        List<Runnable> held = new ArrayList<>();
        // Async tasks are held instead of run, so the search is still pending when the page
        // changes.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        search("Marina Bay");
        // Switching to the legend page leaves the map while the search waits.
        activity.findViewById(R.id.btn_linghtning_legend).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        // A thread pool is put back before the held tasks run, and idle() then delivers what they
        // post to the main thread.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool());
        held.forEach(Runnable::run);
        idle();
        assertTrue(page() instanceof LegendFragment);
        // No result dialog appeared once the map was left, and the last dialog shown is closed.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void legendHelpAndSnoozeOpenTheirPagesAndTheCompassToggles() {
        open();
        // Each press of the compass button flips the compass view's visibility.
        click(R.id.btn_compass);
        assertTrue(shown(R.id.compass));
        click(R.id.btn_compass);
        assertFalse(shown(R.id.compass));

        click(R.id.btn_linghtning_legend);
        assertTrue(page() instanceof LegendFragment);
        // The legend page loads its HTML from the app's assets.
        assertEquals("file:///android_asset/Lightning_Legend/index.html",
                shadowOf((WebView) activity.findViewById(R.id.webLegend)).getLastLoadedUrl());
        back();
        click(R.id.btn_infor);
        assertTrue(page() instanceof HelpFragmentV2);
        back();
        click(R.id.btn_snooze);
        assertTrue(page() instanceof SnoozeSettingsFragment);
        back();
        assertTrue(page() instanceof MapFrament);
    }

    private void fix(LocationManager locations, double lat, double lng) {
        // A GPS fix stamped with the current time, handed to the location service as if the device
        // had moved.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
    }

    @Test
    public void eachPollMovesTheCurrentLocationRingToTheDevicesFix() {
        // With the device location in use, slot 0 becomes the current-location ring.
        LightningPreferences.setUseGPSDefaultValue("KEY_USE_DEFAULT_GPS_LOCATION", true);
        ShadowPlaces.add("Raffles Place", 1.284, 103.8514);
        ShadowPlaces.add("Bishan", 1.3508, 103.8485);
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled and the first fix is set before the app starts.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        fix(locations, 1.284, 103.8514);
        open();
        waitFor(() -> marker("Current Location") != null);
        // Slot 0 now holds a ring flagged as current, with a positive id, whose address is the
        // place registered at the fix.
        LocationPreferenModel ring = LightningPreferences.getLocationPreferenModel(0);
        assertTrue(ring.getId() > 0 && ring.isCurent());
        assertEquals("Raffles Place", ring.getAddress());
        assertAt(1.284, 103.8514, marker("Current Location").getPosition());
        assertTrue(fill(1.284, 103.8514) != 0);
        assertAt(1.284, 103.8514, map.getCameraPosition().target);

        // After the fix moves, 5 minutes on the looper let the next poll read it.
        fix(locations, 1.3508, 103.8485);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        waitFor(() -> "Bishan".equals(LightningPreferences.getLocationPreferenModel(0).getAddress()));
        idle();
        // The ring keeps its id, the single marker moves instead of a second one appearing, and
        // the camera follows.
        assertEquals(ring.getId(), LightningPreferences.getLocationPreferenModel(0).getId());
        assertEquals(1, map.getMarkers().size());
        assertAt(1.3508, 103.8485, marker("Current Location").getPosition());
        assertAt(1.3508, 103.8485, map.getCameraPosition().target);
    }

    @Test
    public void theDataDownBannerShowsWhenNoNewDataCameFor30Minutes() {
        open();
        assertFalse(shown(R.id.layout_data_get_down));
        // With the server stopped no new data arrives; the banner must still be hidden at 29
        // minutes and shown after 31.
        stopServer();
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
            assertFalse(shown(R.id.layout_data_get_down));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
            assertTrue(shown(R.id.layout_data_get_down));
        } finally {
            // Restarted even on failure so later tests still get data.
            startServer();
        }
    }

    @Test
    public void theLayerDataCountdownsEndWhenTheyRunOutOrStartAgain() {
        TimeCountCheckingGetLayerData noData = TimeCountCheckingGetLayerData.getInstance();
        // A 60-second countdown with 1-second ticks has ended after 2 minutes.
        noData.startCountDownTimer(60000, 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertFalse(noData.isCountRunning());

        TimeCountCheckingGetLayerDataCase2 noChange = TimeCountCheckingGetLayerDataCase2.getInstance();
        List<String> calls = new ArrayList<>();
        noChange.startCountDownTimer(60000, 1000);
        // Starting again with 120 seconds replaces the 60-second countdown: nothing fires by 90
        // seconds, and one call comes by 150 seconds, after the 120-second end.
        noChange.startCountDownTimer(120000, 1000);
        noChange.registerTimerCheckTimestampChangedListener(() -> calls.add("no change"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertTrue(calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(1, calls.size());
    }

    @Test
    public void aMoveTimerStartedAgainByItsListenerFiresAgain() {
        List<String> fired = new ArrayList<>();
        // A one-element array lets the listener refer to the timer it is passed into.
        TimerSchedularCustom[] timer = new TimerSchedularCustom[1];
        timer[0] = new TimerSchedularCustom((t, task) -> {
            fired.add("fired");
            // Starting the timer again from inside its own listener must make it fire a second
            // time.
            timer[0].startTimerTask(100);
        }, false, 100);
        timer[0].startTimerTask(100);
        waitFor(() -> fired.size() == 2);
        // Cancelled so it does not keep firing after the test.
        timer[0].cancel();
    }

    @Test
    public void theCompassNeedlePointsNorthWhicheverWayTheScreenIsTurned() {
        Compass compass = new Compass(app());
        float[] turned = new float[1];
        // A canvas that only records the angle passed to rotate, so the angle onDraw chooses can
        // be read.
        Canvas canvas = new Canvas() {
            @Override
            public void rotate(float degrees) {
                turned[0] = degrees;
            }
        };
        // Heading 30: north is 30 degrees left of the device's top; the image's needle is 45 left of up.
        compass.setDirection(30f);
        compass.onDraw(canvas);
        // 45 - 30 = 15.
        assertEquals(15, turned[0], 0);
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        // Each screen rotation is subtracted: 15 - 90 = -75, 15 - 180 = -165, and 15 - 270 = -255,
        // which is 105 after adding 360.
        display.setRotation(Surface.ROTATION_90);
        compass.onDraw(canvas);
        assertEquals(-75, turned[0], 0);
        display.setRotation(Surface.ROTATION_180);
        compass.onDraw(canvas);
        assertEquals(-165, turned[0], 0);
        display.setRotation(Surface.ROTATION_270);
        compass.onDraw(canvas);
        assertEquals(105, turned[0], 0);
    }

    /** Draws the layer, and again once its loader has sent the first place; then the map draws. */
    private void drawTwice(IDataLayer<?> layer) throws InterruptedException {
        // Main-thread work from earlier steps runs first so the looper is idle when the layer
        // starts loading.
        idle();
        layer.drawLayer();
        // Spins until the loader has posted its first place to the main looper, so the second draw
        // starts while that load is under way.
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            Thread.sleep(1);
        }
        layer.drawLayer();
        // The second load gets a second to finish before idle() runs what both loads posted.
        Thread.sleep(1000);
        idle();
    }

    @Test
    public void aLayerDrawnAgainWhileLoadingShowsEachPlaceOnceWhereItIs() throws InterruptedException {
        open();
        waitFor(() -> !shown(R.id.txt_plotting));
        MapFrament fragment = (MapFrament) page();
        ArrayList<MarkerObject> strikes = new ArrayList<>();
        // Locations are lon,lat, so these strikes sit at latitudes 1.3 and 1.4 on longitude 103.8.
        for (String loc : new String[] {"103.8,1.3", "103.8,1.4"}) {
            MarkerObject strike = new MarkerObject();
            strike.setLoc(loc);
            // Stamped now, so each marker title is time(0) in HH:mm.
            strike.setTime(UTC.format(now));
            strikes.add(strike);
        }
        drawTwice(new CloudToGroundLayer(new ArrayList<>(List.of(strikes)), fragment, false));
        // One forecast area with two places.
        LayersModel.Forecast shower = new LayersModel.Forecast();
        shower.setTime("0530-0730");
        shower.setLoc(new ArrayList<>(List.of("104.0,1.3", "104.0,1.4")));
        drawTwice(new TSForecastLayer(new ArrayList<>(List.of(new ArrayList<>(List.of(shower)))), activity, fragment));

        // At least four markers, then an exact comparison: a place drawn twice, or drawn at a
        // stale position, makes the lists differ.
        waitFor(() -> map.getMarkers().size() >= 4);
        List<String> drawn = new ArrayList<>();
        for (Marker m : map.getMarkers()) {
            drawn.add(m.getTitle() + " " + m.getPosition().latitude + "," + m.getPosition().longitude);
        }
        String strike = time(0, "HH:mm");
        // Each entry is the title followed by lat,lng; both lists are sorted so marker order does
        // not matter.
        List<String> places = new ArrayList<>(List.of("13:30-15:30 1.3,104.0", "13:30-15:30 1.4,104.0",
                strike + " 1.3,103.8", strike + " 1.4,103.8"));
        places.sort(null);
        drawn.sort(null);
        assertEquals(places, drawn);
    }
}
