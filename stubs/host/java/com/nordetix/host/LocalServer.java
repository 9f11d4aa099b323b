package com.nordetix.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's servers (ad platform, app list, update check, fonts): one HTTP server on 127.0.0.1 port 80,
 * which stubs/hosts maps every server name of the code to. It answers each endpoint from the data in stubs/server/,
 * computing what it can (the newest app id, the more-apps page, the fonts' sizes and md5), and serves the files
 * there.
 */
public final class LocalServer {
    public static final File DATA = new File("stubs/server");
    private static HttpServer server;
    /** "METHOD path body" of every request, oldest first. */
    public static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<String>());
    /** While true every request fails with 503, as a server that is down. */
    public static volatile boolean down;
    /** While set, the font list answers this instead of the fonts of fonts.json. */
    public static volatile String fontsReply;

    private LocalServer() {
    }

    /** Starts the server once per JVM; a server already bound to the port by another class loader serves as well. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        } catch (BindException e) {
            return;
        }
        server.setExecutor(Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "local-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", LocalServer::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        REQUESTS.add(exchange.getRequestMethod() + " " + path + " " + body);
        try {
            if (down) {
                send(exchange, 503, "text/plain", "down".getBytes(StandardCharsets.UTF_8));
                return;
            }
            switch (path) {
                case "/AdlayoutBossWeb/platform/getAdvConrol.do":
                    sendJson(exchange, read("ad_property.json"));
                    return;
                case "/pbweb/app/getAndroidAppList.do":
                    sendJson(exchange, read("apps.json"));
                    return;
                case "/pbweb/app/checkUpdate.do":
                    sendJson(exchange, read("update.json"));
                    return;
                case "/pbweb/moreapps/clickLog.do":
                    sendJson(exchange, "{\"status\":10000}");
                    return;
                case "/pbweb/moreapps/getMaxAppListIdByAppId.do":
                    int known = intField(body, "appId");
                    sendJson(exchange, "{\"status\":10000,\"isMax\":" + (maxAppId() > known ? 1 : 0) + "}");
                    return;
                case "/multiplatresweb/external/getFontsV1.do":
                    sendJson(exchange, fontsReply != null ? fontsReply : fontList());
                    return;
                case "/multiplatresweb/external/getFontMaxidV1.do":
                    int maxId = 0;
                    JSONArray fonts = new JSONArray(read("fonts.json"));
                    for (int i = 0; i < fonts.length(); i++) {
                        maxId = Math.max(maxId, fonts.getJSONObject(i).getInt("fontId"));
                    }
                    sendJson(exchange, "{\"status\":10000,\"maxId\":" + maxId + "}");
                    return;
                case "/pbweb/moreapps/moreApps.html":
                    send(exchange, 200, "text/html; charset=utf-8", moreAppsPage().getBytes(StandardCharsets.UTF_8));
                    return;
                default:
                    File file = new File(DATA, path.substring(1));
                    if (!path.contains("..") && file.isFile()) {
                        send(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
                    } else {
                        send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    }
            }
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    static String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8);
    }

    private static int intField(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*(-?\\d+)").matcher(json);
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    private static int maxAppId() throws IOException {
        int max = 0;
        Matcher m = Pattern.compile("\"appId\"\\s*:\\s*(\\d+)").matcher(read("apps.json"));
        while (m.find()) {
            max = Math.max(max, Integer.parseInt(m.group(1)));
        }
        return max;
    }

    /** The fonts of fonts.json with the size and md5 of the files served, and their addresses. */
    private static String fontList() throws IOException, JSONException {
        JSONArray fonts = new JSONArray(read("fonts.json"));
        JSONArray listed = new JSONArray();
        for (int i = 0; i < fonts.length(); i++) {
            JSONObject font = fonts.getJSONObject(i);
            byte[] bytes = Files.readAllBytes(new File(DATA, "fonts/" + font.getString("file")).toPath());
            listed.put(new JSONObject()
                    .put("fontId", font.getInt("fontId"))
                    .put("name", font.getString("name"))
                    .put("downloadUrl", "http://fonts.example/fonts/" + font.getString("file"))
                    .put("previewUrl", "http://fonts.example/" + font.getString("preview"))
                    .put("md5", md5(bytes))
                    .put("lang", font.getString("lang"))
                    .put("size", bytes.length)
                    .put("version", font.getInt("version")));
        }
        return new JSONObject().put("status", 10000).put("message", "ok").put("fonts", listed).toString();
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String moreAppsPage() throws IOException {
        StringBuilder html = new StringBuilder("<html><body><h1>More apps</h1><ul>");
        Matcher m = Pattern.compile("\"appName\"\\s*:\\s*\"([^\"]*)\"").matcher(read("apps.json"));
        while (m.find()) {
            html.append("<li>").append(m.group(1)).append("</li>");
        }
        return html.append("</ul></body></html>").toString();
    }

    private static String contentType(String name) {
        if (name.endsWith(".png")) {
            return "image/png";
        }
        if (name.endsWith(".json")) {
            return "application/json; charset=utf-8";
        }
        return "application/octet-stream";
    }

    private static void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        return bytes.toByteArray();
    }
}
