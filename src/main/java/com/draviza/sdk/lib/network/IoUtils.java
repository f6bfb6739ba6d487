package com.draviza.sdk.lib.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The whole stream is held in memory.
 */
public class IoUtils {

    /**
     * Returns a byte array of input stream.
     */
    public static byte[] readBytes(InputStream inStream) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        // Reads until end of stream; the input is never closed here. An empty stream yields an
        // empty array.
        copy(inStream,outStream);
        outStream.close();
        return outStream.toByteArray();
    }

    /**
     * Main reading loop for copying input stream to output stream.
     * Does not close or flush either stream.
     *
     * @param from stream to read from
     * @param to stream to write to
     * @throws IOException in case of I/O errors
     */
    public static void copy(InputStream from, OutputStream to)
            throws IOException {
        byte[] buf = new byte[4096];
        while (true) {
            int r = from.read(buf);
            // read returns -1 only at end of stream. With a non-empty buffer it blocks until at
            // least one byte arrives, so r is never 0.
            if (r == -1) {
                break;
            }
            to.write(buf, 0, r);
        }
    }
}
