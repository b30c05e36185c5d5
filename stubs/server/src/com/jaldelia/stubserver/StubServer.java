// Stand-in for the app's API server: answers every TexecomApi call from an in-memory store seeded from seed.json.
package com.jaldelia.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Answers a small JSON API on the loopback interface from collections loaded into memory out of a
 * seed file, and serves files under /files/ from uploads held in memory or from a files folder
 * beside the seed. Each request enters handle, which passes the call name to api; api checks the
 * call and its HTTP method, gathers query and body parameters and hands them to one handler, which
 * returns a status 1 or status 0 object. render then drops every key starting with "_" and turns
 * "/files/" paths into absolute URLs on the request's Host. Handlers share the store, the uploads,
 * the favourites and their change times, and the list calls return only items changed after the
 * client's last_update.
 */
public class StubServer {
    /**
     * serializeNulls keeps the JsonNull fields that register stores as explicit nulls in the
     * output instead of dropping them.
     */
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    /**
     * These two lists decide both which calls exist and which HTTP method each one needs; a name
     * in neither list gives 404.
     */
    private static final List<String> GETS = Arrays.asList("forgotten_password", "get_news", "get_languages",
            "get_products", "get_product_list", "get_product_ranges", "get_product_data", "share_manuals", "get_notifications");
    private static final List<String> POSTS = Arrays.asList("login", "user_register", "update_details", "upload_profile_picture", "update_favourite");
    /**
     * The only user fields that register copies and updateDetails overwrites; the password lives
     * apart under "_password", which render strips.
     */
    private static final List<String> USER_KEYS = Arrays.asList("title", "first_name", "last_name", "email", "phone_number",
            "forum_username", "company_name", "country", "marketing_opt_in", "user_type");

    private final HttpServer http;
    private final File filesDir;
    /**
     * Collection name to its objects, as read from the seed; register appends to these lists in
     * place.
     */
    private final Map<String, List<JsonObject>> store = new HashMap<>();
    /**
     * Profile pictures by file name; handle looks here before the files folder, so an upload hides
     * a disk file of the same name.
     */
    private final Map<String, byte[]> uploads = new HashMap<>();
    /**
     * Entries are favKey strings.
     */
    private final Set<String> favs = new HashSet<>();
    /**
     * Time in milliseconds of the last real change to each favourite, so that list can resend an
     * item whose flag changed after the client's last_update.
     */
    private final Map<String, Long> favChanged = new HashMap<>();

    private StubServer(int port, File seed) throws IOException {
        // The seed root must be an object whose values are arrays of objects; anything else throws
        // while parsing and no server is created.
        JsonObject root = new JsonParser().parse(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : root.entrySet()) {
            List<JsonObject> items = new ArrayList<>();
            for (JsonElement x : e.getValue().getAsJsonArray()) items.add(x.getAsJsonObject());
            store.put(e.getKey(), items);
        }
        filesDir = new File(seed.getAbsoluteFile().getParentFile(), "files");
        // The default executor runs one exchange at a time, so the store needs no locking.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // Every path, /files/ and API alike, goes to handle.
        http.createContext("/", this::handle);
        http.start();
    }

    /** Port 0 takes any free port; seed.json is looked up in stubs/server/, the working directory, then the class path. */
    public static StubServer start(int port) throws IOException {
        // With no explicit path, the seed is looked up in stubs/server/, then the working
        // directory, then the class path.
        return start(port, null);
    }

    public static StubServer start(int port, String seedPath) throws IOException {
        // A given path that does not exist stays non-null, so the fallbacks below are skipped and
        // the last check throws instead of picking another seed.
        File seed = seedPath != null ? new File(seedPath) : null;
        for (String p : new String[]{"stubs/server/seed.json", "seed.json"}) if (seed == null && new File(p).isFile()) seed = new File(p);
        URL u = StubServer.class.getResource("/seed.json");
        // A class-path seed is used only when it is a plain file; one inside a jar has another
        // protocol and is ignored.
        if (seed == null && u != null && "file".equals(u.getProtocol())) seed = new File(u.getPath());
        if (seed == null || !seed.isFile()) throw new FileNotFoundException("seed.json not found: " + seedPath);
        return new StubServer(port, seed);
    }

    public int port() {
        // With port 0 this reports the port the system actually chose.
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/api/";
    }

    public void stop() {
        // A delay of 0 stops at once, without waiting for exchanges in progress.
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        // Listens on 8765; an optional first argument names the seed file.
        System.out.println("Serving " + start(8765, args.length > 0 ? args[0] : null).baseUrl());
    }

    /**
     * Carries the HTTP status that handle sends with the status 0 body built from the message.
     */
    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        // The Host header decides the base that render prefixes to "/files/" paths.
        String path = ex.getRequestURI().getPath(), host = ex.getRequestHeaders().getFirst("Host");
        String type = "application/json; charset=utf-8";
        int code = 200;
        byte[] out;
        try {
            if (path.startsWith("/files/")) {
                String name = path.substring(7);
                out = uploads.get(name);
                File f = new File(filesDir, name);
                // Disk files are refused for names with "/" or "..", so only direct children of
                // the files folder are served; an upload is returned whatever its name.
                if (out == null && (name.contains("/") || name.contains("..") || !f.isFile())) throw new Fail(404, "No such file: " + name);
                if (out == null) out = Files.readAllBytes(f.toPath());
                // Uploads are always named ".jpg", so they are sent as image/jpeg.
                type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg" : name.endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
            } else {
                // "/api/get_news" becomes "get_news"; a path without the prefix, such as
                // "/get_news", keeps its slash and fails in api with 404.
                JsonElement r = render(api(ex, path.startsWith("/api/") ? path.substring(5) : path), "http://" + (host != null ? host : "127.0.0.1:" + port()));
                out = GSON.toJson(r).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            // A Fail keeps its own code, while any other runtime error becomes 500; both still get
            // a JSON error body.
            code = f.code;
            out = GSON.toJson(error(f.getMessage())).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            code = 500;
            out = GSON.toJson(error(e.toString())).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        // Headers must go out before the body; the length is exact because the whole response is
        // built in memory first.
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private JsonObject api(HttpExchange ex, String call) throws IOException {
        // Unknown names are rejected with 404 before the method is checked, so a wrong method on
        // an unknown call still gives 404.
        if (!GETS.contains(call) && !POSTS.contains(call)) throw new Fail(404, "Unknown call: " + call);
        String method = POSTS.contains(call) ? "POST" : "GET";
        if (!method.equals(ex.getRequestMethod())) throw new Fail(405, call + " must be called with " + method);
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        // The body is read in full for every call, GET included.
        byte[] body = read(ex.getRequestBody());
        switch (call) {
            case "login":
                // Login takes form fields from the body as well as from the query; a body value
                // replaces a query value with the same key.
                q.putAll(query(new String(body, StandardCharsets.UTF_8)));
                return login(q);
            case "forgotten_password":
                // Only checks that the address is registered; nothing is sent.
                return userByEmail(q.get("email")) != null ? ok() : error("No account is registered with this email address.");
            case "user_register": return register(json(body));
            case "update_details": return updateDetails(json(body));
            case "upload_profile_picture": return uploadPicture(q, body, ex.getRequestHeaders().getFirst("Content-Type"));
            // The third argument picks favourite handling: 1 for news (flag "is_fav"), 2 for
            // products ("is_favourite"), 0 for none.
            case "get_news": return list("news_items", "news", 1, q);
            case "get_languages": return list("languages", "languages", 0, q);
            case "get_products":
            case "get_product_list": return list("product_items", "products", 2, q);
            case "get_product_ranges": return list("product_range_items", "product_ranges", 0, q);
            case "get_notifications": return list("notifications_items", "notifications", 0, q);
            case "get_product_data": return productData(q);
            case "update_favourite": return updateFavourite(q);
            // Any name that gets this far and matches no case above is share_manuals.
            default: return shareManual(q);
        }
    }

    private JsonObject login(Map<String, String> q) {
        JsonObject u = userByEmail(q.get("email"));
        // A missing password parameter is null and never equals the stored string, so it always
        // fails; the email match ignores case.
        if (u == null || !str(u, "_password").equals(q.get("password"))) return error("Incorrect email address or password.");
        JsonObject r = ok();
        // The stored user, "_password" included, is attached; render removes that key before
        // sending.
        r.add("user_details", u);
        return r;
    }

    private JsonObject register(JsonObject b) {
        // Missing and null fields count as empty here, since str turns both into "".
        if (str(b, "email").isEmpty() || str(b, "password").isEmpty() || str(b, "first_name").isEmpty() || str(b, "last_name").isEmpty())
            return error("Please fill in all required fields.");
        if (userByEmail(str(b, "email")) != null) return error("An account with this email address already exists.");
        long id = 1;
        // The new id is one more than the highest id, and at least 1: ids 1 and 4 give 5, no users
        // gives 1.
        for (JsonObject x : items("users")) id = Math.max(id, x.get("id").getAsLong() + 1);
        JsonObject u = new JsonObject();
        u.addProperty("id", id);
        // Keys the body leaves out are stored as explicit nulls.
        for (String k : USER_KEYS) u.add(k, b.has(k) ? b.get(k) : JsonNull.INSTANCE);
        // The picture path is set before any upload, so fetching it gives 404 until one is made or
        // a matching disk file exists.
        u.addProperty("profile_picture", "/files/profile_" + id + ".jpg");
        u.addProperty("_password", str(b, "password"));
        items("users").add(u);
        return ok();
    }

    private JsonObject updateDetails(JsonObject b) {
        // A missing or null id becomes 0, which finds a user only if one has id 0.
        JsonObject u = find("users", b.has("id") && !b.get("id").isJsonNull() ? b.get("id").getAsLong() : 0);
        if (u == null) return error("Unknown user.");
        JsonObject other = userByEmail(str(b, "email"));
        // Finding the same record is allowed, so a user can resend their own address.
        if (other != null && other != u) return error("An account with this email address already exists.");
        // Only keys present in the body are written; an empty email is skipped so it cannot blank
        // the address, but other fields can be set to "" or null.
        for (String k : USER_KEYS) if (b.has(k) && !(k.equals("email") && str(b, k).isEmpty())) u.add(k, b.get(k));
        // Applied after the loop, so marketing_opt_out wins over a marketing_opt_in sent in the
        // same body.
        if (b.has("marketing_opt_out")) u.addProperty("marketing_opt_in", !b.get("marketing_opt_out").getAsBoolean());
        if (!str(b, "password").isEmpty()) u.addProperty("_password", str(b, "password"));
        if (b.has("profile_pic_deleted") && b.get("profile_pic_deleted").getAsBoolean()) {
            // Only an upload is removed; a disk file of that name stays and is still served, while
            // the empty path stops the user pointing to it.
            uploads.remove("profile_" + u.get("id").getAsLong() + ".jpg");
            u.addProperty("profile_picture", "");
        }
        return ok();
    }

    private JsonObject uploadPicture(Map<String, String> q, byte[] body, String contentType) {
        JsonObject u = find("users", num(q, "user_id"));
        if (u == null) return error("Unknown user.");
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) throw new Fail(400, "Expected a multipart/form-data body");
        // Everything after "boundary=" is taken, with quotes dropped: `multipart/form-data;
        // boundary="abc"` gives abc.
        String boundary = contentType.substring(b + 9).replace("\"", "");
        // Finds the first boundary line, then the blank line that ends that part's headers; the
        // content begins four bytes later, and only this first part is read.
        int start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), indexOf(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), 0));
        // The content ends at the next CRLF followed by the boundary.
        int end = start < 0 ? -1 : indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), start + 4);
        if (end < 0) throw new Fail(400, "Malformed multipart body");
        // A part with no bytes is a normal status 0 reply, not a 400.
        if (end == start + 4) return error("No picture was uploaded.");
        String name = "profile_" + u.get("id").getAsLong() + ".jpg";
        // Stored as profile_<id>.jpg whatever the real format, replacing any earlier upload by
        // this user.
        uploads.put(name, Arrays.copyOfRange(body, start + 4, end));
        u.addProperty("profile_picture", "/files/" + name);
        JsonObject r = ok();
        r.addProperty("profile_picture", "/files/" + name);
        return r;
    }

    /** The items of a collection changed after last_update, in the asked language, with the user's favourite flags. */
    private JsonObject list(String key, String collection, int favType, Map<String, String> q) {
        // Without last_update since is 0; an item with neither _updated nor a favourite change
        // also counts as 0, so it never appears, even on a full sync.
        long since = since(q), userId = num(q, "user_id");
        String lang = lang(q);
        JsonArray a = new JsonArray();
        // Items tagged with _lang appear only for that language; untagged items appear for every
        // language.
        for (JsonObject it : items(collection))
            if ((!it.has("_lang") || str(it, "_lang").equals(lang)) && changed(it, favType, userId) > since) a.add(item(it, lang, favType, userId));
        JsonObject r = ok();
        r.addProperty("has_changes", a.size() > 0);
        r.add(key, a);
        return r;
    }

    private JsonObject productData(Map<String, String> q) {
        JsonObject p = find("products", num(q, "product_id"));
        if (p == null) return error("Product not found.");
        // The product is returned whether or not it changed; has_changes only reports whether it
        // did.
        JsonObject r = ok(), product = item(p, lang(q), 2, num(q, "user_id"));
        r.addProperty("has_changes", changed(p, 2, num(q, "user_id")) > since(q));
        // The product gets the same timestamp as the reply, taken when ok() built it.
        product.add("last_update", r.get("last_update"));
        r.add("product", product);
        return r;
    }

    private JsonObject updateFavourite(Map<String, String> q) {
        // Missing parameters become 0.
        long userId = num(q, "user_id"), id = num(q, "id"), type = num(q, "type");
        if (find("users", userId) == null) return error("You must be logged in to keep favourites.");
        // Type 1 is checked against news and 2 against products; any other type is rejected before
        // a lookup is made.
        if (type != 1 && type != 2 || find(type == 1 ? "news" : "products", id) == null) return error("Unknown item.");
        String key = favKey(userId, type, id);
        // Only "true" or "1" adds; any other value, or none, removes.
        boolean fav = "true".equals(q.get("fav")) || "1".equals(q.get("fav"));
        // The time is recorded only when the set really changes, so adding an existing favourite
        // does not make its item look changed again.
        if (fav ? favs.add(key) : favs.remove(key)) favChanged.put(key, System.currentTimeMillis());
        return ok();
    }

    private JsonObject shareManual(Map<String, String> q) {
        long id = num(q, "manual_id");
        // Every product must have a "manuals" array; a missing one stops the scan with a 500.
        for (JsonObject p : items("products"))
            for (JsonElement m : p.getAsJsonArray("manuals")) {
                JsonObject manual = m.getAsJsonObject();
                if (manual.get("manual_id").getAsLong() != id) continue;
                // A general_status other than 0 needs a known user_id; 0 lets anyone share.
                if (manual.get("general_status").getAsInt() != 0 && find("users", num(q, "user_id")) == null)
                    return error("You must be logged in to share this manual.");
                JsonArray files = manual.getAsJsonArray("language_manuals");
                JsonObject pdf = files.get(0).getAsJsonObject();
                // Falls back to the first file; when several match the language, the last one
                // wins.
                for (JsonElement f : files) if (str(f.getAsJsonObject(), "lang").equals(lang(q))) pdf = f.getAsJsonObject();
                JsonObject r = ok();
                // Returns the "manual" value, which render makes absolute when it is a "/files/"
                // path.
                r.add("pdf", pdf.get("manual"));
                return r;
            }
        return error("Manual not found.");
    }

    private long changed(JsonObject it, int favType, long userId) {
        // The result is the later of the item's _updated time and this user's favourite change:
        // with _updated at 1000 ms and a change at 5000 ms it gives 5000, so a client that synced
        // at 3000 gets the item again.
        long t = it.has("_updated") ? parse(str(it, "_updated")) : 0;
        Long f = favType == 0 ? null : favChanged.get(favKey(userId, favType, it.get("id").getAsLong()));
        return f != null && f > t ? f : t;
    }

    /** A favourite as kept: the user, the type (1 news, 2 product) and the item. */
    private static String favKey(long userId, long type, long id) {
        // User 7 marking product 12 gives "7:2:12".
        return userId + ":" + type + ":" + id;
    }

    private JsonObject item(JsonObject it, String lang, int favType, long userId) {
        JsonObject o = new JsonObject();
        // Copies only the top-level entries, so adding translations and flags leaves the stored
        // object as it was; nested values stay shared until render copies them.
        for (Map.Entry<String, JsonElement> e : it.entrySet()) o.add(e.getKey(), e.getValue());
        // Fields under _tr for the chosen language replace the item's own; a language missing from
        // _tr leaves them unchanged.
        JsonObject tr = it.has("_tr") ? it.getAsJsonObject("_tr").getAsJsonObject(lang) : null;
        if (tr != null) for (Map.Entry<String, JsonElement> e : tr.entrySet()) o.add(e.getKey(), e.getValue());
        if (favType != 0) o.addProperty(favType == 1 ? "is_fav" : "is_favourite", favs.contains(favKey(userId, favType, it.get("id").getAsLong())));
        return o;
    }

    /** A deep copy without the server's own "_" keys, with "/files/…" paths made absolute on the asked host. */
    private static JsonElement render(JsonElement e, String base) {
        // Keys beginning with "_" are dropped at every depth, not only at the top level.
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet())
                if (!x.getKey().startsWith("_")) o.add(x.getKey(), render(x.getValue(), base));
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(render(x, base));
            return a;
        }
        boolean file = e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/files/");
        return file ? new JsonPrimitive(base + e.getAsString()) : e;
    }

    private List<JsonObject> items(String collection) {
        List<JsonObject> l = store.get(collection);
        // A missing collection is created and kept, so later additions to it persist.
        if (l == null) store.put(collection, l = new ArrayList<>());
        return l;
    }

    private JsonObject find(String collection, long id) {
        // Every item in the collection must have a numeric "id".
        for (JsonObject x : items(collection)) if (x.get("id").getAsLong() == id) return x;
        return null;
    }

    private JsonObject userByEmail(String email) {
        // A null or empty email never matches; addresses are compared ignoring case.
        for (JsonObject u : items("users")) if (email != null && !email.isEmpty() && str(u, "email").equalsIgnoreCase(email)) return u;
        return null;
    }

    private String lang(Map<String, String> q) {
        // A language code is accepted only if the languages collection lists it; otherwise the
        // first language's code is used, so at least one language must exist.
        for (JsonObject l : items("languages")) if (str(l, "language_code").equals(q.get("language_code"))) return q.get("language_code");
        return str(items("languages").get(0), "language_code");
    }

    private static JsonObject ok() {
        JsonObject r = new JsonObject();
        r.addProperty("status", 1);
        // Uses the same pattern as parse, so a client can send this value back as last_update.
        r.addProperty("last_update", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        return r;
    }

    private static JsonObject error(String message) {
        JsonObject r = new JsonObject();
        r.addProperty("status", 0);
        r.addProperty("error_message", message);
        return r;
    }

    private static String str(JsonObject o, String key) {
        // Missing keys and JSON nulls both give "".
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static long parse(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime();
        } catch (ParseException e) {
            // An unparseable last_update or _updated becomes a 400 instead of a 500.
            throw new Fail(400, "Dates must be yyyy-MM-dd HH:mm:ss: " + date);
        }
    }

    private static long since(Map<String, String> q) {
        return q.containsKey("last_update") ? parse(q.get("last_update")) : 0;
    }

    private static long num(Map<String, String> q, String key) {
        try {
            // A missing key gives 0; an empty or non-numeric value gives 400.
            return q.containsKey(key) ? Long.parseLong(q.get(key)) : 0;
        } catch (NumberFormatException e) {
            throw new Fail(400, key + " must be a number");
        }
    }

    private static JsonObject json(byte[] body) {
        try {
            // A body that is not a JSON object, such as an array, makes getAsJsonObject throw,
            // which is reported as 400.
            return new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            throw new Fail(400, "The body must be a JSON object");
        }
    }

    /** Query values are percent-decoded only; a '+' stays a plus, as the client sends it. */
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String p : raw.split("&")) {
            int i = p.indexOf('=');
            // A pair without "=" gets the value "", empty pieces from "&&" are skipped, and a
            // repeated key keeps its last value.
            if (!p.isEmpty()) q.put(decode(i < 0 ? p : p.substring(0, i)), i < 0 ? "" : decode(p.substring(i + 1)));
        }
        return q;
    }

    private static String decode(String s) {
        // Works on UTF-8 bytes so multi-byte escapes join up again: "%C3%A9" gives "é".
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (int i = 0; i < b.length; i++) {
            // An escape is decoded only when two hex digits follow; "%41" gives "A", while "%zz"
            // or a trailing "%4" is copied as is.
            int hi = b[i] == '%' && i + 2 < b.length ? Character.digit(b[i + 1], 16) : -1, lo = hi >= 0 ? Character.digit(b[i + 2], 16) : -1;
            if (lo >= 0) {
                o.write(hi * 16 + lo);
                i += 2;
            } else o.write(b[i]);
        }
        return new String(o.toByteArray(), StandardCharsets.UTF_8);
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // read returns -1 at end of stream, which ends the loop.
        for (int n; (n = in.read(buf)) > 0; ) o.write(buf, 0, n);
        return o.toByteArray();
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        // A negative start passes on an earlier "not found", so the chained searches in
        // uploadPicture fail cleanly.
        if (from < 0) return -1;
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            // A plain byte-by-byte search; the outer loop stops where the needle would run past
            // the end.
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
