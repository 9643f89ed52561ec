/*
 * Adapts java.io.File to the StorageFile interface, so local files are handled through the same
 * calls as other StorageFile types. Most operations delegate to inherited File methods, or to new
 * File objects built under this path. Child, ancestor and created-file results come back as
 * LocalFile objects. Byte access goes through RandomAccessHandle. copyTo gets its target by
 * calling the target's createFile, opens it through openRandomAccess, and streams the shared
 * FileUtils.BUFFER into it from a read-only source handle.
 */
package com.quadatia.bobbinmanager.filesystem;

import android.net.Uri;

import com.quadatia.bobbinmanager.files.FileUtils;
import com.quadatia.bobbinmanager.files.StorageLocation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class LocalFile extends java.io.File implements StorageFile {

    /**
     * Wraps a RandomAccessFile as a FileHandle. Reads and writes move the file's own pointer, so
     * this class keeps no position, and close closes the wrapped file.
     */
    static class RandomAccessHandle implements FileHandle {
        private final RandomAccessFile file;

        public RandomAccessHandle(RandomAccessFile file) {
            this.file = file;
        }

        @Override
        public int read(byte[] buffer) throws IOException {
            // Returns -1 at end of file, which is the value copyTo's loop uses to stop.
            return file.read(buffer);
        }

        @Override
        public void flush() {
            // Not a buffered implementation
        }

        @Override
        public void write(byte[] buffer, int offset, int count) throws IOException {
            file.write(buffer, offset, count);
        }

        @Override
        public void close() throws IOException {
            file.close();
        }
    }
    public LocalFile(String pathName) {
        super(pathName);
    }

    /**
     * Built from dir.getPath(), so the result names the same path as the given File.
     */
    public LocalFile(File dir) {
        super(dir.getPath());
    }

    public LocalFile(StorageFile dir, String path) {
        super(dir.getPath(), path);
    }

    @Override
    public FileHandle openRandomAccess() throws FileNotFoundException {
        // Mode "rw" creates the file if it is absent. It throws FileNotFoundException when the
        // path cannot be opened, for example when it is a directory.
        return new RandomAccessHandle(new RandomAccessFile(this, "rw"));
    }

    @Override
    public StorageFile getAncestor(int levelsBack) {
        // With levelsBack 2 on /a/b/c, getParentFile gives /a/b, then the loop runs once (i = 1)
        // and gives /a.
        if (levelsBack == 0) {
            return this;
        }
        java.io.File parent = getParentFile();
        for (int i = levelsBack - 1; i > 0; --i) {
            parent = parent.getParentFile();
        }
        return new LocalFile(parent);
    }

    @Override
    public StorageFile createFile(String name) throws IOException {
        File file = new File(this, name);
        // Deleting first makes an existing name come back as a new empty file. If the delete
        // fails, createNewFile below returns false and the method throws.
        if (file.exists()) {
            file.delete();
        }
        // Throws if the file couldn't be made, e.g. a folder of that name is still there.
        if (!file.createNewFile()) {
            throw new IOException("Could not create " + file);
        }
        return new LocalFile(file);
    }

    @Override
    public void copyTo(StorageFile target, CopyListener listener) throws IOException {
        // The copy keeps this file's name in the target directory and replaces any file already
        // there.
        // The source is only read, so it is opened read-only.
        try (FileHandle targetHandle = target.createFile(this.getName())
                .openRandomAccess();
             FileHandle sourceHandle = new RandomAccessHandle(new RandomAccessFile(this, "r"))) {

            // The first chunk is read before the loop. Each chunk's length is reported to the
            // listener before the chunk is written, and the same static buffer serves both the
            // read and the write.
            int read = sourceHandle.read(FileUtils.BUFFER);
            // A cancelled copy stops between chunks and leaves a partial target file. Both
            // handles are closed, also after an exception.
            while (read >= 0 && !listener.isCancelled()) {
                listener.onProgress(read);
                targetHandle.write(FileUtils.BUFFER, 0, read);
                read = sourceHandle.read(FileUtils.BUFFER);
            }

            // The flush matters because the target handle may belong to another StorageFile type
            // whose flush does work.
            targetHandle.flush();
        }
    }

    @Override
    public boolean moveTo(StorageFile targetFolder) {
        // The destination is the folder's path joined to this name with "/". The boolean result of
        // File.renameTo is returned as is.
        return this.renameTo(new File(targetFolder.getPath()+"/"+this.getName()));
    }

    @Override
    public StorageFile createDirectory(String name) {
        // Returns null whenever mkdir fails, including when the name already exists; makeDirectory
        // reports the same case as false.
        LocalFile file = new LocalFile(new File(this, name));
        if (file.mkdir()) {
            return file;
        }
        return null;
    }

    @Override
    public InputStream openInputStream() {
        FileInputStream result = null;
        try {
            // Returns null, after printing the stack trace, when the file cannot be opened, so
            // callers must check for null.
            result = new FileInputStream(this);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public StorageFile getChild(String name) {
        File file = new File(this, name);
        LocalFile result = new LocalFile(file);
        // Null means nothing exists under that name in this directory.
        if (result.exists()) {
            return result;
        }
        return null;
    }

    @Override
    public OutputStream openOutputStream() {
        FileOutputStream result = null;
        try {
            // FileOutputStream truncates an existing file. The method returns null when the file
            // cannot be opened.
            result = new FileOutputStream(this);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean makeDirectory(String name) {
        File file = new File(this, name);
        return file.mkdir();
    }

    @Override
    public StorageFile[] listChildren() {
        // listFiles returns null when this is not a directory or the listing fails; that case
        // becomes an empty array, as the interface states.
        File[] files = super.listFiles();
        StorageFile[] result;
        if (files == null) {
            result = new StorageFile[0];
        } else {
            result = new StorageFile[files.length];
            int i = 0;
            for (File file : files) {
                result[i] = new LocalFile(file);
                ++i;
            }
        }
        return result;
    }

    @Override
    public String getExtension() {
        // Directories report "", so a dotted folder name yields no extension.
        if (isDirectory()) {
            return "";
        }
        return FileUtils.getExtension(getName());
    }

    @Override
    public boolean rename(String newName) {
        // The target stays in the same parent directory, and an existing target is checked before
        // renameTo is tried.
        File target = new File(getParent(), newName);
        if (target.exists()) {
            return false; // Cannot overwrite existing file
        }
        return super.renameTo(target);
    }

    @Override
    public Uri toUri() {
        // Produces a file-scheme Uri for this path.
        return Uri.fromFile(this);
    }

    @Override
    public com.b.b.a.b.c getBackingNode() {
        // Local files have no backing node.
        return null;
    }

    @Override
    public boolean isRoot() {
        // Compares the path strings exactly, with no normalisation, so a trailing slash or a
        // relative form does not match.
        return getPath().equals(StorageLocation.externalRoot.getPath());
    }
}
