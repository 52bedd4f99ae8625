/*
 * Opens SplashActivity and checks that it first holds the loading fragment. Once one second of
 * main-looper time has run, it checks for the terms fragment, whose header and agree button show
 * the expected string resources.
 */
package com.cyvoria.lightning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.cyvoria.lightning.fragment.SplashLoadingFragment;
import com.cyvoria.lightning.fragment.TeamOfUseFragment;

import java.time.Duration;

import org.junit.Test;

public class SplashActivityTest extends AppTest {

    @Test
    public void startShowsLoadingThenTerms() {
        SplashActivity activity = start(SplashActivity.class);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof SplashLoadingFragment);

        // Moves the main looper's clock on one second and runs whatever falls due, which must
        // include the switch to the terms page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof TeamOfUseFragment);
        assertEquals(activity.getString(R.string.txtTeamOfUseHeaderText),
                ((TextView) activity.findViewById(R.id.txtHeaderText)).getText().toString());
        assertEquals(activity.getString(R.string.btn_Agree_Text),
                ((TextView) activity.findViewById(R.id.btnBottom)).getText().toString());
    }
}
