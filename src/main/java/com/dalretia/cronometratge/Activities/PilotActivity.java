/*
 * Times one pilot identified by an NFC tag and stores the result as an unsynced CronoPilot in
 * Realm. The launching intent must carry "nfc" as "DNI-name" or "DNI-name-uuid"; any other shape
 * closes the screen. A stopwatch built from a Handler and a self-reposting Runnable updates the
 * timer text. Save writes that text with the saved race, organizer and zone ids, flags DataManager
 * and returns RESULT_OK. While the screen is resumed, NFC foreground dispatch sends tag intents to
 * this activity.
 */
package com.dalretia.cronometratge.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalretia.cronometratge.BaseSyncActivity;
import com.dalretia.cronometratge.Managers.DataManager;
import com.dalretia.cronometratge.Models.CronoPilot;
import com.dalretia.cronometratge.R;
import com.dalretia.cronometratge.Utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class PilotActivity extends BaseSyncActivity {

    private NfcAdapter mNfcAdapter;

    private Button resetButton, startButton;

    private String name = "", DNI = "", NFC_UUID = "";
    /**
     * Set in the constructor. On an emulator the NFC adapter is never looked up, so mNfcAdapter
     * stays null.
     */
    private Boolean isEmulator;

    private Dialog mDialog;

    private TextView timerText;

    private long startTime = 0L;
    private Handler handler = new Handler();

    private long timeInMilliseconds = 0L;
    private long timeSwapBuff = 0L;
    private long updatedTime = 0L;

    private boolean isRunning = false;

    public PilotActivity(){
        isEmulator = Utils.isEmulator();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pilot);

        if(!getIntent().hasExtra("nfc")){
            Toast.makeText(PilotActivity.this, getString(R.string.nfc_error_format), Toast.LENGTH_LONG).show();
            finish();
        } else {
            // The split is on "-", so a name that contains a hyphen gives more than three parts
            // and is rejected.
            final String[] vector = getIntent().getStringExtra("nfc").split("-");
            if(vector.length != 2 && vector.length != 3){ //DNI o UUID no existe
                Toast.makeText(PilotActivity.this, getString(R.string.nfc_error_format), Toast.LENGTH_LONG).show();
                finish();
            } else {
                DNI = vector[0];
                name = vector[1].trim();

                // Parse DNI
                DNI = DNI.trim();
                DNI = DNI.replace("-","");
                DNI = DNI.replace(" ","");
                // A leading lowercase 'n' is dropped from the DNI.
                if (!DNI.isEmpty() && DNI.charAt(0) == 'n')
                    DNI = DNI.substring(1);
                // Keeps only the last nine characters; for example "0012345678Z" (11 characters)
                // becomes "12345678Z".
                if (DNI.length() > 9)
                    DNI = DNI.substring(DNI.length()-9);

                if(vector.length == 3)
                    NFC_UUID = vector[2];

                ((TextView)findViewById(R.id.pilot)).setText(name);
            }
        }

        findViewById(R.id.back_button).setOnClickListener(v -> finish());

        findViewById(R.id.desar).setOnClickListener(v -> saveData());

        // Without an NFC adapter on real hardware the screen closes, and return skips the timer
        // setup.
        if(!isEmulator) {
            mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
            if (mNfcAdapter == null) {
                Toast.makeText(PilotActivity.this, R.string.nfc_not_supported, Toast.LENGTH_LONG).show();
                finish();
                return;
            }
        }

        timerText = findViewById(R.id.timer_text);
        startButton = findViewById(R.id.start_button);
        resetButton = findViewById(R.id.reset_button);

        startButton.setOnClickListener(v -> {
            if(!isRunning) {
                startButton.setText("STOP");
                startButton.setBackgroundColor(getResources().getColor(R.color.orange));
                // The elapsed time is measured from this moment and added to timeSwapBuff, so a
                // restart continues from the previous total.
                startTime = System.currentTimeMillis();
                handler.postDelayed(updateTimerThread, 0);
                isRunning = true;
            } else {
                startButton.setText("START");
                startButton.setBackgroundColor(getResources().getColor(R.color.green));
                // Banks the current run. For example, run for 3000 ms and stop, so timeSwapBuff is
                // 3000; start again, and after 500 ms the display shows 3500 ms.
                timeSwapBuff += timeInMilliseconds;
                handler.removeCallbacks(updateTimerThread);
                isRunning = false;
            }
        });

        resetButton.setOnClickListener(v -> {
            mDialog = Utils.showActionDialog(PilotActivity.this, getString(R.string.atencion), getString(R.string.confirm_reset), v1 -> {
                // Runs only after the user confirms in the dialog; it zeroes every counter and
                // stops the update loop.
                timeSwapBuff = 0L;
                timeInMilliseconds = 0L;
                updatedTime = 0L;
                timerText.setText("00:00:00.000");
                handler.removeCallbacks(updateTimerThread);
                startButton.setText("START");
                startButton.setBackgroundColor(getResources().getColor(R.color.green));
                isRunning = false;
                mDialog.dismiss();
            });
        });

    }

    private Runnable updateTimerThread = new Runnable() {
        public void run() {
            // For example, updatedTime 3723456 ms gives 3723 s, then 62 min and 1 h, leaving 2
            // min, 3 s and 456 ms, displayed as 01:02:03.456.
            timeInMilliseconds = System.currentTimeMillis() - startTime;
            updatedTime = timeSwapBuff + timeInMilliseconds;
            int secs = (int) (updatedTime / 1000);
            int mins = secs / 60;
            int hours = mins / 60;
            mins = mins % 60;
            secs = secs % 60;

            int milliseconds = (int) (updatedTime % 1000);
            timerText.setText(String.format("%02d:%02d:%02d.%03d", hours, mins, secs, milliseconds));
            // Re-posts itself with no delay, so it runs again on the next turn of the main loop
            // until removeCallbacks stops it.
            handler.postDelayed(this, 0);
        }
    };

    /**
     * Stores the time as the displayed string, so a running stopwatch saves its last rendered
     * value.
     */
    private void saveData(){

        Log.i("logging_trial","SAVING DATA");

        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());

        // All writes must be wrapped in a transaction to facilitate safe multi threading
        realm.beginTransaction();

        // Add a person
        CronoPilot pilot = realm.createObject(CronoPilot.class, DataManager.getLastIndex(realm));
        pilot.setDNI(DNI);
        pilot.setNFCuuid(NFC_UUID);
        pilot.setIdCursa(Utils.loadIdValue("cursa"));
        pilot.setIdOrganitzador(Utils.loadIdValue("organitzacio"));
        pilot.setCrono(Utils.loadIdValue("zona"));
        pilot.setTempsTotal(timerText.getText().toString());
        pilot.setSynched(false);
        pilot.setUUID(Utils.getUUID(PilotActivity.this));

        realm.commitTransaction();

        DataManager.lastPilot = DNI;
        // These static fields pass the saved DNI and a refresh request to other screens.
        DataManager.mustUpdate = true;

        Toast.makeText(PilotActivity.this, String.format(getString(R.string.dades_desades), name), Toast.LENGTH_LONG).show();

        setResult(Activity.RESULT_OK);
        finish();

    }

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter tech = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        IntentFilter tag = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);

        IntentFilter[] nfcIntentFilter = new IntentFilter[]{ tech, tag, ndef };

        // SINGLE_TOP makes tag intents return to this instance through onNewIntent instead of
        // opening a new one. Android S and later require the FLAG_IMMUTABLE (or mutable) flag.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);

        if (mNfcAdapter != null)
            mNfcAdapter.enableForegroundDispatch(this, pendingIntent, nfcIntentFilter, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Foreground dispatch has to be turned off while paused, matching enableForegroundDispatch
        // in onResume.
        if (mNfcAdapter != null)
            mNfcAdapter.disableForegroundDispatch(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the update loop so the Runnable is not posted after the activity is gone.
        handler.removeCallbacks(updateTimerThread);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only calls super, so a tag scanned on this screen does not change the pilot being timed.
        super.onNewIntent(intent);
    }

}
