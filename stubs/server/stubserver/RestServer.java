// Stand-in for the app's REST server, which can't be had here.
// Keeps all state in memory; meant for tests and local runs.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RestServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final DateTimeFormatter ISO_MILLIS =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    private final HttpServer http;
    private final ExecutorService pool;
    private final String host;
    private final JsonArray roles;
    private final JsonArray vaccines;
    private final int startingWallet;

    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, JsonObject> campsById = new LinkedHashMap<>();
    private final List<JsonObject> customerList = new ArrayList<>();
    private final Map<String, JsonObject> requestsById = new LinkedHashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private int campCounter = 0;

    /** An error answer: status code plus {"error": message}. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String message) { super(message); this.code = code; }
    }

    private record Reply(int code, JsonElement body) {}

    private RestServer(String host, int port) throws IOException {
        this.host = host;
        JsonObject seed;
        try (InputStream in = RestServer.class.getResourceAsStream("/seed.json")) {
            if (in == null) throw new IllegalStateException("seed.json not found on the class path");
            seed = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        }
        roles = seed.getAsJsonArray("roles");
        vaccines = seed.getAsJsonArray("vaccines");
        startingWallet = seed.get("startingWallet").getAsInt();
        http = HttpServer.create(new InetSocketAddress(host, port), 0);
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.createContext("/pictures/", this::picture);
    }

    public static RestServer start(String host, int port) {
        try {
            RestServer server = new RestServer(host, port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://" + host + ":" + http.getAddress().getPort() + "/api/";
    }

    /** Where the uploaded pictures are served, each under its stored name. */
    public String picturesUrl() {
        return "http://" + host + ":" + http.getAddress().getPort() + "/pictures/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        String host = System.getProperty("server.host", "localhost");
        int port = Integer.parseInt(System.getProperty("server.port", "8080"));
        RestServer server = start(host, port);
        System.out.println(server.baseUrl());
        System.out.println(server.picturesUrl());
    }

    // ---- state access for tests ----

    public synchronized JsonObject user(String id) {
        return users.get(id);
    }

    public synchronized JsonObject userByEmail(String email) {
        for (JsonObject u : users.values()) {
            if (u.get("email").getAsString().equals(email)) return u;
        }
        return null;
    }

    public synchronized List<JsonObject> camps() {
        return new ArrayList<>(campsById.values());
    }

    public synchronized List<JsonObject> customers() {
        return new ArrayList<>(customerList);
    }

    public synchronized List<JsonObject> requests() {
        return new ArrayList<>(requestsById.values());
    }

    public synchronized byte[] upload(String storedName) {
        return uploads.get(storedName);
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                reply = dispatch(ex, body);
            }
        } catch (Fail f) {
            reply = new Reply(f.code, error(f.getMessage()));
        } catch (RuntimeException e) {
            reply = new Reply(400, error("Bad request"));
        }
        byte[] out = GSON.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply.code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** GET /pictures/{stored name}: the uploaded bytes, typed by the name's extension. */
    private void picture(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/pictures/".length());
        byte[] bytes = ex.getRequestMethod().equals("GET") ? upload(name) : null;
        if (bytes == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        String type = URLConnection.guessContentTypeFromName(name);
        ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private Reply dispatch(HttpExchange ex, byte[] body) {
        String path = ex.getRequestURI().getPath();
        if (!path.startsWith("/api/")) throw new Fail(404, "Not found");
        String[] p = path.substring(5).replaceAll("/+$", "").split("/");
        String route = ex.getRequestMethod() + " " + (p.length > 1 ? p[0] + "/" + (p.length > 2 ? "*/" + p[2] : p[1]) : p[0]);
        if (p.length > 3) route = "none";
        String id = p.length > 1 ? p[1] : null;
        switch (route) {
            case "POST users/login": return ok(login(json(body)));
            case "POST users/register": return ok(register(json(body)));
            case "GET roles": return ok(wrap("data", roles));
            case "GET roles/*/managers": return ok(managers(id));
            case "GET camps": auth(ex); return ok(toArray(campsById.values()));
            case "POST camps": auth(ex); return ok(createCamp(json(body)));
            case "POST camps/*/picture": auth(ex); return ok(campPicture(ex, body, id));
            case "GET vaccines": auth(ex); return ok(vaccines);
            case "POST customers": auth(ex); return ok(createCustomer(json(body)));
            case "GET camps/*/customers": return ok(campCustomers(id));
            case "GET users": auth(ex); return ok(wrap("data", userList(false)));
            case "GET users/all": auth(ex); return ok(userList(true));
            case "GET users/me": return ok(wrap("user", users.get(auth(ex))));
            case "POST wallet/transfer": auth(ex); return ok(transfer(json(body)));
            case "POST requests": return ok(createRequest(auth(ex), json(body)));
            case "GET requests": return ok(requestsTo(auth(ex)));
            case "POST requests/*/accept": return ok(decide(auth(ex), id, true));
            case "POST requests/*/reject": return ok(decide(auth(ex), id, false));
            case "POST requests/*/picture": auth(ex); return ok(requestPicture(ex, body, id));
            default:
                if (ex.getRequestMethod().equals("PUT") && p.length == 2 && p[0].equals("users")) {
                    auth(ex);
                    return ok(updateUser(id, json(body)));
                }
                throw new Fail(404, "Not found");
        }
    }

    /** Returns the user id behind the Bearer token, or fails with 401. */
    private String auth(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        String userId = h != null && h.startsWith("Bearer ") ? tokens.get(h.substring(7).trim()) : null;
        if (userId == null) throw new Fail(401, "Token expired");
        return userId;
    }

    private static Reply ok(JsonElement body) { return new Reply(200, body); }

    private static JsonObject error(String message) { return wrap("error", message); }

    private static JsonObject wrap(String key, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof JsonElement) o.add(key, (JsonElement) value);
        else o.addProperty(key, (String) value);
        return o;
    }

    private static JsonObject json(byte[] body) {
        JsonElement e = GSON.fromJson(new String(body, StandardCharsets.UTF_8), JsonElement.class);
        if (e == null || !e.isJsonObject()) throw new Fail(400, "Invalid JSON body");
        return e.getAsJsonObject();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int num(JsonObject o, String key, Integer dflt) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            if (dflt == null) throw new Fail(400, key + " is required");
            return dflt;
        }
        try {
            return e.getAsInt();
        } catch (RuntimeException x) {
            throw new Fail(400, "Invalid " + key);
        }
    }

    private static JsonArray toArray(Iterable<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) a.add(o);
        return a;
    }

    private static String newId() { return UUID.randomUUID().toString(); }

    private JsonObject userRef(JsonObject u) {
        JsonObject r = new JsonObject();
        r.addProperty("id", u.get("id").getAsString());
        r.addProperty("fullname", u.get("fullname").getAsString());
        return r;
    }

    private JsonObject knownUser(String id) {
        JsonObject u = users.get(id);
        if (u == null) throw new Fail(400, "User not found");
        return u;
    }

    // ---- handlers ----

    private JsonObject session(JsonObject user) {
        String token = newId();
        tokens.put(token, user.get("id").getAsString());
        JsonObject r = new JsonObject();
        r.addProperty("token", token);
        r.add("user", user);
        return r;
    }

    private JsonObject login(JsonObject in) {
        JsonObject u = userByEmail(str(in, "email"));
        if (u == null || !passwords.get(u.get("id").getAsString()).equals(str(in, "password"))) {
            throw new Fail(400, "Invalid email or password");
        }
        return session(u);
    }

    private JsonObject register(JsonObject in) {
        String email = str(in, "email");
        String password = str(in, "password");
        if (email.isEmpty() || password.isEmpty()) throw new Fail(400, "Email and password are required");
        if (userByEmail(email) != null) throw new Fail(400, "Email already registered");
        JsonObject u = new JsonObject();
        String id = newId();
        u.addProperty("id", id);
        u.addProperty("email", email);
        u.addProperty("fullname", str(in, "fullname"));
        u.addProperty("user_role", str(in, "user_role"));
        u.addProperty("manager", str(in, "manager"));
        u.addProperty("wallet", startingWallet);
        u.addProperty("mobile_number", "");
        u.addProperty("address", "");
        u.addProperty("isActive", false);
        users.put(id, u);
        passwords.put(id, password);
        return session(u);
    }

    private JsonObject managers(String roleId) {
        JsonObject role = null;
        for (JsonElement r : roles) {
            if (r.getAsJsonObject().get("id").getAsString().equals(roleId)) role = r.getAsJsonObject();
        }
        if (role == null) throw new Fail(400, "Role not found");
        JsonArray list = new JsonArray();
        String managerRole = str(role, "manager_role");
        if (!managerRole.isEmpty()) {
            for (JsonObject u : users.values()) {
                if (u.get("user_role").getAsString().equals(managerRole)) list.add(userRef(u));
            }
        }
        return wrap("data", list);
    }

    private JsonObject createCamp(JsonObject in) {
        String name = str(in, "camp_name"), venue = str(in, "camp_venue"), date = str(in, "camp_date");
        if (name.isEmpty() || venue.isEmpty() || date.isEmpty()) {
            throw new Fail(400, "Camp name, venue and date are required");
        }
        JsonObject c = new JsonObject();
        String id = newId();
        c.addProperty("id", id);
        c.addProperty("camp_id", "CAMP" + (++campCounter));
        c.addProperty("camp_name", name);
        c.addProperty("camp_venue", venue);
        c.addProperty("camp_date", date);
        c.addProperty("camp_manager", str(in, "camp_manager"));
        c.addProperty("image", "");
        campsById.put(id, c);
        return c;
    }

    private JsonObject campPicture(HttpExchange ex, byte[] body, String campId) {
        JsonObject camp = campsById.get(campId);
        if (camp == null) throw new Fail(400, "Camp not found");
        String name = storePicture(ex, body);
        camp.addProperty("image", name);
        JsonObject r = wrap("message", "Uploaded");
        r.addProperty("image", name);
        return r;
    }

    private JsonObject createCustomer(JsonObject in) {
        JsonObject camp = campsById.get(str(in, "camp"));
        if (camp == null) throw new Fail(400, "Camp not found");
        JsonObject c = new JsonObject();
        c.addProperty("id", newId());
        c.add("camp", camp); // same object, so later camp changes show through
        c.addProperty("customer_name", str(in, "customer_name"));
        c.addProperty("customer_address", str(in, "customer_address"));
        c.addProperty("customer_mobile", str(in, "customer_mobile"));
        c.addProperty("notes", str(in, "notes"));
        JsonArray products = new JsonArray();
        JsonElement given = in.get("product");
        if (given != null && given.isJsonArray()) for (JsonElement e : given.getAsJsonArray()) products.add(e);
        c.add("product", products);
        c.addProperty("amount", str(in, "amount"));
        c.addProperty("collected_amount", num(in, "collected_amount", 0));
        c.addProperty("created_date", ISO_MILLIS.format(Instant.now()));
        customerList.add(c);
        JsonObject r = wrap("message", "Customer saved");
        r.add("data", c);
        return r;
    }

    private JsonArray campCustomers(String campId) {
        JsonArray a = new JsonArray();
        for (JsonObject c : customerList) {
            if (c.getAsJsonObject("camp").get("id").getAsString().equals(campId)) a.add(c);
        }
        return a;
    }

    private JsonArray userList(boolean withActive) {
        JsonArray a = new JsonArray();
        for (JsonObject u : users.values()) {
            JsonObject r = userRef(u);
            if (withActive) r.add("isActive", u.get("isActive"));
            a.add(r);
        }
        return a;
    }

    private JsonObject updateUser(String id, JsonObject in) {
        JsonObject u = knownUser(id);
        for (String key : new String[] {"fullname", "address", "mobile_number"}) {
            if (in.has(key)) u.addProperty(key, str(in, key));
        }
        if (in.has("isActive")) u.addProperty("isActive", in.get("isActive").getAsBoolean());
        JsonObject r = wrap("message", "User updated");
        r.add("user", u);
        return r;
    }

    private JsonObject transfer(JsonObject in) {
        int amount = num(in, "amount", null);
        if (amount <= 0) throw new Fail(400, "Invalid amount");
        JsonObject sender = knownUser(str(in, "sender"));
        JsonObject receiver = knownUser(str(in, "reciever"));
        if (sender.get("wallet").getAsInt() < amount) throw new Fail(400, "Insufficient balance");
        move(sender, receiver, amount);
        return wrap("message", "Rs " + amount + " transferred");
    }

    private static void move(JsonObject from, JsonObject to, int amount) {
        from.addProperty("wallet", from.get("wallet").getAsInt() - amount);
        to.addProperty("wallet", to.get("wallet").getAsInt() + amount);
    }

    private JsonObject createRequest(String userId, JsonObject in) {
        int amount = num(in, "amount", null);
        if (amount <= 0) throw new Fail(400, "Invalid amount");
        JsonObject to = knownUser(str(in, "requestedTo"));
        JsonObject r = new JsonObject();
        String id = newId();
        r.addProperty("id", id);
        r.addProperty("amount", amount);
        r.add("requestedBy", userRef(users.get(userId)));
        r.addProperty("requestedTo", to.get("id").getAsString());
        r.addProperty("isAccepted", false);
        r.addProperty("isRejected", false);
        r.addProperty("picture", "");
        requestsById.put(id, r);
        JsonObject reply = wrap("message", "Request sent");
        reply.add("data", r);
        return reply;
    }

    private JsonArray requestsTo(String userId) {
        JsonArray a = new JsonArray();
        for (JsonObject r : requestsById.values()) {
            if (r.get("requestedTo").getAsString().equals(userId)) a.add(r);
        }
        return a;
    }

    private JsonObject decide(String userId, String requestId, boolean accept) {
        JsonObject r = requestsById.get(requestId);
        if (r == null) throw new Fail(400, "Request not found");
        if (!r.get("requestedTo").getAsString().equals(userId)) {
            throw new Fail(403, "Not allowed to handle this request");
        }
        if (r.get("isAccepted").getAsBoolean() || r.get("isRejected").getAsBoolean()) {
            throw new Fail(400, "Request already handled");
        }
        if (!accept) {
            r.addProperty("isRejected", true);
            return wrap("message", "Rejected");
        }
        int amount = r.get("amount").getAsInt();
        JsonObject payer = users.get(userId);
        if (payer.get("wallet").getAsInt() < amount) throw new Fail(400, "Insufficient Funds");
        move(payer, knownUser(r.getAsJsonObject("requestedBy").get("id").getAsString()), amount);
        r.addProperty("isAccepted", true);
        return wrap("message", "Accepted");
    }

    private JsonObject requestPicture(HttpExchange ex, byte[] body, String requestId) {
        JsonObject r = requestsById.get(requestId);
        if (r == null) throw new Fail(400, "Request not found");
        r.addProperty("picture", storePicture(ex, body));
        return wrap("message", "Uploaded");
    }

    /** Finds the multipart part named "picture", stores its bytes, returns the stored name. */
    private String storePicture(HttpExchange ex, byte[] body) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) throw new Fail(400, "No picture uploaded");
        String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1); // 1:1 bytes to chars
        String delim = "--" + boundary;
        int pos = text.indexOf(delim);
        while (pos >= 0) {
            int headStart = pos + delim.length();
            if (text.startsWith("--", headStart)) break; // closing delimiter
            int headEnd = text.indexOf("\r\n\r\n", headStart);
            if (headEnd < 0) break;
            int next = text.indexOf("\r\n" + delim, headEnd + 4);
            if (next < 0) break;
            String headers = text.substring(headStart, headEnd);
            String disposition = "";
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) disposition = line;
            }
            if (param(disposition, "name").equals("picture")) {
                String filename = param(disposition, "filename");
                int dot = filename.lastIndexOf('.');
                String stored = UUID.randomUUID() + (dot >= 0 ? filename.substring(dot) : "");
                uploads.put(stored, Arrays.copyOfRange(body, headEnd + 4, next));
                return stored;
            }
            pos = next + 2;
        }
        throw new Fail(400, "No picture uploaded");
    }

    /** Value of a parameter such as name="x" in a Content-Disposition line ("" if absent). */
    private static String param(String header, String key) {
        for (String piece : header.split(";")) {
            String s = piece.trim();
            if (s.startsWith(key + "=")) return s.substring(key.length() + 1).replace("\"", "");
        }
        return "";
    }
}
