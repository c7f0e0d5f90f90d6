/*
 * Destination that takes bytes out of a Buffer, with flush, close and a timeout.
 */
package io.buffers;

import java.io.Closeable;
import java.io.Flushable;

public interface Sink extends Closeable, Flushable, AutoCloseable {
    void write(Buffer source, long byteCount);
    @Override
    void flush();
    Timeout timeout();
    @Override
    void close();
}
