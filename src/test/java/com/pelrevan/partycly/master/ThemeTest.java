/*
 * Robolectric tests of the theme screen that the home screen's category cards open. They cover the
 * grid's cell types, downloading a theme's image and sound, applying a downloaded theme, the
 * interstitial on every third apply, downloading again when the stored URL differs, a failed
 * download and the back button. Each test launches the app afresh through Support and uses a
 * DatabaseManager both to seed download rows and counters and to check them.
 */
package com.pelrevan.partycly.master;

import static com.pelrevan.partycly.master.Support.lastUnityMessage;
import static com.pelrevan.partycly.master.Support.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrevan.partycly.master.Fragment.FragmentCategory;
import com.pelrevan.partycly.master.activity.HomeActivity;
import com.pelrevan.partycly.master.activity.MainActivity;
import com.pelrevan.partycly.master.dialog.DialogDownloadTheme;
import com.pelrevan.partycly.master.other.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest {
    /**
     * Base URL of the theme files on the local content server, used to build the seeded download
     * rows.
     */
    private static final String THEMES = "http://127.0.0.1:18765/themes/";
    MainActivity main;
    DatabaseManager manager;

    @Before
    public void launch() throws Exception {
        // The static click counter is zeroed so that no category tap in these tests lands on the
        // third click.
        AndroidPlugin.catclickcount = 0;
        main = Support.launch();
        manager = new DatabaseManager(main);
    }

    /** Taps a category on the home screen and opens the theme screen that it starts. */
    private HomeActivity openCategory(int position) {
        ((RecyclerView) main.findViewById(R.id.main_cat_recycle)).getChildAt(position).performClick();
        // The theme screen is built from the intent the home screen started, so it carries the
        // tapped card's extras.
        return Robolectric.buildActivity(HomeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private RecyclerView grid(HomeActivity home, int tab) throws InterruptedException {
        FragmentCategory page = (FragmentCategory) home.fragmentParticle.adapter.getItem(tab);
        // The page fills later; waiting for both an adapter and a child avoids reading an empty
        // grid.
        waitFor(() -> page.recyclerView.getAdapter() != null && page.recyclerView.getChildCount() > 0);
        return page.recyclerView;
    }

    private Dialog tapFirstTheme(RecyclerView grid) {
        grid.getChildAt(0).findViewById(R.id.theme_root_card).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void gridShowsThemesOfTappedCategoryWithAdAfterEveryFourth() throws Exception {
        HomeActivity home = openCategory(0);
        assertEquals(3, home.fragmentParticle.tabLayout.getTabCount());
        assertEquals(0, home.fragmentParticle.tabLayout.getSelectedTabPosition());
        RecyclerView grid = grid(home, 0);
        int[] types = new int[grid.getAdapter().getItemCount()];
        for (int i = 0; i < types.length; i++) {
            types[i] = grid.getAdapter().getItemViewType(i);
        }
        // View type 1 is an ad cell: four themes, an ad, then the fifth theme, giving six
        // positions for five themes.
        assertArrayEquals(new int[]{0, 0, 0, 0, 1, 0}, types);
        assertEquals("Disco", ((TextView) grid.getChildAt(0).findViewById(R.id.theme_video_name)).getText().toString());
    }

    @Test
    public void downloadedThemeIsAppliedAndSentToUnity() throws Exception {
        HomeActivity home = openCategory(1);
        // Card 1 preselects tab 1. Its first theme is not stored yet, so tapping it opens
        // DialogDownloadTheme.
        assertEquals(1, home.fragmentParticle.tabLayout.getSelectedTabPosition());
        RecyclerView grid = grid(home, 1);
        Dialog dialog = tapFirstTheme(grid);
        assertTrue(dialog instanceof DialogDownloadTheme);
        waitFor(() -> !dialog.isShowing());
        // getdownloads(6) reads theme 6's row. Column 1 holds the image path and column 2 the
        // sound path, and each file must match the served bytes.
        Cursor download = manager.getdownloads(6);
        assertTrue(download.moveToFirst());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/themes/hearts_big.png")),
                Files.readAllBytes(Paths.get(download.getString(1))));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/themes/hearts.wav")),
                Files.readAllBytes(Paths.get(download.getString(2))));

        // A second tap opens no new dialog (the latest is still the closed one). It sends
        // LoadTheme to Unity with the image path, whose slashes appear as \/, and closes the
        // screen.
        assertEquals(dialog, tapFirstTheme(grid));
        assertTrue(lastUnityMessage().startsWith("LoadJsonData.LoadTheme: {\"UniqueIDNo\":6,\"ImgPath\":\""
                + download.getString(1).replace("/", "\\/") + "\""));
        assertTrue(home.isFinishing());
        // After this single apply, the counter on the row from featchThemetable(2) must be 1.
        Cursor theme = manager.featchThemetable(2);
        theme.moveToFirst();
        assertEquals(1, theme.getInt(theme.getColumnIndex("counter")));
    }

    /** Records theme 1 as downloaded from the given image URL, with files in place. */
    private void recordDisco(String imageUrl) throws Exception {
        File image = new File(main.getFilesDir(), "image.png"), sound = new File(main.getFilesDir(), "sound.wav");
        assertTrue(image.createNewFile() && sound.createNewFile());
        // Empty files are enough: the paths only need to exist, and the image URL passed in
        // decides whether the row still matches the theme.
        manager.insertdownload(1, image.getPath(), sound.getPath(), "Disco", "Disco", imageUrl, THEMES + "disco.wav");
    }

    @Test
    public void everyThirdApplyGoesThroughInterstitial() throws Exception {
        recordDisco(THEMES + "disco_big.png");
        // A counter of 2 makes this apply the third, so it goes through the interstitial. The
        // theme must still be applied and the counter reset to 0.
        manager.updatethemecounter(1, 2);
        HomeActivity home = openCategory(0);
        tapFirstTheme(grid(home, 0));
        assertTrue(home.isFinishing());
        assertTrue(lastUnityMessage().contains("\"ThemeName\":\"Disco\""));
        Cursor theme = manager.featchThemetable(1);
        theme.moveToFirst();
        assertEquals(0, theme.getInt(theme.getColumnIndex("counter")));
    }

    @Test
    public void themeWhoseUrlChangedIsDownloadedAgain() throws Exception {
        // old_big.png differs from the theme's image URL, so the stored row is treated as stale: a
        // download dialog opens and the screen stays.
        recordDisco(THEMES + "old_big.png");
        HomeActivity home = openCategory(0);
        Dialog dialog = tapFirstTheme(grid(home, 0));
        assertTrue(dialog instanceof DialogDownloadTheme);
        assertFalse(home.isFinishing());
        waitFor(() -> !dialog.isShowing());
    }

    @Test
    public void failedDownloadShowsErrorAndRecordsNothing() throws Exception {
        HomeActivity home = openCategory(0);
        // The dialog is built by hand with a sound URL the server lacks. The last argument matches
        // the themes/101 folder checked below.
        Dialog dialog = new DialogDownloadTheme(home, 1, THEMES + "missing.wav", THEMES + "disco_big.png", "Disco", "Disco", 101);
        dialog.show();
        waitFor(() -> !dialog.isShowing());
        assertEquals("Error: Download failed", ShadowToast.getTextOfLatestToast());
        // A failed download leaves neither a row for theme 1 nor the image file in themes/101.
        assertFalse(manager.checktheme(1));
        assertFalse(new File(home.getFilesDir(), "themes/101/disco_big.png").exists());
    }

    @Test
    public void backReopensHomeOnlyWhenOpenedFromIt() throws Exception {
        HomeActivity fromHome = openCategory(0);
        // Opened from a card, the back button starts MainActivity and finishes.
        fromHome.findViewById(R.id.particle_back_button).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(fromHome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(fromHome.isFinishing());

        // With an empty intent, lacking the main extra, back starts nothing and only finishes.
        HomeActivity fromGame = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        fromGame.onBackPressed();
        assertNull(shadowOf(fromGame).getNextStartedActivity());
        assertTrue(fromGame.isFinishing());
    }
}
