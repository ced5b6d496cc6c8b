/*
 * Checks that the splash shows its version, sets DataManager.BASE_URL to the mock server's URL,
 * and only after its 1500 ms delay opens OrganizationActivity and finishes.
 */
package com.dalretia.cronometratge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.dalretia.cronometratge.Activities.OrganizationActivity;
import com.dalretia.cronometratge.Activities.SplashActivity;
import com.dalretia.cronometratge.Managers.DataManager;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashActivityTest extends AppTestBase {

    @Test
    public void failedConfigTakesSavedEndpointAndOpensOrganizationsAfterSplash() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("v1.0.3", ((TextView) splash.findViewById(R.id.version)).getText().toString());

        String endpoint = server.url("/").toString();
        // The URL change arrives asynchronously, so the loop idles the main looper every 10 ms, up
        // to 500 times (about 5 s), until BASE_URL matches.
        for (int i = 0; i < 500 && !endpoint.equals(DataManager.BASE_URL); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(endpoint, DataManager.BASE_URL);
        // Before the splash delay has passed, no activity has been started.
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(OrganizationActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
