package com.quadatia.bobbinmanager.filesystem;

import android.net.Uri;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Common view over local and USB storage, so browsing, copying and serving code can treat both the
 * same way.
 */
public interface StorageFile {

    /**
     * Lets a caller follow and stop a copy. onProgress gets the byte count of each chunk and
     * isCancelled is checked before every write.
     */
    public static interface CopyListener {
        void onProgress(long bytes);
        boolean isCancelled();
    }

    /**
     * Minimal handle that copyTo uses in a loop. read returns -1 at end of file, as InputStream
     * does.
     */
    public static interface FileHandle extends Closeable {
        int read(byte[] buffer) throws IOException;
        void flush() throws IOException;
        void write(byte[] buffer, int offset, int count) throws IOException;
        void close() throws IOException;
    }

    /** Open a handle to this file for random access */
    FileHandle openRandomAccess() throws FileNotFoundException;

    /** Returns a pointer to the file designated by the level specified */
    StorageFile getAncestor(int levelsBack);

    /** Creates or recreates a file in this directory. */
    StorageFile createFile(String name) throws IOException;

    /** Copy this file to the target location. */
    void copyTo(StorageFile target, CopyListener listener) throws IOException;

    /** Move this file into the target folder. */
    boolean moveTo(StorageFile targetFolder);

    /** Create a 'directory' within this 'directory'. */
    StorageFile createDirectory(String name);

    /** Returns the user-visible name of the generic StorageFile */
    String getName();

    /** Returns the user-visible path (including name) of the generic StorageFile */
    String getPath();

    /** Returns InputStream to the file */
    InputStream openInputStream();

    /** Retrieves the specified child of this 'directory'. Null if not found. */
    StorageFile getChild(String name);

    /** Returns the last modified time for the generic StorageFile */
    long lastModified();

    /** Returns OutputStream to the file */
    OutputStream openOutputStream();

    /** Returns whether or not the instance represents a directory */
    boolean isDirectory();

    /** Returns whether or not the associated file can be read */
    boolean canRead();

    /** Returns whether or not the associated file can be written */
    boolean canWrite();

    /** Returns whether or not the associated file is marked hidden */
    boolean isHidden();

    /** Returns the length of the file represented by the generic StorageFile */
    long length();

    /** Creates a child directory with the given name within this 'directory'. */
    boolean makeDirectory(String name);

    /**
     * Get the children of this 'directory'
     *
     * @return The children of this 'directory', or an empty array if they cannot be listed
     */
    StorageFile[] listChildren();

    /** Deletes the associated file. */
    boolean delete();

    /** Get extension for this file */
    String getExtension();

    boolean rename(String newName);

    Uri toUri();

    /**
     * The USB node behind this file, or null for local files.
     */
    com.b.b.a.b.c getBackingNode();

    /**
     * True for the top of the storage tree; code walking up with getAncestor should stop here.
     */
    boolean isRoot();
}
