// Stand-in for the USB mass-storage library's storage device: a stick backed by a folder on this
// machine; written from this app's callers.
package com.b.b.a;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.b.b.a.c.a_2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

/**
 * One stick per attached USB device. Its single FAT partition holds the files of a folder:
 * the system property usb.stick.dir if set, else <filesDir>/usbstick. A missing folder means no
 * partitions.
 */
public class b_2 {
    private final UsbDevice device;
    private final File folder;
    private List<a_2> partitions = Collections.emptyList();

    private b_2(UsbDevice device, File folder) {
        this.device = device;
        this.folder = folder;
    }

    /** The attached sticks, one per device in UsbManager's device list, ordered by device name. */
    public static b_2[] a(Context context) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (usbManager == null) return new b_2[0];
        String dir = System.getProperty("usb.stick.dir");
        File folder = dir != null ? new File(dir) : new File(context.getFilesDir(), "usbstick");
        List<b_2> sticks = new ArrayList<>();
        // Every listed device becomes a stick, even one that is not mass storage; the library
        // keeps only mass-storage devices.
        for (UsbDevice device : new TreeMap<>(usbManager.getDeviceList()).values()) {
            sticks.add(new b_2(device, folder));
        }
        return sticks.toArray(new b_2[0]);
    }

    /** Init: reads the "partition table", i.e. whether the folder is there. */
    public void a() throws IOException {
        partitions = folder.isDirectory()
                ? Collections.singletonList(new a_2(folder))
                : Collections.emptyList();
    }

    /** Close. */
    public void b() {
        partitions = Collections.emptyList();
    }

    /** The partitions found by init (empty before init or after close). */
    public List<a_2> c() {
        return partitions;
    }

    public UsbDevice d() {
        return device;
    }
}
