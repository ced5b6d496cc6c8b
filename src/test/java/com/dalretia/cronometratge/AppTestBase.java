/*
 * Base for the app's tests. Each test gets a fresh MockWebServer through the rule and its own
 * AppLauncher, and before each test the app's saved endpoint points at that server. Tests queue
 * answers with answer before the step that makes the requests, and the server hands them out in
 * queue order, whatever the path.
 */
package com.dalretia.cronometratge;

import static org.robolectric.Shadows.shadowOf;

import android.widget.Spinner;
import android.widget.TextView;

import com.dalretia.cronometratge.Activities.SplashActivity;
import com.dalretia.cronometratge.Utils.Utils;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app run from its start by AppLauncher, with its saved endpoint at a MockWebServer. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Two organisations with passwords, three races (two of them under organisation 1) and two
     * riders.
     */
    static final String ORGS = "[{\"IdOrganitzador\":1,\"Nom\":\"MC Berga\",\"Password\":\"berga\"},{\"IdOrganitzador\":2,\"Nom\":\"MC Solsona\",\"Password\":\"solsona\"}]";
    static final String CURSES = "[{\"IdCursa\":10,\"IdOrganitzador\":1,\"Descripcio\":\"Trial\"},{\"IdCursa\":11,\"IdOrganitzador\":1,\"Descripcio\":\"Enduro\"},{\"IdCursa\":20,\"IdOrganitzador\":2,\"Descripcio\":\"Solsona\"}]";
    static final String PILOTS = "[{\"Id\":1,\"NomComplert\":\"Joan Garcia\",\"DNI\":\"12345678Z\"},{\"Id\":2,\"NomComplert\":\"Marta Puig\",\"DNI\":\"87654321X\"}]";

    @Rule
    public final MockWebServer server = new MockWebServer();
    final AppLauncher app = new AppLauncher();

    @Before
    public void saveEndpoint() {
        // Utils needs the application context before the endpoint can be saved.
        Utils.init(RuntimeEnvironment.getApplication());
        Utils.saveEndpoint(server.url("/").toString());
    }

    void answer(String... bodies) {
        for (String body : bodies) {
            // Each answer serves the next request that reaches the server, so answers must be
            // queued in the order the app makes its requests.
            server.enqueue(new MockResponse().setBody(body));
        }
    }

    /** Starts the app and downloads the organisations and races with the reload button. */
    void startWithData() {
        app.start(SplashActivity.class);
        // Organisations first, then races: the order in which the reload download requests them.
        answer(ORGS, CURSES);
        app.step("click reload");
    }

    /** Picks organisation 1 with its password, its first race and zone 3. */
    void pickPost() {
        startWithData();
        // Position 1 is the first real item after the hint, and the password dialog that follows
        // is answered with that organisation's password.
        app.step("pick organizationSpinner 1");
        app.step("type berga");
        app.step("pick cursaSpinner 1");
        app.step("pick zonaSpinner 3");
    }

    Spinner spinner(String id) {
        return (Spinner) app.view(id);
    }

    String text(String id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
