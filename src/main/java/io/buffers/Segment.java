package io.buffers;

/** A slice of a byte array, linked into a Buffer's circular list of segments. */
final class Segment {
    final byte[] data;
    // The first readable byte, and the first byte past the readable ones.
    int pos;
    int limit;
    // True when other segments or sequences reference the same array, so it must not be written.
    boolean shared;
    // True when this segment owns the array and may append to it.
    boolean owner;
    Segment next;
    Segment prev;

    Segment(byte[] data, int pos, int limit, boolean shared, boolean owner) {
        this.data = data;
        this.pos = pos;
        this.limit = limit;
        this.shared = shared;
        this.owner = owner;
    }

    /** Links segment in after this one and returns it. */
    Segment push(Segment segment) {
        segment.prev = this;
        segment.next = next;
        next.prev = segment;
        next = segment;
        return segment;
    }
}
