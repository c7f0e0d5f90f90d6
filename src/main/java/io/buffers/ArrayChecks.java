/*
 * Range helpers for byte arrays: one throws on a range outside a size, the other compares two
 * ranges byte by byte and leaves bounds to its callers.
 */
package io.buffers;

final class ArrayChecks {

    private ArrayChecks() {
    }

    /** Throws unless offset..offset + byteCount lies within 0..size. */
    static void checkOffsetAndCount(long size, long offset, long byteCount) {
        // Subtracting rather than adding keeps this test free of long overflow.
        if (offset < 0 || byteCount < 0 || offset > size || byteCount > size - offset) {
            throw new ArrayIndexOutOfBoundsException(
                "size=" + size + " offset=" + offset + " byteCount=" + byteCount);
        }
    }

    static boolean arrayRangeEquals(byte[] a, int aOffset, byte[] b, int bOffset, int byteCount) {
        for (int i = 0; i < byteCount; i++) {
            if (a[aOffset + i] != b[bOffset + i]) return false;
        }
        return true;
    }
}
