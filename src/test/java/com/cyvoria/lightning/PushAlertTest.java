/*
 * Sends alert messages through the app under Robolectric and checks the notifications, alert
 * boxes, speech and stored values that follow. Each test starts with two saved rings, Home and
 * Office, and a listener on the shared GCMMessageHandler that records the ring each message
 * matched. push() goes through the broadcast, the service and then the handler, while deliver()
 * calls the handler on this thread. The handler and Robolectric's list of shown dialogs outlive a
 * single test, so @After removes the listener and answers any open boxes.
 */
package com.cyvoria.lightning;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.cyvoria.lightning.app.jsons.JsonUtil;
import com.cyvoria.lightning.app.listener.ILightningReceiverGCMListener;
import com.cyvoria.lightning.app.model.ErrorModel;
import com.cyvoria.lightning.app.model.LocationPreferenModel;
import com.cyvoria.lightning.app.notify.NotificationHandlerMessage;
import com.cyvoria.lightning.app.prefers.LightningPreferences;
import com.cyvoria.lightning.fragment.abs.BaseFragment;
import com.cyvoria.lightning.gcm.GCMMessageHandler;
import com.cyvoria.lightning.gcm.GCMRequester;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

public class PushAlertTest extends AppTest {

    private NotificationManager notifications;
    private ActivityController<MainActivity> controller;
    /** The rings that messages were matched to, as the app's listeners hear them. */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    /**
     * The list is copy-on-write because push() reaches the handler outside this thread while
     * waitFor reads the list.
     */
    private final ILightningReceiverGCMListener listener = (ring, message) -> heard.add(ring);

    @Before
    public void firstRunDone() {
        notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        LightningPreferences.setTeamOfUseValue("KEY_TEAM_OF_USE", true);
        String[] names = {"Home", "Office"};
        // Saves ring ids 1 and 2 in slots 0 and 1, at latitudes 1.28 and 1.29, all switched on; a
        // message alerts only if it names one of them.
        for (int slot = 0; slot < names.length; slot++) {
            LocationPreferenModel ring = new LocationPreferenModel();
            ring.setId(slot + 1);
            ring.setName(names[slot]);
            ring.setLatitude(1.28 + slot / 100.0);
            ring.setLongitude(103.85);
            ring.setOn(true);
            LightningPreferences.saveLocationValue(ring, slot);
        }
        // Removed again in closeMain, since the handler is a single instance and would otherwise
        // keep calling the listeners of earlier tests.
        GCMMessageHandler.getInstance().addReceiverGCMListener(listener);
    }

    /** Answers the message boxes left open, so the shared queue of boxes starts empty next time. */
    @After
    public void closeMain() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) {
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            }
        }
        idle();
        if (controller != null) {
            controller.close();
        }
        GCMMessageHandler.getInstance().removeReceiverGCMListener(listener);
    }

    private MainActivity open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** As the push service sends it. */
    private static void push(String message) {
        // With the app's package set, only the app's receivers for the GCM action get it, and the
        // GCM stubs then pass it through the service to onMessage.
        app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setPackage(app().getPackageName()).putExtra("message", message));
    }

    /** As GCMService hands it on, but on this thread, so it has been handled on return. */
    private static void deliver(Intent intent) {
        // Calls the handler directly with the intent as given, which may lack the message extra.
        GCMMessageHandler.getInstance().receiveMessageFromGoogle(app(), intent);
        idle();
    }

    private static void deliver(String message) {
        deliver(new Intent().putExtra("message", message));
    }

    private static List<String> messageBoxes() {
        List<String> shown = new ArrayList<>();
        // Robolectric lists a dialog shown twice twice; the set keeps each once in the order it
        // was first shown, and isShowing drops the dismissed ones.
        for (Dialog dialog : new LinkedHashSet<>(ShadowDialog.getShownDialogs())) {
            if (dialog.isShowing()) {
                shown.add(shadowOf((AlertDialog) dialog).getMessage().toString());
            }
        }
        return shown;
    }

    @Test
    public void aPushNamingARingRaisesANotificationThatOpensTheApp() {
        String message = "Lightning detected within 6 km of Home at 10:00";
        push(message);
        waitFor(() -> heard.size() == 1);
        // This alert took notification id 1 and left 2 stored as the next id.
        assertEquals(2, LightningPreferences.getOnOffMode("id notify", 1));
        Notification alert = shadowOf(notifications).getNotification(1);
        assertEquals("Lightning@SG", alert.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(message, alert.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("android.resource://com.cyvoria.lightning/" + R.raw.sound, String.valueOf(alert.sound));
        assertNull(alert.vibrate);
        Intent tap = shadowOf(alert.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(message, tap.getStringExtra("message"));

        // With tone alert at 0, the next alert takes id 2 (the stored next id becomes 3), has no
        // sound and vibrates to 1000, 2000, 3000: wait 1 s, buzz 2 s, pause 3 s.
        LightningPreferences.setOnOffMode("tone alert", 0);
        push("Thundery showers forecast near Home");
        waitFor(() -> heard.size() == 2);
        assertEquals(3, LightningPreferences.getOnOffMode("id notify", 1));
        Notification quiet = shadowOf(notifications).getNotification(2);
        assertNull(quiet.sound);
        assertArrayEquals(new long[] {1000, 2000, 3000}, quiet.vibrate);
        // Both alerts stay posted, since the second took a new id.
        assertEquals(2, shadowOf(notifications).size());
    }

    @Test
    public void onlyAMessageNamingASavedRingAlerts() {
        // Bedok is not a saved ring, an empty text names none, and an intent without the extra has
        // no text, so none of the three alerts.
        deliver("Lightning detected within 6 km of Bedok");
        deliver("");
        deliver(new Intent());
        assertEquals(0, shadowOf(notifications).size());
        // Matching goes by ring name alone, so even a no-lightning message naming Office alerts.
        deliver("No lightning detected near Office");
        assertEquals(1, shadowOf(notifications).size());
        assertEquals(List.of("Office"), heard);
    }

    @Test
    public void messageBoxAndSpeechFollowTheDeliverySettings() {
        // The screen is made but not yet in front.
        controller = Robolectric.buildActivity(MainActivity.class).create().start();
        // Box and voice are still off at this point, so this text never shows a box and is never
        // spoken.
        deliver("Lightning detected within 6 km of Home at 10:00");
        LightningPreferences.setOnOffMode("message alert box", 1);
        LightningPreferences.setOnOffMode("voice alert", 1);
        String early = "Lightning detected within 6 km of Home at 10:02";
        // Sent before the screen is in front; its box is expected only after resume.
        deliver(early);
        controller.postCreate(null).resume().visible();
        // Runs work posted up to two seconds ahead before the boxes are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of(early), messageBoxes());

        String inFront = "Lightning detected within 6 km of Home at 10:05";
        push(inFront);
        waitFor(() -> inFront.equals(alertMessage()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Speech holds the 10:02 text and then this one; the 10:00 text is missing because voice
        // was off when it came.
        assertEquals(List.of(early, inFront), shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList());

        controller.pause().saveInstanceState(new Bundle()).stop();
        String away = "Lightning detected within 6 km of Office at 10:10";
        deliver(away);
        // There are only two distinct boxes so far: the Office box waits while the screen is
        // stopped and appears third after restart.
        assertEquals(2, new LinkedHashSet<>(ShadowDialog.getShownDialogs()).size());
        controller.restart().start().resume();
        idle();
        assertEquals(List.of(early, inFront, away), messageBoxes());
    }

    @Test
    public void atMostTwentyFiveMessageBoxesAreKept() {
        LightningPreferences.setOnOffMode("message alert box", 1);
        BaseFragment page = (BaseFragment) open().getSupportFragmentManager().findFragmentById(R.id.content_frame);
        controller.pause().saveInstanceState(new Bundle()).stop();
        // 26 boxes arrive while stopped, and only the newest 25 are expected after resume, so away
        // 1 is dropped.
        for (int i = 1; i <= 26; i++) {
            NotificationHandlerMessage.getInstance().showMessageBox("away " + i, page);
        }
        controller.restart().start().resume();
        idle();
        List<String> expected = new ArrayList<>();
        for (int i = 2; i <= 26; i++) {
            expected.add("away " + i);
        }
        assertEquals(expected, messageBoxes());

        // 26 more arrive with the screen in front: the 25 earlier boxes stay and here 1 is gone as
        // well, so 50 show, away 2 to 26 and then here 2 to 26.
        for (int i = 1; i <= 26; i++) {
            NotificationHandlerMessage.getInstance().showMessageBox("here " + i, page);
        }
        idle();
        for (int i = 2; i <= 26; i++) {
            expected.add("here " + i);
        }
        assertEquals(expected, messageBoxes());
    }

    @Test
    public void aNewPushIdThatTheServerDidNotGetIsSentAgainOnTheNextTry() throws IOException {
        // The app starts registered with old-id under version 1.0, so new-id is a changed id the
        // server has not had.
        LightningPreferences.setStringValue("key gcm id", "old-id");
        LightningPreferences.setGPSFirstShowValue("FLAG_REGISTED", true);
        LightningPreferences.saveVersion("1.0");
        stopServer();
        try {
            assertNull(GCMRequester.getInstance().registerWithOwnServer(app(), "new-id"));
            assertNull(GCMRequester.getInstance().registerWithOwnServer(app(), "new-id"));
        } finally {
            startServer();
        }
        // Once the server is back, the next try still sends new-id, and the answer parses to error
        // code 0.
        String answer = GCMRequester.getInstance().registerWithOwnServer(app(), "new-id");
        assertEquals(0, JsonUtil.fromString(answer, ErrorModel.class).getErrorCode());
    }
}
