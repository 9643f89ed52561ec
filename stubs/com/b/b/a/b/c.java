// Stand-in for the USB mass-storage library's file/directory node: a stick backed by a folder on
// this machine; written from this app's callers.
package com.b.b.a.b;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A file or directory of the stick over a java.io.File. Reads and writes take an explicit offset
 * and open the file for each call, so flush and close have nothing to do.
 */
public class c {
    private File file;
    private c parent;

    c(File file, c parent) {
        this.file = file;
        this.parent = parent;
    }

    /** Is a directory. */
    public boolean a() {
        return file.isDirectory();
    }

    /** Name; the root's is "". */
    public String b() {
        return i() ? "" : file.getName();
    }

    /** Rename in place. */
    public void a(String newName) throws IOException {
        if (i()) throw new IOException("cannot rename the root directory");
        File target = new File(file.getParentFile(), checkName(newName));
        if (target.exists()) throw new IOException("already exists: " + newName);
        Files.move(file.toPath(), target.toPath());
        file = target;
    }

    /** Last modified. */
    public long c() {
        return file.lastModified();
    }

    /** Parent node, null for the root. */
    public c d() {
        return parent;
    }

    /** Children, by name. */
    public c[] e() throws IOException {
        File[] files = file.listFiles();
        if (files == null) throw new IOException("not a directory: " + b());
        Arrays.sort(files, Comparator.comparing(File::getName));
        c[] children = new c[files.length];
        for (int i = 0; i < files.length; i++) children[i] = new c(files[i], this);
        return children;
    }

    /** Length in bytes; 0 for directories. */
    public long f() {
        return a() ? 0 : file.length();
    }

    /** Flush: writes go straight to the folder. */
    public void g() {
    }

    /** Delete; a directory only when empty. */
    public void h() throws IOException {
        if (i()) throw new IOException("cannot delete the root directory");
        Files.delete(file.toPath());
    }

    /** Is the root. */
    public boolean i() {
        return parent == null;
    }

    /** Child by name, or null. */
    public c b(String name) throws IOException {
        if (!a()) throw new IOException("not a directory: " + b());
        if (!isValidName(name)) return null;
        File child = new File(file, name);
        return child.exists() ? new c(child, this) : null;
    }

    /** New directory. */
    public c c(String name) throws IOException {
        if (!a()) throw new IOException("not a directory: " + b());
        File child = new File(file, checkName(name));
        Files.createDirectory(child.toPath());
        return new c(child, this);
    }

    /** New empty file. */
    public c d(String name) throws IOException {
        if (!a()) throw new IOException("not a directory: " + b());
        File child = new File(file, checkName(name));
        Files.createFile(child.toPath());
        return new c(child, this);
    }

    /** Move into the target directory. */
    public void a(c target) throws IOException {
        if (i()) throw new IOException("cannot move the root directory");
        if (!target.a()) throw new IOException("not a directory: " + target.b());
        File moved = new File(target.file, file.getName());
        if (moved.exists()) throw new IOException("already exists: " + moved.getName());
        Files.move(file.toPath(), moved.toPath());
        file = moved;
        parent = target;
    }

    /** Reads bytes at offset into dst, from its position up to its limit or the end of file. */
    public void a(long offset, ByteBuffer dst) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            FileChannel channel = raf.getChannel();
            while (dst.hasRemaining()) {
                int read = channel.read(dst, offset);
                if (read < 0) break;
                offset += read;
            }
        }
    }

    /** Writes src's remaining bytes at offset, growing the file as needed. */
    public void b(long offset, ByteBuffer src) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            FileChannel channel = raf.getChannel();
            while (src.hasRemaining()) offset += channel.write(src, offset);
        }
    }

    public void close() {
    }

    /** Cuts the file to zero length (for the output stream). */
    void truncate() throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(0);
        }
    }

    /** A single entry name: no separators, not "." or "..", so nothing escapes the folder. */
    private static boolean isValidName(String name) {
        return name != null && !name.isEmpty() && !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0;
    }

    private static String checkName(String name) throws IOException {
        if (!isValidName(name)) throw new IOException("invalid name: " + name);
        return name;
    }
}
