/*
 * Robolectric tests that drive MainActivity through its drawer to each alert-setting screen,
 * change choices by clicking views, and then leave the screen. Each test then checks the query the
 * app logged for the server, the stored preference, and any local broadcast. Every test starts
 * with terms accepted, one saved active ring and a stored push id, and a receiver records each
 * local event's "completed" extra. Some tests stop the server or the network to check that nothing
 * is stored and the user can go on. The snooze countdown is driven by advancing the main looper's
 * clock.
 */
package com.cyvoria.lightning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cyvoria.lightning.app.dialog.SelectionDayOfWeek;
import com.cyvoria.lightning.app.instance.MyCountDownTimer;
import com.cyvoria.lightning.app.model.LocationPreferenModel;
import com.cyvoria.lightning.app.prefers.LightningPreferences;
import com.cyvoria.lightning.fragment.MapFrament;
import com.cyvoria.lightning.fragment.ModeOfDeliveryFragment;
import com.cyvoria.lightning.fragment.TimeWindowFragment;
import com.cyvoria.lightning.fragment.TypeOfAlertFragment;
import com.cyvoria.lightning.fragment.UpdateFrequencyFragment;
import com.cyvoria.lightning.fragment.abs.BaseFragment;
import com.cyvoria.lightning.gcm.GCMRequester;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class AlertSettingsTest extends AppTest {

    /**
     * Positions in the drawer list, as passed to performItemClick, of the four settings screens.
     */
    private static final int MODE = 3, TYPE = 4, TIME = 5, FREQUENCY = 6;
    /**
     * Day check boxes from Monday to Sunday; the same ids are used on the time window screen and
     * in the day dialog.
     */
    private static final int[] DAYS = {R.id.monDay, R.id.tueDay, R.id.wedDay, R.id.thuDay, R.id.friDay, R.id.satDay, R.id.sunDay};
    private MainActivity activity;
    /**
     * Filled by the receiver on the main thread; -1 stands for an event without the extra.
     */
    private final List<Integer> broadcasts = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent.getIntExtra("completed", -1));
        }
    };

    @Before
    public void openMap() {
        // Stored before the activity starts, so its first screen already sees accepted terms and
        // one ring that is on.
        LightningPreferences.setTeamOfUseValue("KEY_TEAM_OF_USE", true);
        LocationPreferenModel ring = new LocationPreferenModel();
        ring.setName("Home");
        ring.setLatitude(1.2806);
        ring.setLongitude(103.852);
        ring.setRadius(6);
        ring.setOn(true);
        LightningPreferences.saveLocationValue(ring, 0);
        activity = start(MainActivity.class);
        // Waits until the push id exists both in the requester and in preferences, since the
        // requests carry a device token.
        waitFor(() -> GCMRequester.getInstance().getRegistrationId() != null
                && !LightningPreferences.getStringValue("key gcm id", "").isEmpty());
        // Registered only after launch, so events sent during start-up are not recorded.
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, new IntentFilter(MainActivity.LOCAL_INTENT_EVENT));
    }

    @After
    public void stopListening() {
        // Unregistered so the receiver does not outlive this test's activity.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
    }

    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private void drawer(int row) {
        // performItemClick goes through the list's click listener as a tap would, and idle then
        // runs the posted work.
        shadowOf((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(row);
        idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private boolean checked(int id) {
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    /** The last query the app sent to the server on this path, decoded, e.g. "value=tone". */
    private static String sent(String path) {
        // Keeps the last match, so earlier requests on the same path are overwritten.
        String last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ApiUtils")) {
            int at = item.msg.indexOf(path + "?");
            if (at >= 0) {
                // Skips the path and its "?", decodes, and drops a leading deviceToken pair, whose
                // value differs between runs; "deviceToken=ab&value=tone%2Cvoice" becomes
                // "value=tone,voice".
                last = URLDecoder.decode(item.msg.substring(at + path.length() + 1), StandardCharsets.UTF_8)
                        .replaceFirst("deviceToken=[^&]*&", "");
            }
        }
        return last;
    }

    /** Sets the time picker of the dialog shown last and clicks one of its buttons. */
    private static void pickTime(int hour, int minute, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The picker lives in the dialog's own view, not the activity's.
        TimePicker picker = dialog.findViewById(R.id.timePicker);
        picker.setHour(hour);
        picker.setMinute(minute);
        clickAlert(button);
    }

    private void waitForScreen(Class<?> type) {
        waitFor(() -> type.isInstance(screen()));
    }

    private void back() {
        activity.onBackPressed();
        idle();
    }

    private static long requests(String path) {
        // Counts every logged request to the path, which shows whether polling fired.
        return ShadowLog.getLogsForTag("ApiUtils").stream().filter(item -> item.msg.contains(path + "?")).count();
    }

    /** The setting-not-saved alert shows over the activity (an alert needs an activity's window). */
    private boolean notSaved() {
        // The message is checked first, so any other alert returns false.
        if (!activity.getString(R.string.str_setting_not_save).equals(alertMessage())) {
            return false;
        }
        Context context = ShadowAlertDialog.getLatestAlertDialog().getContext();
        // Unwraps theme wrappers until the activity or a context that is not a wrapper is reached.
        while (context instanceof ContextWrapper && context != activity) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context == activity;
    }

    private static CompoundButton inDialog(int id) {
        return ShadowAlertDialog.getLatestAlertDialog().findViewById(id);
    }

    private void switchSnoozeOn(int hours, int minutes) {
        click(R.id.btn_snooze);
        click(R.id.btn_on_off_snooze);
        // The switch opens a time picker, and confirming the hours and minutes starts the snooze.
        pickTime(hours, minutes, AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void eachScreenSendsItsChoiceWhenLeftAndSnoozeCountsDown() {
        // The app opens on the map.
        assertTrue(screen() instanceof MapFrament);
        drawer(MODE);
        assertTrue(screen() instanceof ModeOfDeliveryFragment);
        // Turning voice on adds it to the default tone mode.
        click(R.id.btn_on_off_voice_alert);
        drawer(TYPE);
        // Opening another screen leaves the current one, which sends its choice; the test waits
        // for the new screen before reading the log.
        waitForScreen(TypeOfAlertFragment.class);
        assertEquals("value=tone,voice", sent("/alert/mode"));
        assertEquals(1, LightningPreferences.getOnOffMode("voice alert", 0));

        // With the forecast off only cloud-to-ground is left, sent as dg.
        click(R.id.btn_on_off_thundery_showers_forecast);
        drawer(TIME);
        waitForScreen(TimeWindowFragment.class);
        assertEquals("value=dg", sent("/alert/type"));
        assertEquals(0, LightningPreferences.getOnOffMode("thundery shower forecast", 1));

        click(R.id.btn_start_time);
        // Start moves from the default 07:00 to 08:30 and is sent as 0830, with the default end
        // and every day.
        pickTime(8, 30, AlertDialog.BUTTON_POSITIVE);
        drawer(FREQUENCY);
        waitForScreen(UpdateFrequencyFragment.class);
        assertEquals("start=0830&end=1900&repeat=mon,tue,wed,thu,fri,sat,sun", sent("/alert/time"));
        assertEquals(8, LightningPreferences.getOnOffMode("start hour", 7));

        // Row 1 is the 10-minute choice; a later test uses row 2 for 15.
        shadowOf((ListView) activity.findViewById(R.id.lv_update_frequency)).performItemClick(1);
        back();
        waitForScreen(MapFrament.class);
        assertEquals("value=10", sent("/alert/interval"));
        assertEquals(10, LightningPreferences.getOnOffMode("frequency time", 5));

        // A snooze of 1 h 30 min is sent as value=1, meaning on.
        switchSnoozeOn(1, 30);
        waitForScreen(MapFrament.class);
        assertEquals("value=1", sent("/alert/snooze"));
        assertEquals(1, LightningPreferences.getOnOffMode("snooze setting", 0));
        click(R.id.btn_snooze);
        assertTrue(checked(R.id.btn_on_off_snooze));
        // After 30 seconds 89.5 minutes remain, shown rounded down as hours : minutes, 01 : 29.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("01 : 29", ((TextView) activity.findViewById(R.id.tv_remaining_time)).getText().toString());

        // Switching off sends value=0, clears the stored minutes and resets the display.
        click(R.id.btn_on_off_snooze);
        waitFor(() -> LightningPreferences.getOnOffMode("snooze setting", 1) == 0);
        assertEquals("value=0", sent("/alert/snooze"));
        assertEquals(0, LightningPreferences.getOnOffMode("SNOOZE_OLD_MINUTES", -1));
        assertEquals("00 : 00", ((TextView) activity.findViewById(R.id.tv_remaining_time)).getText().toString());
    }

    @Test
    public void modeOfDeliveryKeepsToneAndSilenceApartAndBroadcastsTheSavedModes() {
        drawer(MODE);
        // Tone on and silence off is the start state. Silence and tone exclude each other, so
        // turning one on turns the other off, and turning silence off brings tone back.
        assertTrue(checked(R.id.btn_on_off_tone_alert) && !checked(R.id.btn_on_off_silence_vibration_alert));
        click(R.id.btn_on_off_silence_vibration_alert);
        assertFalse(checked(R.id.btn_on_off_tone_alert));
        click(R.id.btn_on_off_silence_vibration_alert);
        assertTrue(checked(R.id.btn_on_off_tone_alert));
        click(R.id.btn_on_off_tone_alert);
        assertTrue(checked(R.id.btn_on_off_silence_vibration_alert));
        click(R.id.btn_on_off_alert_msg_box);
        click(R.id.btn_on_off_text_crawler);
        // The mode event, 62013, is not sent until the screen is left.
        assertFalse(broadcasts.contains(62013));
        back();
        waitForScreen(MapFrament.class);

        // Message box on and text crawler off, with silence, give silence,message.
        assertEquals("value=silence,message", sent("/alert/mode"));
        assertEquals(0, LightningPreferences.getOnOffMode("tone alert", 1));
        assertEquals(1, LightningPreferences.getOnOffMode("silence alert", 0));
        assertEquals(1, LightningPreferences.getOnOffMode("message alert box", 0));
        assertEquals(0, LightningPreferences.getOnOffMode("text crawler", 1));
        assertTrue(broadcasts.contains(62013));
    }

    @Test
    public void typeOfAlertKeepsTotalAndTheTwoKindsApart() {
        drawer(TYPE);
        int total = R.id.btn_on_off_total_lightning, c2c = R.id.btn_on_off_cloud_to_cloud_lightning,
                c2g = R.id.btn_on_off_cloud_to_ground_lightning;
        // Start state: only cloud-to-ground and the forecast are on.
        assertTrue(!checked(total) && !checked(c2c) && checked(c2g) && checked(R.id.btn_on_off_thundery_showers_forecast));
        // Choosing c2c alone clears c2g and total; turning c2c off turns c2g back on, and turning
        // c2g off turns c2c on.
        click(c2c);
        assertTrue(checked(c2c) && !checked(c2g) && !checked(total));
        click(c2c);
        assertTrue(!checked(c2c) && checked(c2g));
        click(c2g);
        assertTrue(checked(c2c) && !checked(c2g));
        // Total clears both single kinds, but the sent value still lists f, dc and dg.
        click(total);
        assertTrue(checked(total) && !checked(c2c) && !checked(c2g));
        back();
        waitForScreen(MapFrament.class);

        assertEquals("value=f,dc,dg", sent("/alert/type"));
        assertEquals(1, LightningPreferences.getOnOffMode("total lightning", 0));
        assertEquals(0, LightningPreferences.getOnOffMode("c2c", 1));
        assertEquals(0, LightningPreferences.getOnOffMode("c2g", 1));
    }

    @Test
    public void timeWindowDaysCancelAndTheServersRejectionKeepTheUserThere() {
        drawer(TIME);
        click(R.id.btn_settings_repeat_dayofweef);
        inDialog(R.id.satDay).performClick();
        inDialog(R.id.sunDay).performClick();
        // Cancel puts the days back as they were, so Saturday and Sunday stay checked.
        clickAlert(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(checked(R.id.satDay) && checked(R.id.sunDay));

        click(R.id.btn_settings_repeat_dayofweef);
        // Every day starts checked; unchecking all and confirming gives repeat=never.
        for (int day : DAYS) {
            assertTrue(inDialog(day).isChecked());
            inDialog(day).performClick();
        }
        clickAlert(AlertDialog.BUTTON_POSITIVE);
        for (int day : DAYS) {
            assertFalse(checked(day));
        }
        click(R.id.btn_end_time);
        // An end of 06:00, before the default 07:00 start, makes the server reply with the time
        // error; the screen stays and nothing is stored.
        pickTime(6, 0, AlertDialog.BUTTON_POSITIVE);
        back();
        waitFor(() -> activity.getString(R.string.str_error_time).equals(alertMessage()));
        assertEquals("start=0700&end=0600&repeat=never", sent("/alert/time"));
        clickAlert(AlertDialog.BUTTON_POSITIVE);
        assertTrue(screen() instanceof TimeWindowFragment);
        // The -1 defaults come back, which shows these keys were never written.
        assertEquals(-1, LightningPreferences.getOnOffMode("end hour", -1));
        assertEquals(-1, LightningPreferences.getOnOffMode("sat", -1));

        click(R.id.btn_end_time);
        // A valid end of 20:15 is accepted and saved, with every day now stored as off.
        pickTime(20, 15, AlertDialog.BUTTON_POSITIVE);
        back();
        waitForScreen(MapFrament.class);
        assertEquals("start=0700&end=2015&repeat=never", sent("/alert/time"));
        assertEquals(20, LightningPreferences.getOnOffMode("end hour", -1));
        assertEquals(15, LightningPreferences.getOnOffMode("end minute", -1));
        assertEquals(0, LightningPreferences.getOnOffMode("sat", 1));
    }

    @Test
    public void theDayDialogTakesTheStoredDaysAndCancelPutsThemBack() {
        // The stored value 0 for Monday wins over the enum's 1 when the dialog opens.
        LightningPreferences.setOnOffMode("mon", 0);
        SelectionDayOfWeek.Day.MON.setValue(1);
        SelectionDayOfWeek.Day.TUE.setValue(1);
        new SelectionDayOfWeek().show(activity.getSupportFragmentManager());
        idle();
        assertFalse(inDialog(R.id.monDay).isChecked());
        assertEquals(0, SelectionDayOfWeek.Day.MON.getValue());

        inDialog(R.id.tueDay).performClick();
        // Cancel restores Tuesday to 1 after the click changed it.
        clickAlert(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, SelectionDayOfWeek.Day.TUE.getValue());
    }

    @Test
    public void updateFrequencyMovesThePollingToTheNewInterval() throws InterruptedException {
        drawer(FREQUENCY);
        shadowOf((ListView) activity.findViewById(R.id.lv_update_frequency)).performItemClick(2);
        back();
        waitForScreen(MapFrament.class);
        assertEquals("value=15", sent("/alert/interval"));
        assertEquals(15, LightningPreferences.getOnOffMode("frequency time", 5));
        // 32013 is the event sent for a saved interval.
        assertTrue(broadcasts.contains(32013));

        // At the new 15-minute interval no poll happens at 14 minutes, and exactly one happens at
        // 15.
        long polls = requests("/layer/get");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14));
        // A real sleep gives any background request time to reach the log before the count is
        // compared.
        Thread.sleep(300);
        assertEquals(polls, requests("/layer/get"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        waitFor(() -> requests("/layer/get") == polls + 1);
    }

    @Test
    public void theEndOfTheSnoozeCountdownSendsOffAndClearsTheSetting() {
        // A 10-minute snooze, which ends once the looper has run 10 minutes.
        switchSnoozeOn(0, 10);
        waitForScreen(MapFrament.class);
        assertEquals(1, LightningPreferences.getOnOffMode("snooze setting", 0));

        // The end of the countdown sends off and clears the setting, and the duration button is
        // then disabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        waitFor(() -> LightningPreferences.getOnOffMode("snooze setting", 1) == 0);
        assertEquals("value=0", sent("/alert/snooze"));
        assertEquals(0, LightningPreferences.getOnOffMode("SNOOZE_OLD_MINUTES", -1));
        click(R.id.btn_snooze);
        assertFalse(checked(R.id.btn_on_off_snooze));
        assertFalse(activity.findViewById(R.id.btn_snooze_duration).isEnabled());
    }

    @Test
    public void aSnoozeCountdownStartedAgainFinishesOnce() {
        MyCountDownTimer timer = MyCountDownTimer.getInstance();
        List<String> finished = new ArrayList<>();
        // The screen's tick listeners are removed, so only the finish callback is observed.
        timer.clearTickListener();
        timer.registerFinishChangedListener(() -> finished.add("finished"));
        LightningPreferences.setOnOffMode("snooze setting", 1);
        timer.startCountDownTimer(60000, 5000);
        // Starting again replaces the 60 s countdown, so nothing finishes at 90 s and exactly one
        // finish fires by 150 s.
        timer.startCountDownTimer(120000, 5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertTrue(finished.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(1, finished.size());
        waitFor(() -> LightningPreferences.getOnOffMode("snooze setting", 1) == 0);
    }

    @Test
    public void withoutTheServerEachScreenSaysNotSavedStoresNothingAndLetsTheUserGoOn() {
        // With the server down, leaving each screen shows the not-saved alert, and confirming
        // keeps the user on the screen just opened.
        stopServer();
        try {
            drawer(MODE);
            click(R.id.btn_on_off_voice_alert);
            drawer(TYPE);
            waitFor(this::notSaved);
            clickAlert(AlertDialog.BUTTON_POSITIVE);
            assertTrue(screen() instanceof TypeOfAlertFragment);
            click(R.id.btn_on_off_cloud_to_cloud_lightning);
            drawer(TIME);
            waitFor(this::notSaved);
            clickAlert(AlertDialog.BUTTON_POSITIVE);
            assertTrue(screen() instanceof TimeWindowFragment);
            click(R.id.btn_start_time);
            pickTime(8, 0, AlertDialog.BUTTON_POSITIVE);
            drawer(FREQUENCY);
            waitFor(this::notSaved);
            clickAlert(AlertDialog.BUTTON_POSITIVE);
            assertTrue(screen() instanceof UpdateFrequencyFragment);
            shadowOf((ListView) activity.findViewById(R.id.lv_update_frequency)).performItemClick(2);
            back();
            waitFor(this::notSaved);
            clickAlert(AlertDialog.BUTTON_POSITIVE);
            waitForScreen(MapFrament.class);

            switchSnoozeOn(0, 10);
            waitFor(this::notSaved);
            clickAlert(AlertDialog.BUTTON_POSITIVE);
            waitForScreen(MapFrament.class);
        } finally {
            // The server restarts in finally, so later tests have one even if an assertion fails.
            startServer();
        }
        // Each preference keeps its earlier value, and neither broadcast was sent.
        assertEquals(0, LightningPreferences.getOnOffMode("voice alert", 0));
        assertEquals(0, LightningPreferences.getOnOffMode("c2c", 0));
        assertEquals(7, LightningPreferences.getOnOffMode("start hour", 7));
        assertEquals(5, LightningPreferences.getOnOffMode("frequency time", 5));
        assertEquals(0, LightningPreferences.getOnOffMode("snooze setting", 0));
        assertEquals(0, LightningPreferences.getOnOffMode("SNOOZE_OLD_MINUTES", 0));
        assertFalse(broadcasts.contains(62013) || broadcasts.contains(32013));
    }

    @Test
    public void aReplyThatCameWhileAwayIsShownOnceOnReturn() {
        drawer(TYPE);
        stopServer();
        try {
            // The user leaves while the server is down and the activity stops before the reply,
            // which waits in penddingHandler.
            activity.onBackPressed();
            controller(activity).pause().stop();
            waitFor(() -> ((BaseFragment) screen()).penddingHandler != null);
        } finally {
            startServer();
        }
        // On return the held alert shows once; a second stop and resume shows no new dialog, so
        // the same instance is still the latest.
        controller(activity).restart().resume();
        idle();
        assertTrue(notSaved());
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        controller(activity).pause().stop().restart().resume();
        idle();
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void switchingSnoozeOffWithoutNetworkSaysNotSavedAndKeepsIt() {
        LightningPreferences.setOnOffMode("snooze setting", 1);
        LightningPreferences.setOnOffMode("SNOOZE_OLD_MINUTES", 10);
        click(R.id.btn_snooze);
        assertTrue(checked(R.id.btn_on_off_snooze));
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing every network makes the off request fail without a connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(connectivity).clearAllNetworks();

        click(R.id.btn_on_off_snooze);
        assertTrue(notSaved());
        clickAlert(AlertDialog.BUTTON_POSITIVE);
        waitForScreen(MapFrament.class);
        // Snooze stays on, and its 10 stored minutes are kept.
        assertEquals(1, LightningPreferences.getOnOffMode("snooze setting", 0));
        assertEquals(10, LightningPreferences.getOnOffMode("SNOOZE_OLD_MINUTES", 0));
    }
}
