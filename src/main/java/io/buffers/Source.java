/*
 * Supplier that moves up to byteCount bytes into a Buffer per read.
 */
package io.buffers;

import java.io.Closeable;
import java.io.IOException;

public interface Source extends Closeable, AutoCloseable {
    long read(Buffer sink, long byteCount);
    Timeout timeout();
    @Override
    void close() throws IOException;
}
