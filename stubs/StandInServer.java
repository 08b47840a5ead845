// Stand-in for the app's update, device sign-in and cloud sync servers, for local runs and tests.
// Plain JDK 17, binds 127.0.0.1 only. Run: java stubs/StandInServer.java <port> <folder>
//   GET  /update/latest   highest-versionCode *.json release in <folder> (200) or 404
//   POST /auth/device     starts a device sign-in
//   GET  /auth/verify     form to enter the user code; POST /auth/verify (code=...) approves it
//   POST /auth/token      device_code=... -> token once approved
//   any other path        cloud sync: PUT/POST store the body, GET returns it (Bearer token required)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class StandInServer {
    private static final Pattern VERSION_CODE = Pattern.compile("\"versionCode\"\\s*:\\s*(\\d+)");
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A device sign-in, keyed by device code; its token is issued when the user code is entered. */
    private static final class SignIn {
        final String userCode;
        volatile String token;
        SignIn(String userCode) { this.userCode = userCode; }
    }

    private static final Map<String, SignIn> signIns = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> tokens = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> store = new ConcurrentHashMap<>();
    private static Path folder;

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java StandInServer.java <port> <folder>");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        folder = Path.of(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StandInServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("listening on " + server.getAddress().getPort());
        System.out.flush();
    }

    private static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            switch (method + " " + path) {
                case "GET /update/latest" -> latestUpdate(ex);
                case "POST /auth/device" -> startSignIn(ex);
                case "GET /auth/verify" -> verifyPage(ex);
                case "POST /auth/verify" -> verify(ex);
                case "POST /auth/token" -> token(ex);
                default -> sync(ex, method, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void latestUpdate(HttpExchange ex) throws IOException {
        String best = null;
        long bestCode = -1;
        try (Stream<Path> files = Files.list(folder)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                if (!p.getFileName().toString().endsWith(".json") || !Files.isRegularFile(p)) continue;
                String json = Files.readString(p);
                Matcher m = VERSION_CODE.matcher(json);
                if (m.find() && Long.parseLong(m.group(1)) > bestCode) {
                    bestCode = Long.parseLong(m.group(1));
                    best = json;
                }
            }
        }
        if (best == null) send(ex, 404, "application/json", "{\"error\":\"no_release\"}");
        else send(ex, 200, "application/json", best);
    }

    private static void startSignIn(HttpExchange ex) throws IOException {
        String deviceCode = random(CODE_CHARS, 32);
        String userCode = random(CODE_CHARS, 4) + "-" + random(CODE_CHARS, 4);
        signIns.put(deviceCode, new SignIn(userCode));
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) host = "127.0.0.1:" + ex.getLocalAddress().getPort();
        send(ex, 200, "application/json", "{\"deviceCode\":\"" + deviceCode + "\",\"userCode\":\"" + userCode
                + "\",\"verificationUrl\":\"http://" + host + "/auth/verify\",\"interval\":1}");
    }

    private static void verifyPage(HttpExchange ex) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><body><h1>Sign in a device</h1>"
                + "<form method=\"post\" action=\"/auth/verify\"><input name=\"code\" autofocus>"
                + "<button type=\"submit\">Sign in</button></form></body></html>");
    }

    private static void verify(HttpExchange ex) throws IOException {
        String code = form(ex).getOrDefault("code", "").trim();
        for (SignIn s : signIns.values()) {
            if (s.userCode.equalsIgnoreCase(code) && s.token == null) {
                s.token = random("abcdefghijklmnopqrstuvwxyz0123456789", 40);
                tokens.put(s.token, true);
                send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><body><h1>Signed in</h1></body></html>");
                return;
            }
        }
        send(ex, 404, "text/html; charset=utf-8", "<!DOCTYPE html><html><body><h1>Unknown code</h1></body></html>");
    }

    private static void token(HttpExchange ex) throws IOException {
        SignIn s = signIns.get(form(ex).getOrDefault("device_code", ""));
        if (s == null) { send(ex, 400, "application/json", "{\"error\":\"invalid_device_code\"}"); return; }
        if (s.token == null) { send(ex, 400, "application/json", "{\"error\":\"authorization_pending\"}"); return; }
        send(ex, 200, "application/json", "{\"token\":\"" + s.token + "\"}");
    }

    private static void sync(HttpExchange ex, String method, String path) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
        if (token == null || !tokens.containsKey(token)) {
            send(ex, 401, "application/json", "{\"error\":\"unauthorized\"}");
            return;
        }
        switch (method) {
            case "PUT", "POST" -> {
                store.put(path, ex.getRequestBody().readAllBytes());
                ex.sendResponseHeaders(204, -1);
            }
            case "GET" -> {
                byte[] body = store.get(path);
                if (body == null) send(ex, 404, "application/json", "{\"error\":\"not_found\"}");
                else send(ex, 200, "application/json", body);
            }
            default -> send(ex, 405, "text/plain", "");
        }
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> result = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            result.put(key, value);
        }
        return result;
    }

    private static String random(String alphabet, int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) sb.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        return sb.toString();
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }
}
