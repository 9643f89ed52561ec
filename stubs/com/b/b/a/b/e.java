// Stand-in for the USB mass-storage library's output stream over a node: a stick backed by a
// folder on this machine; written from this app's callers.
package com.b.b.a.b;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/** Writes a node from offset 0, cutting off what was there. */
public class e extends OutputStream {
    private final c node;
    private long position = 0L;

    public e(c node) throws IOException {
        this.node = node;
        node.truncate();
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[]{(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        node.b(position, ByteBuffer.wrap(buffer, offset, count));
        position += count;
    }

    @Override
    public void flush() {
        node.g();
    }

    @Override
    public void close() {
        node.close();
    }
}
