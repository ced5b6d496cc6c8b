/*
 * Static helpers shared by the activities: the app's settings in one private preferences file,
 * read and written through the context kept by init; a single loading dialog held in a static
 * field; and the app's dialog builders.
 */
package com.dalretia.cronometratge.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.dalretia.cronometratge.Managers.DataManager;
import com.dalretia.cronometratge.R;

import java.util.UUID;

public class Utils {

    public interface InputDialogListener {
        void onInputDialogAccepted(String text);

        void onInputDialogCanceled();
    }

    private static Context context;
    private static Dialog loading;

    /** Keeps the application context that the static calls below read and write. */
    public static void init(Context appContext) {
        // Keeps the application context rather than the activity, so no activity is held here;
        // calls without a context argument fail until init has run.
        context = appContext.getApplicationContext();
    }

    private static SharedPreferences prefs(Context c) {
        return c.getSharedPreferences("cronometratge", Context.MODE_PRIVATE);
    }

    public static void saveEndpoint(String url) {
        // apply writes to disk in the background, but later reads in this process see the new
        // value at once.
        prefs(context).edit().putString("endpoint", url).apply();
    }

    public static String loadEndpoint() {
        return prefs(context).getString("endpoint", "");
    }

    public static void saveIdValue(String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /**
     * Gives -1 when the key was never saved or has been cleared.
     */
    public static int loadIdValue(String key) {
        return prefs(context).getInt(key, -1);
    }

    public static void clearId(String key) {
        prefs(context).edit().remove(key).apply();
    }

    public static String getUUID(Context c) {
        String uuid = prefs(c).getString("uuid", null);
        // Created on the first request and then kept, so the app keeps one id across runs until
        // its data is cleared.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs(c).edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    public static String buildUrl(String path) {
        return DataManager.BASE_URL + path;
    }

    public static boolean isEmulator() {
        // Guesses an emulator from the build fingerprint, model and hardware names.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu");
    }

    public static void showLoading(Context c, String text) {
        // Only one loading dialog exists at a time, since a new one replaces the old; it shows an
        // indefinite spinner and the user cannot cancel it.
        dismissLoading();
        loading = ProgressDialog.show(c, null, text, true, false);
    }

    public static void dismissLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
        // Cleared even when the dialog was no longer showing, so it is never dismissed twice.
        loading = null;
    }

    public static void showInputDialog(Activity activity, InputDialogListener listener) {
        EditText input = new EditText(activity);
        // Input is masked as a password, and the dialog cannot be cancelled, so only its buttons
        // close it, each calling one listener method.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.contrasenya)
                .setView(input)
                .setCancelable(false)
                .setPositiveButton(R.string.accept, (d, w) -> listener.onInputDialogAccepted(input.getText().toString()))
                .setNegativeButton(android.R.string.cancel, (d, w) -> listener.onInputDialogCanceled())
                .show();
    }

    public static void showErrorDialog(Context c, String title, String message, String button, DialogInterface.OnClickListener listener) {
        // An empty button text falls back to the accept string.
        new AlertDialog.Builder(c)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button.isEmpty() ? c.getString(R.string.accept) : button, listener)
                .show();
    }

    /** The confirm button runs the listener and leaves the dialog open: the caller dismisses it. */
    public static Dialog showActionDialog(Context c, String title, String message, View.OnClickListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(c)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.accept, null)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        // Set after show because the buttons exist only then; replacing the listener this way
        // stops the dialog from dismissing itself on click.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(listener);
        return dialog;
    }
}
