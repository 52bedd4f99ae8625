/*
 * Tests MainActivity's drawer, its back handling and the periodic fetch of the map layers. Each
 * test starts from the state a finished first run leaves, opens the activity itself through open()
 * and keeps the controller, which closeMain() closes. Main-looper time is advanced with idleFor()
 * to reach points in the fetch schedule, and the fetch is observed through getLayersModel(), the
 * alerts and local broadcasts, with the network switched through the connectivity shadow.
 */
package com.cyvoria.lightning;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvoria.lightning.app.model.LayersModel;
import com.cyvoria.lightning.app.model.LocationPreferenModel;
import com.cyvoria.lightning.app.prefers.LightningPreferences;
import com.cyvoria.lightning.fragment.HelpFragmentV2;
import com.cyvoria.lightning.fragment.ImportantInformationFragmentV2;
import com.cyvoria.lightning.fragment.LocationManagerFragment;
import com.cyvoria.lightning.fragment.MapFrament;
import com.cyvoria.lightning.fragment.MapSearchAddress;
import com.cyvoria.lightning.fragment.ModeOfDeliveryFragment;
import com.cyvoria.lightning.fragment.MoreNeaAppsFragment;
import com.cyvoria.lightning.fragment.TermOfUseFragmentV2;
import com.cyvoria.lightning.fragment.TimeWindowFragment;
import com.cyvoria.lightning.fragment.TypeOfAlertFragment;
import com.cyvoria.lightning.fragment.UpdateFrequencyFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;

public class MainActivityTest extends AppTest {

    /**
     * Built here rather than through start(), so it is not in the base class's list and
     * closeMain() closes it instead.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ListView drawer;

    /** What the first run leaves behind: the accepted terms and a ring. */
    @Before
    public void firstRunDone() {
        LightningPreferences.setTeamOfUseValue("KEY_TEAM_OF_USE", true);
        LocationPreferenModel ring = new LocationPreferenModel();
        ring.setId(1);
        ring.setName("Home");
        ring.setAddress("1 Marina Boulevard");
        ring.setLatitude(1.2806);
        ring.setLongitude(103.852);
        ring.setOn(true);
        LightningPreferences.saveLocationValue(ring, 0);
    }

    @After
    public void closeMain() {
        // Null when a test failed before open().
        if (controller != null) {
            controller.close();
        }
    }

    private void open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // The first layer fetch runs on start; open() returns once its result is set.
        waitFor(() -> activity.getLayersModel() != null);
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private Fragment page() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private <T> T choose(int row, Class<T> type) {
        // Clicks by position without a view; the activity also checks that row, as asserted below.
        drawer.performItemClick(null, row, 0);
        waitFor(() -> type.isInstance(page()));
        assertEquals(row, drawer.getCheckedItemPosition());
        return type.cast(page());
    }

    private void back() {
        activity.onBackPressed();
        idle();
    }

    private boolean drawerOpenAfterClickingHome() {
        shadowOf(activity).clickMenuItem(android.R.id.home);
        // One second lets the drawer's slide run.
        idle(Duration.ofSeconds(1));
        DrawerLayout layout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // The slide ends in a draw pass, which the host does not make.
        layout.computeScroll();
        idle();
        return layout.isDrawerOpen(drawer);
    }

    private static void network(boolean on) {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network list is cleared and the active network is set to a connected Wi-Fi network
        // or to none, so the app's check reports on or off.
        shadowOf(connectivity).clearAllNetworks();
        shadowOf(connectivity).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void opensOnTheMapWithTheDrawerAndFetchesLayers() {
        open();
        assertTrue(page() instanceof MapFrament);
        assertEquals(activity.getString(R.string.str_lightning_title),
                ((TextView) activity.findViewById(R.id.titleBar)).getText().toString());
        // 15 rows, positions 0 to 14, which the tests below use.
        assertEquals(15, drawer.getCount());
        assertEquals(0, drawer.getCheckedItemPosition());
        // Home toggles the drawer: the first click opens it and the second closes it.
        assertTrue(drawerOpenAfterClickingHome());
        assertFalse(drawerOpenAfterClickingHome());
    }

    @Test
    public void drawerEntriesOpenTheirPagesThroughTheCurrentPage() {
        open();
        choose(1, LocationManagerFragment.class);
        choose(3, ModeOfDeliveryFragment.class);
        choose(4, TypeOfAlertFragment.class);
        choose(5, TimeWindowFragment.class);
        choose(6, UpdateFrequencyFragment.class);
        // Rows 8 to 10 each show a WebView loaded from the app's assets and a title string,
        // checked per row below.
        Object[][] infoPages = {{8, TermOfUseFragmentV2.class, "termofuse/term_page_1.html", R.string.str_TERM},
                {9, HelpFragmentV2.class, "help/newpage.html", R.string.str_HELP},
                {10, ImportantInformationFragmentV2.class, "importantinfor/important_1.html", R.string.str_IMPORTANT}};
        for (Object[] info : infoPages) {
            Fragment shown = choose((Integer) info[0], (Class<? extends Fragment>) info[1]);
            assertEquals(info[1], shown.getClass());
            assertEquals("file:///android_asset/" + info[2], shadowOf((WebView) shown.getView().findViewById(R.id.wViewHelp)).getLastLoadedUrl());
            assertEquals(activity.getString((Integer) info[3]), ((TextView) shown.getView().findViewById(R.id.tv_help_title)).getText().toString());
        }
        Fragment before = page();
        // Row 2 neither changes the page nor starts an activity.
        drawer.performItemClick(null, 2, 0);
        idle();
        assertSame(before, page());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Row 13 starts a chooser that wraps a send intent to the feedback address; row 14 opens
        // the weather page.
        drawer.performItemClick(null, 13, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"feedback@support.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        drawer.performItemClick(null, 14, 0);
        Intent weather = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, weather.getAction());
        assertEquals("http://www.weather-service.example/weather-climate/", weather.getDataString());

        MoreNeaAppsFragment more = choose(12, MoreNeaAppsFragment.class);
        // The first click starts a market: intent. With checkActivities(true), an intent no
        // registered activity handles throws, so the second click ends on the http store page that
        // the added browser handles.
        more.getView().findViewById(R.id.btnNeaApps).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("market://details?id="));
        ShadowPackageManager packages = shadowOf(app().getPackageManager());
        ComponentName browser = new ComponentName("web.browser", "web.browser.Main");
        packages.addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        packages.addIntentFilterForActivity(browser, web);
        shadowOf(app()).checkActivities(true);
        more.getView().findViewById(R.id.btnNeaApps).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("http://play.google.com/store/apps/details?id="));
        // Switched back off so later starts in this test are not checked.
        shadowOf(app()).checkActivities(false);

        choose(0, MapFrament.class);
    }

    @Test
    public void backLeavesTheMapReturnsFromAFirstLevelPageAndStepsBackFromASecondLevelPage() {
        open();
        // A first-level page returns to the map; choosing another first-level page from it does
        // not stack, so one back still reaches the map.
        choose(9, HelpFragmentV2.class);
        back();
        assertTrue(page() instanceof MapFrament);
        choose(9, HelpFragmentV2.class);
        choose(10, ImportantInformationFragmentV2.class);
        back();
        assertTrue(page() instanceof MapFrament);

        // The address search sits under the location list: back steps to the list, then to the
        // map.
        choose(1, LocationManagerFragment.class).getView().findViewById(R.id.btn_add_new_location).performClick();
        waitFor(() -> page() instanceof MapSearchAddress);
        back();
        assertTrue(page() instanceof LocationManagerFragment);
        back();
        assertTrue(page() instanceof MapFrament);
        assertFalse(activity.isFinishing());
        // Back on the map finishes the activity.
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void layersAreFetchedOnResumeThenEveryFiveMinutesAndOnRetryWithoutNetwork() {
        open();
        LayersModel first = activity.getLayersModel();
        LayersModel second = fetchOnResume(first);
        network(false);
        // With the network off, no alert at 4 min 59 s but the no-network alert at 5 min fixes the
        // period as counted from the resume.
        idle(Duration.ofMinutes(5).minusSeconds(1));
        assertNull(alertMessage());
        idle(Duration.ofSeconds(1));
        assertEquals(activity.getString(R.string.str_msg_nonet_2), alertMessage());
        network(true);
        // Retrying with the network back fetches new layers.
        clickAlert(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> activity.getLayersModel() != second);
    }

    /** A fetch on resume also starts the schedule again from now. */
    private LayersModel fetchOnResume(LayersModel before) {
        controller.pause().resume();
        waitFor(() -> activity.getLayersModel() != before);
        return activity.getLayersModel();
    }

    @Test
    public void aFailedFetchOffersRetry() {
        open();
        LayersModel first = activity.getLayersModel();
        // The fetch due after five minutes fails against the stopped server; the old layers stay
        // and the alert offers a retry.
        stopServer();
        try {
            idle(Duration.ofMinutes(5));
            waitFor(() -> activity.getString(R.string.str_msg_unable_update).equals(alertMessage()));
        } finally {
            startServer();
        }
        assertSame(first, activity.getLayersModel());
        clickAlert(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> activity.getLayersModel() != first);
    }

    @Test
    public void dataFetchedWhilePausedReachesTheMapOnResume() {
        open();
        LayersModel first = activity.getLayersModel();
        List<Integer> broadcasts = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getIntExtra("completed", -1));
            }
        };
        LocalBroadcastManager.getInstance(app()).registerReceiver(receiver, new IntentFilter(MainActivity.LOCAL_INTENT_EVENT));
        try {
            // While paused, the scheduled fetch still replaces the layers but does not broadcast
            // 12013; that broadcast comes on resume.
            controller.pause();
            idle(Duration.ofMinutes(5));
            waitFor(() -> activity.getLayersModel() != first);
            idle();
            assertFalse(broadcasts.contains(12013));
            network(false);
            // The network is off at resume, so the resume also shows the no-network alert.
            controller.resume();
            idle();
            assertTrue(broadcasts.contains(12013));
            assertEquals(activity.getString(R.string.str_msg_nonet_2), alertMessage());
        } finally {
            // Unregistered even when an assertion fails.
            LocalBroadcastManager.getInstance(app()).unregisterReceiver(receiver);
        }
    }

    @Test
    public void aLongerFrequencyPostponesTheNextFetch() {
        open();
        fetchOnResume(activity.getLayersModel());
        network(false);
        // Frequency time 10 plus broadcast 32013 moves the next fetch to 10 minutes: no alert at 9
        // min 30 s, the no-network alert at 10 min.
        LightningPreferences.setOnOffMode("frequency time", 10);
        activity.sendBroadcastMessage(32013);
        idle(Duration.ofMinutes(9).plusSeconds(30));
        assertNull(alertMessage());
        idle(Duration.ofSeconds(30));
        assertEquals(activity.getString(R.string.str_msg_nonet_2), alertMessage());
    }
}
