/*
 * Helpers shared by the Robolectric tests. startContentServer brings up the local content server
 * once per JVM. launch follows the manifest's launcher through UnityPlayerActivity to
 * MainActivity. categories and waitFor read and wait on the UI, and lastUnityMessage reads the
 * newest log line tagged Unity. The static serving flag is the only shared state, so the server
 * outlives single tests.
 */
package com.pelrevan.partycly.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrevan.partycly.master.activity.MainActivity;
import com.unity3d.player.UnityPlayerActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.BindException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import content.ContentServer;

/** What the tests share: the content server, the app's start, waiting, and Unity's messages. */
public class Support {
    /**
     * This flag is set after the first attempt whether the port was bound or not, so later calls
     * neither restart nor retry the server.
     */
    private static boolean serving;

    /** Starts the content server once, unless one already runs on its port. */
    public static void startContentServer() throws IOException {
        if (!serving) {
            try {
                // A BindException means the port is taken, which here is treated as a server
                // already running. Any other IOException propagates and leaves serving false.
                ContentServer.start(ContentServer.PORT);
            } catch (BindException e) {
                // started by hand
            }
            serving = true;
        }
    }

    /**
     * Starts the content server and the manifest's launcher, as the device does, and the home
     * screen that it opens, and prints what the home screen holds.
     */
    public static MainActivity launch() throws IOException {
        startContentServer();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.pelrevan.partycly.master");
        // The launch fails at once if the launcher is not UnityPlayerActivity, since every home
        // screen here is reached through it.
        assertEquals(UnityPlayerActivity.class.getName(), launcher.getComponent().getClassName());
        Activity host = Robolectric.buildActivity(UnityPlayerActivity.class, launcher).setup().get();
        // MainActivity is built from the intent the host started, so it gets the extras of a real
        // launch.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        List<String> buttons = new ArrayList<>();
        // Only visible buttons are listed. The printout is for reading the test output and asserts
        // nothing.
        for (int id : new int[]{R.id.main_magic, R.id.main_creation, R.id.main_share, R.id.main_rate}) {
            if (main.findViewById(id).isShown()) {
                buttons.add(main.getResources().getResourceEntryName(id));
            }
        }
        System.out.println("Home screen: categories " + categories(main) + ", buttons " + buttons
                + ", banner slot holding " + ((ViewGroup) main.findViewById(R.id.main_adll)).getChildCount() + " ad");
        return main;
    }

    /** The names on the home screen's category cards. */
    public static List<String> categories(MainActivity main) {
        RecyclerView grid = main.findViewById(R.id.main_cat_recycle);
        List<String> names = new ArrayList<>();
        // Only attached children are read, so cards scrolled off the screen are not listed.
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.item_main_cat_name)).getText().toString());
        }
        return names;
    }

    /** Runs the main looper until done holds, for at most five seconds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 25 ms make the five seconds. Sleeping lets background work progress, and
        // idling runs what it posted to the main looper. The final check fails with "timed out" if
        // the condition never held.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Returns the msg of the newest log item tagged Unity, or null when none exists. Tests compare
     * it with the object, method and payload they expect.
     */
    public static String lastUnityMessage() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }
}
