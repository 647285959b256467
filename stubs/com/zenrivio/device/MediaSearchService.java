/*
 * Stand-in for the media search service that config/UrlConfig names (searchUrl, searchDetailrul; not
 * reachable from here): a small HTTP server on 127.0.0.1 over a folder of files. /api/search?keyword=
 * lists the folder's entries whose names hold the keyword, /api/download?name= the files of one entry
 * (the file itself, or a folder's files), /files/<path> serves a file. Each item is {name, url, size}.
 */
package com.zenrivio.device;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MediaSearchService {
    private final File folder;
    private final HttpServer server;

    /**
     * Serves folder on a free port of 127.0.0.1.
     */
    public MediaSearchService(File folder) throws IOException {
        this.folder = folder.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/search", exchange -> {
            String keyword = parameter(exchange, "keyword").toLowerCase(Locale.ROOT);
            List<Map<String, Object>> items = new ArrayList<>();
            for (File entry : children(this.folder)) {
                if (entry.getName().toLowerCase(Locale.ROOT).contains(keyword)) {
                    items.add(item(entry));
                }
            }
            json(exchange, "keyword", keyword, items);
        });
        server.createContext("/api/download", exchange -> {
            String name = parameter(exchange, "name");
            File entry = new File(this.folder, name);
            if (!this.folder.equals(entry.getParentFile()) || !entry.exists()) {
                send(exchange, 404, new byte[0]);
                return;
            }
            List<Map<String, Object>> items = new ArrayList<>();
            for (File file : entry.isDirectory() ? children(entry) : new File[]{entry}) {
                if (file.isFile()) {
                    items.add(item(file));
                }
            }
            json(exchange, "name", name, items);
        });
        server.createContext("/files/", exchange -> {
            String path = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring("/files/".length()), "UTF-8");
            File file = new File(this.folder, path).getCanonicalFile();
            boolean inside = file.getPath().startsWith(this.folder.getPath() + File.separator);
            send(exchange, inside && file.isFile() ? 200 : 404, inside && file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
        });
        server.start();
    }

    /**
     * scheme://host:port of the service.
     */
    public String origin() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private Map<String, Object> item(File file) throws IOException {
        String relative = folder.toPath().relativize(file.toPath()).toString();
        StringBuilder url = new StringBuilder(origin()).append("/files");
        for (String segment : relative.split("/")) {
            url.append('/').append(URLEncoder.encode(segment, "UTF-8").replace("+", "%20"));
        }
        long size = file.length();
        if (file.isDirectory()) {
            size = 0;
            for (File child : children(file)) {
                size += child.length();
            }
        }
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("name", file.getName());
        item.put("url", url.toString());
        item.put("size", size);
        return item;
    }

    private static File[] children(File folder) {
        File[] children = folder.listFiles(file -> !file.getName().startsWith("."));
        children = children == null ? new File[0] : children;
        Arrays.sort(children);
        return children;
    }

    private static String parameter(HttpExchange exchange, String name) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0 && pair.substring(0, equals).equals(name)) {
                return URLDecoder.decode(pair.substring(equals + 1), "UTF-8");
            }
        }
        return "";
    }

    private static void json(HttpExchange exchange, String key, String value, List<Map<String, Object>> items) throws IOException {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put(key, value);
        answer.put("list", items);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        send(exchange, 200, new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
