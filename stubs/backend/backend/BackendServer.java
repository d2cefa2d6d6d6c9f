// Part of the backend stand-in: the app's real backend can't be had, so this small working
// replacement answers the app's calls during its runs and tests.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP side of the stand-in: POST /api/NAME, /api2/NAME and /apinew/NAME (all alike, routed on
 * NAME) with a JSON body, always answered 200 with a JSON object; GET /uploads/FILE serves files
 * stored by uploadFile. Binds to the loopback address only.
 */
public final class BackendServer {

    /** One endpoint: reads the request, answers a JSON object. */
    interface Endpoint {
        JsonObject handle(Req q);
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    /** Calls made before login (or with a verification code under "token"): no session check. */
    private static final Set<String> NO_SESSION = Set.of("", "login", "loginFree", "forgetPasswordFreeApp",
            "mobileVerification", "verifyNumber", "insertDoctorFree", "SignUpPatientFree", "signUpPatientFree",
            "checkEmail", "insertDoctor", "sendEmail", "sendemailPat", "getCountryCodes");

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Map<String, Endpoint> endpoints = new HashMap<>();

    private BackendServer(int port, Store store) throws IOException {
        this.store = store;
        AccountHandlers.register(endpoints);
        ReferenceHandlers.register(endpoints);
        PatientProfileHandlers.register(endpoints);
        DoctorProfileHandlers.register(endpoints);
        PrescriptionHandlers.register(endpoints);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::exchange);
        pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a server on the port (0 = any free port) with the data file named by the settings. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port, Store.load(dataFile()));
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in could not start: " + e.getMessage(), e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public Store store() {
        return store;
    }

    public static void main(String[] args) {
        String p = args.length > 0 ? args[0] : System.getenv("BACKEND_PORT");
        BackendServer s = start(p == null || p.isBlank() ? 8080 : Integer.parseInt(p.trim()));
        System.out.println("Backend stand-in listening on http://localhost:" + s.port() + "/api/ (data: " + dataFile() + ")");
    }

    static Path dataFile() {
        String f = System.getProperty("backend.data");
        if (f == null || f.isBlank()) f = System.getenv("BACKEND_DATA");
        return Path.of(f == null || f.isBlank() ? "stubs/backend/data.json" : f);
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null || host.isBlank()) host = "localhost:" + port();
            if (path.startsWith("/uploads/")) {
                byte[] file;
                synchronized (store) {
                    file = store.files.get(path.substring("/uploads/".length()));
                }
                if (file == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    boolean png = file.length > 3 && file[1] == 'P' && file[2] == 'N' && file[3] == 'G';
                    send(ex, 200, png ? "image/png" : "image/jpeg", file);
                }
                return;
            }
            String[] parts = path.split("/");
            String first = parts.length > 1 ? parts[1] : "";
            if (!first.equals("api") && !first.equals("api2") && !first.equals("apinew")) {
                reply(ex, host, obj("Description", "not found"));
                return;
            }
            String name = parts.length > 2 && !path.endsWith("/") ? parts[parts.length - 1] : "";
            JsonObject body;
            try {
                JsonElement e = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                body = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                body = new JsonObject();
            }
            JsonObject out;
            synchronized (store) {
                out = dispatch(name, body, host);
            }
            reply(ex, host, out);
        } finally {
            ex.close();
        }
    }

    private JsonObject dispatch(String name, JsonObject body, String host) {
        if (body.has("token") && !NO_SESSION.contains(name)
                && store.accountByToken(Req.str(body.get("token"))) == null) {
            return obj("description", "invalid Token", "Description", "Invalid token");
        }
        Endpoint e = endpoints.get(name);
        if (e == null) {
            System.out.println("backend stand-in: unknown endpoint '" + name + "'");
            return obj("Description", "unknown endpoint " + name);
        }
        try {
            return e.handle(new Req(name, body, store, host));
        } catch (RuntimeException x) {
            x.printStackTrace();
            return obj("Description", "error: " + x);
        }
    }

    /** Writes the JSON reply; a seeded URL "http://{host}/..." is given the host the request came to. */
    private static void reply(HttpExchange ex, String host, JsonObject out) throws IOException {
        String text = GSON.toJson(out).replace("http://{host}/", "http://" + host + "/");
        send(ex, 200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    // ---- small helpers shared by the handlers ----

    /** Builds an object from key/value pairs; values may be strings, numbers, JSON or row lists. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.add((String) kv[i], json(kv[i + 1]));
        return o;
    }

    @SuppressWarnings("unchecked")
    static JsonElement json(Object v) {
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object o : (Collection<Object>) v) a.add(json(o));
            return a;
        }
        return GSON.toJsonTree(v);
    }

    static JsonObject desc(String d) {
        return obj("Description", d);
    }

    static JsonObject sucess() {
        return desc("sucess");
    }

    static JsonObject lastId(Object id) {
        return obj("Description", "sucess", "last_id", id);
    }

    static JsonObject data(Object rows) {
        return obj("data", rows);
    }

    static String now() {
        return ISO.format(Instant.now());
    }

    static String today() {
        return LocalDate.now(ZoneOffset.UTC).toString();
    }

    // ---- generic table helpers, used by the handler classes ----

    static JsonObject insert(Req q, String table, String ownerKey, int owner, String... keys) {
        if (owner == 0) return desc("failed");
        JsonObject row = q.pick(keys);
        row.addProperty(ownerKey, owner);
        return lastId(q.st.insert(table, row));
    }

    static JsonObject update(Req q, String table, int id, String... keys) {
        JsonObject row = q.st.get(table, id);
        if (row == null) return desc("not found");
        q.copySent(row, keys);
        return lastId(id);
    }

    /** Deletes the row whose id the request sends under idKey; deleting a row already gone succeeds too. */
    static JsonObject del(Req q, String table, String idKey) {
        q.st.delete(table, q.id(idKey));
        return sucess();
    }

    /** Whether another row than self has the same values (ignoring case and outer spaces) under all keys. */
    static boolean duplicate(List<JsonObject> rows, JsonObject candidate, JsonObject self, String... keys) {
        for (JsonObject r : rows) {
            if (r == self) continue;
            boolean same = true;
            for (String k : keys)
                same &= Req.str(r.get(k)).trim().equalsIgnoreCase(Req.str(candidate.get(k)).trim());
            if (same) return true;
        }
        return false;
    }
}
