/*
 * Stand-in for the websocket server of the modified NanoHTTPD the app was built on (no registry
 * serves that fork): the RFC 6455 handshake over NanoHTTPD's connection, then text, binary,
 * continuation, close, ping and pong frames on it, one reading thread per connection.
 */
package fi.iki.elonen;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Map;

public abstract class NanoWSD extends NanoHTTPD {
    private static final String ACCEPT_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    public NanoWSD(int port) {
        super(port);
    }

    protected abstract WebSocket openWebSocket(IHTTPSession handshake);

    /**
     * Answers an upgrade request with 101 and hands the connection to the socket openWebSocket
     * gives; any other request gets 400.
     */
    @Override
    public Response serve(IHTTPSession session) {
        Map<String, String> headers = session.getHeaders();
        String key = headers.get("sec-websocket-key");
        // Unlike NanoHTTPD's own NanoWSD, this stub never checks that Sec-WebSocket-Version is 13,
        // and it answers a request that is not an upgrade with 400, where the library passes that
        // request on to serveHttp.
        if (key == null || !"websocket".equalsIgnoreCase(headers.get("upgrade"))) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", "websocket upgrade expected");
        }
        WebSocket webSocket = openWebSocket(session);
        Response response = newFixedLengthResponse(Response.Status.SWITCH_PROTOCOL, null, "");
        response.addHeader("Upgrade", "websocket");
        response.addHeader("Connection", "Upgrade");
        response.addHeader("Sec-WebSocket-Accept", accept(key));
        response.upgrade = webSocket::run;
        return response;
    }

    static String accept(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest((key.trim() + ACCEPT_GUID).getBytes(StandardCharsets.ISO_8859_1));
            return Base64.getEncoder().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public abstract static class WebSocket {
        private enum State {CONNECTING, OPEN, CLOSING, CLOSED}

        private final IHTTPSession handshakeRequest;
        private volatile State state = State.CONNECTING;
        private Socket socket;
        private OutputStream out;

        public WebSocket(IHTTPSession handshakeRequest) {
            this.handshakeRequest = handshakeRequest;
        }

        public IHTTPSession getHandshakeRequest() {
            return handshakeRequest;
        }

        protected abstract void onOpen();

        protected abstract void onClose(WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote);

        protected abstract void onMessage(WebSocketFrame message);

        protected abstract void onPong(WebSocketFrame pong);

        protected abstract void onException(IOException exception);

        /**
         * Only text can be sent here, while the library's WebSocket also has send(byte[]) and
         * ping(byte[]).
         */
        public void send(String payload) throws IOException {
            sendFrame(WebSocketFrame.TEXT, payload.getBytes(StandardCharsets.UTF_8));
        }

        /**
         * Sends a close frame. initiatedByRemote ends the connection at once; otherwise it ends
         * when the peer answers with its close frame.
         */
        public void close(WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) throws IOException {
            State old = state;
            state = State.CLOSING;
            try {
                if (old == State.OPEN) {
                    sendFrame(WebSocketFrame.CLOSE, closePayload(code, reason));
                }
            } finally {
                if (initiatedByRemote) {
                    finish(code, reason, true);
                }
            }
        }

        private static byte[] closePayload(WebSocketFrame.CloseCode code, String reason) {
            if (code == null || code == WebSocketFrame.CloseCode.NoStatusRcvd) {
                return new byte[0];
            }
            byte[] text = reason == null ? new byte[0] : reason.getBytes(StandardCharsets.UTF_8);
            byte[] payload = new byte[2 + Math.min(text.length, 123)];
            payload[0] = (byte) (code.getValue() >> 8);
            payload[1] = (byte) code.getValue();
            System.arraycopy(text, 0, payload, 2, payload.length - 2);
            return payload;
        }

        private synchronized void sendFrame(int opcode, byte[] payload) throws IOException {
            if (out == null || state == State.CLOSED || (state != State.OPEN && opcode != WebSocketFrame.CLOSE)) {
                throw new IOException("websocket is not open");
            }
            ByteArrayOutputStream frame = new ByteArrayOutputStream(payload.length + 10);
            frame.write(0x80 | opcode);
            if (payload.length < 126) {
                frame.write(payload.length);
            } else if (payload.length < 65536) {
                frame.write(126);
                frame.write(payload.length >> 8);
                frame.write(payload.length);
            } else {
                frame.write(127);
                for (int shift = 56; shift >= 0; shift -= 8) {
                    frame.write((int) ((long) payload.length >> shift));
                }
            }
            frame.write(payload);
            frame.writeTo(out);
            out.flush();
        }

        /**
         * Runs on the connection's thread until the connection ends. A handler that throws ends
         * the connection with InternalServerError.
         */
        void run(Socket socket, InputStream in, OutputStream out) {
            this.socket = socket;
            this.out = out;
            state = State.OPEN;
            try {
                onOpen();
                readFrames(in);
                finish(WebSocketFrame.CloseCode.AbnormalClosure, "connection lost", true);
            } catch (IOException e) {
                if (state != State.CLOSED) {
                    onException(e);
                }
                finish(WebSocketFrame.CloseCode.AbnormalClosure, e.getMessage(), false);
            } catch (RuntimeException e) {
                e.printStackTrace();
                try {
                    close(WebSocketFrame.CloseCode.InternalServerError, "handler failed", true);
                } catch (IOException ignored) {
                    // finish has run
                }
            }
        }

        private void readFrames(InputStream in) throws IOException {
            ByteArrayOutputStream message = null;
            while (state != State.CLOSED) {
                int head = in.read();
                if (head < 0) {
                    return;
                }
                int second = readByte(in);
                int opcode = head & 0x0f;
                long length = second & 0x7f;
                if (length >= 126) {
                    int bytes = length == 126 ? 2 : 8;
                    length = 0;
                    for (int i = 0; i < bytes; i++) {
                        length = (length << 8) | readByte(in);
                    }
                }
                byte[] mask = (second & 0x80) != 0 ? readFully(in, 4) : null;
                byte[] payload = readFully(in, (int) length);
                for (int i = 0; mask != null && i < payload.length; i++) {
                    payload[i] ^= mask[i & 3];
                }
                switch (opcode) {
                    case WebSocketFrame.CONTINUATION:
                    case WebSocketFrame.TEXT:
                    case WebSocketFrame.BINARY:
                        if (opcode != WebSocketFrame.CONTINUATION || message == null) {
                            message = new ByteArrayOutputStream();
                        }
                        message.write(payload);
                        if ((head & 0x80) != 0) {
                            // The frame given to onMessage holds only the joined payload, so a
                            // handler cannot tell a binary message from a text one; the library's
                            // WebSocketFrame keeps the opcode and also exposes the payload as
                            // bytes.
                            onMessage(new WebSocketFrame(message.toByteArray()));
                            message = null;
                        }
                        break;
                    case WebSocketFrame.CLOSE:
                        WebSocketFrame.CloseCode code = payload.length >= 2
                                ? WebSocketFrame.CloseCode.find(((payload[0] & 0xff) << 8) | (payload[1] & 0xff))
                                : WebSocketFrame.CloseCode.NoStatusRcvd;
                        String reason = payload.length > 2 ? new String(payload, 2, payload.length - 2, StandardCharsets.UTF_8) : "";
                        if (state == State.CLOSING) {
                            finish(code, reason, false);
                        } else {
                            close(code, reason, true);
                        }
                        break;
                    case WebSocketFrame.PING:
                        sendFrame(WebSocketFrame.PONG, payload);
                        break;
                    case WebSocketFrame.PONG:
                        onPong(new WebSocketFrame(payload));
                        break;
                    default:
                        close(WebSocketFrame.CloseCode.ProtocolError, "unknown opcode", true);
                }
            }
        }

        private static int readByte(InputStream in) throws IOException {
            int b = in.read();
            if (b < 0) {
                throw new EOFException("connection lost in a frame");
            }
            return b;
        }

        private static byte[] readFully(InputStream in, int length) throws IOException {
            byte[] bytes = in.readNBytes(length);
            if (bytes.length < length) {
                throw new EOFException("connection lost in a frame");
            }
            return bytes;
        }

        private void finish(WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
            synchronized (this) {
                if (state == State.CLOSED) {
                    return;
                }
                state = State.CLOSED;
            }
            try {
                socket.close();
            } catch (IOException ignored) {
                // already gone
            }
            onClose(code, reason, initiatedByRemote);
        }
    }

    public static class WebSocketFrame {
        static final int CONTINUATION = 0;
        static final int TEXT = 1;
        static final int BINARY = 2;
        static final int CLOSE = 8;
        static final int PING = 9;
        static final int PONG = 10;

        public enum CloseCode {
            /**
             * Only five codes are listed, so find gives null for codes such as 1001 that the
             * library's CloseCode enum knows.
             */
            NormalClosure(1000), ProtocolError(1002), NoStatusRcvd(1005), AbnormalClosure(1006), InternalServerError(1011);

            private final int value;

            CloseCode(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }

            /**
             * null for a code not listed here.
             */
            static CloseCode find(int value) {
                for (CloseCode code : values()) {
                    if (code.value == value) {
                        return code;
                    }
                }
                return null;
            }
        }

        private final byte[] payload;

        WebSocketFrame(byte[] payload) {
            this.payload = payload;
        }

        public String getTextPayload() {
            return new String(payload, StandardCharsets.UTF_8);
        }
    }
}
