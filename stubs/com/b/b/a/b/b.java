// Stand-in for the USB mass-storage library's FAT file system: a stick backed by a folder on this
// machine; written from this app's callers.
package com.b.b.a.b;

import java.io.File;

/** The partition's file system; its root node is the folder. */
public class b {
    private final c root;

    public b(File folder) {
        root = new c(folder, null);
    }

    /** The root directory node. */
    public c a() {
        return root;
    }
}
