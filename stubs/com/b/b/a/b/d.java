// Stand-in for the USB mass-storage library's input stream over a node: a stick backed by a folder
// on this machine; written from this app's callers.
package com.b.b.a.b;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/** Reads a node from the start through its offset reads. */
public class d extends InputStream {
    private final c node;
    private long position = 0L;

    public d(c node) {
        this.node = node;
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        if (count == 0) return 0;
        long left = node.f() - position;
        if (left <= 0) return -1;
        ByteBuffer dst = ByteBuffer.wrap(buffer, offset, (int) Math.min(count, left));
        node.a(position, dst);
        int read = dst.position() - offset;
        if (read == 0) return -1;
        position += read;
        return read;
    }

    @Override
    public int available() {
        return (int) Math.max(0, Math.min(Integer.MAX_VALUE, node.f() - position));
    }

    @Override
    public void close() {
        node.close();
    }
}
