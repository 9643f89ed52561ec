/*
 * Tests the file operations on a temporary tree whose three files hold "hello", "inner" and
 * "deep", 14 bytes in all, with dst starting empty. FileUtils and LocalFile are called directly.
 * CopyTask, ZipTask and ScanTask run as AsyncTasks whose work runs inline, and each test idles the
 * main looper afterwards so their onResult runs before the assertions. Their listeners write into
 * the shared result array, while ExtractTask.extract reports success as its return value.
 */
package com.quadatia.bobbinmanager.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quadatia.bobbinmanager.filesystem.LocalFile;
import com.quadatia.bobbinmanager.filesystem.StorageFile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/** The rules the file operations rest on, on src/{a.txt, Docs/c.txt, Docs/Sub/d.txt}. */
@RunWith(RobolectricTestRunner.class)
public class FileRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    LocalFile src, dst;
    /**
     * Slot 0 takes a task's result and slot 1 its cancelled flag; tests reuse the array, so each
     * assertion reads what the latest listener wrote.
     */
    final Object[] result = new Object[2];
    /**
     * Never cancels and ignores progress, for copies whose progress is not checked.
     */
    static final StorageFile.CopyListener GO = new StorageFile.CopyListener() {
        public void onProgress(long bytes) { }
        public boolean isCancelled() { return false; }
    };
    /**
     * Ignores both callbacks; extract's return value carries the outcome.
     */
    static final ExtractTask.ExtractListener QUIET = new ExtractTask.ExtractListener() {
        public void onFinished(boolean result, boolean cancelled) { }
        public void onProgress(float progress) { }
    };

    @Before
    public void setUp() throws Exception {
        src = new LocalFile(tmp.newFolder("src"));
        dst = new LocalFile(tmp.newFolder("dst"));
        new File(src, "Docs/Sub").mkdirs();
        write(src, "a.txt", "hello");
        write(src, "Docs/c.txt", "inner");
        write(src, "Docs/Sub/d.txt", "deep");
        // execute then runs doInBackground at once on the test thread, while onResult still waits
        // for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    public static void write(File dir, String name, String text) throws IOException {
        // Text goes through the platform default charset both ways.
        Files.write(new File(dir, name).toPath(), text.getBytes());
    }

    public static String read(File dir, String name) throws IOException {
        return new String(Files.readAllBytes(new File(dir, name).toPath()));
    }

    /** How many of this process's open file descriptors point at file, or into it if a folder. */
    public static long openFds(File file) throws IOException {
        // The real path resolves symbolic links, to match the resolved targets that the fd links
        // point at.
        Path path = file.toPath().toRealPath();
        // Reads the Linux /proc/self/fd links; Path.startsWith compares whole name components, so
        // a file z.zip2 beside z.zip is not counted.
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).startsWith(path);
                } catch (IOException e) {
                    // An fd closed between listing and reading its link counts as not pointing at
                    // the file.
                    return false;
                }
            }).count();
        }
    }

    static String names(StorageFile[] files) {
        List<String> out = new ArrayList<>();
        for (StorageFile f : files) out.add(f.getName());
        return out.toString();
    }

    @Test
    public void fileUtils() throws Exception {
        StorageFile docs = src.getChild("Docs");
        // Children before their folder, so deleting a cut list in order works.
        assertEquals("[d.txt, Sub, c.txt, Docs]", names(FileUtils.flatten(new StorageFile[]{docs})));
        // The prefix is cut off and the leading slash kept.
        assertEquals("/Docs/Sub/d.txt", FileUtils.relativePath(src.getPath(), src.getPath() + "/Docs/Sub/d.txt"));

        // Missing folders are made; a repeated folder name is a folder of its own.
        new File(src, "A/A").mkdirs();
        write(src, "A/A/f.txt", "f");
        assertTrue(FileUtils.copyToPath(src.getChild("A").getChild("A").getChild("f.txt"), dst, "/A/A/f.txt", GO));
        assertEquals("f", read(dst, "A/A/f.txt"));
        assertFalse(new File(dst, "A/f.txt").exists());
        // A file named as its folder goes into that folder.
        new File(src, "N").mkdirs();
        write(src, "N/N", "n");
        assertTrue(FileUtils.copyToPath(src.getChild("N").getChild("N"), dst, "/N/N", GO));
        assertEquals("n", read(dst, "N/N"));

        // Docs already exists by that name in src, its own folder; dst has no Docs yet.
        assertTrue(FileUtils.hasNameConflict(new StorageFile[]{docs}, src));
        assertFalse(FileUtils.hasNameConflict(new StorageFile[]{docs}, dst));

        // Moves the folder with its contents and a.txt; a missing source makes the whole call
        // return false.
        assertTrue(FileUtils.moveAll(new StorageFile[]{docs, src.getChild("a.txt")}, dst));
        assertEquals("deep", read(dst, "Docs/Sub/d.txt"));
        assertFalse(new File(src, "Docs").exists());
        assertFalse(FileUtils.moveAll(new StorageFile[]{new LocalFile(src, "gone")}, dst));

        assertTrue(FileUtils.deleteRecursive(dst.getChild("Docs")));
        assertFalse(new File(dst, "Docs").exists());
        // Deleting a missing file reports false.
        assertFalse(FileUtils.deleteRecursive(new LocalFile(dst, "gone")));
    }

    @Test
    public void localFile() throws Exception {
        // createFile replaces an existing file by an empty one.
        assertEquals(0, src.createFile("a.txt").length());
        // No folder for it, or a folder of that name that can't be replaced.
        for (String name : new String[]{"nodir/x", "Docs"}) {
            try {
                src.createFile(name);
                throw new AssertionError("no IOException for " + name);
            } catch (IOException expected) {
            }
        }

        write(src, "a.txt", "hello");
        StorageFile a = src.getChild("a.txt");
        // Renaming onto an existing folder's name is refused.
        assertFalse(a.rename("Docs"));
        assertTrue(a.rename("b.txt"));
        assertEquals("hello", read(src, "b.txt"));

        // The existing dst/b.txt is longer than the source, so reading back exactly "hello" shows
        // it was replaced, not overwritten in place.
        write(dst, "b.txt", "older and longer");
        final long[] bytes = {0};
        src.getChild("b.txt").copyTo(dst, new StorageFile.CopyListener() {
            public void onProgress(long n) { bytes[0] += n; }
            public boolean isCancelled() { return false; }
        });
        assertEquals("hello", read(dst, "b.txt"));
        // Progress reports add up to the 5 bytes of "hello".
        assertEquals(5, bytes[0]);
    }

    @Test
    public void copyTaskKeepsPathsBelowTheSourceFolder() throws Exception {
        // The flattened list holds files and folders; the task gets src as its base, so each item
        // keeps its path below src in dst.
        StorageFile[] list = FileUtils.flatten(new StorageFile[]{src.getChild("Docs"), src.getChild("a.txt")});
        new CopyTask(new CopyTask.CopyTaskListener() {
            public void onResult(TransferProgress p, boolean cancelled) { result[0] = p; result[1] = cancelled; }
            public void onProgress(TransferProgress p) { }
        }, src, dst).execute(list);
        ShadowLooper.idleMainLooper();
        assertEquals(false, result[1]);
        // 14 bytes = "hello" 5 + "inner" 5 + "deep" 4, and the fraction reaches 1 once all are
        // copied.
        assertEquals(14, ((TransferProgress) result[0]).totalBytes);
        assertEquals(1f, ((TransferProgress) result[0]).fraction, 0f);
        assertEquals("deep", read(dst, "Docs/Sub/d.txt"));
        assertEquals("inner", read(dst, "Docs/c.txt"));
        assertEquals("hello", read(dst, "a.txt"));
    }

    @Test
    public void zipNamesAndExtractTarget() throws Exception {
        StorageFile zip = dst.createFile("z.zip");
        // 14 equals the three files' byte total; the first argument to execute is the zip being
        // written.
        new ZipTask(14, new ZipTask.ZipListener() {
            public void onProgress(float progress) { }
            public void onResult(boolean ok, boolean canceled) { result[0] = ok; }
        }).execute(zip, src.getChild("Docs"), src.getChild("a.txt"));
        ShadowLooper.idleMainLooper();
        assertEquals(true, result[0]);
        List<String> names = new ArrayList<>();
        // The cast works because LocalFile is a File; the names are sorted since the entry order
        // is not asserted.
        try (ZipFile z = new ZipFile((File) zip)) {
            z.stream().forEach(e -> names.add(e.getName()));
        }
        names.sort(null);
        // Relative to the folder of the first item.
        assertEquals("[/Docs/Sub/d.txt, /Docs/c.txt, /a.txt]", names.toString());
        // A target that can't be opened for writing is reported as a failure.
        new ZipTask(14, new ZipTask.ZipListener() {
            public void onProgress(float progress) { }
            public void onResult(boolean ok, boolean canceled) { result[0] = ok; result[1] = canceled; }
        }).execute(dst, src.getChild("a.txt"));
        ShadowLooper.idleMainLooper();
        assertEquals("[false, false]", Arrays.toString(result));

        File out = new File(dst, "out");
        assertTrue(new ExtractTask(QUIET).extract((File) zip, out.getPath()));
        assertEquals("deep", read(out, "Docs/Sub/d.txt"));
        // No descriptor into the zip remains open after extraction.
        assertEquals(0, openFds((File) zip));

        File evil = new File(dst, "evil.zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(evil))) {
            z.putNextEntry(new ZipEntry("../outside.txt"));
            z.write(1);
        }
        // An entry whose name leads out of the target with ../ makes extraction fail, and nothing
        // is written beside the target.
        assertFalse(new ExtractTask(QUIET).extract(evil, out.getPath()));
        assertFalse(new File(dst, "outside.txt").exists());
    }

    @Test
    public void scanCounts() {
        // Scans two overlapping roots, so the contents of Docs are counted twice.
        new ScanTask(new ScanTask.ScanListener() {
            public void onResult(FileStats stats, boolean cancelled) { result[0] = stats; }
            public void onProgress(FileStats stats) { }
        }).execute(src, src.getChild("Docs"));
        ShadowLooper.idleMainLooper();
        FileStats stats = (FileStats) result[0];
        // Roots are not counted as folders: src holds Docs and Sub, Docs holds Sub.
        assertEquals(3L, (long) stats.dirCount);
        // Files: three under src plus two under Docs, 5; size: 14 + 9 ("inner" and "deep") = 23.
        assertEquals(5L, (long) stats.fileCount);
        assertEquals(23L, (long) stats.totalSize);
    }
}
