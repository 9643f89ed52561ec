package com.quadatia.bobbinmanager.filesystem;

import android.os.Environment;

/**
 * Helpers for finding storage locations on the device.
 */
public class StorageUtils {
    /** Retrieve the path to the primary shared/external storage directory. */
    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getPath();
    }
}
