/*
 * Robolectric tests of the home screen launched through Support: the category cards, the magic,
 * share and rate buttons, and the double back press that exits. They read and set static state in
 * AndroidPlugin (catclickcount, tabpos), and they read what was sent to Unity from the log through
 * Support.lastUnityMessage.
 */
package com.pelrevan.partycly.master;

import static com.pelrevan.partycly.master.Support.lastUnityMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrevan.partycly.master.activity.HomeActivity;
import com.pelrevan.partycly.master.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.pelrevan.partycly.master";
    MainActivity main;
    RecyclerView grid;

    @Before
    public void launch() throws Exception {
        // catclickcount is static and would carry over from earlier tests, so it is zeroed before
        // each launch. tabpos is not reset here, so tests that depend on it set it themselves.
        AndroidPlugin.catclickcount = 0;
        main = Support.launch();
        grid = main.findViewById(R.id.main_cat_recycle);
    }

    @Test
    public void startListsCategoriesWithThemesAndSendsStoredParticles() {
        assertEquals(Arrays.asList("#Party", "#Love", "#Birthday"), Support.categories(main));
        // Nothing has been downloaded yet, so the JSON sent to Unity at start has an empty
        // ParticalDetails array.
        assertEquals("LoadJsonData.LoadJson: {\"name\":\"Magically\",\"ParticalDetails\":[]}", lastUnityMessage());
    }

    @Test
    public void categoryTapOpensThemesOnItsTabAndEveryThirdShowsInterstitial() {
        grid.getChildAt(1).performClick();
        assertOpensThemes(1);
        // Setting the counter to 2 makes the next tap the third. The test expects the counter back
        // at 0 and the themes screen still opened, on tab 2.
        AndroidPlugin.catclickcount = 2;
        grid.getChildAt(2).performClick();
        assertEquals(0, AndroidPlugin.catclickcount);
        assertOpensThemes(2);
    }

    @Test
    public void magicOpensThemesOnFirstTab() {
        // tabpos is preset to 2, so the expected 0 proves the magic button sets the tab rather
        // than keeping the old value.
        AndroidPlugin.tabpos = 2;
        main.findViewById(R.id.main_magic).performClick();
        assertOpensThemes(0);
    }

    /**
     * Shared check after a tap: the next started activity is HomeActivity with the extra main set
     * to yes, the static tabpos equals tab, and the home screen is finishing.
     */
    private void assertOpensThemes(int tab) {
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("yes", next.getStringExtra("main"));
        assertEquals(tab, AndroidPlugin.tabpos);
        assertTrue(main.isFinishing());
    }

    @Test
    public void shareSendsStoreLinkAndRateViewsStorePage() {
        main.findViewById(R.id.main_share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Only the end of the text is checked, so any wording may come before the store link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE));

        main.findViewById(R.id.main_rate).performClick();
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse(STORE), rate.getData());
    }

    @Test
    public void secondBackWithinTwoSecondsClosesGame() {
        main.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        // Idling 2100 ms passes the two-second window, so the next back counts as a first press
        // again: a second toast shows and nothing finishes.
        ShadowLooper.idleMainLooper(2100, java.util.concurrent.TimeUnit.MILLISECONDS);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());

        // This press falls within the window. The game closes, CloseGame is sent to Unity, and no
        // third toast appears.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertEquals("Category.CloseGame: Good Morning", lastUnityMessage());
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
