// Stand-in of the Kaltura OVP server, which can't be had here. Start it with
//   java stubs/java/com/kaltura/stubs/OvpServer.java <port> <folder>
// GET /api_v3/entry?entryId=E&partnerId=P&ks=K answers the entry file <folder>/E.json; a request
// without ks, or for an entry with no file, gets an error answer. Any other path serves the file
// of that path under <folder> (playlists, segments, images). It listens on 127.0.0.1 only.
package com.kaltura.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public final class OvpServer {
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("OVP stand-in on http://127.0.0.1:" + server.getAddress().getPort()
                + " serving " + new File(args[1]).getAbsolutePath());
    }

    /** Starts the server; port 0 takes a free port. */
    public static HttpServer start(int port, File folder) throws IOException {
        Path root = folder.toPath().toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                String path = exchange.getRequestURI().getPath();
                if (path.equals("/api_v3/entry")) {
                    answerEntry(exchange, root);
                } else {
                    Path file = root.resolve(path.substring(1)).normalize();
                    if (file.startsWith(root) && Files.isRegularFile(file)) {
                        send(exchange, 200, Files.readAllBytes(file));
                    } else {
                        send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
                    }
                }
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void answerEntry(HttpExchange exchange, Path root) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
        }
        String entryId = query.getOrDefault("entryId", "");
        Path entry = root.resolve(entryId + ".json").normalize();
        if (query.getOrDefault("ks", "").isEmpty()) {
            sendError(exchange, 401, "MISSING_KS", "a KS is required");
        } else if (entryId.isEmpty() || !entry.getParent().equals(root) || !Files.isRegularFile(entry)) {
            sendError(exchange, 404, "ENTRY_ID_NOT_FOUND", "entry " + entryId + " not found");
        } else {
            send(exchange, 200, Files.readAllBytes(entry));
        }
    }

    /**
     * Errors here go out with a 401 or 404 status and an object under "error". The Kaltura API v3
     * answers errors with HTTP 200 and a KalturaAPIException object that holds code and message at
     * its top level.
     */
    private static void sendError(HttpExchange exchange, int status, String code, String message) throws IOException {
        String json = "{\"error\":{\"code\":\"" + code + "\",\"message\":\"" + message.replace("\"", "'") + "\"}}";
        send(exchange, status, json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
