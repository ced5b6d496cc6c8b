/*
 * Base for the app's activities. Each one opens its own Realm in onCreate, closes it in onDestroy
 * and uses it from the server callbacks, which NetworkManager delivers on the main thread.
 * syncronize and syncPilots start Retrofit calls through fetch and return at once; the results are
 * stored later and reported through the syncEnded and syncPilotsEnded hooks, which subclasses
 * override.
 */
package com.dalretia.cronometratge;

import android.app.Activity;
import android.os.BatteryManager;
import android.os.Bundle;

import com.dalretia.cronometratge.Managers.NetworkManager;
import com.dalretia.cronometratge.Models.Calendari;
import com.dalretia.cronometratge.Models.CronoAPI;
import com.dalretia.cronometratge.Models.CronoPilot;
import com.dalretia.cronometratge.Models.Organitzador;
import com.dalretia.cronometratge.Models.Pilot;
import com.dalretia.cronometratge.Models.SyncAPI;
import com.dalretia.cronometratge.Utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import io.realm.Realm;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Opens the Realm for the activity and syncs it with the race server.
 */
public class BaseSyncActivity extends Activity {

    /**
     * Passed to syncEnded to say which part ended; when both parts are asked for, syncEnded is
     * called once for each, in no fixed order.
     */
    public static final int SYNC_DATA = 1;
    public static final int SYNC_CRONOS = 2;

    protected Realm realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Utils gets its context here, so the static preference calls work from any of these
        // activities.
        Utils.init(this);
        Realm.init(this);
        realm = Realm.getDefaultInstance();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    /**
     * sendCronos uploads the times not sent yet, downloadData replaces the stored organisations and
     * races, showLoading shows the loading dialog meanwhile. Each part ends with syncEnded, also when
     * its request fails.
     */
    public void syncronize(boolean sendCronos, boolean downloadData, boolean showLoading, boolean flag4, boolean flag5) {
        if (showLoading) {
            Utils.showLoading(this, "");
        }
        NetworkManager.Service service = NetworkManager.getService();
        if (sendCronos) {
            // These times are marked synched only after the server accepts them; on any failure
            // they stay unsynched and go with the next send.
            List<CronoPilot> pending = realm.where(CronoPilot.class).equalTo("synched", false).findAll();
            ArrayList<CronoAPI> data = new ArrayList<>();
            for (CronoPilot crono : pending) {
                data.add(new CronoAPI(crono));
            }
            // The battery level in percent is sent along with the times.
            int battery = ((BatteryManager) getSystemService(BATTERY_SERVICE)).getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            Runnable end = () -> end(showLoading, SYNC_CRONOS);
            fetch(service.sendCronos(Utils.buildUrl("cronos/cronos_inser.php"), new SyncAPI(data, battery)), body -> {
                realm.executeTransaction(r -> {
                    for (CronoPilot crono : pending) {
                        crono.setSynched(true);
                    }
                });
                end.run();
            }, end);
        }
        if (downloadData) {
            Runnable end = () -> end(showLoading, SYNC_DATA);
            // Races are requested only after the organisations arrive. Both are stored in one
            // transaction that first deletes the old ones, so a failure of either request keeps
            // the old data, and end runs once on every path.
            fetch(service.getOrganitzadors(Utils.buildUrl("organitzadors/organitzadors_data.php")), organitzadors ->
                    fetch(service.getCalendaris(Utils.buildUrl("calendaris/calendaris_data.php")), calendaris -> {
                        realm.executeTransaction(r -> {
                            r.delete(Organitzador.class);
                            r.delete(Calendari.class);
                            r.insertOrUpdate(organitzadors);
                            r.insertOrUpdate(calendaris);
                        });
                        end.run();
                    }, end), end);
        }
    }

    /**
     * The loading dialog is dismissed only when this sync asked for it.
     */
    private void end(boolean showLoading, int what) {
        if (showLoading) {
            Utils.dismissLoading();
        }
        syncEnded(what);
    }

    public void syncEnded(int what) {
    }

    /** Replaces the stored riders with those of the saved race, then calls syncPilotsEnded. */
    public void syncPilots(boolean flag) {
        // loadIdValue gives -1 when no race is saved. The riders are replaced in one transaction,
        // and syncPilotsEnded runs on success and on failure alike.
        fetch(NetworkManager.getService().getPilots(Utils.buildUrl("pilots/pilots_data.php"), Utils.loadIdValue("cursa")), pilots -> {
            realm.executeTransaction(r -> {
                r.delete(Pilot.class);
                r.insertOrUpdate(pilots);
            });
            syncPilotsEnded();
        }, this::syncPilotsEnded);
    }

    public void syncPilotsEnded() {
    }

    private <T> void fetch(Call<T> call, Consumer<T> onBody, Runnable onFailure) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> c, Response<T> response) {
                // A non-2xx answer or an empty body counts as a failure, so onBody never receives
                // null.
                if (response.isSuccessful() && response.body() != null) {
                    onBody.accept(response.body());
                } else {
                    onFailure.run();
                }
            }

            @Override
            public void onFailure(Call<T> c, Throwable t) {
                onFailure.run();
            }
        });
    }
}
