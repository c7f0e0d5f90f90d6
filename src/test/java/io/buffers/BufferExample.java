/*
 * Writes three strings as three segments, snapshots all 23 bytes, prints them through each
 * encoding and transform, and shows that a rewrite reuses the first array.
 */
package io.buffers;

import static java.nio.charset.StandardCharsets.UTF_8;

/** Writes sequences into a Buffer and reads them back as one snapshot that shares the buffer's segments. */
public class BufferExample {

    public static void main(String[] args) {
        Buffer buffer = new Buffer();
        for (String part : new String[] {"Hello, ", "segmented ", "world!"}) {
            buffer.write(new ByteSequence(part.getBytes(UTF_8)));
        }
        // 7 + 10 + 6 bytes: the whole buffer.
        ByteSequence snapshot = buffer.snapshot(23);
        System.out.println("utf8:      " + snapshot.utf8());
        System.out.println("hex:       " + snapshot.toHex());
        System.out.println("base64:    " + snapshot.toBase64());
        System.out.println("uppercase: " + snapshot.toAsciiUppercase().utf8());
        // Indices 7 to 15 are "segmented".
        System.out.println("substring: " + snapshot.substring(7, 16).utf8());
        System.out.println("equals a plain copy: " + snapshot.equals(new ByteSequence(snapshot.toByteArray())));
        Buffer other = new Buffer().write(snapshot);
        // Reference equality: true when the new head wraps the very same array.
        System.out.println("written on without copying: " + (other.head.data == buffer.head.data));
    }
}
