/*
 * Presents the first byteCount bytes of a Buffer's segment chain as a byte sequence without
 * copying them. The constructor walks the chain, keeps each segment's array, marks the segment
 * shared and builds a directory of cumulative end offsets and start positions. byteAt and the
 * range comparisons find segments by binary search on those ends; hashCode, toByteArray and
 * writeTo walk the segments in order; the other operations copy into a flat ByteSequence first.
 */
package io.buffers;

import java.util.Arrays;

/**
 * A ByteSequence that stores its data in multiple segments.
 */
final class SegmentedByteSequence extends ByteSequence {
    // The data array of each segment.
    final byte[][] segments;

    // First half: the cumulative end offset of each segment, so that directory[segments.length - 1]
    // is the total length. Second half: each segment's start position within its data array.
    final int[] directory;

    /**
     * Two passes: the first counts how many segments cover byteCount, the second fills the arrays.
     * For example, with segments holding 3 and 5 readable bytes and byteCount 6, the count is 2
     * and the ends are [3, 6].
     */
    SegmentedByteSequence(Buffer buffer, int byteCount) {
        super(null);
        ArrayChecks.checkOffsetAndCount(buffer.size, 0, byteCount);

        Segment s = buffer.head;
        int pos = 0;
        int segmentCount = 0;
        while (pos < byteCount) {
            if (s.limit == s.pos) throw new AssertionError("s.limit == s.pos"); // Empty segment.
            pos += s.limit - s.pos;
            segmentCount++;
            s = s.next;
        }
        // Assemble the directory and the output array of segments.
        segments = new byte[segmentCount][];
        directory = new int[segmentCount * 2];
        s = buffer.head;
        int end = 0;
        for (int i = 0; end < byteCount; i++) {
            segments[i] = s.data;
            end += s.limit - s.pos;
            // The last segment is clamped: in the example above, end would reach 8 and is cut to
            // 6.
            if (end > byteCount) {
                end = byteCount;
            }
            directory[i] = end;
            // The second half of the directory holds the start position, so segment i's bytes
            // begin at data[directory[i + count]].
            directory[i + segments.length] = s.pos;
            // Mark the segment as shared, since this sequence now references its data.
            s.shared = true;
            s = s.next;
        }
    }

    /** Returns the index of the segment that holds the byte at pos. */
    private int segmentIndex(int pos) {
        // Searches the ends for pos + 1. With ends [3, 6], pos 2 finds 3 at index 0; pos 3 finds
        // no 4, the insertion point is 1, and ~match gives segment 1.
        int match = Arrays.binarySearch(directory, 0, segments.length, pos + 1);
        return match >= 0 ? match : ~match;
    }

    /**
     * Copies all bytes into a flat sequence; used by every operation that does not walk the
     * segments itself.
     */
    private ByteSequence asByteSequence() {
        return new ByteSequence(toByteArray());
    }

    @Override public String toBase64() {
        return asByteSequence().toBase64();
    }

    @Override public boolean equals(Object o) {
        if (o == this) return true;
        // Works against flat or segmented sequences alike, since rangeEquals defers each segment's
        // bytes to the other side.
        if (o instanceof ByteSequence) {
            ByteSequence other = (ByteSequence) o;
            return other.size() == size()
                && rangeEquals(0, other, 0, size());
        }
        return false;
    }

    @Override public int hashCode() {
        // Zero means not yet computed, so a true hash of 0 is recomputed on each call.
        int result = hash;
        if (result != 0) return result;

        result = 1;
        int begin = 0;
        for (int s = 0; s < segments.length; s++) {
            final byte[] data = segments[s];
            final int pos = directory[s + segments.length];
            final int end = directory[s];
            // Each segment adds end - begin bytes starting at its pos, giving the same 31 * h + b
            // result as a single array.
            for (int i = pos, limit = pos + (end - begin); i < limit; i++) {
                result = 31 * result + data[i];
            }
            begin = end;
        }
        hash = result;
        return result;
    }

    @Override public byte byteAt(int pos) {
        // Bounds are checked against the total size before the segment search.
        ArrayChecks.checkOffsetAndCount(directory[segments.length - 1], pos, 1);
        int x = segmentIndex(pos);
        // For pos 4 with ends [3, 6], x is 1 and start is 3, so the byte is at index 1 past
        // segment 1's start position.
        int start = x == 0 ? 0 : directory[x - 1];
        int segmentPos = directory[segments.length + x];
        return segments[x][pos - start + segmentPos];
    }

    @Override public String toHex() {
        return asByteSequence().toHex();
    }

    @Override public boolean rangeEquals(int offset, ByteSequence other, int otherOffset, int byteCount) {
        // A range outside this sequence returns false rather than throwing; the other side checks
        // otherOffset.
        if (offset < 0 || offset > size() - byteCount) return false;

        // Go segment by segment. If any segment ever doesn't match, return false.
        for (int x = segmentIndex(offset); byteCount > 0; x++) {
            int segmentOffset = x == 0 ? 0 : directory[x - 1];
            // Compares no further than the end of segment x, then moves on to the next segment.
            int segmentSize = Math.min(byteCount, directory[x] - offset);
            int segmentPos = offset - segmentOffset + directory[segments.length + x];
            if (!other.rangeEqualsBytes(otherOffset, segments[x], segmentPos, segmentSize)) return false;
            offset += segmentSize;
            otherOffset += segmentSize;
            byteCount -= segmentSize;
        }

        return true;
    }

    @Override public boolean rangeEqualsBytes(int offset, byte[] bytes, int bytesOffset, int byteCount) {
        // Both ranges are checked up front, so the per-segment comparison stays inside both
        // arrays.
        if (offset < 0 || offset > size() - byteCount
            || bytesOffset < 0 || bytesOffset > bytes.length - byteCount) return false;

        // Go segment by segment. If any segment ever doesn't match, return false.
        for (int x = segmentIndex(offset); byteCount > 0; x++) {
            int segmentOffset = x == 0 ? 0 : directory[x - 1];
            int segmentSize = Math.min(byteCount, directory[x] - offset);
            int segmentPos = offset - segmentOffset + directory[segments.length + x];
            if (!ArrayChecks.arrayRangeEquals(segments[x], segmentPos, bytes, bytesOffset, segmentSize)) return false;
            offset += segmentSize;
            bytesOffset += segmentSize;
            byteCount -= segmentSize;
        }

        return true;
    }

    @Override public ByteSequence toAsciiLowercase() {
        return asByteSequence().toAsciiLowercase();
    }

    @Override public ByteSequence toAsciiUppercase() {
        return asByteSequence().toAsciiUppercase();
    }

    @Override public int size() {
        return directory[segments.length - 1];
    }

    @Override public ByteSequence substring(int beginIndex, int endIndex) {
        return asByteSequence().substring(beginIndex, endIndex);
    }

    @Override public ByteSequence reverse() {
        return asByteSequence().reverse();
    }

    @Override public String toString() {
        return asByteSequence().toString();
    }

    @Override public byte[] toByteArray() {
        // The total length is the last cumulative end.
        final byte[] result = new byte[directory[segments.length - 1]];
        int begin = 0;
        for (int s = 0; s < segments.length; s++) {
            int pos = directory[segments.length + s];
            int end = directory[s];
            System.arraycopy(segments[s], pos, result, begin, end - begin);
            begin = end;
        }
        return result;
    }

    @Override public String utf8() {
        return asByteSequence().utf8();
    }

    /**
     * Appends one new Segment per stored array at the buffer's tail, sharing the arrays instead of
     * copying them.
     */
    @Override void writeTo(Buffer buffer) {
        int begin = 0;
        for (int s = 0; s < segments.length; s++) {
            int pos = directory[segments.length + s];
            int end = directory[s];
            Segment segment = new Segment(
                segments[s], pos, pos + (end - begin), true, false);
            if (buffer.head == null) {
                // For an empty buffer, the first segment links to itself on both sides, forming a
                // one-element ring.
                buffer.head = segment.prev = segment.next = segment;
            } else {
                // The tail is head.prev, so each push puts the segment at the end of the ring.
                buffer.head.prev.push(segment);
            }
            begin = end;
        }
        buffer.size += begin;
    }
}
