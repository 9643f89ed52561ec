/*
 * Runs OtgFileManager end to end against a USB stick simulated as a folder. setUp fills the stick
 * and a local folder; each test launches through RunApp, plays steps including the usb: events,
 * and asserts on the screen text and the files on disk. tearDown stops the app's HTTP server if it
 * is serving, and resets the static usbRoot and the UsbMountController instance, so no mount
 * carries over into the next test.
 */
package com.quadatia.bobbinmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;

import com.quadatia.bobbinmanager.files.StorageLocation;
import com.quadatia.bobbinmanager.http.ServerConfig;
import com.quadatia.bobbinmanager.http.UsbFileHttpServerService;
import com.quadatia.bobbinmanager.usb.UsbMountController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;

/** USB connect, browse and serve through OtgFileManager: a stick (a folder) attached in UsbManager, the grant sent as Android does. */
@RunWith(RobolectricTestRunner.class)
public class UsbTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final File stick = new File(context.getFilesDir(), "usbstick");
    private final File local = new File(context.getCacheDir(), "local");
    private OtgFileManager app;

    @Before
    public void setUp() throws IOException {
        // Stick: a.txt and Sub/c.txt; local folder: l.txt, where the app starts.
        new File(stick, "Sub").mkdirs();
        local.mkdirs();
        Files.writeString(new File(stick, "a.txt").toPath(), "hello stick");
        Files.writeString(new File(stick, "Sub/c.txt").toPath(), "inner");
        Files.writeString(new File(local, "l.txt").toPath(), "localfile");
    }

    @After
    public void tearDown() {
        UsbFileHttpServerService server = ReflectionHelpers.getField(app, "httpServer");
        if (server != null && server.isServing()) server.stopServing();
        StorageLocation.usbRoot = null;
        ReflectionHelpers.setStaticField(UsbMountController.class, "instance", null);
    }

    /**
     * The device is already listed, without permission, when the app starts, so no attach
     * broadcast is needed before connecting.
     */
    private void plugInBeforeLaunch() {
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(RunApp.STICK, false);
        app = RunApp.launch(local.getPath());
    }

    /**
     * Runs the steps in order and returns the screen after the last one, so a single snapshot
     * reflects them all.
     */
    private String steps(String... steps) {
        for (String step : steps) RunApp.step(app, step);
        return RunApp.screen(app);
    }

    @Test
    public void connectAsksPermissionMountsStickAndDisconnectReturnsToLocal() {
        plugInBeforeLaunch();
        // The connecting dialog stays up while the permission request is pending.
        assertTrue(steps("action_usb_folder").contains("dialog: [Connecting to USB device…]"));
        // usb:grant fails unless the app asked permission with its PendingIntent
        String screen = steps("usb:grant");
        // After the grant the stick is the only tab and is shown at its root.
        assertTrue(screen, screen.contains("tabs: [usb] current 0\nentries: [Sub, a.txt]\nactions: [USB Disconnect,"));
        assertTrue(screen, screen.contains("snack bar: [USB device mounted]") && !screen.contains("dialog:"));
        // Disconnect drops back to the local folder, so the stick's a.txt is no longer listed.
        screen = steps("action_usb_connect_disconnect");
        assertTrue(screen, screen.contains("actions: [USB Connect,") && screen.contains("[USB device unmounted]"));
        assertFalse(screen, screen.contains("dialog:") || screen.contains("a.txt"));
    }

    @Test
    public void mountErrorsLeaveUsbDisconnected() throws IOException {
        app = RunApp.launch(local.getPath());
        // With no device listed, connecting fails with a snack bar and the action stays Connect.
        String screen = steps("action_usb_connect_disconnect");
        assertTrue(screen, screen.contains("[Cannot mount USB device: no device found!]") && screen.contains("[USB Connect,"));
        assertFalse(screen, screen.contains("dialog:"));
        // Android broadcasts the attach; the app asks permission at once
        assertTrue(steps("usb:attach", "usb:grant").contains("[USB Disconnect,"));
        // Deletes the stick folder deepest path first (reverse order puts children before their
        // folder), so the next mount finds no partitions.
        Files.walk(stick.toPath()).sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
        screen = steps("usb:attach", "usb:grant");
        assertTrue(screen, screen.contains("No partitions found") && screen.contains("[USB Connect,"));
        // A failed mount leaves no USB root and no HTTP server.
        assertEquals(null, StorageLocation.usbRoot);
        UsbFileHttpServerService server = ReflectionHelpers.getField(app, "httpServer");
        assertFalse(server.isServing());
    }

    @Test
    public void filesMoveBetweenStickAndLocalStorage() throws IOException {
        plugInBeforeLaunch();
        // Copies from local, connects the stick and pastes at its root.
        steps("hold:l.txt", "action_copy", "action_usb_folder", "usb:grant", "action_paste");
        assertEquals("localfile", Files.readString(new File(stick, "l.txt").toPath()));
        steps("action_new_folder", "type:New", "dialog_ok", "hold:a.txt", "action_rename", "type:b.txt", "dialog_ok");
        assertTrue(new File(stick, "New").isDirectory() && !new File(stick, "a.txt").exists());
        // b.txt is cut from the stick and pasted into external storage, then the view returns to
        // the stick.
        steps("action_cancel_multiselect", "hold:b.txt", "action_cut", "action_sdcard", "action_paste", "action_usb_folder");
        assertEquals("hello stick", Files.readString(new File(StorageLocation.externalRoot.getPath(), "b.txt").toPath()));
        String screen = steps("hold:Sub", "action_delete", "dialog_yes");
        // The stick listing now shows only the new folder and the copied l.txt.
        assertTrue(screen, screen.contains("entries: [New, l.txt]") && !new File(stick, "Sub").exists());
    }

    @Test
    public void servesStickWhileMounted() throws IOException {
        plugInBeforeLaunch();
        steps("action_usb_folder", "usb:grant", "tap:Sub");
        // A bare step rather than steps, because screen would drain the started activity before it
        // could be read here.
        RunApp.step(app, "tap:c.txt");
        Intent view = shadowOf(app).getNextStartedActivity();
        // The file opens as a URL on the app's server, with "/" in the path below the root encoded
        // as %2F.
        assertEquals("http://localhost:8765/Sub%2Fc.txt", view.getDataString());
        try (java.io.InputStream in = new URL(view.getDataString()).openStream()) {
            assertEquals("inner", new String(in.readAllBytes()));
        }
        String screen = steps("usb:detach");
        assertTrue(screen, screen.contains("[USB Connect,") && screen.contains("[USB device unmounted]"));
        UsbFileHttpServerService server = ReflectionHelpers.getField(app, "httpServer");
        assertFalse(server.isServing());
        // Holding the server port makes the next mount's server start fail, which the snack bar
        // reports; the socket closes after the block.
        try (ServerSocket busy = new ServerSocket(ServerConfig.PORT, 1, InetAddress.getByName("localhost"))) {
            screen = steps("usb:attach", "usb:grant");
            assertTrue(screen, screen.contains("[Cannot serve the USB device over HTTP: "));
        }
    }
}
