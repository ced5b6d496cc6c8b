/*
 * Tests the reading screen and the rider screen it opens, each starting from a saved post: zone 3
 * on the first race of organisation 1. Cards are delivered with the card step, and saved times are
 * checked both in the default Realm and in what the mock server received.
 */
package com.dalretia.cronometratge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.os.Looper;

import com.dalretia.cronometratge.Activities.LecturaActivity;
import com.dalretia.cronometratge.Activities.PilotActivity;
import com.dalretia.cronometratge.Models.CronoPilot;
import com.dalretia.cronometratge.Utils.Utils;

import io.realm.Realm;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Reading riders' cards, timing them, saving and sending their times: from the saved post on. */
public class LecturaActivityTest extends AppTestBase {

    @Before
    public void toReadingScreen() {
        // The riders' answer is queued before desar, which requests them.
        pickPost();
        answer(PILOTS);
        app.step("click desar");
    }

    @Test
    public void cardOpensRiderScreenWithTextAndTagId() {
        app.step("card 12345678Z-Joan Garcia#04A1B2C3");

        assertTrue(app.current() instanceof PilotActivity);
        // The rider screen gets the card text, a dash, and the tag id in upper-case hex.
        assertEquals("12345678Z-Joan Garcia-04A1B2C3", app.current().getIntent().getStringExtra("nfc"));
        assertEquals("Joan Garcia", text("pilot"));
    }

    @Test
    public void stopwatchStartsStopsAndResets() {
        app.step("card 12345678Z-Joan Garcia#04A1B2C3");
        Activity pilot = app.current();
        app.step("click start_button");
        assertEquals("STOP", text("start_button"));
        assertEquals(pilot.getColor(R.color.orange), ((ColorDrawable) app.view("start_button").getBackground()).getColor());
        // The timer text has moved from zero within the 600 ms that the step runs.
        assertNotEquals("00:00:00.000", text("timer_text"));

        app.step("click start_button");
        assertEquals("START", text("start_button"));
        assertEquals(pilot.getColor(R.color.green), ((ColorDrawable) app.view("start_button").getBackground()).getColor());
        String stopped = text("timer_text");
        app.step("click reset_button");
        // Cancelling the reset dialog keeps the stopped time.
        app.step("cancel");
        assertEquals(stopped, text("timer_text"));

        app.step("click reset_button");
        app.step("ok");
        assertEquals("00:00:00.000", text("timer_text"));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        app.step("click start_button");
        app.step("click back_button");
        assertTrue(app.current() instanceof LecturaActivity);
        // An idle main looper after leaving shows that no timer task is still posted.
        assertTrue("the stopwatch stops with its screen", shadowOf(Looper.getMainLooper()).isIdle());
    }

    @Test
    public void cardWithoutNameShowsFormatErrorAndCloses() {
        // A text with no dash is rejected with a toast, and the reading screen stays on top.
        app.step("card JUSTONEWORD");

        assertEquals("Format de targeta NFC incorrecte", ShadowToast.getTextOfLatestToast());
        assertTrue(app.current() instanceof LecturaActivity);
    }

    @Test
    public void desarStoresTheShownTime() {
        app.step("card n 12345678Z-Joan Garcia#04A1B2C3");
        Activity pilot = app.current();
        app.step("click start_button");
        app.step("click start_button");
        // Read after stopping, so it must match the stored total exactly.
        String shown = text("timer_text");
        app.step("click desar");

        // desar ends the rider screen with RESULT_OK for LecturaActivity, which opened it for
        // result.
        assertEquals(Activity.RESULT_OK, shadowOf(pilot).getResultCode());
        assertEquals("Dades desades: Joan Garcia", ShadowToast.getTextOfLatestToast());
        CronoPilot time = Realm.getDefaultInstance().where(CronoPilot.class).findAll().get(0);
        assertEquals("12345678Z", time.getDNI());
        assertEquals("04A1B2C3", time.getNFCuuid());
        // 10, 1 and 3 are the race, organisation and zone that pickPost chose.
        assertEquals(10, time.getIdCursa());
        assertEquals(1, time.getIdOrganitzador());
        assertEquals(3, time.getCrono());
        assertEquals(shown, time.getTempsTotal());
        assertFalse(time.getSynched());
        assertEquals(Utils.getUUID(pilot), time.getUUID());
    }

    @Test
    public void timesNotSentYetGoTogetherOnceTheServerTakesThem() throws Exception {
        BatteryManager battery = (BatteryManager) RuntimeEnvironment.getApplication().getSystemService(Context.BATTERY_SERVICE);
        // The battery level that the send must report.
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 77);
        // The first send fails, so the first time stays unsynched and is sent again with the
        // second.
        server.enqueue(new MockResponse().setResponseCode(500));
        app.step("card 12345678Z-Joan Garcia#04A1B2C3");
        app.step("click desar");
        answer("{\"rebuts\":2}");
        app.step("card 87654321X-Marta Puig#04D4E5F6");
        app.step("click desar");

        RecordedRequest sent = null;
        // Requests are taken in order: organisations, races and riders from setup, then one send
        // per saved time; the fifth is the second send, which carries both times.
        for (int i = 0; i < 5; i++) {
            sent = server.takeRequest();
        }
        assertEquals("/cronos/cronos_inser.php", sent.getPath());
        JSONObject body = new JSONObject(sent.getBody().readUtf8());
        assertEquals(77, body.getInt("battery"));
        assertEquals("1.0.3", body.getString("app_version"));
        assertEquals("12345678Z", body.getJSONArray("data").getJSONObject(0).getString("dni"));
        assertEquals("87654321X", body.getJSONArray("data").getJSONObject(1).getString("dni"));
        List<CronoPilot> times = Realm.getDefaultInstance().where(CronoPilot.class).findAll();
        assertEquals(2, times.size());
        // Both times are marked synched once the second send succeeds.
        assertTrue(times.get(0).getSynched() && times.get(1).getSynched());
    }
}
