/*
 * Implements StorageFile over a com.b.b.a.b.c node: each operation forwards to calls on that node,
 * and any nodes returned are wrapped in new UsbFile objects. Byte access goes through
 * UsbFileHandle, which keeps its own offset bounded by the node's f() value. Paths are built by
 * recursing through d() until a node whose i() is true; toUri places that path under
 * ServerConfig's base URL. Most node failures are caught and printed, then turned into false, null
 * or an empty array rather than thrown.
 */
package com.quadatia.bobbinmanager.filesystem;

import android.net.Uri;

import com.b.b.a.b.e;
import com.quadatia.bobbinmanager.files.FileUtils;
import com.quadatia.bobbinmanager.http.ServerConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;

public class UsbFile implements StorageFile {
    /**
     * position starts at 0 and advances by every byte read or written. Reads and writes share it,
     * so each call continues where the previous one stopped.
     */
    static class UsbFileHandle implements FileHandle {
        private final com.b.b.a.b.c source;
        private long position = 0L;

        public UsbFileHandle(com.b.b.a.b.c source) {
            this.source = source;
        }

        @Override
        public int read(byte[] buffer) throws IOException {
            // End of file
            if (position >= source.f()) {
                return -1;
            }

            ByteBuffer readBuffer = ByteBuffer.wrap(buffer, 0, buffer.length);
            // Caps the read at the bytes left. With a 4096-byte buffer and f() - position = 100,
            // the limit becomes 100.
            readBuffer.limit((int) Math.min(readBuffer.remaining(), source.f() - position));

            source.a(position, readBuffer);
            // flip makes the limit equal to the buffer position reached during source.a, so
            // remaining() is that count; the same count advances position and is returned.
            readBuffer.flip();
            position += readBuffer.remaining();
            return readBuffer.remaining();
        }

        @Override
        public void flush() throws IOException {
            source.g();
        }

        @Override
        public void write(byte[] buffer, int offset, int count) throws IOException {
            ByteBuffer writeBuffer = ByteBuffer.wrap(buffer, offset, count);
            source.b(position, writeBuffer);
            // position advances by the requested count.
            position += count;
        }

        @Override
        public void close() throws IOException {
            source.close();
        }
    }
    private final com.b.b.a.b.c node;

    public UsbFile(com.b.b.a.b.c node) {
        this.node = node;
    }

    /** Traverses a node to the root and builds a path along the way */
    private String buildPath(com.b.b.a.b.c tmpNode) {
        // If node X has i() false, d() of X has i() true, and b() of X is "x", the result is "" +
        // "/" + "x" = "/x". A node with i() true yields "".
        return tmpNode.i()  ? "" : buildPath(tmpNode.d()) +
                "/" + tmpNode.b();
    }

    private String cachedPath;
    /**
     * Rebuilds the path from the node on each call and stores it in cachedPath.
     */
    private String resolvePath() {
        if (cachedPath == null) {}
        cachedPath = buildPath(node);
        return cachedPath;
    }

    @Override
    public FileHandle openRandomAccess() {
        return new UsbFileHandle(node);
    }

    @Override
    public StorageFile getAncestor(int levelsBack) {
        // For levelsBack above 0, d() is applied levelsBack times, following the same loop shape
        // as in LocalFile.
        if (levelsBack == 0) {
            return this;
        }
        com.b.b.a.b.c parent = node.d();
        for (int i = levelsBack - 1; i > 0; --i) {
            parent = parent.d();
        }
        return new UsbFile(parent);
    }

    @Override
    public StorageFile createFile(String name) throws IOException {
        com.b.b.a.b.c existingNode = node.b(name);
        if (existingNode != null) {
            // Any node that b(name) returns has h() called on it before the result is built from
            // d(name).
            existingNode.h();
        }
        return new UsbFile(node.d(name));
    }

    @Override
    public void copyTo(
            StorageFile target, CopyListener listener) throws IOException {
        // Uses the same chunk loop as LocalFile. The source is read through this object's own
        // UsbFileHandle, starting at offset 0.
        try (FileHandle targetHandle = target.createFile(this.getName())
                .openRandomAccess();
             FileHandle sourceHandle = openRandomAccess()) {

            int read = sourceHandle.read(FileUtils.BUFFER);
            while (read >= 0 && !listener.isCancelled()) {
                listener.onProgress(read);
                targetHandle.write(FileUtils.BUFFER, 0, read);
                read = sourceHandle.read(FileUtils.BUFFER);
            }

            targetHandle.flush();
        }
    }

    @Override
    public boolean moveTo(StorageFile targetFolder) {
        boolean result = false;
        // Only a UsbFile target is handled; any other target returns false without calling the
        // node.
        if (targetFolder instanceof  UsbFile) {
            UsbFile targetNode = (UsbFile) targetFolder;
            try {
                node.a(targetNode.node);
                result = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public StorageFile createDirectory(String name) {
        UsbFile result = null;
        try {
            result = new UsbFile(node.c(name));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public InputStream openInputStream() {
        com.b.b.a.b.d stream = null;
        try {
            // Catching Throwable turns any construction failure into a null return.
            stream = new com.b.b.a.b.d(node);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return stream;
    }

    @Override
    public StorageFile getChild(String name) {
        UsbFile result = null;
        try {
            com.b.b.a.b.c child = node.b(name);
            if (child != null) {
                result = new UsbFile(child);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public OutputStream openOutputStream() {
        e stream = null;
        try {
            stream = new e(node);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return stream;
    }

    @Override
    public boolean canRead() {
        // Returns true without consulting the node; canWrite does the same.
        return true;
    }

    @Override
    public boolean canWrite() {
        return true;
    }

    @Override
    public boolean makeDirectory(String name) {
        boolean result = false;
        try {
            node.c(name);
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public StorageFile[] listChildren() {
        com.b.b.a.b.c[] children = null;
        try {
            children = node.e();
        } catch (IOException e) {
            e.printStackTrace();
            // A failed listing gives an empty array, matching the interface contract.
            return new StorageFile[0];
        }
        StorageFile[] result = new StorageFile[children.length];
        int i = 0;
        for (com.b.b.a.b.c child : children) {
            result[i] = new UsbFile(child);
            ++i;
        }
        return result;
    }

    @Override
    public boolean delete() {
        boolean result = false;
        try {
            node.h();
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public String getExtension() {
        if (isDirectory()) {
            return "";
        }
        return FileUtils.getExtension(getName());
    }

    @Override
    public boolean rename(String newName) {
        boolean result = false;
        try {
            node.a(newName);
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public Uri toUri() {
        // Try to encode the path
        String baseURL = ServerConfig.getBaseUrl();
        try {
            // substring(1) drops the leading "/" and the rest is encoded as one segment, so
            // "/dir/a b.txt" becomes base + "/dir%2Fa+b.txt".
            return Uri.parse(
                    baseURL + "/" +
                    URLEncoder.encode(
                            resolvePath().substring(1), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Blindly append
        return Uri.parse(baseURL + resolvePath());
    }

    @Override
    public com.b.b.a.b.c getBackingNode() {
        return node;
    }

    @Override
    public boolean isRoot() {
        return node.i();
    }

    @Override
    public String getName() {
        return node.b();
    }

    @Override
    public String getPath() {
        // A node with i() true gives "/usb".
        return "/usb" + resolvePath();
    }

    @Override
    public boolean isDirectory() {
        return node.a();
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public long lastModified() {
        // Nodes with i() true report 0 instead of calling c().
        return isRoot() ? 0 : node.c();
    }

    @Override
    public long length() {
        return node.f();
    }
}
