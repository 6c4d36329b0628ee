/*
 * Robolectric tests of the particle catalogue that the game opens with a category extra. They
 * cover the tabs, the watch-video step before a download, the files and database row a download
 * leaves, the JSON sent to Unity, and a failed fetch. Each test first starts the local content
 * server and sets up a UnityPlayerActivity. Results arrive asynchronously, so the tests poll
 * through Support.waitFor instead of asserting at once.
 */
package com.pelrevan.partycly.master;

import static com.pelrevan.partycly.master.Support.lastUnityMessage;
import static com.pelrevan.partycly.master.Support.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.pelrevan.partycly.master.Fragment.FragmentCategoryParticle;
import com.pelrevan.partycly.master.activity.ParticleActivity;
import com.pelrevan.partycly.master.dialog.DialogDownloadParticle;
import com.pelrevan.partycly.master.dialog.DialogWatchVideo;
import com.pelrevan.partycly.master.other.DatabaseManager;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class ParticleTest {

    @Before
    public void startHost() throws Exception {
        // The content server must be up before any fetch or download, and a UnityPlayerActivity is
        // set up before the catalogue in every test.
        Support.startContentServer();
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    }

    /** Starts the catalogue as the game does, with the category to preselect. */
    private ParticleActivity open(String category) throws InterruptedException {
        ParticleActivity activity = Robolectric.buildActivity(ParticleActivity.class,
                new Intent().putExtra("category", category)).setup().get();
        // Tabs appear only once the fetch has finished, so this wait marks the catalogue as
        // loaded.
        waitFor(() -> activity.fragmentParticle.tabLayout.getTabCount() > 0);
        return activity;
    }

    private View firstFireParticle(ParticleActivity activity) throws InterruptedException {
        // Page 1 is the Fire tab, and its grid fills later, hence the wait before tapping the
        // first cell. The cell is returned for the visibility checks.
        RecyclerView grid = ((FragmentCategoryParticle) activity.fragmentParticle.adapter.getItem(1)).recyclerView;
        waitFor(() -> grid.getChildCount() > 0);
        grid.getChildAt(0).findViewById(R.id.theme_root_card).performClick();
        return grid.getChildAt(0);
    }

    @Test
    public void catalogueShowsNonEmptyCategoriesWithNamedOnePreselected() throws Exception {
        // Lower-case fire still selects the tab named Fire, so the extra is matched without regard
        // to case. Only two tabs are expected.
        TabLayout tabs = open("fire").fragmentParticle.tabLayout;
        assertEquals(2, tabs.getTabCount());
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals("Fire", ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.tab_name)).getText().toString());
        // A row named Dragon's Breath from featchParticletable(2) shows that the fetched catalogue
        // was written to the database.
        Cursor particle = new DatabaseManager(tabs.getContext()).featchParticletable(2);
        assertTrue(particle.moveToFirst());
        assertEquals("Dragon's Breath", particle.getString(particle.getColumnIndex("theme_name")));
    }

    @Test
    public void watchedVideoUnlocksDownloadAndSendsParticleToUnity() throws Exception {
        ParticleActivity activity = open("Fire");
        View cell = firstFireParticle(activity);
        // Watching the video leads, once the looper runs, to a DialogDownloadParticle. The wait
        // ends when the finished download closes it.
        ShadowDialog.getLatestDialog().findViewById(R.id.watch_video).performClick();
        ShadowLooper.idleMainLooper();
        Dialog download = ShadowDialog.getLatestDialog();
        assertTrue(download instanceof DialogDownloadParticle);
        waitFor(() -> !download.isShowing());

        // After the download the cell's icon is hidden. Rebinding the same holder at position 1
        // shows it again, so the icon follows each row's stored state. Rebinding position 0 puts
        // the cell back.
        assertEquals(View.GONE, cell.findViewById(R.id.theme_download_image).getVisibility());
        RecyclerView grid = (RecyclerView) cell.getParent();
        grid.getAdapter().bindViewHolder(grid.getChildViewHolder(cell), 1);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.theme_download_image).getVisibility());
        grid.getAdapter().bindViewHolder(grid.getChildViewHolder(cell), 0);
        // Particle 3 is the downloaded one: its particle path must hold the served bundle's bytes,
        // and its thumb path must exist.
        Cursor stored = new DatabaseManager(activity).getparticlebyid(3);
        assertTrue(stored.moveToFirst());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/particles/dragons_breath.bundle")),
                Files.readAllBytes(Paths.get(stored.getString(stored.getColumnIndex("particle")))));
        assertTrue(Files.exists(Paths.get(stored.getString(stored.getColumnIndex("thumb")))));
        assertTrue(lastUnityMessage().startsWith("LoadJsonData.LoadJson: {\"name\":\"Magically\",\"ParticalDetails\":[{\"ParticleCatName\":\"Fire\""));
        assertTrue(lastUnityMessage().contains("\"ThemeName\":\"Dragon's Breath\""));

        // Calling the static getParticles again resends the stored list, now carrying UniqueIDNo
        // 3.
        AndroidPlugin.getParticles();
        assertTrue(lastUnityMessage().contains("\"ParticleCatName\":\"Fire\""));
        assertTrue(lastUnityMessage().contains("\"UniqueIDNo\":3"));

        // Tapping a particle that is already stored shows no dialog and closes the catalogue.
        firstFireParticle(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closingVideoDialogDownloadsNothing() throws Exception {
        ParticleActivity activity = open("Fire");
        firstFireParticle(activity);
        Dialog watch = ShadowDialog.getLatestDialog();
        assertTrue(watch instanceof DialogWatchVideo);
        // Closing the watch dialog must leave no new dialog and no stored row for particle 3.
        watch.findViewById(R.id.watch_close).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(watch.isShowing());
        assertEquals(watch, ShadowDialog.getLatestDialog());
        assertFalse(new DatabaseManager(activity).checkparticle(3));
    }

    @Test
    public void failedFetchShowsError() throws Exception {
        String api = AndroidPlugin.ParticleApi;
        // No server is expected at this address, so the fetch fails. The static URL is restored in
        // finally so that later tests in the same JVM reach the content server.
        AndroidPlugin.ParticleApi = "http://127.0.0.1:1/api/particles";
        try {
            Robolectric.buildActivity(ParticleActivity.class, new Intent().putExtra("category", "Fire")).setup();
            waitFor(() -> "Error: Fetching Data".equals(ShadowToast.getTextOfLatestToast()));
            // After a failure the loader must be dismissed, not left showing.
            assertFalse(AndroidPlugin.loader.isShowing());
        } finally {
            AndroidPlugin.ParticleApi = api;
        }
    }
}
