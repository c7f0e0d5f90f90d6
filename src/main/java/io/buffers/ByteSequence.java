/*
 * Wraps a byte array and serves reads, encodings and transforms from it; each transform copies
 * into a fresh array, so no result aliases the original. equals and rangeEquals call
 * rangeEqualsBytes on the other sequence, so that sequence reads its own bytes.
 */
package io.buffers;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

/** An immutable sequence of bytes. */
public class ByteSequence {
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    // Stored as given, never copied; null in a SegmentedByteSequence, which keeps its own segments.
    final byte[] data;
    // Zero until hashCode computes it.
    int hash;

    ByteSequence(byte[] data) {
        this.data = data;
    }

    public String toBase64() {
        return Base64.getEncoder().encodeToString(data);
    }

    @Override public boolean equals(Object o) {
        if (o == this) return true;
        if (o instanceof ByteSequence) {
            ByteSequence other = (ByteSequence) o;
            // Sizes are compared first, so sequences of different length give false before any
            // byte is read.
            return other.size() == data.length
                && other.rangeEqualsBytes(0, data, 0, data.length);
        }
        return false;
    }

    @Override public int hashCode() {
        int result = hash;
        // Zero means not yet computed, so a sequence whose hash really is zero recomputes it on
        // each call.
        if (result != 0) return result;
        hash = result = Arrays.hashCode(data);
        return result;
    }

    public byte byteAt(int pos) {
        return data[pos];
    }

    public String toHex() {
        char[] result = new char[data.length * 2];
        int c = 0;
        for (byte b : data) {
            // High nibble first: byte 0xA7 is -89, (b >> 4) & 0xf gives 0xa and b & 0xf gives 0x7,
            // so "a7"; the mask drops the sign bits the shift brings in.
            result[c++] = HEX_DIGITS[(b >> 4) & 0xf];
            result[c++] = HEX_DIGITS[b & 0xf];
        }
        return new String(result);
    }

    public boolean rangeEquals(int offset, ByteSequence other, int otherOffset, int byteCount) {
        return other.rangeEqualsBytes(otherOffset, data, offset, byteCount);
    }

    public boolean rangeEqualsBytes(int offset, byte[] bytes, int bytesOffset, int byteCount) {
        // Bad ranges give false instead of throwing, and subtracting byteCount avoids int
        // overflow; a zero count at offset == size matches.
        return offset >= 0 && offset <= data.length - byteCount
            && bytesOffset >= 0 && bytesOffset <= bytes.length - byteCount
            && ArrayChecks.arrayRangeEquals(data, offset, bytes, bytesOffset, byteCount);
    }

    public ByteSequence toAsciiLowercase() {
        return mapAscii('A', 'Z', 'a' - 'A');
    }

    public ByteSequence toAsciiUppercase() {
        return mapAscii('a', 'z', 'A' - 'a');
    }

    private ByteSequence mapAscii(char from, char to, int shift) {
        byte[] result = data.clone();
        for (int i = 0; i < result.length; i++) {
            // Bytes are signed, so bytes of 0x80 and above are negative and never match, leaving
            // multi-byte UTF-8 untouched; 'a' (97) plus -32 gives 'A' (65).
            if (result[i] >= from && result[i] <= to) result[i] += shift;
        }
        return new ByteSequence(result);
    }

    public int size() {
        return data.length;
    }

    public ByteSequence substring(int beginIndex, int endIndex) {
        // An endIndex below beginIndex makes a negative count, which throws before any copy.
        ArrayChecks.checkOffsetAndCount(data.length, beginIndex, endIndex - beginIndex);
        return new ByteSequence(Arrays.copyOfRange(data, beginIndex, endIndex));
    }

    public ByteSequence reverse() {
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = data[data.length - 1 - i];
        }
        return new ByteSequence(result);
    }

    @Override public String toString() {
        return "[size=" + data.length + " hex=" + toHex() + "]";
    }

    public byte[] toByteArray() {
        return data.clone();
    }

    public String utf8() {
        return new String(data, StandardCharsets.UTF_8);
    }

    /** Appends this sequence to buffer as one shared segment, or none when it is empty. */
    void writeTo(Buffer buffer) {
        if (data.length == 0) return;
        Segment segment = new Segment(data, 0, data.length, true, false);
        if (buffer.head == null) {
            // An empty buffer gets a one-segment circle; otherwise the segment goes after
            // head.prev, the tail, and becomes the new tail.
            buffer.head = segment.prev = segment.next = segment;
        } else {
            buffer.head.prev.push(segment);
        }
        buffer.size += data.length;
    }
}
