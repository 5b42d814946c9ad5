// Stand-in for the app's game server: a plain in-memory HTTP server on 127.0.0.1 (JDK HttpServer).
// It reads form-urlencoded or multipart/form-data fields and the appUserToken header, routes each
// "Api/Area/Name" URL to Users or Games, "chat/..." to ChatRelay, serves uploaded files under
// "files/<name>" and replies with JSON: {"code":"SUCCESS"|"FAIL","message":...,...}.
package gameserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameServer {

    /** Guards Users' and Games' state; ChatRelay has its own lock and never takes this one inside it. */
    static final Object LOCK = new Object();
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static GameServer running;
    private static final Map<String, Handler> ROUTES = new HashMap<>();

    private final int port;
    private final Path filesDir;

    interface Handler {
        Map<String, Object> handle(Req req) throws Exception;
    }

    interface UserHandler {
        Map<String, Object> handle(Req req, Users.User me) throws Exception;
    }

    /** One request: its fields, its uploaded files (field name -> served file name) and the token. */
    static final class Req {
        final Map<String, String> params = new HashMap<>();
        final Map<String, String> files = new HashMap<>();
        String token = "";

        /** The trimmed field, "" when absent. */
        String get(String name) {
            String value = params.get(name);
            return value == null ? "" : value.trim();
        }
    }

    private GameServer(int port, Path filesDir) {
        this.port = port;
        this.filesDir = filesDir;
    }

    public static void main(String[] args) throws InterruptedException {
        start(Integer.getInteger("gameserver.port", 8931));
        Thread.currentThread().join();
    }

    /**
     * Starts the server once per JVM and returns it. When the port is already bound by a server
     * loaded through another class loader, that one is taken as running.
     */
    public static synchronized GameServer start(int port) {
        if (running != null) {
            return running;
        }
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            GameServer gameServer = new GameServer(port, Files.createTempDirectory("gameserver-files"));
            server.createContext("/", gameServer::serve);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "gameserver");
                thread.setDaemon(true);
                return thread;
            }));
            Users.install();
            Games.install();
            ChatRelay.install();
            server.start();
            System.out.println("[gameserver] listening on http://127.0.0.1:" + port + "/");
            running = gameServer;
        } catch (BindException e) {
            running = new GameServer(port, null);
        } catch (IOException e) {
            throw new IllegalStateException("game server could not start on port " + port, e);
        }
        return running;
    }

    static void route(String path, Handler handler) {
        ROUTES.put(path, handler);
    }

    /** A route for signed-in users only: the appUserToken header must name a user. */
    static void authed(String path, UserHandler handler) {
        route(path, req -> {
            Users.User me = Users.byToken(req.token);
            return me == null ? fail("登录已失效，请重新登录") : handler.handle(req, me);
        });
    }

    static Map<String, Object> ok(String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", "SUCCESS");
        reply.put("message", message);
        return reply;
    }

    static Map<String, Object> fail(String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", "FAIL");
        reply.put("message", message);
        return reply;
    }

    /** Absolute URL of an uploaded file. */
    static String fileUrl(String name) {
        return "http://127.0.0.1:" + running.port + "/files/" + name;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            if (path.startsWith("files/")) {
                serveFile(exchange, path.substring("files/".length()));
                return;
            }
            Handler handler = ROUTES.get(path);
            if (handler == null) {
                send(exchange, 404, fail("接口不存在：" + path));
                return;
            }
            Req req = parse(exchange);
            Map<String, Object> reply;
            if (path.startsWith("chat/")) {
                reply = handler.handle(req);
            } else {
                synchronized (LOCK) {
                    reply = handler.handle(req);
                }
            }
            send(exchange, 200, reply);
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, fail("服务器异常"));
        } finally {
            exchange.close();
        }
    }

    private void send(HttpExchange exchange, int status, Map<String, Object> reply) throws IOException {
        byte[] bytes = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        Path file = filesDir.resolve(name);
        if (!name.matches("[A-Za-z0-9_-]+(\\.[A-Za-z0-9]+)?") || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
        String type = ext.equals("png") ? "image/png" : ext.equals("gif") ? "image/gif" : ext.equals("webp") ? "image/webp"
                : ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg" : "application/octet-stream";
        byte[] bytes = Files.readAllBytes(file);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Req parse(HttpExchange exchange) throws IOException {
        Req req = new Req();
        String token = exchange.getRequestHeaders().getFirst("appUserToken");
        req.token = token == null ? "" : token.trim();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query, req);
        }
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data") && boundary.find()) {
            parseMultipart(body, boundary.group(1), req);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), req);
        }
        return req;
    }

    private static void parseForm(String form, Req req) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            req.params.put(name, value);
        }
    }

    /** Parts are separated by "--boundary"; each has headers, a blank line, then its data and CRLF. */
    private void parseMultipart(byte[] body, String boundary, Req req) throws IOException {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blankLine = {'\r', '\n', '\r', '\n'};
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, delimiter, start);
            int headerEnd = indexOf(body, blankLine, start);
            if (next < 0 || headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + blankLine.length;
            int dataEnd = Math.max(dataStart, next - 2);
            String name = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            if (name != null && fileName != null) {
                if (dataEnd > dataStart) {
                    Matcher ext = Pattern.compile("\\.[A-Za-z0-9]{1,5}$").matcher(fileName);
                    String saved = UUID.randomUUID().toString().replace("-", "") + (ext.find() ? ext.group().toLowerCase() : "");
                    try (OutputStream out = Files.newOutputStream(filesDir.resolve(saved))) {
                        out.write(body, dataStart, dataEnd - dataStart);
                    }
                    req.files.put(name, saved);
                }
            } else if (name != null) {
                req.params.put(name, new String(body, dataStart, dataEnd - dataStart, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerValue(String headers, String key) {
        Matcher m = Pattern.compile("(?i)[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
