/*
 * A BufferedOutputStream with a 64 KiB buffer placed in front of another stream.
 */
package com.zenrivio.droidkit.util.zipUtil;

import java.io.BufferedOutputStream;
import java.io.OutputStream;

/**
 * Buffers what is written and passes it on to the given stream (the write end of a pipe whose read end is
 * the response body).
 */
public class ByteArrayOutputStreamToInputStream extends BufferedOutputStream {

    public ByteArrayOutputStreamToInputStream(OutputStream out) {
        // Bytes reach the wrapped stream only when the buffer fills, or on flush or close.
        super(out, 64 * 1024);
    }
}
