/*
 * Drives a websocket server from tests over a raw socket: the constructor waits for the port and
 * performs the upgrade, then send writes each message as one masked frame and receive skips frames
 * until a text or close frame arrives, storing the close code in closeCode.
 */
package com.zenrivio.droidkit;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * A tiny websocket client for the tests: masked text frames out, text and close frames in.
 */
public class WsClient implements AutoCloseable {
    private final Socket socket;
    private final DataInputStream in;
    /**
     * The close code of the server's close frame, once one arrived.
     */
    public int closeCode = -1;

    /**
     * Retries for a while: the websocket servers start on a background thread.
     */
    public WsClient(int port, String path) throws Exception {
        Http.get("/checkonline");
        Socket connected = null;
        for (int i = 0; connected == null; i++) {
            try {
                connected = new Socket("127.0.0.1", port);
            } catch (IOException e) {
                // The 102nd failure (i = 101) is rethrown, after 101 waits of 100 ms, so retries
                // last about ten seconds.
                if (i > 100) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
        socket = connected;
        // Blocked reads throw SocketTimeoutException after 20 s instead of hanging the test.
        socket.setSoTimeout(20000);
        socket.getOutputStream().write(("GET " + path + " HTTP/1.1\r\nHost: 127.0.0.1\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                + "Sec-WebSocket-Key: dGhlIHNhbXBsZSBub25jZQ==\r\nSec-WebSocket-Version: 13\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        in = new DataInputStream(socket.getInputStream());
        String head = "";
        // Reading byte by byte stops exactly at the blank line, so no frame byte is taken into the
        // headers.
        while (!head.endsWith("\r\n\r\n")) {
            head += (char) in.readUnsignedByte();
        }
        // The accept value is derived from the fixed key sent above, so the two must change
        // together.
        if (!head.startsWith("HTTP/1.1 101") || !head.contains("Sec-WebSocket-Accept: s3pPLMBiTxaQ9kYGzzhZRbK+xOo=")) {
            throw new IOException("bad handshake: " + head);
        }
    }

    public void send(String text) throws IOException {
        send(1, text.getBytes(StandardCharsets.UTF_8));
    }

    public void send(int opcode, byte[] data) throws IOException {
        byte[] mask = {1, 2, 3, 4};
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0x80 | opcode);
        // Under 126 the length fits in seven bits; otherwise 126 is followed by a 16-bit
        // big-endian length, so 300 bytes give 0xFE, 0x01, 0x2C.
        if (data.length < 126) {
            frame.write(0x80 | data.length);
        } else {
            frame.write(0x80 | 126);
            frame.write(data.length >> 8);
            frame.write(data.length);
        }
        frame.write(mask);
        for (int i = 0; i < data.length; i++) {
            frame.write(data[i] ^ mask[i & 3]);
        }
        socket.getOutputStream().write(frame.toByteArray());
    }

    /**
     * The next text message, or null when the server closed the connection.
     */
    public String receive() throws IOException {
        while (true) {
            int opcode = in.readUnsignedByte() & 0x0f;
            int length = in.readUnsignedByte() & 0x7f;
            if (length == 126) {
                length = in.readUnsignedShort();
            } else if (length == 127) {
                length = (int) in.readLong();
            }
            byte[] payload = new byte[length];
            in.readFully(payload);
            if (opcode == 8) {
                // The close code is big-endian: bytes 0x03, 0xE8 give 1000; a close frame without
                // a code records 0.
                closeCode = length >= 2 ? ((payload[0] & 0xff) << 8) | (payload[1] & 0xff) : 0;
                return null;
            }
            if (opcode == 1) {
                return new String(payload, StandardCharsets.UTF_8);
            }
        }
    }

    /**
     * True when the connection has ended: nothing more can be read.
     */
    public boolean ended() throws IOException {
        try {
            // A read timeout is an IOException too, so a silent connection also counts as ended; a
            // byte that does arrive is consumed.
            return in.read() < 0;
        } catch (IOException e) {
            return true;
        }
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
