// Stand-in for the USB mass-storage library's partition: a stick backed by a folder on this
// machine; written from this app's callers.
package com.b.b.a.c;

import com.b.b.a.b.b;

import java.io.File;

/** The stick's one FAT partition, whose file system is the folder. */
public class a_2 {
    private final b fileSystem;

    public a_2(File folder) {
        fileSystem = new b(folder);
    }

    /** Its file system. */
    public b c() {
        return fileSystem;
    }
}
