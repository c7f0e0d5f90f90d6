/*
 * Checks that a Buffer snapshot spanning several segments acts byte for byte like a plain sequence
 * over one array, in every read, transform and comparison and in both directions of equals. The
 * helpers build plain sequences from UTF-8 text and buffers with one segment per part; later tests
 * build segments by hand for nonzero start positions, and cover out-of-range access and array
 * sharing on rewrite.
 */
package io.buffers;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SegmentedByteSequenceTest {

    private static ByteSequence plain(String text) {
        return new ByteSequence(text.getBytes(UTF_8));
    }

    private static ByteSequence snapshot(String... parts) {
        Buffer buffer = new Buffer();
        for (String part : parts) {
            buffer.write(plain(part));
        }
        // The long size narrows to int, ample for these short strings.
        return buffer.snapshot((int) buffer.size);
    }

    @Test
    public void snapshotOfSeveralSegmentsActsAsThePlainSequence() {
        // ö takes two UTF-8 bytes, so segments of 7, 6 and 1 hold 14 bytes.
        ByteSequence segmented = snapshot("Hello, ", "Wörld", "!");
        ByteSequence expected = plain("Hello, Wörld!");
        assertTrue(segmented instanceof SegmentedByteSequence);
        assertEquals(expected, segmented);
        assertEquals(expected.hashCode(), segmented.hashCode());
        assertEquals('W', segmented.byteAt(7));
        assertTrue(segmented.rangeEquals(5, plain(", W"), 0, 3));
        assertArrayEquals(expected.toByteArray(), segmented.toByteArray());
        assertEquals(expected.toHex(), segmented.toHex());
        assertEquals("SGVsbG8sIFfDtnJsZCE=", segmented.toBase64());
        assertEquals("Hello, Wörld!", segmented.utf8());
        assertEquals(plain("hello, wörld!"), segmented.toAsciiLowercase());
        // ö's bytes are above 0x7F, so neither case mapping touches them.
        assertEquals(plain("HELLO, WöRLD!"), segmented.toAsciiUppercase());
        assertEquals(plain("lo, W"), segmented.substring(3, 8));
        // The reversed text begins "!dlr", four bytes clear of ö's reversed pair.
        assertEquals(plain("!dlr"), segmented.reverse().substring(0, 4));
        assertEquals(expected.toString(), segmented.toString());
        Buffer copy = new Buffer().write(segmented);
        assertEquals(expected, copy.snapshot(14));
    }

    @Test
    public void equalityAndHashHoldBothWays() {
        ByteSequence segmented = snapshot("ab", "cd");
        assertTrue(plain("abcd").equals(segmented));
        assertTrue(segmented.equals(plain("abcd")));
        assertTrue(segmented.equals(snapshot("a", "bcd")));
        assertEquals(plain("abcd").hashCode(), segmented.hashCode());
        assertNotEquals(plain("abce"), segmented);
        assertNotEquals(segmented, plain("abc"));
        assertNotEquals(segmented, "abcd");
    }

    @Test
    public void segmentsStartingPastZeroAndShortSnapshotsReadTheirOwnBytes() {
        Buffer buffer = new Buffer();
        // Positions 2 and 1 start the readable parts "abc" and "defgh", 8 bytes in all; the
        // snapshot takes 6.
        buffer.head = new Segment("xxabc".getBytes(UTF_8), 2, 5, false, true);
        buffer.head.next = buffer.head.prev = buffer.head;
        buffer.head.push(new Segment("ydefgh".getBytes(UTF_8), 1, 6, false, true));
        buffer.size = 8;
        ByteSequence snapshot = buffer.snapshot(6);
        assertEquals(plain("abcdef"), snapshot);
        assertEquals(plain("abcdef").hashCode(), snapshot.hashCode());
        assertEquals('e', snapshot.byteAt(4));
        // Snapshotting is expected to mark the head shared, so the buffer won't write into bytes
        // the snapshot reads, and to leave size at 8.
        assertTrue(buffer.head.shared);
        assertEquals(8, buffer.size);
        assertEquals(plain(""), buffer.snapshot(0));
    }

    @Test
    public void outOfRangeAccessFailsOrThrows() {
        ByteSequence segmented = snapshot("abc", "def");
        assertFalse(segmented.rangeEquals(4, plain("efg"), 0, 3));
        assertFalse(segmented.rangeEquals(-1, plain("a"), 0, 1));
        assertFalse(segmented.rangeEqualsBytes(0, new byte[2], 0, 3));
        // A zero-length range at the very end, offset 6 of 6 bytes, matches.
        assertTrue(segmented.rangeEquals(6, plain("x"), 0, 0));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> segmented.byteAt(6));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> segmented.byteAt(-1));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> new Buffer().write(plain("ab")).snapshot(3));
    }

    @Test
    public void writingASnapshotSharesItsArrays() {
        byte[] first = "abc".getBytes(UTF_8);
        // The empty write adds no segment, leaving two segments and 5 bytes.
        Buffer buffer = new Buffer().write(new ByteSequence(first)).write(plain("")).write(plain("de"));
        Buffer other = new Buffer().write(buffer.snapshot(5));
        assertSame(first, other.head.data);
        assertTrue(other.head.shared);
        assertSame(buffer.head.next.data, other.head.next.data);
        // Two steps from head lead back to it: the circle holds just the two segments.
        assertSame(other.head, other.head.next.next);
        assertEquals(5, other.size);
    }
}
