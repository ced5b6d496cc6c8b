/*
 * Reads riders' NFC cards while resumed. onResume shows DataManager.lastPilot, sends the pending
 * times once if DataManager.mustUpdate is set, and claims NDEF tags through foreground dispatch,
 * which onPause releases. Each tag comes back to this same activity through onNewIntent, and its
 * card text, with the tag id in hex, goes to PilotActivity for result.
 */
package com.dalretia.cronometratge.Activities;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.TextView;
import android.widget.Toast;

import com.dalretia.cronometratge.BaseSyncActivity;
import com.dalretia.cronometratge.Managers.DataManager;
import com.dalretia.cronometratge.R;

import java.nio.charset.StandardCharsets;

/**
 * Card-reading screen: each rider's NFC card opens PilotActivity with the card's text.
 */
public class LecturaActivity extends BaseSyncActivity {

    private NfcAdapter mNfcAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lectura);

        // Without an NFC adapter the screen finishes at once, and the later adapter calls check
        // for null.
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (mNfcAdapter == null) {
            Toast.makeText(this, R.string.nfc_not_supported, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((TextView) findViewById(R.id.last_pilot)).setText(DataManager.lastPilot);
        if (DataManager.mustUpdate) {
            // Cleared before syncing, so setting the flag once gives one send; this call only
            // sends times and shows no loading dialog.
            DataManager.mustUpdate = false;
            syncronize(true, false, false, false, false);
        }

        // A single-top intent to this class, so tags reach onNewIntent instead of a new instance.
        // From Android 12 (S) the mutability flag is required, and mutable lets the system add the
        // tag extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);

        if (mNfcAdapter != null)
            mNfcAdapter.enableForegroundDispatch(this, pendingIntent, new IntentFilter[]{ new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED) }, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mNfcAdapter != null)
            mNfcAdapter.disableForegroundDispatch(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (messages == null || messages.length == 0)
            return;
        // Only the first record of the first message is read, and it is taken to be a text record.
        String text = readText(((NdefMessage) messages[0]).getRecords()[0]);
        byte[] id = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
        // E.g. text 'A' with id bytes 04 A1 gives 'A-04A1': %02X prints a byte as its unsigned
        // value. Without an id the text is passed on unchanged.
        if (id != null && id.length > 0) {
            StringBuilder hex = new StringBuilder(text).append('-');
            for (byte b : id)
                hex.append(String.format("%02X", b));
            text = hex.toString();
        }
        Intent pilot = new Intent(this, PilotActivity.class);
        pilot.putExtra("nfc", text);
        startActivityForResult(pilot, 1);
    }

    /** The text of an NDEF text record: a status byte (bit 7 UTF-16, bits 0-5 the language code's length), the language code, the text. */
    private static String readText(NdefRecord record) {
        byte[] payload = record.getPayload();
        // E.g. status 0x02 with language 'ca' makes the text start at index 3.
        int languageLength = payload[0] & 0x3F;
        return new String(payload, 1 + languageLength, payload.length - 1 - languageLength,
                (payload[0] & 0x80) == 0 ? StandardCharsets.UTF_8 : StandardCharsets.UTF_16);
    }
}
