/*
 * Stand-in for the modified NanoHTTPD that the app was built on (no registry serves that fork): a
 * small HTTP/1.1 server with the members the app calls. Its parseBody writes an upload straight to
 * the path SavePathManager's function returns (appending to a file already there) and reports
 * progress while the bytes arrive. A 101 reply hands the connection on (see NanoWSD).
 */
package fi.iki.elonen;

import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class NanoHTTPD {
    static final int SOCKET_READ_TIMEOUT = 30000;

    public enum Method {
        GET, PUT, POST, DELETE, HEAD, OPTIONS, TRACE, CONNECT, PATCH;

        static Method lookup(String method) {
            try {
                return valueOf(method.toUpperCase(Locale.ROOT));
            } catch (Exception e) {
                return null;
            }
        }
    }

    public interface IHTTPSession {
        Method getMethod();

        /**
         * Header names are lower case.
         */
        Map<String, String> getHeaders();

        /**
         * The percent-decoded path without the query.
         */
        String getUri();

        /**
         * The session's own mutable parameter map.
         */
        Map<String, String> getParms();

        void parseBody(Map<String, String> files) throws IOException;

        void parseBody(Map<String, String> files, IConsumer<ProgressData> progress) throws IOException;
    }

    public interface IStatus {
        int getRequestStatus();

        String getDescription();
    }

    public static class Response implements Closeable {

        public enum Status implements IStatus {
            SWITCH_PROTOCOL(101, "Switching Protocols"),
            OK(200, "OK"),
            PARTIAL_CONTENT(206, "Partial Content"),
            BAD_REQUEST(400, "Bad Request"),
            FORBIDDEN(403, "Forbidden"),
            NOT_FOUND(404, "Not Found"),
            METHOD_NOT_ALLOWED(405, "Method Not Allowed"),
            CONFLICT(409, "Conflict"),
            RANGE_NOT_SATISFIABLE(416, "Requested Range Not Satisfiable"),
            INTERNAL_ERROR(500, "Internal Server Error");

            private final int requestStatus;
            private final String description;

            Status(int requestStatus, String description) {
                this.requestStatus = requestStatus;
                this.description = description;
            }

            @Override
            public int getRequestStatus() {
                return requestStatus;
            }

            @Override
            public String getDescription() {
                return description;
            }
        }

        private final IStatus status;
        private final String mimeType;
        private final InputStream data;
        /**
         * -1 sends the body chunked.
         */
        private final long contentLength;
        private final Map<String, String> headers = new LinkedHashMap<>();
        /**
         * Set on a 101 reply: takes over the connection once the reply is sent.
         */
        Upgrade upgrade;

        protected Response(IStatus status, String mimeType, InputStream data, long contentLength) {
            this.status = status;
            this.mimeType = mimeType;
            this.data = data;
            this.contentLength = contentLength;
        }

        public void addHeader(String name, String value) {
            headers.put(name, value);
        }

        @Override
        public void close() throws IOException {
            if (data != null) {
                data.close();
            }
        }

        protected void send(OutputStream out) throws IOException {
            StringBuilder head = new StringBuilder();
            head.append("HTTP/1.1 ").append(status.getRequestStatus()).append(' ').append(status.getDescription()).append("\r\n");
            if (mimeType != null) {
                head.append("Content-Type: ").append(mimeType).append("\r\n");
            }
            for (Map.Entry<String, String> header : headers.entrySet()) {
                head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
            }
            if (!headers.containsKey("Connection")) {
                head.append("Connection: close\r\n");
            }
            if (status.getRequestStatus() == 101) {
                // no body: the connection now carries the upgraded protocol
            } else if (contentLength >= 0) {
                head.append("Content-Length: ").append(contentLength).append("\r\n");
            } else {
                head.append("Transfer-Encoding: chunked\r\n");
            }
            head.append("\r\n");
            out.write(head.toString().getBytes(StandardCharsets.UTF_8));
            byte[] buffer = new byte[16 * 1024];
            if (data != null) {
                if (contentLength >= 0) {
                    long left = contentLength;
                    int n;
                    while (left > 0 && (n = data.read(buffer, 0, (int) Math.min(buffer.length, left))) > 0) {
                        out.write(buffer, 0, n);
                        left -= n;
                    }
                } else {
                    int n;
                    while ((n = data.read(buffer)) > 0) {
                        out.write((Integer.toHexString(n) + "\r\n").getBytes(StandardCharsets.US_ASCII));
                        out.write(buffer, 0, n);
                        out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
                    }
                }
            }
            if (contentLength < 0) {
                out.write("0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            }
            out.flush();
        }
    }

    public static Response newFixedLengthResponse(IStatus status, String mimeType, String text) {
        byte[] bytes = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
        return new Response(status, mimeType, new ByteArrayInputStream(bytes), bytes.length);
    }

    public static Response newFixedLengthResponse(IStatus status, String mimeType, InputStream data, long length) {
        return new Response(status, mimeType, data, length);
    }

    public static Response newChunkedResponse(IStatus status, String mimeType, InputStream data) {
        return new Response(status, mimeType, data, -1);
    }

    interface Upgrade {
        void run(Socket socket, InputStream in, OutputStream out) throws IOException;
    }

    private final int myPort;
    private volatile ServerSocket serverSocket;
    private ExecutorService executor;
    private int timeout;

    public NanoHTTPD(int port) {
        this.myPort = port;
    }

    public abstract Response serve(IHTTPSession session);

    public void start() throws IOException {
        start(SOCKET_READ_TIMEOUT);
    }

    /**
     * timeout is each connection's read timeout in milliseconds; 0 waits for ever.
     */
    public void start(int timeout) throws IOException {
        this.timeout = timeout;
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(myPort));
        serverSocket = socket;
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "NanoHttpd Request Processor (port " + myPort + ")");
            thread.setDaemon(true);
            return thread;
        });
        Thread listener = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    executor.execute(() -> handle(client));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "NanoHttpd Main Listener (port " + myPort + ")");
        listener.setDaemon(true);
        listener.start();
    }

    public void stop() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    private void handle(Socket client) {
        try (Socket socket = client) {
            socket.setSoTimeout(timeout);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            HTTPSession session = HTTPSession.read(in);
            Response response;
            if (session == null) {
                response = newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", "bad request");
            } else {
                session.getHeaders().put("remote-addr", socket.getInetAddress().getHostAddress());
                response = serve(session);
                if (response == null) {
                    response = newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", "no response");
                }
            }
            try (Response reply = response) {
                reply.send(out);
            }
            if (response.upgrade != null) {
                response.upgrade.run(socket, in, out);
            }
        } catch (Exception e) {
            // the client went away
        }
    }

    static class HTTPSession implements IHTTPSession {
        private final Method method;
        private final String uri;
        private final Map<String, String> headers;
        private final Map<String, String> parms;
        private final InputStream inputStream;
        private boolean bodyRead;

        private HTTPSession(Method method, String uri, Map<String, String> headers, Map<String, String> parms, InputStream inputStream) {
            this.method = method;
            this.uri = uri;
            this.headers = headers;
            this.parms = parms;
            this.inputStream = inputStream;
        }

        static HTTPSession read(InputStream in) throws IOException {
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) {
                return null;
            }
            String[] parts = requestLine.split(" ");
            if (parts.length < 2) {
                return null;
            }
            Map<String, String> headers = new HashMap<>();
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                }
            }
            String target = parts[1];
            Map<String, String> parms = new HashMap<>();
            int question = target.indexOf('?');
            if (question >= 0) {
                decodeParms(target.substring(question + 1), parms);
                target = target.substring(0, question);
            }
            return new HTTPSession(Method.lookup(parts[0]), decodePercent(target), headers, parms, in);
        }

        private static String readLine(InputStream in) throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) != -1) {
                if (c == '\n') {
                    break;
                }
                if (c != '\r') {
                    line.write(c);
                }
                if (line.size() > 64 * 1024) {
                    throw new IOException("header line too long");
                }
            }
            if (c == -1 && line.size() == 0) {
                return null;
            }
            return line.toString("UTF-8");
        }

        static String decodePercent(String text) {
            try {
                return URLDecoder.decode(text, "UTF-8");
            } catch (Exception e) {
                return text;
            }
        }

        static void decodeParms(String query, Map<String, String> parms) {
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                if (eq >= 0) {
                    parms.put(decodePercent(pair.substring(0, eq)).trim(), decodePercent(pair.substring(eq + 1)));
                } else {
                    parms.put(decodePercent(pair).trim(), "");
                }
            }
        }

        @Override
        public Method getMethod() {
            return method;
        }

        @Override
        public Map<String, String> getHeaders() {
            return headers;
        }

        @Override
        public String getUri() {
            return uri;
        }

        @Override
        public Map<String, String> getParms() {
            return parms;
        }

        @Override
        public void parseBody(Map<String, String> files) throws IOException {
            parseBody(files, null);
        }

        /**
         * A multipart "file" part, or a raw body that names a file (filename/path headers) or is
         * application/octet-stream, is written to the registered save path: files["file"] and
         * parameter "target" get that path. A form body fills the parameters; any other body is
         * files["postData"]. A CancellationException from progress stops the upload.
         */
        @Override
        public void parseBody(Map<String, String> files, IConsumer<ProgressData> progress) throws IOException {
            if (bodyRead) {
                return;
            }
            bodyRead = true;
            long length = contentLength();
            String contentType = headers.getOrDefault("content-type", "");
            String lowerType = contentType.toLowerCase(Locale.ROOT);
            boolean raw = headers.containsKey("filename") || headers.containsKey("path") || lowerType.startsWith("application/octet-stream");
            // an empty raw upload is an empty file
            if (length <= 0 && !raw) {
                return;
            }
            InputStream body = new LimitedInputStream(inputStream, length);
            if (lowerType.startsWith("multipart/form-data")) {
                String boundary = boundary(contentType);
                if (boundary == null) {
                    throw new IOException("multipart without boundary");
                }
                new MultipartReader(body, boundary).read(this, files, progress, length);
            } else if (raw) {
                saveUpload(body, null, files, progress, length);
            } else {
                String text = new String(readAll(body), StandardCharsets.UTF_8);
                if (lowerType.startsWith("application/x-www-form-urlencoded")) {
                    decodeParms(text, parms);
                } else if (!text.isEmpty()) {
                    files.put("postData", text);
                }
            }
        }

        private long contentLength() {
            try {
                return Long.parseLong(headers.getOrDefault("content-length", "0").trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        private static String boundary(String contentType) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                    String value = part.substring("boundary=".length());
                    if (value.startsWith("\"") && value.endsWith("\"") && value.length() > 1) {
                        value = value.substring(1, value.length() - 1);
                    }
                    return value;
                }
            }
            return null;
        }

        /**
         * Writes data to the save path that SavePathManager gives for this request.
         */
        void saveUpload(InputStream data, String partFileName, Map<String, String> files, IConsumer<ProgressData> progress, long total) throws IOException {
            Map<String, String> params = new HashMap<>(parms);
            params.putAll(headers);
            if (partFileName != null) {
                params.putIfAbsent("filename", partFileName);
            }
            params.put("uri", uri);
            String path = SavePathManager.getInstance().getSavePath(params);
            OutputStream out;
            File file = null;
            boolean appended = false;
            if (path == null) {
                file = File.createTempFile("NanoHTTPD-", "");
                path = file.getAbsolutePath();
                out = new FileOutputStream(file);
            } else if (path.startsWith("/data/data/com.fwhatsapp")) {
                out = SavePathManager.getInstance().openWhatsApp(path);
                if (out == null) {
                    throw new IOException("cannot open " + path);
                }
            } else {
                file = new File(path);
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                // the function gives a new name unless the upload comes in parts (merge): a part is
                // appended to those before it
                appended = file.exists();
                out = new FileOutputStream(file, true);
            }
            ProgressData progressData = new ProgressData();
            progressData.setType(ProgressDataType.receive);
            progressData.setTaskEnum(TaskEnum.running);
            progressData.setContentLength(total);
            long step = Math.max(64 * 1024, total / 100);
            long written = 0;
            long reported = 0;
            boolean done = false;
            try (OutputStream target = out) {
                byte[] buffer = new byte[16 * 1024];
                int n;
                while ((n = data.read(buffer)) > 0) {
                    target.write(buffer, 0, n);
                    written += n;
                    if (progress != null && written - reported >= step) {
                        reported = written;
                        progressData.setCurrentLength(written);
                        progress.accept(progressData);
                    }
                }
                done = true;
            } finally {
                if (!done && file != null && !appended) {
                    file.delete();
                }
            }
            if (progress != null) {
                progressData.setCurrentLength(written);
                progressData.setContentLength(written);
                progressData.setTaskEnum(TaskEnum.succeed);
                try {
                    progress.accept(progressData);
                } catch (CancellationException e) {
                    if (file != null && !appended) {
                        file.delete();
                    }
                    throw e;
                }
            }
            files.put("file", path);
            parms.put("target", path);
        }

        static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /**
     * Reads at most length bytes of the underlying stream.
     */
    static class LimitedInputStream extends InputStream {
        private final InputStream in;
        private long left;

        LimitedInputStream(InputStream in, long length) {
            this.in = in;
            this.left = length;
        }

        @Override
        public int read() throws IOException {
            if (left <= 0) {
                return -1;
            }
            int c = in.read();
            if (c >= 0) {
                left--;
            }
            return c;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (left <= 0) {
                return -1;
            }
            int n = in.read(b, off, (int) Math.min(len, left));
            if (n > 0) {
                left -= n;
            }
            return n;
        }
    }

    /**
     * Splits a multipart/form-data body into its parts; a part with a file name is streamed to
     * disk, the others become parameters.
     */
    static class MultipartReader {
        private final InputStream in;
        private final byte[] delimiter;
        private final byte[] buffer;
        private int start;
        private int end;
        private boolean eof;

        MultipartReader(InputStream in, String boundary) {
            this.in = in;
            this.delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            this.buffer = new byte[64 * 1024 + delimiter.length];
        }

        void read(HTTPSession session, Map<String, String> files, IConsumer<ProgressData> progress, long total) throws IOException {
            // the body starts with the delimiter without its leading CRLF
            buffer[0] = '\r';
            buffer[1] = '\n';
            start = 0;
            end = 2;
            skipPart();
            while (true) {
                String after = readLine();
                if (after == null || after.startsWith("--")) {
                    return;
                }
                Map<String, String> partHeaders = new HashMap<>();
                String line;
                while ((line = readLine()) != null && !line.isEmpty()) {
                    int colon = line.indexOf(':');
                    if (colon > 0) {
                        partHeaders.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                    }
                }
                String disposition = partHeaders.getOrDefault("content-disposition", "");
                String name = attribute(disposition, "name");
                String fileName = attribute(disposition, "filename");
                InputStream part = new PartInputStream();
                if (fileName != null) {
                    session.saveUpload(part, fileName, files, progress, total);
                } else if (name != null) {
                    session.getParms().put(name, new String(HTTPSession.readAll(part), StandardCharsets.UTF_8));
                } else {
                    HTTPSession.readAll(part);
                }
            }
        }

        private static String attribute(String disposition, String key) {
            for (String item : disposition.split(";")) {
                item = item.trim();
                if (item.startsWith(key + "=")) {
                    String value = item.substring(key.length() + 1);
                    if (value.startsWith("\"") && value.endsWith("\"") && value.length() > 1) {
                        value = value.substring(1, value.length() - 1);
                    }
                    return new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                }
            }
            return null;
        }

        private boolean fill() throws IOException {
            if (eof) {
                return false;
            }
            if (start > 0) {
                System.arraycopy(buffer, start, buffer, 0, end - start);
                end -= start;
                start = 0;
            }
            if (end == buffer.length) {
                return true;
            }
            int n = in.read(buffer, end, buffer.length - end);
            if (n <= 0) {
                eof = true;
                return false;
            }
            end += n;
            return true;
        }

        private String readLine() throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            while (true) {
                if (start == end && !fill()) {
                    return line.size() == 0 ? null : line.toString("UTF-8");
                }
                byte c = buffer[start++];
                if (c == '\n') {
                    return line.toString("UTF-8");
                }
                if (c != '\r') {
                    line.write(c);
                }
            }
        }

        private void skipPart() throws IOException {
            InputStream part = new PartInputStream();
            byte[] skip = new byte[4096];
            while (part.read(skip) > 0) {
                // preamble
            }
        }

        private int indexOfDelimiter() {
            outer:
            for (int i = start; i <= end - delimiter.length; i++) {
                for (int j = 0; j < delimiter.length; j++) {
                    if (buffer[i + j] != delimiter[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }

        /**
         * The bytes of the current part, up to the next delimiter, which it consumes.
         */
        private class PartInputStream extends InputStream {
            private boolean finished;

            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) <= 0 ? -1 : one[0] & 0xff;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                if (finished) {
                    return -1;
                }
                while (true) {
                    int index = indexOfDelimiter();
                    if (index == start) {
                        start += delimiter.length;
                        finished = true;
                        return -1;
                    }
                    int safe = index >= 0 ? index : end - delimiter.length + 1;
                    if (safe > start) {
                        int n = Math.min(len, safe - start);
                        System.arraycopy(buffer, start, b, off, n);
                        start += n;
                        return n;
                    }
                    if (!fill()) {
                        // no closing delimiter: hand out what is left
                        if (start == end) {
                            finished = true;
                            return -1;
                        }
                        int n = Math.min(len, end - start);
                        System.arraycopy(buffer, start, b, off, n);
                        start += n;
                        return n;
                    }
                }
            }
        }
    }
}
