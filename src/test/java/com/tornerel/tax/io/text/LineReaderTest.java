/*
 * Checks LineReader: reading UTF-8 lines through a buffer smaller than the lines, what reading
 * past the end or after close throws, and which capacities and charsets the constructor refuses.
 */
package com.tornerel.tax.io.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class LineReaderTest {
    private static InputStream utf8(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void readsLinesAcrossRefillsUntilTheEnd() throws IOException {
        // A four-byte buffer forces several refills per line, so line ends and the two-byte "ü"
        // can fall across refill boundaries. Both "\r\n" and "\n" end a line, and neither is
        // returned as part of it.
        LineReader reader = new LineReader(utf8("first line\r\nzweite Zeile ü\nlast\n"), 4, StandardCharsets.UTF_8);
        assertEquals("first line", reader.readLine());
        assertEquals("zweite Zeile ü", reader.readLine());
        assertEquals("last", reader.readLine());
        try {
            // Once every line has been read, another readLine throws EOFException rather than
            // returning null.
            reader.readLine();
            fail();
        } catch (EOFException expected) {
        }
    }

    @Test
    public void aClosedReaderThrowsAndClosesOnce() throws IOException {
        LineReader reader = new LineReader(utf8("a\n"), 16, StandardCharsets.UTF_8);
        reader.close();
        // A second close does nothing. readLine after close throws an IOException that is not an
        // EOFException, and the catch order tells the two apart.
        reader.close();
        try {
            reader.readLine();
            fail();
        } catch (EOFException unexpected) {
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void otherCharsetsAndEmptyOrNegativeCapacitiesAreRefused() {
        // Zero and negative capacities are refused, and ISO-8859-1 is refused as well.
        for (int capacity : new int[]{0, -1}) {
            try {
                new LineReader(utf8("a\n"), capacity, StandardCharsets.UTF_8);
                fail("capacity " + capacity);
            } catch (IllegalArgumentException expected) {
            }
        }
        try {
            new LineReader(utf8("a\n"), 8, StandardCharsets.ISO_8859_1);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
