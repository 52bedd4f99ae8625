/*
 * Tests the ring list in MainActivity against the local server. Setup opens MainActivity with the
 * terms accepted, waits until the GCM registration id is stored, creates a server ring for the
 * current location and saves it in slot 0. The helpers call the server's ring endpoints directly
 * over HTTP, under the app's own device token, to create, list and delete rings, and save() writes
 * slots as the app reads them. The tests drive the list, the address search, the edit page and the
 * row controls, then check that the rows, the slots and the server's ring list agree.
 */
package com.cyvoria.lightning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cyvoria.lightning.app.model.LocationPreferenModel;
import com.cyvoria.lightning.app.prefers.LightningPreferences;
import com.cyvoria.lightning.fragment.AddEditLocationName;
import com.cyvoria.lightning.fragment.LocationManagerFragment;
import com.cyvoria.lightning.fragment.MapFrament;
import com.cyvoria.lightning.fragment.MapSearchAddress;
import com.cyvoria.lightning.gcm.GCMRequester;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@Config(shadows = ShadowPlaces.class)
public class LocationManagerTest extends AppTest {

    private MainActivity activity;
    /**
     * The device token the app registered with; the server calls use it so they see the app's own
     * rings.
     */
    private String token;

    @Before
    public void startWithTheCurrentLocationRing() throws IOException {
        LightningPreferences.setTeamOfUseValue("KEY_TEAM_OF_USE", true);
        activity = start(MainActivity.class);
        // Registration runs in a started service, which waitFor() runs; the wait ends once the id
        // is stored under the key "key gcm id".
        waitFor(() -> !LightningPreferences.getStringValue("key gcm id", "").isEmpty());
        token = GCMRequester.getInstance().getRegistrationId();
        // Slot 0 holds the current-location ring, on, with radius 6 and an id the server issued,
        // so the server knows the ring by that id.
        save(0, ring("Current Location", "1.355741,103.823244", 1), "Current Location", "Bukit Timah", 1.355741, 103.823244, true, true, 6);
    }

    private String server(String call) throws IOException {
        // A plain GET on the app's server URL; the body is read whole as UTF-8, and
        // try-with-resources closes the stream.
        try (InputStream in = new URL("http://127.0.0.1:" + server.getPort() + "/nea" + call).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private int ring(String name, String loc, int toggle) throws IOException {
        // Spaces in the name become '+' in the query string; no other character is escaped.
        String answer = server("/ring/create?deviceToken=" + token + "&loc=" + loc + "&radius=6&name=" + name.replace(" ", "+") + "&toggle=" + toggle);
        // Keeps the digits after the id key of the JSON answer: an answer holding "id":42 gives
        // 42. An answer without that key stays unchanged, and parseInt then throws.
        return Integer.parseInt(answer.replaceAll(".*\"id\":(\\d+).*", "$1"));
    }

    private String serverRing(int id) throws IOException {
        // The list quotes ids as strings; the match runs from the ring's id to its first closing
        // brace, and null means the server no longer lists the ring.
        java.util.regex.Matcher found = java.util.regex.Pattern.compile("\\{\"id\":\"" + id + "\"[^}]*\\}")
                .matcher(server("/ring/list?deviceToken=" + token));
        return found.find() ? found.group() : null;
    }

    private static void save(int slot, int id, String name, String address, double lat, double lng, boolean current, boolean on, int radius) {
        // Fills every field the list and the rows read, then stores the model at the given slot.
        LocationPreferenModel model = new LocationPreferenModel();
        model.setId(id);
        model.setName(name);
        model.setAddress(address);
        model.setLatitude(lat);
        model.setLongitude(lng);
        model.setCurent(current);
        model.setOn(on);
        model.setRadius(radius);
        LightningPreferences.saveLocationValue(model, slot);
    }

    private Fragment content() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private void openList() {
        // Drawer item 1 opens the location list; the idle lets the fragment transaction commit.
        shadowOf((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(1);
        idle();
        assertTrue(content() instanceof LocationManagerFragment);
    }

    private View row(int position) {
        ListView list = (ListView) activity.findViewById(R.id.lv_location);
        // Rows are laid out on the main looper, so 50 ms of looper time passes before the child is
        // read; getChildAt indexes only the laid-out children.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return list.getChildAt(position);
    }

    private static AlertDialog latestDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns the dialog itself, unlike alertMessage(), so its views can be searched.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aRingAddedAtASearchedAddressJoinsTheListTheSlotsAndTheServer() throws IOException {
        ShadowPlaces.add("Changi Airport", 1.3644, 103.9915);
        openList();
        activity.findViewById(R.id.btn_add_new_location).performClick();
        idle();
        assertTrue(content() instanceof MapSearchAddress);
        EditText search = (EditText) activity.findViewById(R.id.txtSearchMapAddress);
        search.setText("changi airport");
        // An Enter key-up starts the search; waitFor() then waits for the dialog holding the
        // result list.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> latestDialog() != null && latestDialog().findViewById(R.id.lv_searchmap) != null);
        shadowOf((ListView) latestDialog().findViewById(R.id.lv_searchmap)).performItemClick(0);
        idle();
        // The picked result becomes a marker on the search map; clicking its info window opens
        // AddEditLocationName with the place name filled in.
        GoogleMap map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapSearch)).getMap();
        Marker marker = map.getMarkers().get(0);
        assertEquals("Changi Airport", marker.getTitle());
        map.getOnInfoWindowClickListener().onInfoWindowClick(marker);
        idle();
        assertTrue(content() instanceof AddEditLocationName);
        EditText name = (EditText) activity.findViewById(R.id.txtAddress);
        assertEquals("Changi Airport", name.getText().toString());
        // An empty name is refused with an alert; its negative button closes the alert and leaves
        // the form open.
        name.setText("");
        activity.findViewById(R.id.btnSave).performClick();
        idle();
        assertEquals("Address invalid !", alertMessage());
        clickAlert(AlertDialog.BUTTON_NEGATIVE);
        name.setText("Airport");
        activity.findViewById(R.id.btnSave).performClick();
        // Saving creates the ring on the server, so waitFor() lets that round trip finish until
        // the list is back.
        waitFor(() -> content() instanceof LocationManagerFragment);

        // The new ring takes slot 1, the first after the current location; its row shows the typed
        // name and the address found.
        View added = row(1);
        assertEquals("Airport", text(added, R.id.tv_my_location_name));
        assertEquals("Changi Airport", text(added, R.id.tv_cur_loca_name));
        LocationPreferenModel slot = LightningPreferences.getLocationPreferenModel(1);
        assertEquals("Airport", slot.getName());
        assertEquals(1.3644, slot.getLatitude(), 1e-9);
        assertTrue(slot.getId() > 0 && slot.isOn());
        // The server stores loc as "latitude,longitude" text taken from the searched place.
        assertTrue(server("/ring/list?deviceToken=" + token).contains("\"id\":\"" + slot.getId() + "\",\"name\":\"Airport\",\"loc\":\"1.3644,103.9915\""));

        List<Integer> sent = new ArrayList<>();
        // Registered only now, so only broadcasts sent when leaving the list are recorded.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent.getIntExtra("completed", -1));
            }
        }, new IntentFilter(MainActivity.LOCAL_INTENT_EVENT));
        activity.onBackPressed();
        idle();
        // Leaving the list sends the local broadcast with completed set to 72013 and shows the
        // map.
        assertTrue(sent.contains(72013));
        assertTrue(content() instanceof MapFrament);
        boolean drawn = false;
        for (Circle circle : ((MapFrament) content()).getMap().getCircles()) {
            // Radius 6 in the slot is drawn as a 6000 m circle; one circle at the new ring's
            // latitude is enough.
            drawn |= circle.getCenter().latitude == 1.3644 && circle.getRadius() == 6000;
        }
        assertTrue(drawn);
    }

    @Test
    public void theListShowsTheSlotsHidesAddWhenFullAndDeletesAfterConfirmation() throws IOException {
        // With slots 0 to 3 filled, the list hides the add button; slot 2 is off, with radius 8.
        save(1, ring("Home", "1.3,103.8", 1), "Home", "Home Street", 1.3, 103.8, false, true, 6);
        int office = ring("Office", "1.29,103.85", 0);
        save(2, office, "Office", "Office Road", 1.29, 103.85, false, false, 8);
        save(3, ring("Gym", "1.33,103.9", 1), "Gym", "Gym Lane", 1.33, 103.9, false, true, 6);
        openList();
        View add = activity.findViewById(R.id.btn_add_new_location);
        assertEquals(View.INVISIBLE, add.getVisibility());
        // Row 0, the current location, has neither edit nor delete.
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.btn_edit_location).getVisibility());
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.btn_delete_location).getVisibility());
        assertEquals("Office Road", text(row(2), R.id.tv_cur_loca_name));
        assertFalse(((ToggleButton) row(2).findViewById(R.id.btn_onoff_my_location_item)).isChecked());
        // Radius 8 shows as spinner position 1 and radius 6 as position 0.
        assertEquals(1, ((Spinner) row(2).findViewById(R.id.ring_radius)).getSelectedItemPosition());
        assertTrue(((ToggleButton) row(1).findViewById(R.id.btn_onoff_my_location_item)).isChecked());
        assertEquals(0, ((Spinner) row(1).findViewById(R.id.ring_radius)).getSelectedItemPosition());

        // Deleting asks first, with the ring's name before the confirmation text.
        row(2).findViewById(R.id.btn_delete_location).performClick();
        idle();
        assertEquals("Office " + activity.getString(R.string.confrim_delete_location), alertMessage());
        clickAlert(AlertDialog.BUTTON_POSITIVE);
        // After the delete, Gym moves up from slot 3 to slot 2 and slot 3 reads id -111; the list
        // drops to 3 rows and add shows again.
        waitFor(() -> LightningPreferences.getLocationPreferenModel(3).getId() == -111);
        assertEquals("Gym", LightningPreferences.getLocationPreferenModel(2).getName());
        assertEquals(3, ((ListView) activity.findViewById(R.id.lv_location)).getCount());
        assertEquals(View.VISIBLE, add.getVisibility());
        // The ring is gone from the server's list too.
        assertEquals(null, serverRing(office));
    }

    @Test
    public void renameSwitchAndRadiusSendRingUpdate() throws IOException {
        int home = ring("Home", "1.3,103.8", 1);
        save(1, home, "Home", "Home Street", 1.3, 103.8, false, true, 6);
        int office = ring("Office", "1.29,103.85", 0);
        save(2, office, "Office", "Office Road", 1.29, 103.85, false, false, 6);
        openList();

        // The edit page opens with the stored name; saving a new one sends an update that keeps
        // the location, the radius and the off state.
        row(2).findViewById(R.id.btn_edit_location).performClick();
        idle();
        EditText name = (EditText) activity.findViewById(R.id.txtAddress);
        assertEquals("Office", name.getText().toString());
        name.setText("Work");
        activity.findViewById(R.id.btnSave).performClick();
        waitFor(() -> content() instanceof LocationManagerFragment);
        assertEquals("Work", text(row(2), R.id.tv_my_location_name));
        assertEquals("Work", LightningPreferences.getLocationPreferenModel(2).getName());
        assertFalse(LightningPreferences.getLocationPreferenModel(2).isOn());
        assertTrue(serverRing(office).contains("\"name\":\"Work\",\"loc\":\"1.29,103.85\",\"radius\":\"6\",\"toggle\":\"0\""));

        // The toggle turns slot 1 off both locally and on the server, as toggle 0.
        row(1).findViewById(R.id.btn_onoff_my_location_item).performClick();
        waitFor(() -> !LightningPreferences.getLocationPreferenModel(1).isOn());
        assertTrue(serverRing(home).contains("\"toggle\":\"0\""));

        ((Spinner) row(1).findViewById(R.id.ring_radius)).setSelection(1);
        // Looper time passed through row() lets the spinner's selection callback run, which sends
        // the radius change.
        row(1);
        waitFor(() -> LightningPreferences.getLocationPreferenModel(1).getRadius() == 8);
        // The server gets radius 8 and keeps the toggle 0 set before.
        assertTrue(serverRing(home).contains("\"radius\":\"8\",\"toggle\":\"0\""));
    }

    @Test
    public void aRingTheServerDroppedLeavesTheListAndAFailureKeepsTheOldValue() throws IOException {
        // Two rings are created and then deleted on the server while still saved in slots 1 and 2,
        // so the app holds ids the server no longer has.
        int[] gone = new int[2];
        for (int i = 0; i < 2; i++) {
            gone[i] = ring("Gone", "1.3,103.8", 1);
            server("/ring/delete?deviceToken=" + token + "&id=" + gone[i]);
            save(i + 1, gone[i], "Gone" + i, "Old Road", 1.3, 103.8, false, true, 6);
        }
        save(3, ring("Home", "1.31,103.81", 1), "Home", "Home Street", 1.31, 103.81, false, true, 6);
        openList();

        // Toggling a dropped ring takes it off the list: the slots below move up, slot 3 reads
        // -111 and Gone1 is in slot 1.
        row(1).findViewById(R.id.btn_onoff_my_location_item).performClick();
        waitFor(() -> LightningPreferences.getLocationPreferenModel(3).getId() == -111);
        assertEquals("Gone1", LightningPreferences.getLocationPreferenModel(1).getName());
        // Deleting the other dropped ring, after confirmation, leaves Home in slot 1.
        row(1).findViewById(R.id.btn_delete_location).performClick();
        idle();
        clickAlert(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> LightningPreferences.getLocationPreferenModel(2).getId() == -111);
        assertEquals("Home", LightningPreferences.getLocationPreferenModel(1).getName());

        // With the server stopped, each change fails with the str_setting_not_save alert and the
        // row goes back to its old value.
        stopServer();
        try {
            Spinner radius = (Spinner) row(1).findViewById(R.id.ring_radius);
            radius.setSelection(1);
            // Looper time through row() lets the selection callback run and start the update.
            row(1);
            waitFor(() -> activity.getString(R.string.str_setting_not_save).equals(alertMessage()));
            row(1);
            // The spinner is back at position 0 and the slot still holds radius 6.
            assertEquals(0, radius.getSelectedItemPosition());
            assertEquals(6, LightningPreferences.getLocationPreferenModel(1).getRadius());
            clickAlert(AlertDialog.BUTTON_POSITIVE);
            ToggleButton on = (ToggleButton) row(1).findViewById(R.id.btn_onoff_my_location_item);
            on.performClick();
            waitFor(() -> activity.getString(R.string.str_setting_not_save).equals(alertMessage()));
            // After the failed toggle the button stays checked and the slot stays on.
            assertTrue(on.isChecked() && LightningPreferences.getLocationPreferenModel(1).isOn());
        } finally {
            // Restarted even when an assertion fails, for the tests that follow.
            startServer();
        }
    }
}
