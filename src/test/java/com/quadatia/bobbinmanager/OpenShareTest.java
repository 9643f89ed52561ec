/*
 * Checks what opening, the pictures page and sharing start, by reading the intents the shadowed
 * activity recorded rather than launching anything. Each test works in a fresh TemporaryFolder.
 * opened turns the next recorded intent into one "action type lastPathSegment" string, or null
 * when nothing was started, so each check is one comparison.
 */
package com.quadatia.bobbinmanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadatia.bobbinmanager.files.FileRulesTest;
import com.quadatia.bobbinmanager.files.FileUtils;
import com.quadatia.bobbinmanager.filesystem.LocalFile;
import com.quadatia.bobbinmanager.widgets.SizedPlaceholderDrawable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.*;
import javax.imageio.ImageIO;

/** Open, pictures page, share. */
@RunWith(RobolectricTestRunner.class)
public class OpenShareTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private static String opened(OtgFileManager app, String step) {
        RunApp.step(app, step);
        // Each call takes the next intent off the recorded queue.
        Intent i = shadowOf(app).getNextStartedActivity();
        return i == null ? null : i.getAction() + " " + i.getType() + " " + i.getData().getLastPathSegment();
    }

    @Test
    public void tapOpensByExtensionAndOpenAsUsesTheChosenType() throws Exception {
        for (String n : new String[] {"song.mp3", "doc.pdf", "notes.txt", "README"}) tmp.newFile(n);
        OtgFileManager app = RunApp.launch(tmp.getRoot().getPath());
        String v = Intent.ACTION_VIEW;
        assertEquals(v + " audio/* song.mp3", opened(app, "tap:song.mp3"));
        assertEquals(v + " application/pdf doc.pdf", opened(app, "tap:doc.pdf"));
        assertEquals(v + " */* README", opened(app, "tap:README"));
        // notes.txt is selected; each "open as" action below forces its own type whatever the
        // extension.
        RunApp.step(app, "hold:notes.txt");
        assertEquals(v + " text/plain notes.txt", opened(app, "action_open_as_text"));
        assertEquals(v + " image/* notes.txt", opened(app, "action_open_as_image"));
        assertEquals(v + " video/* notes.txt", opened(app, "action_open_as_video"));
        assertEquals(v + " audio/* notes.txt", opened(app, "action_open_as_audio"));
        assertEquals(v + " */* notes.txt", opened(app, "action_open_as_file"));
        RunApp.step(app, "tap:doc.pdf");
        // With doc.pdf also selected there are two items, and no open starts.
        assertNull("two selected: nothing opens", opened(app, "action_open_as_text"));
        RunApp.step(app, "tap:doc.pdf");
        // From here a start that no activity can handle fails; the app then starts nothing and the
        // step completes.
        shadowOf(app.getApplication()).checkActivities(true);
        assertNull("no app for the type: nothing opens", opened(app, "action_open_as_text"));
    }

    @Test
    public void openFileChoosesTheMimeTypeFromTheExtension() throws Exception {
        Activity a = Robolectric.setupActivity(Activity.class);
        // Registers txt with the shadowed map so that d.TXT can resolve to text/plain.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
        String[] cases = {"A.MP3", "audio/*", "b.Wav", "audio/*", "c.PDF", "application/pdf", "d.TXT", "text/plain",
                "e.qqzz", "*/*", "f", "*/*", "g.", "*/*", "h. txt", "*/*"};
        for (int i = 0; i < cases.length; i += 2) {
            FileUtils.openFile(new LocalFile(tmp.newFile(cases[i])), a, null, null);
            assertEquals(cases[i], cases[i + 1], shadowOf(a).getNextStartedActivity().getType());
        }
    }

    private Map<String, String> pictures(OtgFileManager app) {
        // A TreeMap sorts by name, so "TALL.PNG" comes before "wide.png".
        Map<String, String> out = new TreeMap<>();
        ViewGroup page = RunApp.page(app);
        for (int i = 0; i < page.getChildCount(); i++) {
            Drawable d = ((ImageView) page.getChildAt(i).findViewById(R.id.imageView)).getDrawable();
            // Each item's first text is its name; the value records the drawable's class and
            // intrinsic size.
            out.put(RunApp.texts(page.getChildAt(i)).get(0),
                    d.getClass().getSimpleName() + " " + d.getIntrinsicWidth() + "x" + d.getIntrinsicHeight());
        }
        return out;
    }

    private static boolean thumbnail(OtgFileManager app, String name) {
        // True once a bitmap has replaced the folder page's icon for that entry.
        return ((ImageView) RunApp.entry(app, name).findViewById(R.id.directoryItemImage)).getDrawable() instanceof BitmapDrawable;
    }

    @Test
    public void tappingAnImageOpensAPicturesPageOfTheFolderImagesOnly() throws Exception {
        // Two PNGs of 40x20 and 30x60; the text file and the folder named album.png must stay off
        // the pictures page.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", tmp.newFile("wide.png"));
        ImageIO.write(new BufferedImage(30, 60, BufferedImage.TYPE_INT_RGB), "png", tmp.newFile("TALL.PNG"));
        tmp.newFile("notes.txt");
        tmp.newFolder("album.png");
        OtgFileManager app = RunApp.launch(tmp.getRoot().getPath());
        // The folder page's thumbnails load first, then the pictures page shows placeholders until its own load.
        RunApp.await(() -> thumbnail(app, "wide.png") && thumbnail(app, "TALL.PNG"));
        ImageLoader loader = ImageLoader.getInstance();
        loader.clearMemoryCache();
        // With the memory cache empty and the loader paused, the pictures page can show only
        // placeholders.
        loader.pause();
        try {
            RunApp.step(app, "tap:wide.png");
            List<String> tabs = RunApp.texts(app.findViewById(R.id.tabPage));
            assertEquals("PICTURES", tabs.get(tabs.size() - 1));
            String p = SizedPlaceholderDrawable.class.getSimpleName();
            // The placeholders already carry each image's true size, 30x60 and 40x20.
            assertEquals("{TALL.PNG=" + p + " 30x60, wide.png=" + p + " 40x20}", pictures(app).toString());
            // While the loads are held, no file handles under the folder remain open.
            assertEquals(0, FileRulesTest.openFds(tmp.getRoot()));
        } finally {
            // Resuming in finally keeps the shared loader running for later tests even if a check
            // failed.
            loader.resume();
        }
        String loaded = "{TALL.PNG=BitmapDrawable 30x60, wide.png=BitmapDrawable 40x20}";
        // Bitmaps of the same sizes replace the placeholders once loaded.
        RunApp.await(() -> pictures(app).toString().equals(loaded));
        assertEquals(loaded, pictures(app).toString());
        // Tapping an image on the pictures page opens it as image/png.
        assertEquals(Intent.ACTION_VIEW + " image/png TALL.PNG", opened(app, "tap:TALL.PNG"));
    }

    @Test
    public void shareSendsTheSelectedFilesUris() throws Exception {
        File a = tmp.newFile("a.txt"), b = tmp.newFile("b.pdf");
        OtgFileManager app = RunApp.launch(tmp.getRoot().getPath());
        RunApp.step(app, "action_multiselect");
        RunApp.step(app, "action_share");
        // In selection mode with nothing selected, share starts nothing.
        assertNull("nothing selected: no share", shadowOf(app).getNextStartedActivity());
        RunApp.step(app, "tap:a.txt");
        RunApp.step(app, "tap:b.pdf");
        RunApp.step(app, "action_share");
        // Two files go as one ACTION_SEND_MULTIPLE wrapped in a chooser.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("*/*", send.getType());
        // The streams are the files' file: URIs; sets are compared because their order is not
        // checked.
        assertEquals(new HashSet<>(Arrays.asList(Uri.fromFile(a), Uri.fromFile(b))),
                new HashSet<Uri>(send.getParcelableArrayListExtra(Intent.EXTRA_STREAM)));
    }
}
