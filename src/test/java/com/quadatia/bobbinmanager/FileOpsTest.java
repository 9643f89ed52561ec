/*
 * Runs each file operation through the app's own buttons and dialogs, then checks the snack bar
 * text, the dialogs Robolectric recorded and the files on disk. setUp rebuilds the tree before
 * every test: four files of 5, 5, 5 and 4 bytes, 19 B in all, in three folders. run launches the
 * app on its first call only, so later calls continue the same session and a test can change files
 * between steps.
 */
package com.quadatia.bobbinmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;

import com.quadatia.bobbinmanager.files.FileRulesTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/** File operations run through the app's buttons and dialogs on w/{a.txt, b.txt, Docs/c.txt, Docs/Sub/d.txt, Pics/}. */
@RunWith(RobolectricTestRunner.class)
public class FileOpsTest {
    File dir;
    OtgFileManager app;

    @Before
    public void setUp() throws Exception {
        // w sits under the shadowed external storage folder.
        dir = new File(Environment.getExternalStorageDirectory(), "w");
        new File(dir, "Docs/Sub").mkdirs();
        new File(dir, "Pics").mkdirs();
        write("a.txt", "hello");
        write("b.txt", "world");
        write("Docs/c.txt", "inner");
        write("Docs/Sub/d.txt", "deep");
    }

    void write(String name, String text) throws Exception {
        // Uses FileRulesTest's helpers, with names relative to w.
        FileRulesTest.write(dir, name, text);
    }

    String read(String name) throws Exception {
        return FileRulesTest.read(dir, name);
    }

    void run(String... steps) {
        // The app starts lazily on w, so files written before the first run are already listed.
        if (app == null) app = RunApp.launch(dir.getPath());
        for (String step : steps) RunApp.step(app, step);
    }

    String snack() {
        // Joins every text in the snack bar view; "" when it shows none.
        return String.join("", RunApp.texts(app.findViewById(R.id.snackBar)));
    }

    String dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the latest dialog counts, and only while it is showing; otherwise "".
        return d != null && d.isShowing() ? RunApp.texts(d.getWindow().getDecorView()).toString() : "";
    }

    /** A dialog with this title was shown and has been closed again. */
    boolean openedAndClosed(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // The first dialog whose texts contain the title decides: true only if it has since
            // closed.
            if (RunApp.texts(d.getWindow().getDecorView()).contains(title)) return !d.isShowing();
        }
        return false;
    }

    @Test
    public void newFolder() {
        // "type:" fills the dialog's field before OK is pressed.
        run("action_new_folder", "type:New", "dialog_ok");
        assertEquals("Folder created", snack());
        assertTrue(new File(dir, "New").isDirectory());
        RunApp.entry(app, "New");
        // Creating the same name a second time is refused.
        run("action_new_folder", "type:New", "dialog_ok");
        assertEquals("Could not create the folder", snack());
    }

    @Test
    public void rename() throws Exception {
        run("hold:a.txt", "action_rename");
        // The rename dialog starts out holding the current name.
        assertTrue(dialog(), dialog().contains("a.txt"));
        run("type:z.txt", "dialog_ok");
        assertEquals("Renamed", snack());
        assertEquals("hello", read("z.txt"));
        // The renamed file stays selected; an existing name is refused.
        run("action_rename", "type:b.txt", "dialog_ok");
        assertEquals("Could not rename", snack());
        assertEquals("hello", read("z.txt"));
        // After the refusal both files keep their content.
        assertEquals("world", read("b.txt"));
    }

    @Test
    public void delete() {
        // hold then tap selects Docs and a.txt together.
        run("hold:Docs", "tap:a.txt", "action_delete");
        // The confirmation lists each name on its own line, Docs first.
        assertTrue(dialog(), dialog().contains("Docs\na.txt\n"));
        run("dialog_yes");
        assertEquals("Deleted", snack());
        // The folder goes with everything inside it, while the unselected b.txt stays.
        assertFalse(new File(dir, "Docs").exists());
        assertFalse(new File(dir, "a.txt").exists());
        assertTrue(new File(dir, "b.txt").exists());
        // One entry is gone before the confirmation: the other is deleted and the list follows.
        run("hold:b.txt", "tap:Pics", "action_delete");
        // Pics is removed after the dialog opens and before the confirmation.
        new File(dir, "Pics").delete();
        run("dialog_yes");
        // b.txt is still deleted, the snack bar reports the partial failure, and the page ends
        // empty.
        assertEquals("Could not delete all files", snack());
        assertEquals("[]", RunApp.texts(RunApp.page(app)).toString());
    }

    @Test
    public void copyCutPaste() throws Exception {
        run("action_paste");
        // With nothing copied yet, paste shows neither a snack bar nor a dialog.
        assertEquals("", snack() + dialog());
        run("hold:Docs", "tap:a.txt", "action_copy");
        // The count takes in folders and their contents: Docs, Sub, c.txt, d.txt and a.txt make 5.
        assertEquals("5 files copied", snack());
        run("tap:Pics", "action_paste");
        assertEquals("Copied", snack());
        // The "File transfer" progress dialog was shown and had closed by the end.
        assertTrue(openedAndClosed("File transfer"));
        assertEquals("deep", read("Pics/Docs/Sub/d.txt"));
        assertEquals("hello", read("Pics/a.txt"));
        // Copying leaves the source in place.
        assertEquals("hello", read("a.txt"));
        // Cut onto existing names: confirmed, copied, then the sources are deleted.
        write("Docs/c.txt", "new");
        // back returns from Pics to w before the next selection.
        run("back", "hold:Docs", "action_cut", "tap:Pics", "action_paste");
        assertTrue(dialog(), dialog().contains("Files exist"));
        run("dialog_yes");
        assertEquals("Moved", snack());
        assertFalse(new File(dir, "Docs").exists());
        assertEquals("new", read("Pics/Docs/c.txt"));
        // No conflict: moved directly.
        run("back", "hold:b.txt", "action_cut", "tap:Pics", "action_paste");
        assertEquals("Moved", snack());
        assertEquals("world", read("Pics/b.txt"));
        assertFalse(new File(dir, "b.txt").exists());
        // Pasting again, now in Pics/Docs, puts no second b.txt there.
        run("tap:Docs", "action_paste");
        assertFalse(new File(dir, "Pics/Docs/b.txt").exists());
    }

    @Test
    public void zip() throws Exception {
        // Docs and a.txt are zipped under the name "bundle", and ".zip" is added.
        run("hold:Docs", "tap:a.txt", "action_zip_selection", "type:bundle", "dialog_ok");
        assertEquals("Zip file created", snack());
        assertTrue(openedAndClosed("Zipping files"));
        List<String> names = new ArrayList<>();
        try (ZipFile zip = new ZipFile(new File(dir, "bundle.zip"))) {
            zip.stream().forEach(e -> names.add(e.getName()));
        }
        names.sort(null);
        // Entry names start with "/" and are relative to w, and only files get entries; they are
        // sorted because entry order is not checked.
        assertEquals("[/Docs/Sub/d.txt, /Docs/c.txt, /a.txt]", names.toString());
        run("hold:b.txt", "action_zip_selection");
        // A single selection suggests its own name plus ".zip".
        assertTrue(dialog(), dialog().contains("b.txt.zip"));
        run("type:nodir/b", "dialog_ok");
        // A name inside a missing folder fails.
        assertEquals("Could not create the zip file", snack());
    }

    @Test
    public void extract() throws Exception {
        // zipOf stores each entry's name as its content, so read returns the entry path; evil.zip
        // has an entry that climbs out with "../".
        zipOf("pack.zip", "Docs/x.txt", "y.txt");
        zipOf("evil.zip", "ok.txt", "../out.txt");
        run("hold:pack.zip", "action_extract_in");
        // "Extract in" makes a folder named after the zip without ".zip".
        assertEquals("Extracted", snack());
        assertTrue(openedAndClosed("Extracting files"));
        assertEquals("Docs/x.txt", read("pack/Docs/x.txt"));
        run("hold:pack.zip", "action_extract_in");
        // A second "extract in" is refused because pack now exists.
        assertEquals("A folder with that name already exists", snack());
        run("hold:pack.zip", "action_extract_here");
        // "Extract here" writes straight into w.
        assertEquals("y.txt", read("y.txt"));
        run("tap:evil.zip");
        assertTrue(dialog(), dialog().contains("Extract here, Open"));
        // Tapping the zip offers "Extract here" as item 0.
        run("item:0");
        assertEquals("Extraction failed", snack());
        // The extraction fails and nothing is written to w's parent.
        assertFalse(new File(dir.getParentFile(), "out.txt").exists());
    }

    void zipOf(String name, String... entries) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(dir, name)))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                // Each entry's bytes are its own name.
                out.write(entry.getBytes());
            }
        }
    }

    @Test
    public void fileInfo() {
        run("action_file_info");
        // The texts start with the name w, an empty text, the path and three flags, and end with
        // 19 B and the tree's 3 folders and 4 files.
        assertTrue(dialog(), dialog().startsWith("[ w,  ,  " + dir.getPath() + ",  true,  true,  false, "));
        assertTrue(dialog(), dialog().endsWith(" 19 B,  3 folders and 4 files]"));
        run("hold:Docs", "action_multiselect_file_info");
        assertTrue(dialog(), dialog().startsWith("[ Docs, "));
        // Docs alone: 5 + 4 = 9 B, one folder (Sub) and two files.
        assertTrue(dialog(), dialog().endsWith(" 9 B,  1 folders and 2 files]"));
    }
}
