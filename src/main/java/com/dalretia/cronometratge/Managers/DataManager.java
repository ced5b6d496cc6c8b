/*
 * Static state shared by the activities, together with the Realm queries they use.
 */
package com.dalretia.cronometratge.Managers;

import com.dalretia.cronometratge.Models.Calendari;
import com.dalretia.cronometratge.Models.CronoPilot;
import com.dalretia.cronometratge.Models.Organitzador;
import com.dalretia.cronometratge.Utils.Utils;

import java.util.List;

import io.realm.Realm;

public class DataManager {

    /**
     * Prefix that Utils.buildUrl puts in front of every request path.
     */
    public static String BASE_URL = "";
    public static String lastPilot = "";
    /**
     * Set to make LecturaActivity send the pending times on its next resume; LecturaActivity
     * clears it when it does.
     */
    public static boolean mustUpdate = false;

    public static List<Organitzador> getOrganizations(Realm realm) {
        return realm.where(Organitzador.class).findAll();
    }

    public static List<Calendari> getCalendaris(Realm realm, int idOrganitzador) {
        return realm.where(Calendari.class).equalTo("IdOrganitzador", idOrganitzador).findAll();
    }

    public static int getLastIndex(Realm realm) {
        Number max = realm.where(CronoPilot.class).max("idCronoPilot");
        // Next free id is one more than the highest stored, e.g. 7 gives 8, or 1 when no time is
        // stored.
        return max == null ? 1 : max.intValue() + 1;
    }

    public static void deleteOtherCurses(Realm realm) {
        // Deletes only times of other races that were already sent; unsent times are kept whatever
        // their race.
        realm.where(CronoPilot.class).notEqualTo("IdCursa", Utils.loadIdValue("cursa")).equalTo("synched", true).findAll().deleteAllFromRealm();
    }
}
