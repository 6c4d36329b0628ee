/*
 * Robolectric tests of the saved-video list. The first test launches the app through Support,
 * creates two empty mp4 files in the external creations folder and follows the home screen's
 * creation button into CreationActivity. The second test starts CreationActivity directly with no
 * folder. Together they pin the list order, the viewer intent sent for a tapped file, and whether
 * back returns home, which depends on how the screen was opened.
 */
package com.pelrevan.partycly.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.pelrevan.partycly.master.activity.CreationActivity;
import com.pelrevan.partycly.master.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CreationTest {

    @Test
    public void creationButtonListsSavedVideosAndOpensOne() throws Exception {
        MainActivity main = Support.launch();
        File folder = new File(main.getExternalFilesDir(null), CreationActivity.CREATIONS_FOLDER);
        // mkdirs is false when the folder already exists, so this also checks that the test starts
        // from a fresh external dir. b is created before a, so item 0 being a.mp4 shows that the
        // list is not in creation order.
        assertTrue(folder.mkdirs() && new File(folder, "b.mp4").createNewFile() && new File(folder, "a.mp4").createNewFile());
        main.findViewById(R.id.main_creation).performClick();
        assertTrue(main.isFinishing());
        CreationActivity creation = Robolectric.buildActivity(CreationActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = creation.findViewById(R.id.creation_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("a.mp4", list.getAdapter().getItem(0));

        // Position 1 is b.mp4. The expected URI shows the file is handed to the viewer through the
        // app's content provider under creations, not as a file path.
        list.performItemClick(null, 1, 1);
        Intent view = shadowOf(creation).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        assertEquals("content://com.pelrevan.partycly.master.provider/creations/b.mp4", view.getData().toString());

        // Opened from the home screen, back starts MainActivity again.
        creation.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(creation).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void absentFolderShowsEmptyListAndBackOnlyCloses() {
        CreationActivity creation = Robolectric.buildActivity(CreationActivity.class).setup().get();
        assertEquals(0, ((ListView) creation.findViewById(R.id.creation_list)).getAdapter().getCount());
        // Opened without the home screen and with no folder, the list is empty and back only
        // finishes, starting nothing.
        creation.onBackPressed();
        assertNull(shadowOf(creation).getNextStartedActivity());
        assertTrue(creation.isFinishing());
    }
}
