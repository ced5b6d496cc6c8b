/*
 * Drives the app under Robolectric as a device with NFC and a person tapping it. launch saves the
 * endpoint, starts the first screen and passes each command to step, printing the screen after
 * each one. Every activity lives in stack, top first. start, and each step through run, lets the
 * main looper work in wall time; meanwhile follow turns started intents into new controllers on
 * top, removes finished ones and resumes whatever is left on top. Tests use the same object
 * through start, step, current, view and screen, so start must come first.
 */
package com.dalretia.cronometratge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalretia.cronometratge.Activities.SplashActivity;
import com.dalretia.cronometratge.Utils.Utils;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app under Robolectric, the Android host here, doing the host's part and no more: a
 * device with NFC, the activity stack (started activities are opened, finished ones closed and the
 * one below resumed), the main thread with its clock keeping pace with the wall clock, and the
 * person's taps. Started by the README's start command, which sets -Dendpoint (the app's saved
 * endpoint setting) and may give -Dsteps: commands separated by ';' (see the README). It prints
 * what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    /**
     * Activity controllers with the resumed one at the head: push and peek act on the head, and
     * iteration runs from top to bottom. follow never removes the last entry.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    @Test
    public void launch() {
        // Utils needs its context before saveEndpoint writes the preferences, and the endpoint is
        // saved before any activity runs.
        Utils.init(RuntimeEnvironment.getApplication());
        Utils.saveEndpoint(System.getProperty("endpoint", "http://127.0.0.1:8765/"));
        start(SplashActivity.class);
        System.out.println(screen());
        for (String step : System.getProperty("steps", "").split(";")) {
            if (!step.isBlank()) {
                step(step.trim());
                System.out.println("> " + step.trim() + "\n" + screen());
            }
        }
    }

    /** Opens the activity on a device with NFC, prints its screen and runs it until it has gone on. */
    public void start(Class<? extends Activity> activity) {
        // Declared before the activity is built, so NfcAdapter.getDefaultAdapter finds an adapter;
        // LecturaActivity finishes with a toast when it finds none.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // setup creates, starts and resumes the activity and makes its window visible, so the
        // first screen can be printed at once.
        stack.push(Robolectric.buildActivity(activity).setup());
        System.out.println(screen());
        run(2500);
    }

    /**
     * Precondition: start has run; on an empty stack peek gives null and this throws a
     * NullPointerException.
     */
    public Activity current() {
        return stack.peek().get();
    }

    /** Runs the main thread for the given wall time, following the activities started and finished. */
    public void run(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long start = System.nanoTime();
        // clock counts the milliseconds the Robolectric clock has been moved on so far. Each pass
        // adds the wall time passed since then, e.g. elapsed 37 with clock 30 moves it 7 ms, so
        // posted delays come due at wall-clock pace.
        long clock = 0;
        for (long elapsed = 0; elapsed < millis; elapsed = (System.nanoTime() - start) / 1_000_000) {
            if (elapsed > clock) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(elapsed - clock));
                clock = elapsed;
            }
            // With no task ready the loop sleeps 5 ms rather than spin; an interrupt ends the run
            // early.
            if (looper.isIdle()) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return;
                }
            } else {
                looper.runOneTask();
            }
            follow();
        }
    }

    private void follow() {
        // getNextStartedActivity removes the intent it returns, so each started activity is built
        // only once; its class is looked up by the intent's component name.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null) {
            // The old top is paused and stopped before the new one is set up, and it stays in the
            // stack below.
            stack.peek().pause().stop();
            try {
                stack.push(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        boolean topFinished = current().isFinishing();
        for (Iterator<ActivityController<? extends Activity>> it = stack.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> controller = it.next();
            // Every finishing activity is destroyed and dropped except the last one left. Only the
            // top was resumed, so only it is paused and stopped first. E.g. [PilotActivity
            // finishing, LecturaActivity] becomes [LecturaActivity], which is then restarted.
            if (controller.get().isFinishing() && stack.size() > 1) {
                if (controller == stack.peek()) {
                    controller.pause().stop();
                }
                controller.destroy();
                it.remove();
            }
        }
        // The new top was stopped when it was covered, so it goes back through restart and resume;
        // this is skipped when it is the last entry and is finishing too.
        if (topFinished && !current().isFinishing()) {
            stack.peek().restart().resume();
        }
    }

    /** One of a person's steps: pick ID POSITION, click ID, type TEXT (into the dialog, then accept), ok, cancel, menu ID, card TEXT[#HEX_ID], back, wait MILLIS. */
    public void step(String step) {
        String[] words = step.split(" ", 2);
        String arg = words.length > 1 ? words[1] : "";
        // Taken before the command runs: type, ok and cancel act on the latest alert dialog and
        // throw a NullPointerException if none was shown.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        switch (words[0]) {
            // Position 0 of the app's spinners is the hint, so real choices start at 1; a missing
            // position throws.
            case "pick":
                String[] pick = arg.split(" ");
                ((Spinner) view(pick[0])).setSelection(Integer.parseInt(pick[1]));
                break;
            case "click":
                view(arg).performClick();
                break;
            // Expects the dialog's set view to be the EditText itself, as Utils.showInputDialog
            // builds it, then presses its positive button.
            case "type":
                ((EditText) shadowOf(dialog).getView()).setText(arg);
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                break;
            case "ok":
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                break;
            case "cancel":
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
                break;
            case "menu":
                PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id(arg)));
                break;
            case "card":
                // Handed straight to the top controller as a new intent, bypassing foreground
                // dispatch; with no '#' the tag id is empty.
                String[] card = arg.split("#");
                stack.peek().newIntent(tag(card[0], card.length > 1 ? card[1] : ""));
                break;
            case "back":
                current().onBackPressed();
                break;
            case "wait":
                // Returns before the trailing run, so wait runs only its own time.
                run(Long.parseLong(arg));
                return;
            default:
                throw new IllegalArgumentException("Unknown step: " + step);
        }
        // Every other step gets 600 ms of running so that its dialogs, toasts, requests and screen
        // changes show in the next print.
        run(600);
    }

    /** The intent that the device delivers for an NFC card holding the text, with the tag's id in hex. */
    public static Intent tag(String text, String hexId) {
        Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED);
        tag.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{ new NdefMessage(NdefRecord.createTextRecord("ca", text)) });
        // Two hex digits make one byte and a trailing odd digit is ignored: '04A1B2C3' gives 04 A1
        // B2 C3, with values above 127 wrapping negative in the cast. An empty hex gives an empty
        // id, which LecturaActivity treats as no id.
        byte[] id = new byte[hexId.length() / 2];
        for (int i = 0; i < id.length; i++) {
            id[i] = (byte) Integer.parseInt(hexId.substring(2 * i, 2 * i + 2), 16);
        }
        return tag.putExtra(NfcAdapter.EXTRA_ID, id);
    }

    public View view(String name) {
        return current().findViewById(id(name));
    }

    private int id(String name) {
        return current().getResources().getIdentifier(name, "id", current().getPackageName());
    }

    /** What the screen shows: the activity, its views' texts, an open dialog and the last toast. */
    public String screen() {
        StringBuilder out = new StringBuilder("[" + current().getClass().getSimpleName() + "]\n");
        dump(current().getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("  dialog:\n");
            dump(dialog.getWindow().getDecorView(), out);
        }
        if (ShadowToast.getLatestToast() != null) {
            out.append("  toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
            // Reset after printing, so the same toast is not reported again on the next screen.
            ShadowToast.reset();
        }
        if (shadowOf((ActivityManager) current().getSystemService(Activity.ACTIVITY_SERVICE)).isApplicationUserDataCleared()) {
            out.append("  the app's data is cleared\n");
        }
        return out.toString();
    }

    private void dump(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String state = (view.isEnabled() ? "" : " (locked)") + (view.getAlpha() < 1 ? " alpha " + view.getAlpha() : "");
        // Checked before ViewGroup because a Spinner is one, so it prints its selection instead of
        // its child views.
        if (view instanceof Spinner) {
            Spinner spinner = (Spinner) view;
            out.append("  ").append(name).append(": ").append(spinner.getSelectedItem()).append(state).append(" | choices:");
            // Lists adapter positions from 1, leaving out the hint at 0: items [hint, A, B] print
            // ' 1=A 2=B'.
            for (int i = 1; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
                out.append(' ').append(i).append('=').append(spinner.getAdapter().getItem(i));
            }
            out.append('\n');
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(name).append(": ").append(((TextView) view).getText()).append(state).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), out);
            }
        } else if (!name.isEmpty()) {
            // Named views with nothing to show, such as images or empty texts, print only their
            // name and state.
            out.append("  ").append(name).append(state).append('\n');
        }
    }
}
