/*
 * Keeps the app-wide static state and connects the native screens to the Unity player.
 * getParticles and getTheme read DatabaseManager cursors, build JSON and post it to the
 * LoadJsonData game object with UnitySendMessage. Two separate progress dialogs, loader and
 * adloader, are built per activity by their initialize methods. Each initialize call must run
 * before the matching show or hide call, because both fields start out null. The remaining helpers
 * check a context before Glide loads into it and convert screen units.
 */
package com.pelrevan.partycly.master;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ProgressBar;

import com.pelrevan.partycly.master.other.DatabaseManager;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bridge between the Unity game and these screens: shared state, the JSON messages sent to
 * Unity, the loader dialogs and small screen helpers. Calls with no context reach the app as a
 * Unity plug-in does, through UnityPlayer.currentActivity.
 */
public class AndroidPlugin {
    /** The tab HomeActivity opens at, and the grid position of the last applied theme. */
    public static int tabpos = 0, recpos = 0;
    /** Category taps since the last interstitial. */
    public static int catclickcount = 0;
    /** True until the stored particles are first sent to Unity. */
    public static boolean particlesUnsent = true;
    /** Where ParticleActivity fetches the particle catalogue: the content server on this machine. */
    public static String ParticleApi = "http://127.0.0.1:18765/api/particles";
    /**
     * Each field holds the dialog made by the last matching initialize call, so it is bound to
     * that call's activity; a later initialize call replaces it.
     */
    static Dialog loader, adloader;

    /**
     * Sends every stored particle to Unity, grouped by category, in the shape that
     * FragmentCategoryParticle.getParticles sends one particle.
     */
    public static void getParticles() {
        // The database helper is opened on whatever activity Unity currently tracks, because this
        // method takes no context of its own.
        DatabaseManager manager = new DatabaseManager(UnityPlayer.currentActivity);
        try {
            JSONArray details = new JSONArray();
            // One pass over the particle categories, with a nested query per category for the
            // particles downloaded under its category_id.
            Cursor cat = manager.featchparticleCatagarytable();
            while (cat.moveToNext()) {
                JSONArray info = new JSONArray();
                Cursor row = manager.getparticledownloadsbycategory(cat.getInt(cat.getColumnIndex("category_id")));
                while (row.moveToNext()) {
                    // BundlePath and DecryptedBundlePath both carry the same stored particle file
                    // path.
                    info.put(new JSONObject()
                            .put("UniqueIDNo", row.getInt(row.getColumnIndex("id")))
                            .put("BundlePath", row.getString(row.getColumnIndex("particle")))
                            .put("DecryptedBundlePath", row.getString(row.getColumnIndex("particle")))
                            .put("ImgPath", row.getString(row.getColumnIndex("thumb")))
                            .put("ThemeName", row.getString(row.getColumnIndex("theme_name")))
                            .put("prefbName", row.getString(row.getColumnIndex("prefab_name"))));
                }
                // Each inner cursor is closed before the next category opens another one.
                row.close();
                // Categories without a downloaded particle are left out; with nothing downloaded
                // at all, ParticalDetails is sent as an empty array.
                if (info.length() > 0) {
                    details.put(new JSONObject()
                            .put("ParticleCatName", cat.getString(cat.getColumnIndex("category_name")))
                            .put("ParticalCatImg", cat.getString(cat.getColumnIndex("icon_url")))
                            .put("ParticalInfo", info));
                }
            }
            cat.close();
            // Cleared only when building succeeded; a JSONException thrown while building skips
            // this line, so the flag stays true.
            particlesUnsent = false;
            // The payload is a single object holding a fixed name and ParticalDetails, an array of
            // groups with ParticleCatName, ParticalCatImg and ParticalInfo.
            UnityPlayer.UnitySendMessage("LoadJsonData", "LoadJson",
                    new JSONObject().put("name", "Magically").put("ParticalDetails", details).toString());
        } catch (JSONException e) {
            Log.e("error", e.toString());
        }
    }

    /** Sends the current theme, with the paths of its stored files, to Unity. */
    public static void getTheme() {
        Cursor cursor = new DatabaseManager(UnityPlayer.currentActivity).getcurrenttheme();
        try {
            // With no current theme row, nothing is sent; only the first row is read, and
            // setcurrenttheme keeps the table to one row.
            if (cursor.moveToFirst()) {
                UnityPlayer.UnitySendMessage("LoadJsonData", "LoadTheme", new JSONObject()
                        .put("UniqueIDNo", cursor.getInt(cursor.getColumnIndex("id")))
                        .put("ImgPath", cursor.getString(cursor.getColumnIndex("image")))
                        .put("SoundPath", cursor.getString(cursor.getColumnIndex("sound")))
                        .put("ThemeName", cursor.getString(cursor.getColumnIndex("name")))
                        .put("GameobjectName", cursor.getString(cursor.getColumnIndex("gameobject")))
                        .put("ThemeId", cursor.getInt(cursor.getColumnIndex("theme_id"))).toString());
            }
        } catch (JSONException e) {
            Log.e("error", e.toString());
        }
        // Placed after the try so the cursor is closed whether or not building the JSON failed.
        cursor.close();
    }

    public static void initializeDialog(Activity activity) {
        loader = newLoader(activity);
    }

    public static void showloader() {
        loader.show();
    }

    public static void hideloader() {
        loader.dismiss();
    }

    public static void initializeadDialog(Activity activity) {
        adloader = newLoader(activity);
    }

    public static void showadloader() {
        adloader.show();
    }

    public static void hideadloader() {
        adloader.dismiss();
    }

    private static Dialog newLoader(Activity activity) {
        Dialog dialog = new Dialog(activity);
        // Not cancelable, so Back or a tap outside cannot close it; it closes only through the
        // matching hide call.
        dialog.setCancelable(false);
        // A plain ProgressBar in its default indeterminate style is the dialog's whole content.
        dialog.setContentView(new ProgressBar(activity));
        return dialog;
    }

    /** False for a missing context or a destroyed or finishing activity, which Glide refuses. */
    public static boolean isValidContextForGlide(Context context) {
        // An Activity counts only while it is neither destroyed nor finishing; any other context
        // counts when it is not null.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isDestroyed() && !activity.isFinishing();
        }
        return context != null;
    }

    public static int getscreenwidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** dp to px. */
    public static int getpixelint(Context context, int dp) {
        // applyDimension scales by the display density; for example, 16 dp at density 2.0 gives
        // 32.0, which rounds to 32 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
}
