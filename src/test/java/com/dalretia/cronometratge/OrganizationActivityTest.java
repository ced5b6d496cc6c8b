package com.dalretia.cronometratge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.Spinner;

import com.dalretia.cronometratge.Activities.LecturaActivity;
import com.dalretia.cronometratge.Activities.OrganizationActivity;
import com.dalretia.cronometratge.Activities.SplashActivity;
import com.dalretia.cronometratge.Models.CronoPilot;
import com.dalretia.cronometratge.Models.Pilot;
import com.dalretia.cronometratge.Utils.Utils;

import io.realm.Realm;
import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class OrganizationActivityTest extends AppTestBase {

    @Test
    public void reloadDownloadsOrganizationsWithLoadingDialog() throws Exception {
        app.start(SplashActivity.class);
        answer(ORGS, CURSES);
        app.view("reload").performClick();
        // The check comes before app.run, so it sees the dialog while the download is still
        // pending.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        app.run(600);

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // MockWebServer hands recorded requests back in arrival order, so the organizations list
        // must be the first call.
        assertEquals("/organitzadors/organitzadors_data.php", server.takeRequest().getPath());
        Spinner organizations = spinner("organizationSpinner");
        // Index 0 is an entry that exists even with no data (the failed reload below leaves a
        // count of 1), so the two downloaded organizations sit at 1 and 2.
        assertEquals(3, organizations.getCount());
        assertEquals("MC Solsona", organizations.getItemAtPosition(2));
    }

    @Test
    public void failedReloadStillEndsTheSync() {
        app.start(SplashActivity.class);
        // A 500 answer must close the dialog just as success does, and the spinner keeps only its
        // default entry.
        server.enqueue(new MockResponse().setResponseCode(500));
        app.step("click reload");

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, spinner("organizationSpinner").getCount());
    }

    @Test
    public void organizationAsksItsPassword() {
        startWithData();
        app.step("pick organizationSpinner 1");
        app.step("type wrong");
        assertEquals("Contrasenya incorrecta", dialogMessage());
        // A wrong password sends the selection back to the default entry at 0.
        assertEquals(0, spinner("organizationSpinner").getSelectedItemPosition());

        app.step("ok");
        app.step("pick organizationSpinner 1");
        app.step("cancel");
        // Cancelling the password prompt also reverts the selection to 0.
        assertEquals(0, spinner("organizationSpinner").getSelectedItemPosition());

        app.step("pick organizationSpinner 1");
        app.step("type berga");
        Spinner races = spinner("cursaSpinner");
        assertTrue(races.isEnabled());
        // Only after the right password is the race spinner enabled: its default entry plus two
        // races, with "Enduro" at 2.
        assertEquals(3, races.getCount());
        assertEquals("Enduro", races.getItemAtPosition(2));
    }

    @Test
    public void raceFillsZonesAndSavedChoicesComeBackSelected() {
        // The ids are saved before start, so "Enduro" coming back selected means it is the race
        // with id 11.
        Utils.saveIdValue("cursa", 11);
        Utils.saveIdValue("zona", 10);
        startWithData();
        app.step("pick organizationSpinner 1");
        app.step("type berga");

        assertEquals("Enduro", spinner("cursaSpinner").getSelectedItem());
        Spinner zones = spinner("zonaSpinner");
        // Zones are shown as text, so saved zone 10 comes back as "10".
        assertEquals("10", zones.getSelectedItem());
        assertEquals(11, zones.getCount());
    }

    @Test
    public void desarSavesPostDownloadsRidersAndClearsOtherRaces() throws Exception {
        // The later test shows what pickPost picks: "MC Berga" (id 1), "Trial" (id 10) and zone 3,
        // the values asserted below.
        pickPost();
        Realm realm = Realm.getDefaultInstance();
        // Both rows belong to race 99, not the one picked; after saving, only the unsynched row 2
        // must remain, so only synched times of other races are dropped.
        realm.executeTransaction(r -> {
            CronoPilot sent = r.createObject(CronoPilot.class, 1);
            sent.setIdCursa(99);
            sent.setSynched(true);
            CronoPilot unsent = r.createObject(CronoPilot.class, 2);
            unsent.setIdCursa(99);
            unsent.setSynched(false);
        });
        answer(PILOTS);
        app.step("click desar");

        assertEquals(10, Utils.loadIdValue("cursa"));
        assertEquals(1, Utils.loadIdValue("organitzacio"));
        assertEquals(3, Utils.loadIdValue("zona"));
        // The two earlier requests, made while reaching the post, are skipped so that the third is
        // the riders download for race 10.
        server.takeRequest();
        server.takeRequest();
        assertEquals("/pilots/pilots_data.php?IdCursa=10", server.takeRequest().getPath());
        assertEquals(2, realm.where(Pilot.class).findAll().size());
        assertEquals(2, realm.where(CronoPilot.class).findAll().get(0).getIdCronoPilot());
        assertEquals(1, realm.where(CronoPilot.class).findAll().size());
        assertTrue(app.current() instanceof LecturaActivity);
    }

    @Test
    public void desarWithoutZoneShowsError() {
        startWithData();
        app.step("pick organizationSpinner 1");
        app.step("type berga");
        app.step("click desar");

        // Saving with no zone shows "Falten dades" and keeps the user on the organization screen.
        assertEquals("Falten dades", dialogMessage());
        assertTrue(app.current() instanceof OrganizationActivity);
    }

    @Test
    public void savedChoicesComeBackLockedAtNextStartAndEditUnlocks() {
        pickPost();
        answer(PILOTS, PILOTS);
        app.step("click desar");
        app.start(SplashActivity.class);
        // With saved choices, the next start goes straight to LecturaActivity.
        assertTrue(app.current() instanceof LecturaActivity);

        app.step("back");
        Spinner organizations = spinner("organizationSpinner");
        assertEquals("MC Berga", organizations.getSelectedItem());
        assertEquals("Trial", spinner("cursaSpinner").getSelectedItem());
        assertEquals("3", spinner("zonaSpinner").getSelectedItem());
        assertFalse(organizations.isEnabled());
        // Locked choices are disabled and drawn at alpha 0.4, with the edit button shown.
        assertEquals(0.4f, organizations.getAlpha(), 0.001);
        assertEquals(View.VISIBLE, app.view("edit").getVisibility());

        app.step("click edit");
        // Edit unlocks the choices: enabled again, alpha back to 1 and the edit button gone.
        assertTrue(organizations.isEnabled());
        assertEquals(1f, organizations.getAlpha(), 0.001);
        assertEquals(View.GONE, app.view("edit").getVisibility());
    }

    @Test
    public void deleteAllNeedsTheServersPassword() throws Exception {
        app.start(SplashActivity.class);
        // The same password answer is queued twice, to match the two delete_all attempts below.
        answer("[{\"Valor\":\"esborra\"}]", "[{\"Valor\":\"esborra\"}]");
        app.step("click settings");
        app.step("menu delete_all");
        // The password is fetched from the server as the USER_ESBORRAT parameter, not stored in
        // the app.
        assertEquals("/parametres/parametres_data.php?Parametre=USER_ESBORRAT", server.takeRequest().getPath());
        app.step("type wrong");
        assertEquals("Contrasenya incorrecta", dialogMessage());
        ActivityManager activityManager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // Robolectric's ActivityManager shadow records whether clearApplicationUserData ran, so a
        // wrong password must leave it false.
        assertFalse(shadowOf(activityManager).isApplicationUserDataCleared());

        app.step("menu delete_all");
        app.step("type esborra");
        assertTrue(shadowOf(activityManager).isApplicationUserDataCleared());
    }
}
