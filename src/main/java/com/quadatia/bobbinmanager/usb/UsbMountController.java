/*
 * Takes the first USB device the library lists for the listener's activity, gets permission for
 * it, and reports the filesystem of its first partition to the listener as a UsbFile. register
 * attaches one static receiver for the permission broadcast and for attach and detach events.
 * setListener must come before start, because requestUsbPermission returns at once without a
 * listener and takes its activity from it. Permission comes either through the activity's launch
 * intent or through the broadcast, and both lead to mountFirstDevice, while a detach leads to
 * release. The receiver always acts on the getInstance singleton, so all state lives in that one
 * object.
 */
package com.quadatia.bobbinmanager.usb;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.b.b.a.b.c;
import com.quadatia.bobbinmanager.filesystem.StorageFile;
import com.quadatia.bobbinmanager.filesystem.UsbFile;

import java.io.IOException;

public class UsbMountController {
    /**
     * The receiver is static, so register and unregister pass the same object whichever activity
     * calls them.
     */
    private static final BroadcastReceiver usbReceiver = new UsbEventReceiver();

    private static UsbMountController instance;

    private com.b.b.a.b_2 device;

    /**
     * This field is package-private so that the nested receiver can read it for its log lines.
     */
    UsbMountListener listener;

    public static UsbMountController getInstance() {
        if (instance == null) instance = new UsbMountController();
        return instance;
    }

    /**
     * Called only after permission is known; device must already be set by requestUsbPermission.
     * An IOException is logged and reported to the listener as an error.
     */
    private void mountFirstDevice() {
        try {
            device.a();
            // we only use the first partition on the first device
            if (device.c().isEmpty()) {
                if (listener != null)
                    listener.onError("Sorry! cannot mount the device. No partitions found or the Filesystem is not FAT32/FAT16.");
            } else {
                // Only index 0 is used; the isEmpty check above guarantees that it exists.
                com.b.b.a.c.a_2 partition = device.c().get(0);
                c currentFs = partition.c().a();
                // The listener receives the filesystem wrapped as a UsbFile, which onMounted
                // accepts as a StorageFile.
                if (listener != null) listener.onMounted(new UsbFile(currentFs));
            }
        } catch (IOException e) {
            Log.e("UsbProcessor", "error setting up device", e);
            if (listener != null) listener.onError(e.getMessage());
        }
    }

    private void requestUsbPermission() {
        // Without a listener there is no activity to query, so the call does nothing and device
        // keeps its old value.
        if (listener == null) return;
        Activity activity = listener.getActivity();

        UsbManager usbManager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
        com.b.b.a.b_2[] storageDevices = com.b.b.a.b_2.a(activity);

        if (storageDevices.length == 0) {
            Log.w("UsbProcessor", "no device found!");
            listener.onError("no device found!");
        } else {
            // device is overwritten on every call, including from attach events, even when
            // mounting then waits for the permission broadcast.
            device = storageDevices[0]; // we always use the first device
            UsbDevice intentDevice = activity.getIntent().getParcelableExtra(UsbManager.EXTRA_DEVICE);

            // When the activity was launched with a USB device extra that already has permission,
            // mounting happens immediately with no prompt.
            if (intentDevice != null && usbManager.hasPermission(intentDevice)) {
                Log.d("UsbProcessor", "received usb device via intent");
                mountFirstDevice();
            } else {
                // The action string must match the one in register's filter, or the permission
                // result never reaches usbReceiver.
                Intent usbPermissionIntent = new Intent("com.quadatia.otgfilemanager.USB_PERMISSION");
                PendingIntent permissionIntent = PendingIntent.getBroadcast(activity, 0, usbPermissionIntent, 0);
                usbManager.requestPermission(device.d(), permissionIntent);
            }
        }
    }

    public void register(Activity activity) {
        IntentFilter filter = new IntentFilter("com.quadatia.otgfilemanager.USB_PERMISSION");
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        activity.registerReceiver(usbReceiver, filter);
    }

    public void setListener(UsbMountListener listener) {
        this.listener = listener;
    }

    /**
     * device is only set by requestUsbPermission, which returns early without a listener, so
     * onReleased has a listener here unless setListener later cleared it. Resetting device to null
     * makes a second detach do nothing.
     */
    public void release() {
        if (device != null) {
            device.b();
            listener.onReleased();
        }
        device = null;
    }

    public void unregister(Activity activity) {
        activity.unregisterReceiver(usbReceiver);
    }

    public void start() {
        requestUsbPermission();
    }


    public interface UsbMountListener {
        void onError(String message);
        void onMounted(StorageFile rootDirectory);
        void onReleased();
        Activity getActivity();
    }

    static class UsbEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.quadatia.otgfilemanager.USB_PERMISSION".equals(action)) {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // A denied permission is silently ignored, with no onError call.
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    //got permission
                    if (device != null) UsbMountController.getInstance().mountFirstDevice();
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                Log.d("UsbProcessor", "USB device attached " + UsbMountController.getInstance() + UsbMountController.getInstance().listener);

                // Each attach reruns the whole lookup and permission flow, which replaces device.
                if (device != null)
                    UsbMountController.getInstance().requestUsbPermission();

            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                Log.d("UsbProcessor", "USB device detached" + UsbMountController.getInstance() + UsbMountController.getInstance().listener);
                // This releases whatever device is held without comparing it with the detached
                // one.
                if (device != null)
                    UsbMountController.getInstance().release();
            }

        }
    }
}
