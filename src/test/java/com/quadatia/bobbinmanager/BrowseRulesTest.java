/*
 * Checks the rules browsing rests on, one at a time, under Robolectric so SharedPreferences,
 * LinearLayoutManager and the shadowed storage folder work off-device. The helpers titles and
 * order each reduce a pager or a sort to a single list or string, so each assertion compares one
 * value. Files for the sort and path checks are built with BrowseTest.make under the app's cache
 * folder. StateStore is one shared instance that load refills from the given preferences.
 */
package com.quadatia.bobbinmanager;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.support.v7.widget.LinearLayoutManager;

import com.quadatia.bobbinmanager.files.FileIcons;
import com.quadatia.bobbinmanager.files.FileSorter;
import com.quadatia.bobbinmanager.files.FileUtils;
import com.quadatia.bobbinmanager.files.StorageLocation;
import com.quadatia.bobbinmanager.filesystem.LocalFile;
import com.quadatia.bobbinmanager.filesystem.StorageFile;
import com.quadatia.bobbinmanager.util.StateStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules browsing rests on: page titles, sorting, paths, ancestors, saved list state, icons. */
@RunWith(RobolectricTestRunner.class)
public class BrowseRulesTest {

    /**
     * Collects every page title in order from a pager built on the path alone, with the other two
     * constructor arguments null.
     */
    static List<String> titles(String path) {
        DirectoryPagerAdapter pager = new DirectoryPagerAdapter(new LocalFile(path), null, null);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < pager.getCount(); i++) out.add(pager.getPageTitle(i).toString());
        return out;
    }

    @Test
    public void pageTitlesFromPath() {
        // Passing the path through File drops any trailing separator, so the string matches the
        // first title exactly.
        String ext = new File(StorageLocation.externalRoot.getPath()).getPath();
        // Pointing the shadowed storage folder at the same path makes the pager treat it as the
        // storage root.
        ShadowEnvironment.setExternalStorageDirectory(new File(ext).toPath());
        // "ext/A/B" gives three titles: the root path kept whole as one, then one per folder below
        // it.
        assertEquals(Arrays.asList(ext, "A", "B"), titles(ext + "/A/B"));
        assertEquals(Arrays.asList(ext), titles(ext));
        // A path outside storage is split on every slash, with the empty part before the leading
        // slash dropped.
        assertEquals(Arrays.asList("mnt", "q", "r"), titles("/mnt/q/r"));
        // A sibling whose name only starts with the storage folder's is split like any path.
        assertEquals(Arrays.asList((ext + "x/C").substring(1).split("/")), titles(ext + "x/C"));
    }

    static String order(FileSorter sorter, StorageFile[] files) {
        // Sorting a clone leaves the caller's array as it was, so every call starts from the same
        // input.
        StorageFile[] copy = files.clone();
        sorter.sort(copy);
        StringBuilder out = new StringBuilder();
        for (StorageFile f : copy) out.append(f.getName()).append(' ');
        return out.toString().trim();
    }

    @Test
    public void sorterOrdersBothWays() throws Exception {
        // make's last argument sets the modified day, so the dates run C 1, Zed 2, b 3, a 4; Zed
        // has null text and is made as a folder.
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sort");
        StorageFile[] files = {
                new LocalFile(BrowseTest.make(dir, "b.TXT", "b", 3)), new LocalFile(BrowseTest.make(dir, "a.zip", "a", 4)),
                new LocalFile(BrowseTest.make(dir, "Zed", null, 2)), new LocalFile(BrowseTest.make(dir, "C.txt", "c", 1))};
        FileSorter sorter = new FileSorter();
        // The default: by type, ascending (A to Z).
        assertTrue(sorter.isAscending());
        // By type the folder comes first, then extensions ignoring case, so ".TXT" and ".txt" sit
        // together before ".zip".
        assertEquals("Zed b.TXT C.txt a.zip", order(sorter, files));
        sorter.setSortMode(0);
        // Mode 0 is by name ignoring case: "C.txt" follows "b.TXT" although a plain string compare
        // puts uppercase first, and the folder gets no place of its own.
        assertEquals("a.zip b.TXT C.txt Zed", order(sorter, files));
        sorter.setSortMode(2);
        // Mode 2 is by date, oldest first: days 1, 2, 3, 4.
        assertEquals("C.txt Zed b.TXT a.zip", order(sorter, files));
        sorter.setAscending(false);
        assertEquals("a.zip b.TXT Zed C.txt", order(sorter, files));
        sorter.setSortMode(0);
        assertEquals("Zed C.txt b.TXT a.zip", order(sorter, files));
        sorter.setSortMode(1);
        // Mode 1 descending is the exact reverse of the default type order, so the folder moves to
        // the end.
        assertEquals("a.zip C.txt b.TXT Zed", order(sorter, files));
    }

    @Test
    public void pathsAndExtensions() throws Exception {
        assertArrayEquals(new String[] {"usb", "a"}, FileUtils.splitPath("/usb/a"));
        // The relative path keeps its leading slash; the same path twice gives "".
        assertEquals("/b/c.txt", FileUtils.relativePath("/sd/a", "/sd/a/b/c.txt"));
        assertEquals("", FileUtils.relativePath("/sd/a", "/sd/a"));
        // Only the part from the last dot counts, dot included; no dot, or a space after the last
        // dot, gives "", and null gives null.
        assertEquals(".gz", FileUtils.getExtension("a.tar.gz"));
        assertEquals("", FileUtils.getExtension("plain"));
        assertEquals("", FileUtils.getExtension("v1. draft"));
        assertNull(FileUtils.getExtension(null));

        File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tree");
        BrowseTest.make(root, "a/b", null, 0);
        LocalFile top = new LocalFile(root);
        // "/usb/a/b" reaches a/b, while "/usb/a/missing/b" and "/a/usb" both end at a, the last
        // folder found before a missing part.
        assertEquals(root + "/a/b", FileUtils.resolve(top, "/usb/a/b").getPath());
        assertEquals(root + "/a", FileUtils.resolve(top, "/usb/a/missing/b").getPath());
        assertEquals(root + "/a", FileUtils.resolve(top, "/a/usb").getPath());
    }

    @Test
    public void ancestorsAndRoot() {
        LocalFile file = new LocalFile("/x/y/z");
        // Level 0 returns the same object; each level up removes one path part.
        assertSame(file, file.getAncestor(0));
        assertEquals("/x/y", file.getAncestor(1).getPath());
        assertEquals("/x", file.getAncestor(2).getPath());
        String ext = StorageLocation.externalRoot.getPath();
        // Only the storage root itself is a root, not a folder below it.
        assertTrue(new LocalFile(ext).isRoot());
        assertFalse(new LocalFile(ext + "/A").isRoot());
    }

    @Test
    public void listStateRoundTrip() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("rules", 0);
        // An unrelated key is stored first, so load must read past entries it did not write.
        prefs.edit().putString("other", "x").commit();
        StateStore.load(prefs);
        StateStore.ListState state = StateStore.getInstance().getState("/p");
        // While loaded, the same path returns the same cached object.
        assertSame(state, StateStore.getInstance().getState("/p"));
        state.expanded = true;
        state.gridState = new LinearLayoutManager.SavedState();
        state.gridState.anchorPosition = 7;
        state.selectedPositions = Arrays.asList(1, 3);
        state.visible = false;
        state.spanCount = 4;
        StateStore.getInstance().save(prefs, "/p", state);

        StateStore.load(prefs);
        StateStore.ListState back = StateStore.getInstance().getState("/p");
        // Reloading builds new objects from the preferences, so the values below come from what
        // was saved, not from the cache.
        assertNotSame(state, back);
        assertTrue(back.expanded);
        assertEquals(7, back.gridState.anchorPosition);
        assertNull(back.listState);
        assertEquals(Arrays.asList(1, 3), back.selectedPositions);
        assertFalse(back.visible);
        assertEquals(4, back.spanCount);
        // A path never saved still yields a state, with selectedPositions null.
        assertNull(StateStore.getInstance().getState("/q").selectedPositions);
    }

    @Test
    public void iconLookup() {
        // Extensions match ignoring case; ".unknown" falls back to colour index 5.
        assertEquals(1, FileIcons.iconFor(".JPG").colorIndex);
        assertEquals(7, FileIcons.iconFor(".txt").colorIndex);
        assertEquals(4, FileIcons.iconFor("directory").colorIndex);
        assertEquals("\uf2b8", FileIcons.iconFor("USB").glyph);
        assertEquals(5, FileIcons.iconFor(".unknown").colorIndex);
    }
}
