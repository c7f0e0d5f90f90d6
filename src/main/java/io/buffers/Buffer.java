package io.buffers;

/** Bytes held in a circular list of segments, which sequences may share instead of copying. */
public final class Buffer {
    // The first segment, or null when the buffer is empty; head.prev is the last.
    Segment head;
    long size;

    /** Appends the bytes of sequence, sharing its arrays. */
    public Buffer write(ByteSequence sequence) {
        sequence.writeTo(this);
        return this;
    }

    /** Returns the first byteCount bytes as an immutable sequence that shares this buffer's segments. */
    public ByteSequence snapshot(int byteCount) {
        if (byteCount == 0) return new ByteSequence(new byte[0]);
        return new SegmentedByteSequence(this, byteCount);
    }
}
