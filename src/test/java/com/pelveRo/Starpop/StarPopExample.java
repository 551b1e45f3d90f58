/*
 * Replays a script of game messages against a fully started StarPop and prints what each one
 * caused. Each call is split at its first colon into channel and message and passed to onEvent.
 * The main looper is then drained so posted work finishes. Toasts, started activities and dialogs
 * that are new since the previous call are printed next. The last toast and dialog seen are kept
 * across iterations, so each one is printed only once.
 */
package com.pelveRo.Starpop;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Android starts StarPop from the manifest, then, as the Unity game's scripts do, each Unity
 * message given in -Dunity ("Channel:message;Channel;...") goes to onEvent. It prints the log (the Unity
 * callbacks are in it) and what each message opened: the toast, the started activity's intent, the dialog.
 * Run it as the README says: mvn -q test -Dtest=StarPopExample -Dunity="..."
 */
@RunWith(RobolectricTestRunner.class)
public class StarPopExample {
    @Test
    public void start() {
        // Sends every Log line to standard output, which is where the Unity callbacks show up.
        ShadowLog.stream = System.out;
        StarPop activity = Robolectric.buildActivity(StarPop.class).setup().get();
        Toast lastToast = null;
        AlertDialog lastDialog = null;
        // With no -Dunity the split gives one empty entry, which is skipped below. "FeedBack"
        // alone gives channel FeedBack and message "", and "OpenGooglePlay:a:b" gives message
        // "a:b".
        for (String call : System.getProperty("unity", "").split(";")) {
            if (call.trim().isEmpty()) {
                continue;
            }
            int colon = call.indexOf(':');
            String channel = colon < 0 ? call : call.substring(0, colon);
            String message = colon < 0 ? "" : call.substring(colon + 1);
            System.out.println("> onEvent(" + channel + ", " + message + ")");
            activity.onEvent(channel, message);
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowToast.getLatestToast() != lastToast) {
                lastToast = ShadowToast.getLatestToast();
                System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            }
            // getNextStartedActivity removes what it returns, so this loop drains every activity
            // the message started, and a chooser's wrapped intent is printed under it.
            for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
                System.out.println("  started: " + i.toUri(0));
                Intent chosen = i.getParcelableExtra(Intent.EXTRA_INTENT);
                if (chosen != null) {
                    System.out.println("    to choose for: " + chosen.toUri(0));
                }
            }
            if (ShadowAlertDialog.getLatestAlertDialog() != lastDialog) {
                lastDialog = ShadowAlertDialog.getLatestAlertDialog();
                System.out.println("  dialog: " + shadowOf(lastDialog).getMessage());
            }
        }
    }
}
