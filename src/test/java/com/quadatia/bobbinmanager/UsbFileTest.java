/*
 * Exercises UsbFile over a folder tree in the app's files directory, used as the stick's root
 * node. It checks three things: UsbFileHttpServerService serving that node's files on localhost
 * port 8765, how paths and URIs follow moves and renames, and reading and writing through a
 * FileHandle.
 */
package com.quadatia.bobbinmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quadatia.bobbinmanager.filesystem.StorageFile;
import com.quadatia.bobbinmanager.filesystem.UsbFile;
import com.quadatia.bobbinmanager.http.UsbFileHttpServerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/** The stick's files (UsbFile over the library's nodes) and ServerConfig serving them. */
@RunWith(RobolectricTestRunner.class)
public class UsbFileTest {
    private final File stick = new File(RuntimeEnvironment.getApplication().getFilesDir(), "usbstick");
    private UsbFile root;

    @Before
    public void setUp() throws IOException {
        new File(stick, "Sub").mkdirs();
        // Ten bytes, with a space in the name to exercise URI encoding.
        Files.writeString(new File(stick, "Sub/c d.txt").toPath(), "0123456789");
        root = new UsbFile(new com.b.b.a.b.b(stick).a());
    }

    private static String get(String url, String method) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        int code = c.getResponseCode();
        // Statuses of 400 and up are read from the error stream, since getInputStream throws for
        // them; the result is "status type body".
        try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
            return code + " " + c.getContentType() + " " + new String(in.readAllBytes());
        }
    }

    @Test
    public void serverAnswersStickFilesAnd404UntilStopped() throws IOException {
        UsbFileHttpServerService service = Robolectric.setupService(UsbFileHttpServerService.class);
        service.startServing(root.getBackingNode());
        try {
            assertTrue(service.isServing());
            String file = root.getChild("Sub").getChild("c d.txt").toUri().toString();
            assertEquals("200 text/plain 0123456789", get(file, "GET"));
            // A missing file and a folder both answer 404.
            assertEquals("404 text/plain Not found", get("http://localhost:8765/Sub%2Fnone.txt", "GET"));
            assertEquals("404 text/plain Not found", get("http://localhost:8765/Sub", "GET"));
            // Only the status is compared for POST.
            assertEquals(405, Integer.parseInt(get(file, "POST").substring(0, 3)));
        } finally {
            // Stopped in finally so the port is free for the other tests.
            service.stopServing();
        }
        assertFalse(service.isServing());
    }

    @Test
    public void pathsAndUrisFollowTheTree() {
        StorageFile sub = root.getChild("Sub");
        StorageFile file = sub.getChild("c d.txt");
        assertEquals("/usb", root.getPath());
        assertEquals("/usb/Sub/c d.txt", file.getPath());
        // The URI holds the form-encoded path below the root: "/" becomes %2F and the space
        // becomes "+"; below, "&" becomes %26.
        assertEquals("http://localhost:8765/Sub%2Fc+d.txt", file.toUri().toString());
        assertEquals("Sub", file.getAncestor(1).getName());
        // getAncestor(1) is the parent, and 2 here reaches the root.
        assertTrue(file.getAncestor(2).isRoot());
        assertTrue(file.moveTo(root) && sub.rename("S&T"));
        assertEquals("/usb/c d.txt", file.getPath());
        assertEquals("http://localhost:8765/S%26T", sub.toUri().toString());
        // Moving onto a local folder returns false.
        assertFalse(file.moveTo(new com.quadatia.bobbinmanager.filesystem.LocalFile(stick)));
    }

    @Test
    public void handleReadsShortLastChunkAndWritesAppend() throws IOException {
        StorageFile file = root.getChild("Sub").getChild("c d.txt");
        StorageFile.FileHandle in = file.openRandomAccess();
        byte[] buffer = new byte[4];
        assertEquals(4, in.read(buffer));
        assertEquals(4, in.read(buffer));
        assertEquals(2, in.read(buffer));
        // The last read fills only two bytes, so after the new "89" the buffer still holds "67"
        // from the second read.
        assertArrayEquals("8967".getBytes(), buffer);
        assertEquals(-1, in.read(buffer));
        StorageFile copy = root.createFile("copy.txt");
        StorageFile.FileHandle out = copy.openRandomAccess();
        // Offset 1 and length 2 write "ab"; the next write appends "cd", and after close the file
        // holds "abcd".
        out.write("xab".getBytes(), 1, 2);
        out.write("cd".getBytes(), 0, 2);
        out.close();
        assertEquals("abcd", Files.readString(new File(stick, "copy.txt").toPath()));
    }
}
