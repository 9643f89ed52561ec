/*
 * Drives the whole activity as a user would: RunApp launches it, replays steps such as "tap:",
 * "hold:", "tab:" or menu ids, and dumps the screen as text that see searches for substrings. Each
 * test first builds a tree under the storage folder with make, then checks tabs, entries,
 * selection and the saved "currentDirectory" preference. That preference carries the position
 * across launches, so launching with null reopens where the last run stopped.
 */
package com.quadatia.bobbinmanager;

import static org.junit.Assert.*;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.quadatia.bobbinmanager.files.StorageLocation;
import com.quadatia.bobbinmanager.filesystem.StorageFile;
import com.quadatia.bobbinmanager.widgets.ActionsContentViewFb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/** Browsing run through the app as a user runs it. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    private File ext;

    /** StorageLocation keeps the storage folder of the test that loaded it: use that one. */
    @Before
    public void storage() {
        // Creating the folder and pointing the shadowed storage at it makes the app show it as the
        // root tab.
        ext = new File(StorageLocation.externalRoot.getPath());
        ext.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(ext.toPath());
    }

    /**
     * With null text the path becomes a folder, else a file holding the text; day 0 keeps the
     * creation time.
     */
    static File make(File dir, String name, String text, long day) throws IOException {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        if (text == null) f.mkdirs();
        else try (FileWriter w = new FileWriter(f)) { w.write(text); }
        // The L suffix keeps the product in long: day 18300 is 1581120000000 ms, far past int
        // range.
        if (day > 0) f.setLastModified(day * 86400000L);
        return f;
    }

    static String pref(String key) {
        // Reads the app's preferences file; null when the key was never saved.
        return RuntimeEnvironment.getApplication().getSharedPreferences("OtgFileManager", 0).getString(key, null);
    }

    static void see(OtgFileManager app, String... parts) {
        String screen = RunApp.screen(app);
        // A failure names the missing part and prints the whole screen dump.
        for (String part : parts) assertTrue(part + " not in\n" + screen, screen.contains(part));
    }

    static void go(OtgFileManager app, String... steps) {
        for (String step : steps) RunApp.step(app, step);
    }

    @Test
    public void startAndBrowse() throws Exception {
        File b = make(ext, "A/B", null, 0);
        make(ext, "A/f.txt", "f", 0);
        make(b, "Docs", null, 0);
        make(b, "n.txt", "n", 0);
        // Opening at B shows the storage root as one tab, then one per folder; "current 2" is B's
        // zero-based index.
        OtgFileManager app = RunApp.launch(b.getPath());
        see(app, "tabs: [" + ext + ", A, B] current 2", "entries: [Docs, n.txt]");
        go(app, "tap:Docs");
        see(app, "tabs: [" + ext + ", A, B, Docs] current 3", "entries: []");
        // g.txt is made after launch and still appears once tab 1 is chosen.
        make(ext, "A/g.txt", "g", 0);
        go(app, "tab:1");
        see(app, "current 1", "entries: [B, f.txt, g.txt]");
        // The saved folder follows the tab being viewed, A, not the deepest tab.
        assertEquals(b.getParent(), pref("currentDirectory"));
        // A launch with null reopens A from the preference; the deeper tabs are not restored.
        see(RunApp.launch(null), "tabs: [" + ext + ", A] current 1", "entries: [B, f.txt, g.txt]");
    }

    @Test
    public void backAndExit() throws Exception {
        make(ext, "D/E", null, 0);
        make(ext, "D/k.txt", "k", 0);
        OtgFileManager app = RunApp.launch(ext + "/D");
        go(app, "hold:k.txt", "action_menu");
        ActionsContentViewFb panel = app.findViewById(R.id.actionsView);
        assertTrue(panel.isActionsShown());
        // The first back closes the actions panel and keeps the selection.
        go(app, "back");
        assertFalse(panel.isActionsShown());
        see(app, "entries: [E, k.txt [selected]]");
        // The second back clears the selection but stays on D; the third goes up to the root and
        // saves it.
        go(app, "back");
        see(app, "current 1", "entries: [E, k.txt]");
        go(app, "back");
        see(app, "current 0");
        assertEquals(ext.getPath(), pref("currentDirectory"));
        // At the root a back only shows the prompt; after the 2.1 s wait that press has lapsed, so
        // the next back prompts again and only the one after it exits.
        go(app, "back");
        see(app, "snack bar: [Press back again to exit]");
        Thread.sleep(2100);
        go(app, "back");
        assertFalse(app.isFinishing());
        go(app, "back");
        assertTrue(app.isFinishing());

        app = RunApp.launch(ext + "/D/E");
        // action_back goes up one level, from E to D at index 1; action_exit finishes at once.
        go(app, "action_back");
        see(app, "current 1", "entries: [E, k.txt]");
        go(app, "action_exit");
        assertTrue(app.isFinishing());
    }

    @Test
    public void quickLocations() throws Exception {
        // ids and dirs are matched by index.
        String[] ids = {"action_camera_folder", "action_downloads_folder", "action_music_folder", "action_sdcard"};
        StorageFile[] dirs = {StorageLocation.cameraDir, StorageLocation.downloadsDir, StorageLocation.musicDir, StorageLocation.externalRoot};
        OtgFileManager app = RunApp.launch(ext + "/none");
        for (int i = 0; i < ids.length; i++) {
            // A marker folder, "in0" to "in3", is made in each location so the page shown can be
            // recognised.
            make(new File(dirs[i].getPath()), "in" + i, null, 0);
            go(app, ids[i]);
            assertEquals(dirs[i].getPath(), pref("currentDirectory"));
            assertTrue(RunApp.texts(RunApp.page(app)).contains("in" + i));
        }
        // No Bluetooth folder: an empty page for it.
        go(app, "action_bluetooth_folder");
        // The Bluetooth page opens as a tab under the storage root.
        see(app, "tabs: [" + ext + ", Bluetooth] current 1", "entries: []");
    }

    @Test
    public void sortAndView() throws Exception {
        File s = make(ext, "S/Docs", null, 0).getParentFile();
        // Days 17900, 18300 and 18700 give the date order c.mp3, b.txt, A.pdf; Docs, made with day
        // 0, keeps its newer creation time.
        make(s, "b.txt", "b", 18300);
        make(s, "A.pdf", "a", 18700);
        make(s, "c.mp3", "c", 17900);
        OtgFileManager app = RunApp.launch(s.getPath());
        // The default type order puts the folder first, then mp3, pdf, txt.
        see(app, "entries: [Docs, c.mp3, A.pdf, b.txt]");
        go(app, "action_view_type", "hold:b.txt");
        assertTrue(((RecyclerView) RunApp.page(app)).getLayoutManager() instanceof GridLayoutManager);
        // onPause saves the grid view and the selection of b.txt, and the relaunch restores both.
        app.onPause();
        app = RunApp.launch(null);
        assertTrue(((RecyclerView) RunApp.page(app)).getLayoutManager() instanceof GridLayoutManager);
        see(app, "entries: [Docs, c.mp3, A.pdf, b.txt [selected]]", "Selected: 1");
        // Each action_sort flips the direction and keeps the mode: the type order reversed puts
        // Docs last.
        go(app, "action_cancel_multiselect", "action_sort");
        see(app, "entries: [b.txt, A.pdf, c.mp3, Docs]");
        go(app, "sortType", "sort_by_name");
        // Name order, still descending and ignoring case.
        see(app, "entries: [Docs, c.mp3, b.txt, A.pdf]");
        go(app, "action_sort");
        see(app, "entries: [A.pdf, b.txt, c.mp3, Docs]");
        go(app, "sortType", "sort_by_date");
        // Date ascending: the dated files oldest first, Docs last as the newest.
        see(app, "entries: [c.mp3, b.txt, A.pdf, Docs]");
        go(app, "action_sort");
        see(app, "entries: [Docs, A.pdf, b.txt, c.mp3]");
    }

    @Test
    public void selection() throws Exception {
        // Two getParentFile calls climb from sub back to M; the files below hold 2, 5 and 10
        // bytes.
        File m = make(ext, "M/Docs/sub", null, 0).getParentFile().getParentFile();
        make(m, "Docs/one.txt", "12", 0);
        make(m, "b.txt", "12345", 0);
        make(m, "A.pdf", "1234567890", 0);
        OtgFileManager app = RunApp.launch(m.getPath());
        go(app, "hold:b.txt");
        // One file selected gives 5 B and offers the single-item actions Rename and Open as text.
        see(app, "b.txt [selected]", "5 B, Selected: 1\nSub folders: 0\nFiles: 1", "Rename", "Open as text");
        go(app, "tap:A.pdf");
        // Two files give 5 + 10 = 15 B, and Rename is withdrawn.
        see(app, "A.pdf [selected], b.txt [selected]", "15 B, Selected: 2\nSub folders: 0\nFiles: 2");
        assertFalse(RunApp.screen(app).contains("Rename"));
        go(app, "tap:b.txt");
        see(app, "10 B, Selected: 1");
        go(app, "tap:A.pdf");
        // Deselecting the last item leaves selection mode, and the normal Back, New folder bar
        // returns.
        see(app, "entries: [Docs, A.pdf, b.txt]", "Back, New folder");
        go(app, "action_multiselect");
        // Entering selection mode from the menu starts with nothing selected.
        see(app, "0 B, Selected: 0", "Rename");
        go(app, "tap:Docs");
        // A folder's size and counts take in its contents: 2 B from one.txt, sub as one folder and
        // one file; Open as text is not offered for it.
        see(app, "Docs [selected]", "2 B, Selected: 1\nSub folders: 1\nFiles: 1");
        assertFalse(RunApp.screen(app).contains("Open as text"));
        go(app, "action_select_all");
        // With Docs selected, select all clears the selection; pressed again it selects all three
        // entries.
        see(app, "entries: [Docs, A.pdf, b.txt]", "Selected: 0");
        go(app, "action_select_all");
        // 2 + 10 + 5 = 17 B; the three files are one.txt, A.pdf and b.txt, and the selected folder
        // itself is not counted.
        see(app, "[Docs [selected], A.pdf [selected], b.txt [selected]]", "17 B, Selected: 3\nSub folders: 1\nFiles: 3");
        go(app, "action_cancel_multiselect");
        see(app, "entries: [Docs, A.pdf, b.txt]", "Back, New folder");
    }
}
