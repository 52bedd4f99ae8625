/*
 * Tests the first run through SplashActivity: each test opens the splash, lets its first second of
 * looper time pass and presses the bottom button to reach ImportantInforMation, then presses it
 * again to go on. Depending on the location providers, the network and the server's answers, the
 * flow asks whether to use the current location, registers with the server, creates the first ring
 * in slot 0 and starts MainActivity. ShadowPlaces supplies the address for a position, and
 * waitFor() lets the background registration and ring creation finish.
 */
package com.cyvoria.lightning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.cyvoria.lightning.app.model.LocationPreferenModel;
import com.cyvoria.lightning.app.prefers.LightningPreferences;
import com.cyvoria.lightning.fragment.ImportantInforMation;

import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@Config(shadows = ShadowPlaces.class)
public class FirstRunTest extends AppTest {

    private SplashActivity activity;
    /**
     * Fetched before the activity starts, so tests set providers and fixes on the same manager the
     * app uses.
     */
    private LocationManager locationManager;

    @Before
    public void openNotice() {
        locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        activity = start(SplashActivity.class);
        // One second of main-looper time lets the splash's delayed step run before the button is
        // pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.btnBottom).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ImportantInforMation);
    }

    private void pressOk() {
        activity.findViewById(R.id.btnBottom).performClick();
        idle();
    }

    private boolean mainActivityStarted() {
        // peek leaves the intent queued, so waitFor() can call this again and again without
        // consuming it.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(MainActivity.class.getName());
    }

    /** GPS is on and has a fix at 1 Marina Boulevard. */
    private void atMarinaBoulevardWithGpsOn() {
        // The place and the fix share coordinates, so the address found at the fix is the one
        // added here.
        ShadowPlaces.add("1 Marina Boulevard", 1.2806, 103.852);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(1.2806);
        fix.setLongitude(103.852);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).simulateLocation(fix);
    }

    @Test
    public void currentLocationRegistersCreatesTheRingThereAndOpensTheMap() {
        atMarinaBoulevardWithGpsOn();

        pressOk();
        // With GPS on, the alert asks whether to use the current location; its positive button
        // accepts.
        assertEquals(activity.getString(R.string.confrim_use_default_location), alertMessage());
        clickAlert(AlertDialog.BUTTON_POSITIVE);
        waitFor(this::mainActivityStarted);

        // The ring in slot 0 takes its address from ShadowPlaces, its latitude from the fix, and
        // an id from the server, hence greater than zero.
        LocationPreferenModel ring = LightningPreferences.getLocationPreferenModel(0);
        assertEquals("Current Location", ring.getName());
        assertEquals("1 Marina Boulevard", ring.getAddress());
        assertEquals(1.2806, ring.getLatitude(), 1e-9);
        assertTrue(ring.isCurent() && ring.isOn());
        assertTrue(ring.getId() > 0);
        // Accepted terms and version 1.0 are the state that aLaterStartGoesStraightToTheMap starts
        // from.
        assertTrue(LightningPreferences.getTeamOfUseValue("KEY_TEAM_OF_USE", false));
        assertEquals("1.0", LightningPreferences.getVersion());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void defaultLocationCreatesTheRingAtTheDefaultPlace() {
        pressOk();
        // The negative button picks the default place, whose coordinates the asserts below check.
        clickAlert(AlertDialog.BUTTON_NEGATIVE);
        waitFor(this::mainActivityStarted);

        LocationPreferenModel ring = LightningPreferences.getLocationPreferenModel(0);
        assertEquals(1.355741, ring.getLatitude(), 1e-9);
        assertEquals(103.823244, ring.getLongitude(), 1e-9);
        assertTrue(ring.getId() > 0);
        assertFalse(LightningPreferences.getUseGPSDefaultValue("KEY_USE_DEFAULT_GPS_LOCATION", false));
    }

    @Test
    public void retryAfterARefusedRingCreatesItAtTheDefaultPlaceAgain() {
        pressOk();
        clickAlert(AlertDialog.BUTTON_NEGATIVE);
        idle();
        // Registration reaches the server; the server is gone when the ring is to be created.
        runStartedServices();
        // Busy-waits until the background work posts something to the main looper; the server is
        // stopped only after that point.
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            Thread.yield();
        }
        stopServer();
        try {
            waitFor(() -> activity.getString(R.string.str_get_local_fail).equals(alertMessage()));
        } finally {
            // Restarted in finally so a failed wait does not leave later tests without a server.
            startServer();
        }
        assertFalse(mainActivityStarted());

        // The positive button on the failure alert retries; with the server back, the ring is
        // created at the default place again.
        clickAlert(AlertDialog.BUTTON_POSITIVE);
        waitFor(this::mainActivityStarted);
        assertEquals(1.355741, LightningPreferences.getLocationPreferenModel(0).getLatitude(), 1e-9);
    }

    @Test
    public void withoutNetworkOkShowsTheNetworkError() {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both the active network and the network list are cleared, so whichever one the app
        // checks reports no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(connectivity).clearAllNetworks();

        pressOk();
        assertEquals(activity.getString(R.string.net_err), alertMessage());
        clickAlert(AlertDialog.BUTTON_POSITIVE);
        // Accepting the network error closes the splash.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withLocationOffTheCurrentLocationGoesThroughTheLocationSettingsOnce() {
        // With both providers off, accepting the current location leads to the str_gps alert and
        // then to the location settings.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        pressOk();
        clickAlert(AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.str_gps), alertMessage());
        clickAlert(AlertDialog.BUTTON_POSITIVE);
        // get, unlike peek, removes the settings intent, so mainActivityStarted() later sees only
        // what follows it.
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // The user turns location on there and comes back: the location question is not asked
        // again, and the ring is made where the device is.
        controller(activity).pause().stop();
        // Location is turned on while the activity is stopped, so restart and resume find GPS on
        // with a fix.
        atMarinaBoulevardWithGpsOn();
        controller(activity).restart().resume();
        idle();
        assertNotEquals(activity.getString(R.string.confrim_use_default_location), alertMessage());
        waitFor(this::mainActivityStarted);
        assertEquals(1.2806, LightningPreferences.getLocationPreferenModel(0).getLatitude(), 1e-9);
    }

    @Test
    public void leavingDuringTheRegistrationWaitShowsNoDialogLater() throws InterruptedException {
        // Owning this pool lets the test interrupt every background task it ran and wait for them
        // to end.
        ExecutorService background = Executors.newCachedThreadPool();
        ShadowPausedAsyncTask.overrideExecutor(background);
        pressOk();
        // Default location; the registration is never answered.
        clickAlert(AlertDialog.BUTTON_NEGATIVE);
        // The activity is destroyed while registration is still pending, so nothing that finishes
        // afterwards may open a dialog.
        controller(activity).pause().stop().destroy();
        // Ends the 30 second wait early.
        background.shutdownNow();
        // Waits until the interrupted tasks have returned; the idle then runs anything they posted
        // before the check.
        assertTrue(background.awaitTermination(5, TimeUnit.SECONDS));
        idle();
        assertNull(alertMessage());
    }

    @Test
    public void aLaterStartGoesStraightToTheMap() {
        // Accepted terms plus saved version 1.0, as a finished first run leaves them, make the
        // splash skip the notice.
        LightningPreferences.setTeamOfUseValue("KEY_TEAM_OF_USE", true);
        LightningPreferences.saveVersion("1.0");
        SplashActivity later = start(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }
}
