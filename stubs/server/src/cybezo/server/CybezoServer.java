/*
 * Stand-in server for runs and tests: a small working replacement of the company's server
 * (the cloud drive's API), written for the Android client in this repository. It is no part of the app.
 *
 * It keeps real state (see Store) and answers each request the app's com.cybezo.api classes send, in the
 * form the app reads: success answers are flat JSON objects with "success": true; errors are a non-2xx
 * status with {"success":false,"error_code":code,"code":code,"message":...,"errors":[{"type":code,...}]}.
 * Paths are normalised before routing: a leading "sso/api", every "api" and every "v<n>" segment are
 * dropped, so /api/v1/folder/file_list/0, /api/v2/message/get_list and /sso/api/enterprise_info all route.
 * A trailing segment that names no route is the id (folder/file_list/{id}, share_link/info/{unique_name}).
 * Parameters come from the query, a JSON body, a url-encoded body and multipart parts (a nameless JSON part
 * included). It binds 127.0.0.1 only and builds every URL it hands out from the request's Host header.
 *
 * Run:   java -cp gson.jar:classes cybezo.server.CybezoServer [port] [--data DIR] [--https KEYSTORE PASS] [--no-seed]
 *        (prints "port N"; without --no-seed it seeds the enterprise "Demo" with demo@example.com / demo123)
 * Tests: CybezoServer s = CybezoServer.start(0); s.store().addEnterprise(...); s.port(); s.stop();
 */
package cybezo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CybezoServer {

    /** One route: returns a JsonObject (sent with success:true), a JsonArray or a Raw. */
    interface Route {
        Object handle(Req r) throws Exception;
    }

    /** A non-JSON answer: bytes or a file (with Range support), an HTML page or a redirect. */
    static final class Raw {
        int status = 200;
        String type = "application/octet-stream";
        byte[] data;
        Path file;
        final Map<String, String> headers = new LinkedHashMap<>();

        static Raw bytes(byte[] data, String type) {
            Raw r = new Raw();
            r.data = data;
            r.type = type;
            return r;
        }

        static Raw file(Path file, String type) {
            Raw r = new Raw();
            r.file = file;
            r.type = type;
            return r;
        }

        static Raw html(String html) {
            return bytes(html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
        }
    }

    private final HttpServer http;
    private final Store store;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final boolean https;
    final Map<String, Route> routes = new HashMap<>();

    private CybezoServer(HttpServer http, Store store, boolean https) {
        this.http = http;
        this.store = store;
        this.https = https;
        AccountRoutes.register(this);
        FileRoutes.register(this);
        ProcessRoutes.register(this);
        SocialRoutes.register(this);
        http.createContext("/", this::exchange);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with a fresh data directory. */
    public static CybezoServer start(int port) throws IOException {
        return start(port, Files.createTempDirectory("cybezo-server"));
    }

    public static CybezoServer start(int port, Path dataDir) throws IOException {
        return new CybezoServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0), new Store(dataDir), false);
    }

    /** HTTPS on a certificate from a PKCS12 / JKS key store (made, for instance, with keytool -genkeypair). */
    public static CybezoServer startHttps(int port, Path dataDir, Path keyStore, char[] password) throws Exception {
        KeyStore ks = KeyStore.getInstance(keyStore.toString().endsWith(".jks") ? "JKS" : "PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        return new CybezoServer(s, new Store(dataDir), true);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return (https ? "https" : "http") + "://127.0.0.1:" + port() + "/";
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    void route(Route route, String... paths) {
        for (String p : paths) routes.put(p, route);
    }

    /** Seeds the demo enterprise of the README command. */
    public Store.User seedDemo() {
        Store.Enterprise e = store.addEnterprise("Demo", "demo", Store.now() + 365L * 24 * 3600);
        Store.User admin = store.addUser(e.id, "demo@example.com", "Demo User", "demo123");
        Store.User colleague = store.addUser(e.id, "colleague@example.com", "Colleague", "demo123");
        Store.Department sales = store.addDepartment(e.id, e.rootDepartmentId, "Sales");
        store.addMember(sales.id, admin.id);
        store.addMember(sales.id, colleague.id);
        store.addGroup(e.id, "Everyone", admin.id, colleague.id);
        Store.Item docs = store.createFolder(admin.id, 0, 0, "Documents");
        store.putFile(admin.id, docs.id, 0, "readme.txt", "Welcome to the stand-in server.\n".getBytes(StandardCharsets.UTF_8));
        return admin;
    }

    public static void main(String[] args) throws Exception {
        int port = 0;
        Path data = null, keyStore = null;
        String pass = null;
        boolean seed = true;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--data":
                    data = Paths.get(args[++i]);
                    break;
                case "--https":
                    keyStore = Paths.get(args[++i]);
                    pass = args[++i];
                    break;
                case "--no-seed":
                    seed = false;
                    break;
                default:
                    port = Integer.parseInt(args[i]);
            }
        }
        if (data == null) data = Files.createTempDirectory("cybezo-server");
        CybezoServer s = keyStore == null ? start(port, data) : startHttps(port, data, keyStore, pass.toCharArray());
        if (seed) {
            Store.User u = s.seedDemo();
            System.out.println("seeded enterprise Demo (domain demo): " + u.login + " / " + u.password);
        }
        System.out.println("port " + s.port());
        System.out.flush();
    }

    // ------------------------------------------------------------------ exchange

    private void exchange(HttpExchange ex) throws IOException {
        // HttpServer.stop leaves kept-alive connections open: a client's next streamed upload would go into a dead one
        ex.getResponseHeaders().set("Connection", "close");
        Object result;
        try {
            Req r = new Req(this, ex);
            Route route = routes.get(r.path);
            if (route == null) throw new ApiError(404, "resource_not_found", "no such path: " + ex.getRequestURI().getPath());
            synchronized (store) {
                result = route.handle(r);
            }
        } catch (ApiError e) {
            JsonObject err = Js.o("success", false, "error_code", e.code, "code", e.number != 0 ? e.number : e.code, "message", e.getMessage(),
                    "errors", List.of(Js.o("type", e.code, "message", e.getMessage())));
            send(ex, e.status, "application/json; charset=utf-8", err.toString().getBytes(StandardCharsets.UTF_8));
            return;
        } catch (Exception e) {
            e.printStackTrace();
            JsonObject err = Js.o("success", false, "error_code", "unknown", "code", "unknown", "message", String.valueOf(e),
                    "errors", List.of(Js.o("type", "unknown", "message", String.valueOf(e))));
            send(ex, 500, "application/json; charset=utf-8", err.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (result instanceof Raw) {
            sendRaw(ex, (Raw) result);
        } else {
            if (result instanceof JsonObject && !((JsonObject) result).has("success")) ((JsonObject) result).addProperty("success", true);
            send(ex, 200, "application/json; charset=utf-8", Js.GSON.toJson((JsonElement) result).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void sendRaw(HttpExchange ex, Raw raw) throws IOException {
        raw.headers.forEach((k, v) -> ex.getResponseHeaders().add(k, v));
        if (raw.file == null) {
            send(ex, raw.status, raw.type, raw.data == null ? new byte[0] : raw.data);
            return;
        }
        long total = Files.size(raw.file), from = 0, to = total - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        int status = 200;
        if (range != null && range.startsWith("bytes=")) {
            String[] fr = range.substring(6).split("-", -1);
            from = Js.parseLong(fr[0], 0);
            if (fr.length > 1 && !fr[1].isEmpty()) to = Math.min(total - 1, Js.parseLong(fr[1], total - 1));
            if (from >= total && total > 0) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + total);
                send(ex, 416, "text/plain", new byte[0]);
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + total);
        }
        long length = Math.max(0, to - from + 1);
        ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.sendResponseHeaders(status, length == 0 ? -1 : length);
        try (RandomAccessFile f = new RandomAccessFile(raw.file.toFile(), "r"); OutputStream out = ex.getResponseBody()) {
            f.seek(from);
            byte[] buf = new byte[65536];
            for (long left = length; left > 0; ) {
                int n = f.read(buf, 0, (int) Math.min(buf.length, left));
                if (n < 0) break;
                out.write(buf, 0, n);
                left -= n;
            }
        }
    }

    // ------------------------------------------------------------------ request

    static final class Part {
        String name, filename, type;
        byte[] data;
    }

    /** One request: normalised path, trailing id, merged parameters, uploaded parts and the caller. */
    static final class Req {
        final CybezoServer server;
        final HttpExchange ex;
        final String method;
        String path, tail;
        final JsonObject p = new JsonObject();
        final Map<String, Part> files = new LinkedHashMap<>();
        byte[] body = new byte[0];
        /** The body ended early (the client went away): body holds what arrived. */
        boolean truncated;
        private Store.User user;

        Req(CybezoServer server, HttpExchange ex) {
            this.server = server;
            this.ex = ex;
            this.method = ex.getRequestMethod();
            List<String> segs = new ArrayList<>();
            for (String s : ex.getRequestURI().getRawPath().split("/")) if (!s.isEmpty()) segs.add(decode(s));
            if (segs.size() >= 2 && segs.get(0).equals("sso") && segs.get(1).equals("api")) segs = new ArrayList<>(segs.subList(2, segs.size()));
            segs.removeIf(s -> s.equals("api") || s.matches("v\\d+"));
            path = String.join("/", segs);
            if (!server.routes.containsKey(path) && segs.size() > 1) {
                String head = String.join("/", segs.subList(0, segs.size() - 1));
                if (server.routes.containsKey(head)) {
                    path = head;
                    tail = segs.get(segs.size() - 1);
                }
            }
            form(ex.getRequestURI().getRawQuery());
            readBody();
            String type = header("Content-Type");
            type = type == null ? "" : type.toLowerCase();
            if (type.startsWith("multipart/")) {
                multipart(type);
            } else if (type.contains("x-www-form-urlencoded")) {
                form(new String(body, StandardCharsets.UTF_8));
            } else if (body.length > 0) {
                mergeJson(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void readBody() {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                byte[] buf = new byte[65536];
                for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
            } catch (IOException e) {
                truncated = true;
            }
            body = bos.toByteArray();
        }

        private static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }

        private void put(String key, String value) {
            boolean many = key.endsWith("[]");
            if (many) key = key.substring(0, key.length() - 2);
            JsonElement old = p.get(key);
            if (old == null && !many) {
                p.addProperty(key, value);
            } else {
                JsonArray a = old == null ? new JsonArray() : old.isJsonArray() ? old.getAsJsonArray() : new JsonArray();
                if (old != null && !old.isJsonArray()) a.add(old);
                a.add(value);
                p.add(key, a);
            }
        }

        private void form(String raw) {
            if (raw == null || raw.isEmpty()) return;
            for (String kv : raw.split("&")) {
                if (kv.isEmpty()) continue;
                int eq = kv.indexOf('=');
                put(decode(eq < 0 ? kv : kv.substring(0, eq)), eq < 0 ? "" : decode(kv.substring(eq + 1)));
            }
        }

        private void mergeJson(String text) {
            try {
                JsonElement e = JsonParser.parseString(text);
                if (e.isJsonObject()) for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) p.add(en.getKey(), en.getValue());
            } catch (RuntimeException ignored) {
                // not JSON: nothing to merge
            }
        }

        private void multipart(String type) {
            int bi = type.indexOf("boundary=");
            if (bi < 0) return;
            String boundary = header("Content-Type").substring(bi + 9).split(";")[0].trim().replace("\"", "");
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headEnd < 0) break;
                int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headEnd + 4);
                int end = next < 0 ? body.length : next;
                Part part = new Part();
                for (String line : new String(body, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                    String l = line.toLowerCase();
                    if (l.startsWith("content-disposition:")) {
                        part.name = attr(line, "name");
                        part.filename = attr(line, "filename");
                    } else if (l.startsWith("content-type:")) {
                        part.type = line.substring(13).trim();
                    }
                }
                part.data = java.util.Arrays.copyOfRange(body, headEnd + 4, end);
                if (part.filename != null) {
                    files.put(part.name == null ? "file" : part.name, part);
                } else if (part.name == null) {
                    mergeJson(new String(part.data, StandardCharsets.UTF_8));
                } else {
                    put(part.name, new String(part.data, StandardCharsets.UTF_8));
                }
                if (next < 0) break;
                pos = next + 2;
            }
        }

        private static String attr(String line, String name) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?:^|[;\\s])" + name + "=\"([^\"]*)\"").matcher(line);
            return m.find() ? m.group(1) : null;
        }

        static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
                return i;
            }
            return -1;
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        /** scheme://host[:port]/ as the client addressed this server. */
        String base() {
            String host = header("Host");
            if (host == null) host = "127.0.0.1:" + server.port();
            return (server.https ? "https" : "http") + "://" + host + "/";
        }

        String s(String k) {
            return Js.str(p, k);
        }

        long l(String k, long def) {
            return Js.lng(p, k, def);
        }

        boolean b(String k, boolean def) {
            return Js.bool(p, k, def);
        }

        String need(String k) {
            String v = s(k);
            if (v == null || v.isEmpty()) throw ApiError.invalid(k + " is required");
            return v;
        }

        /** The trailing id of the path, else the named parameter. */
        long id(String k) {
            if (tail != null) return Js.parseLong(tail, -1);
            return l(k, -1);
        }

        /** A list parameter sent as a JSON array, k[]=.., k=a,b or k=[..]. */
        List<String> list(String k) {
            List<String> out = new ArrayList<>();
            JsonElement e = json(k);
            if (e == null || e.isJsonNull()) return out;
            if (e.isJsonArray()) {
                for (JsonElement x : e.getAsJsonArray()) {
                    if (x.isJsonArray()) for (JsonElement y : x.getAsJsonArray()) out.add(y.getAsString());
                    else out.add(x.isJsonPrimitive() ? x.getAsString() : x.toString());
                }
            } else {
                for (String x : e.getAsString().split(",")) if (!x.trim().isEmpty()) out.add(x.trim());
            }
            return out;
        }

        List<Long> ids(String k) {
            List<Long> out = new ArrayList<>();
            for (String x : list(k)) {
                long v = Js.parseLong(x.substring(x.lastIndexOf('_') + 1), -1);
                if (v >= 0) out.add(v);
            }
            return out;
        }

        /** The parameter as JSON: a string holding JSON is parsed. */
        JsonElement json(String k) {
            JsonElement e = p.get(k);
            if (e != null && e.isJsonPrimitive() && ((JsonPrimitive) e).isString()) {
                String t = e.getAsString().trim();
                if (t.startsWith("[") || t.startsWith("{")) {
                    try {
                        return JsonParser.parseString(t);
                    } catch (RuntimeException ignored) {
                        return e;
                    }
                }
            }
            return e;
        }

        String authToken() {
            String t = header("Auth-Token");
            if (t == null) t = cookie("Auth-Token");
            if (t == null) t = cookie("auth_token");
            if (t == null) t = s("auth_token");
            return t;
        }

        String cookie(String name) {
            String c = header("Cookie");
            if (c == null) return null;
            for (String kv : c.split(";")) {
                String[] x = kv.trim().split("=", 2);
                if (x.length == 2 && x[0].equals(name)) return x[1];
            }
            return null;
        }

        /** The signed-in user; answers authentication_failed, auth_token_expired or enterprise_expired otherwise. */
        Store.User user() {
            if (user != null) return user;
            Store st = server.store;
            String t = authToken();
            Store.Session s = t == null ? null : st.sessions.get(t);
            if (s == null) throw new ApiError(401, "authentication_failed", "please sign in");
            if (s.expiresAt < Store.now()) throw new ApiError(401, "auth_token_expired", "the session has expired");
            Store.User u = st.users.get(s.userId);
            if (u == null || u.deleted || !u.active) throw new ApiError(401, "authentication_failed", "the account is gone");
            checkEnterprise(st, u);
            return user = u;
        }

        /** The signed-in user, or null when the request carries no session. */
        Store.User optUser() {
            String t = authToken();
            return t == null || !server.store.sessions.containsKey(t) ? null : user();
        }

        static void checkEnterprise(Store st, Store.User u) {
            Store.Enterprise e = st.enterprises.get(u.enterpriseId);
            if (e != null && e.expiresAt > 0 && e.expiresAt < Store.now()) {
                throw new ApiError(403, "enterprise_expired", "the enterprise \"" + e.name + "\" has expired");
            }
        }

        /** The share link opened by the Share-Link-Token / Share-Link-Verification-Code headers, if valid. */
        Store.Process shareGrant() {
            String name = header("Share-Link-Token");
            if (name == null) return null;
            for (Store.Process pr : server.store.processes.values()) {
                if (pr.type == 2 && name.equals(pr.uniqueName) && !pr.closed && (pr.expired == 0 || pr.expired > Store.now())
                        && (pr.verificationCode == null || pr.verificationCode.equals(header("Share-Link-Verification-Code")))) {
                    return pr;
                }
            }
            return null;
        }
    }
}
