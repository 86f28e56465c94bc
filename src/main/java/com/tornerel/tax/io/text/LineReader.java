package com.tornerel.tax.io.text;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import com.tornerel.tax.AdData2;
import com.tornerel.tax.io.Charsets;

/**
 * Reads lines from an input stream.
 */
public class LineReader implements Closeable {

    /**
     * The position of the next line within the buffer.
     */
    public int pos;

    /**
     * The end of the data within the buffer.
     */
    public int end;

    /**
     * The underlying stream.
     */
    public final InputStream stream;

    /**
     * The expected charset.
     */
    public final Charset charset;

    /**
     * The buffer backing this reader.
     */
    public byte[] buffer;


    public LineReader(InputStream in, int capacity, Charset charset) {
        if (in == null || charset == null) {
            throw null;
        }
        if (capacity <= 0) {
            throw new IllegalArgumentException(AdData2.decryptString(new byte[]{}, new byte[]{}));
        }
        if (!charset.equals(Charsets.UTF_8)) {
            throw new IllegalArgumentException(AdData2.decryptString(new byte[]{}, new byte[]{}));
        }

        this.stream = in;
        this.charset = charset;
        this.buffer = new byte[capacity];
    }

    /**
     * Closes the reader and the underlying stream. Calling it again has no effect.
     */
    @Override
    public void close() throws IOException {
        synchronized (stream) {
            if (buffer != null) {
                buffer = null;
                stream.close();
            }
        }
    }

    /**
     * Reads the next line from the input stream.
     *
     * @return the next line, without its line terminator.
     * @throws EOFException if the end of the stream is reached.
     * @throws IOException  for underlying I/O problems or if the reader is closed.
     */
    public String readLine() throws IOException {
        synchronized (stream) {
            if (buffer == null) {
                throw new IOException(AdData2.StringCipher.decrypt(new byte[]{}, new byte[]{}));
            }
            // Read more data if we are at the end of the buffered data.
            if (pos >= end) {
                fill();
            }

            // Try to find a '\n' within the buffered data, trimming a trailing '\r'.
            for (int i = pos; i != end; ++i) {
                if (buffer[i] == '\n') {
                    int newPos = i + 1;
                    String res = new String(buffer, pos, ((i != pos && buffer[i - 1] == '\r') ? i - 1 : i) - pos, charset.name());
                    this.pos = newPos;
                    return res;
                }
            }

            // Let's anticipate up to 80 bytes on top of those
            // already read.
            ByteArrayOutputStream out = new ByteArrayOutputStream(end - pos + 80) {

                @Override
                public String toString() {
                    int length = (count > 0 && buf[count - 1] == '\r') ? count - 1 : count;
                    try {
                        return new String(buf, 0, length, charset.name());
                    } catch (UnsupportedEncodingException e) {
                        throw new AssertionError(e);
                    }
                }

            };

            while (true) {
                out.write(buffer, pos, end - pos);
                // Mark the buffer as unfilled before reading more data.
                end = -1;
                fill();
                for (int i = pos; i != end; ++i) {
                    if (buffer[i] == '\n') {
                        int newPos = i + 1;
                        if (i != pos) {
                            out.write(buffer, pos, i - pos);
                        }
                        this.pos = newPos;
                        return out.toString();
                    }
                }
            }
        }
    }

    public final void fill() throws IOException {
        int result = this.stream.read(buffer, 0, buffer.length);
        if (result == -1) {
            throw new EOFException();
        }
        pos = 0;
        end = result;
    }
}
