/*
 * Lets the user choose an organizer, a race (cursa) and a zone from three chained spinners, saves
 * the chosen ids, syncs pilots and then opens LecturaActivity. The code treats spinner position 0
 * as "no choice" and maps position p to list index p-1, so a saved id is restored by adding one to
 * its list index. Picking an organizer rebuilds the race spinner, and picking a race rebuilds the
 * zone spinner. While autoNext is still true, the zone step locks all three spinners and starts
 * the pilot sync without a Save tap. The editing flag records whether the spinners are unlocked
 * and is checked again in onResume.
 */
package com.dalretia.cronometratge.Activities;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Spinner;

import com.dalretia.cronometratge.Adapter.GenericSpinnerAdapter;
import com.dalretia.cronometratge.BaseSyncActivity;
import com.dalretia.cronometratge.Managers.DataManager;
import com.dalretia.cronometratge.Managers.NetworkManager;
import com.dalretia.cronometratge.Models.Calendari;
import com.dalretia.cronometratge.Models.Dispositiu;
import com.dalretia.cronometratge.Models.Organitzador;
import com.dalretia.cronometratge.R;
import com.dalretia.cronometratge.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrganizationActivity extends BaseSyncActivity {

    private Spinner spOrganitzacio, spCursa, spZona;
    /**
     * Both lists are read from Realm, and the item at list index i is shown at spinner position
     * i+1.
     */
    private List<Calendari> calendaris;
    private List<Organitzador> organitzadors;
    private Dialog dialog;

    private ImageView edit_btn;
    /**
     * False after disableSP or nextActivity, so onResume knows to lock the spinners again when the
     * user comes back.
     */
    private boolean editing = true;
    /**
     * Every assignment in this class sets it to false (reload, edit, no organizer, no race,
     * single-race auto-pick, resume while locked), so auto-advance can only happen before the
     * first such event.
     */
    private boolean autoNext = true;

    int REQUEST_LOCATION_PERMISSION = 1;

    public OrganizationActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organization);

        spOrganitzacio = findViewById(R.id.organizationSpinner);
        spCursa        = findViewById(R.id.cursaSpinner);
        spZona         = findViewById(R.id.zonaSpinner);

        // Building this spinner starts the chain: its selection listener loads races, and the race
        // listener loads zones.
        loadOrgSpinner();

        findViewById(R.id.desar).setOnClickListener(v -> desarDades());

        findViewById(R.id.reload).setOnClickListener(v -> {
            // Cleared first so that rebuilding the spinners after this data sync does not
            // auto-advance to the next screen.
            autoNext = false;
            syncronize(false,true,true,false, false);
        });



        findViewById(R.id.settings).setOnClickListener(v -> {
            PopupMenu popup = new PopupMenu(OrganizationActivity.this, v);
            popup.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.delete_all:
                        Utils.showLoading(OrganizationActivity.this, "");
                        // Fetches the server parameter USER_ESBORRAT and uses its value as the
                        // password that allows wiping local app data.
                        NetworkManager.getService().deleteAll(Utils.buildUrl("parametres/parametres_data.php"), "USER_ESBORRAT").enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                Utils.dismissLoading();
                                try {
                                    // The body is expected to be a JSON array whose first object
                                    // holds the value under "Valor". A null body or any other
                                    // shape throws and shows the server error dialog.
                                    JSONArray array = new JSONArray(response.body().string());
                                    JSONObject object = array.getJSONObject(0);

                                    String backendPassword = object.optString("Valor","");

                                    Utils.showInputDialog(OrganizationActivity.this,new Utils.InputDialogListener() {
                                        @Override
                                        public void onInputDialogAccepted(String password) {
                                            // App data is cleared only when the typed text equals
                                            // the server value exactly. Any other text shows the
                                            // wrong-password dialog.
                                            if(password.equals(backendPassword)){
                                                clearAppData();
                                            } else {
                                                Utils.showErrorDialog(OrganizationActivity.this, getString(R.string.atencion), getString(R.string.contrasenya_incorrecta), "", null);
                                            }
                                        }

                                        @Override
                                        public void onInputDialogCanceled() {

                                        }
                                    });

                                } catch (Exception e){
                                    Utils.showErrorDialog(OrganizationActivity.this, getString(R.string.error_title), getString(R.string.error_servidor), getString(R.string.accept), null);
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                // On a network failure only the loading indicator is closed, and
                                // no message is shown.
                                Utils.dismissLoading();
                            }
                        });
                        return true;
                    default:
                        return false;
                }
            });
            popup.inflate(R.menu.menu_delete);
            popup.show();
        });

        edit_btn = findViewById(R.id.edit);
        // Stays hidden until disableSP locks the spinners, and becomes the only way to unlock
        // them.
        edit_btn.setVisibility(View.GONE);
        edit_btn.setOnClickListener(v -> {
            autoNext = false;
            enableSP();
        });
    }

    /**
     * Asks for fine and coarse location with request code 1 unless both are already granted.
     */
    public void requestLocationPermission() {
        String [] permissions = new String[] {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };
        if (EasyPermissions.hasPermissions(this, permissions)) {
            //Do nothing
        } else {
            EasyPermissions.requestPermissions(this, "Please grant the location permission", REQUEST_LOCATION_PERMISSION, permissions);
        }
    }

    private void loadOrgSpinner(){
        organitzadors = DataManager.getOrganizations(this.realm);

        GenericSpinnerAdapter dataAdapter = new GenericSpinnerAdapter(this, spOrganitzacio, R.layout.spinner_item, prepareOrganizationsForSpinner(), getString(R.string.seleccionar_organitzacio), true, 3, true);

        spOrganitzacio.setAdapter(dataAdapter);

        // An id that is not in the list gives -1, so the selection becomes position 0 (no choice).
        // For example, a saved organizer at list index 2 is shown at position 3.
        spOrganitzacio.setSelection(getPositionArrayOrganization(Utils.loadIdValue("organitzacio"))+1);

        spOrganitzacio.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // A password is asked only when a real organizer other than the saved one is
                // picked. Restoring the saved organizer or selecting the hint row skips the
                // prompt.
                if(Utils.loadIdValue("organitzacio") != getIdOrganitzacioFromSpinner() && position > 0) {
                    Utils.showInputDialog(OrganizationActivity.this,new Utils.InputDialogListener() {
                        @Override
                        public void onInputDialogAccepted(String password) {
                            if(password.equals(getPasswordOrg())){
                                loadCalendarSpinner();
                                // The zone is cleared because it belongs to the previous race
                                // choice; the race listener enables it again.
                                spZona.setAdapter(null);
                                spZona.setEnabled(false);
                            }else{
                                Utils.showErrorDialog(OrganizationActivity.this, getString(R.string.atencion), getString(R.string.contrasenya_incorrecta), "", null);
                                // Going back to position 0 fires this listener again, and the else
                                // branch then disables the race spinner through
                                // loadCalendarSpinner.
                                spOrganitzacio.setSelection(0);
                            }
                        }

                        @Override
                        public void onInputDialogCanceled() {
                            spOrganitzacio.setSelection(0);
                        }
                    });
                }else{
                    loadCalendarSpinner();
                    spZona.setAdapter(null);
                    spZona.setEnabled(false);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) { }
        });

    }

    /**
     * Does anything only when an organizer is selected; otherwise it disables the race spinner and
     * stops auto-advance.
     */
    private void loadCalendarSpinner() {
        if(spOrganitzacio.getSelectedItemPosition() > 0) {
            spCursa.setEnabled(true);
            calendaris = DataManager.getCalendaris(this.realm, getIdOrganitzacioFromSpinner());
            GenericSpinnerAdapter dataAdapter = new GenericSpinnerAdapter(this, spCursa, R.layout.spinner_item, prepareCalendarsForSpinner(), getString(R.string.seleccionar_cursa), true, 3, true);
            spCursa.setAdapter(dataAdapter);

            // Restores the saved race if it belongs to this organizer. If it does not and there is
            // exactly one race, that race is preselected but autoNext is cleared so the user still
            // has to confirm. With several races the spinner stays at position 0.
            int pos = getPositionArrayCursa(Utils.loadIdValue("cursa"));
            if (pos == -1) {
                if (calendaris.size() == 1) {
                    spCursa.setSelection(1);
                    autoNext = false;
                }
            } else {
                spCursa.setSelection(pos + 1);
            }

            spCursa.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    // Runs for every selection, including position 0, where loadZonesSpinner
                    // clears the saved race and zone.
                    loadZonesSpinner(false);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }
            });
        } else {
            autoNext = false;
            spCursa.setEnabled(false);
        }
    }

    /**
     * force skips the check for a selected race; every call in this class passes false.
     */
    private void loadZonesSpinner(boolean force) {
        if (spCursa.getSelectedItemPosition() > 0 || force) {
            spZona.setEnabled(true);
            ArrayList<String> list = new ArrayList<>();

            // Zones are always the fixed labels "1" to "10", whatever race is selected.
            for (int i = 0; i < 10; i++) {
                list.add(String.valueOf(i + 1));
            }

            GenericSpinnerAdapter dataAdapter = new GenericSpinnerAdapter(this, spZona, R.layout.spinner_item, list, getString(R.string.seleccionar_crono), true, 3, true);

            spZona.setAdapter(dataAdapter);

            // The saved zone number is used directly as the spinner position, because position z
            // holds list index z-1, whose label is z. For example, zone 4 selects position 4,
            // which shows "4". A missing zone (-1) or a value above 10 falls back to position 0.
            int zone = Utils.loadIdValue("zona") == -1 ? 0 : Utils.loadIdValue("zona");
            if (zone > list.size())
                zone = 0;
            spZona.setSelection(zone);
            // Locks the form and syncs pilots, and syncPilotsEnded then moves on to the next
            // screen.
            if (autoNext) {
                disableSP();
                syncPilots(false);
            }
        } else {
            autoNext = false;
            spZona.setEnabled(false);
            // With no race selected, the saved race and zone are removed so a later restore does
            // not reuse them.
            Utils.clearId("cursa");
            Utils.clearId("zona");
        }
    }

    /**
     * Locks all three spinners, dims them to 40% opacity and shows the edit button that calls
     * enableSP.
     */
    private void disableSP() {
        edit_btn.setVisibility(View.VISIBLE);
        spOrganitzacio.setEnabled(false);
        spCursa.setEnabled(false);
        spZona.setEnabled(false);
        spOrganitzacio.setAlpha(0.4f);
        spCursa.setAlpha(0.4f);
        spZona.setAlpha(0.4f);
        editing = false;
    }

    private void enableSP() {
        edit_btn.setVisibility(View.GONE);
        spOrganitzacio.setEnabled(true);
        spCursa.setEnabled(true);
        spZona.setEnabled(true);
        spOrganitzacio.setAlpha(1f);
        spCursa.setAlpha(1f);
        spZona.setAlpha(1f);
        editing = true;
    }

    @Override
    public void syncEnded(int what){
        super.syncEnded(what);
        // Only a data sync rebuilds the spinners, so the reload button shows freshly synced
        // organizers.
        if(what == SYNC_DATA){
            loadOrgSpinner();
        }
    }

    private ArrayList<String> prepareOrganizationsForSpinner(){
        ArrayList<String> list = new ArrayList<>();
        for (Organitzador o:organitzadors) {
            list.add(o.getNom());
        }
        return list;
    }

    private ArrayList<String> prepareCalendarsForSpinner(){
        ArrayList<String> list = new ArrayList<>();
        for (Calendari calendari:calendaris) {
            list.add(calendari.getDescripcio());
        }
        return list;
    }

    /**
     * Linear search that returns the first index with a matching organizer id, or -1 when none
     * matches.
     */
    private int getPositionArrayOrganization(int id){
        int pos = -1;
        for (int i = 0; i < organitzadors.size(); i++) {
            if(organitzadors.get(i).getIdOrganitzador() == id){
                pos = i;
                break;
            }
        }
        return pos;
    }

    private int getPositionArrayCursa(int id){
        int pos = -1;
        for (int i = 0; i < calendaris.size(); i++) {
            if(calendaris.get(i).getIdCursa() == id){
                pos = i;
                break;
            }
        }
        return pos;
    }

    private void desarDades(){
        // All three spinners must be past the hint row; otherwise a missing-data error is shown
        // and nothing is saved.
        if(spCursa.getSelectedItemPosition() > 0 && spOrganitzacio.getSelectedItemPosition() > 0 && spZona.getSelectedItemPosition() > 0) {
            Utils.saveIdValue("cursa", calendaris.get(spCursa.getSelectedItemPosition() - 1).getIdCursa());
            Utils.saveIdValue("organitzacio", getIdOrganitzacioFromSpinner());
            // Stores the zone label parsed as a number, which equals its spinner position (see
            // loadZonesSpinner).
            Utils.saveIdValue("zona", Integer.parseInt(spZona.getSelectedItem().toString()));
            syncPilots(false);
        } else {
            Utils.showErrorDialog(this, getString(R.string.error_title), getString(R.string.error_falten_dades), getString(R.string.accept), null);
        }
    }

    /**
     * When unlocked, registers this device with the server for the chosen race, organizer and zone
     * (id -1 plus the device UUID). It continues to the pilot sync whether the call succeeds or
     * fails.
     */
    private void goToNext() {
        if(editing) {
            Dispositiu dispositiu = new Dispositiu(-1, calendaris.get(spCursa.getSelectedItemPosition() - 1).getIdCursa(), getIdOrganitzacioFromSpinner(), Integer.valueOf(spZona.getSelectedItem().toString()), Utils.getUUID(this));
            ArrayList<Dispositiu> list = new ArrayList<>();
            list.add(dispositiu);

            Utils.showLoading(this, "");
            NetworkManager.getService().sendDispositiu(Utils.buildUrl("dispositius/dispositius_zona_inser.php"), list).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    syncPilots(false);
                    Utils.dismissLoading();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    syncPilots(false);
                }
            });
        } else {
            syncPilots(false);
        }
    }

    @Override
    public void syncPilotsEnded() {
        // Called after the pilot sync, both from Save and from auto-advance.
        cleanOtherCurses();
    }

    public void cleanOtherCurses(){
        // Runs DataManager.deleteOtherCurses inside a Realm write transaction before the next
        // screen opens.
        realm.executeTransaction(DataManager::deleteOtherCurses);
        nextActivity();
    }

    private void nextActivity(){
        Intent mainIntent = new Intent(OrganizationActivity.this, LecturaActivity.class);
        startActivity(mainIntent);
        // Marks the form as locked, so onResume disables the spinners when the user returns from
        // LecturaActivity.
        editing = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When returning with a locked form, autoNext is cleared before locking, so later spinner
        // rebuilds do not auto-advance.
        if(!editing){
            autoNext = false;
            disableSP();
        } else {
            enableSP();
        }

    }

    private int getIdOrganitzacioFromSpinner(){
        // Returns -1 for the hint row, otherwise the id of the organizer at position minus one.
        return spOrganitzacio.getSelectedItemPosition()==0?-1:organitzadors.get(spOrganitzacio.getSelectedItemPosition()-1).getIdOrganitzador();
    }

    private String getPasswordOrg(){
        // Returns "-1" for the hint row; the selection listener only compares passwords for
        // positions above 0.
        return spOrganitzacio.getSelectedItemPosition()==0?"-1":organitzadors.get(spOrganitzacio.getSelectedItemPosition()-1).getPassword();
    }

    private int getMaxZonesFromSpinner(){
        return spCursa.getSelectedItemPosition()==0?0:calendaris.get(spCursa.getSelectedItemPosition()-1).getNControlPas();
    }

    /**
     * On KitKat and later it uses ActivityManager.clearApplicationUserData; on older versions it
     * runs "pm clear" for this package. Exceptions are only printed.
     */
    final void clearAppData()
    {
        try {
            // clearing app data
            if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
                ((ActivityManager)getSystemService(ACTIVITY_SERVICE)).clearApplicationUserData();
            } else {
                String packageName = getApplicationContext().getPackageName();
                Runtime runtime = Runtime.getRuntime();
                runtime.exec("pm clear "+packageName);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
