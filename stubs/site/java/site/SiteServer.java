// Stand-in for the WordPress site with the app's plugin (wp-content/plugins/zalverel-mobile-app-plugin),
// for tests and the README's run command. It serves the data of stubs/site/data.json over HTTP on
// localhost, answering the plugin endpoints the app calls. JDK HTTP server and org.json only.
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;

public class SiteServer {
    public static final int DEFAULT_PORT = 18089;
    static final String PLUGIN = "/wp-content/plugins/zalverel-mobile-app-plugin";
    static final String JSON = "application/json; charset=utf-8";
    static final String HTML = "text/html; charset=utf-8";
    static final int PAGE_SIZE = 10;

    /** The loaded data; tests may change it while the server runs. */
    public final JSONObject data;
    private final byte[] placeholder;
    private final HttpServer server;

    private SiteServer(JSONObject data, byte[] placeholder, int port) throws IOException {
        this.data = data;
        this.placeholder = placeholder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Reads stubs/site/data.json (or the file named by -Dsite.data) and listens on localhost:port. */
    public static SiteServer start(int port) {
        try {
            Path file = Paths.get(System.getProperty("site.data", "stubs/site/data.json"));
            JSONObject data = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
            Path png = file.resolveSibling("placeholder.png");
            if (!Files.exists(png)) png = Paths.get("stubs/site/placeholder.png");
            return new SiteServer(data, Files.readAllBytes(png), port);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot start the site stand-in: " + e, e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public static void main(String[] args) {
        SiteServer site = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println(site.baseUrl());
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) {
        try {
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            synchronized (data) {
                route(ex, ex.getRequestURI().getPath(), p);
            }
        } catch (IllegalArgumentException e) {
            trySend(ex, 400, "bad_request");
        } catch (Exception e) {
            e.printStackTrace();
            trySend(ex, 500, "server_error");
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String path, Map<String, String> p) throws IOException, JSONException {
        if (path.equals("/wp-comments-post.php")) {
            addComment(ex, p);
            return;
        }
        // Every .png path under the uploads folder gets the same placeholder bytes, whatever its
        // name or size suffix, and one that matches no image in data.json still gets 200. A real
        // WordPress site serves the uploaded file itself, or 404 when there is none.
        if (path.startsWith("/wp-content/uploads/") && path.endsWith(".png")) {
            send(ex, 200, "image/png", placeholder);
            return;
        }
        String endpoint = path.startsWith(PLUGIN + "/") ? path.substring(PLUGIN.length()) : "";
        switch (endpoint) {
            case "/config.php":
                sendJson(ex, 200, settings());
                break;
            case "/get_categories.php":
                sendJson(ex, 200, categories());
                break;
            case "/posts.php":
                sendJson(ex, 200, new JSONObject().put("posts", posts(p)));
                break;
            case "/post/post.php":
                sendDocument(ex, byId("posts", p.get("post_id")));
                break;
            case "/get_page.php":
                sendDocument(ex, byId("pages", p.get("page_ID")));
                break;
            case "/comments.php":
                sendJson(ex, 200, new JSONObject().put("comments", comments(toInt(p.get("post_id"), -1))));
                break;
            case "/subscriptions/login.php":
                sendJson(ex, 200, login(p.get("username"), p.get("password")));
                break;
            case "/version.php":
                sendJson(ex, 200, new JSONObject().put("version", "1.0"));
                break;
            default:
                notFound(ex);
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendJson(HttpExchange ex, int code, JSONObject body) throws IOException {
        send(ex, code, JSON, body.toString());
    }

    private static void trySend(HttpExchange ex, int code, String error) {
        try {
            send(ex, code, JSON, "{\"error\":\"" + error + "\"}");
        } catch (IOException ignored) {
            // headers were already sent; nothing more to do
        }
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, HTML, "<!DOCTYPE html>\n<html><head><title>Not Found</title></head><body><h1>Not Found</h1></body></html>\n");
    }

    /** A post or page as an HTML document (post.php and get_page.php), or 404 when there is none. */
    private void sendDocument(HttpExchange ex, JSONObject item) throws IOException, JSONException {
        if (item == null) {
            notFound(ex);
            return;
        }
        String title = escape(item.getString("title"));
        send(ex, 200, HTML, "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + title + "</title></head>\n<body>\n"
                + absolutize(item.getString("content")) + "\n</body></html>\n");
    }

    // ---- answers ----

    private JSONObject settings() throws JSONException {
        JSONObject s = new JSONObject(data.getJSONObject("settings").toString());
        if (s.has("home_page_url")) s.put("home_page_url", abs(s.optString("home_page_url")));
        return s;
    }

    private JSONObject categories() throws JSONException {
        JSONArray cats = new JSONArray();
        for (JSONObject c : list("categories")) {
            cats.put(new JSONObject().put("id", c.getInt("id")).put("name", c.getString("name")).put("slug", c.getString("slug")));
        }
        JSONArray urls = new JSONArray();
        for (JSONObject u : list("urls")) {
            urls.put(new JSONObject().put("url", abs(u.getString("url"))).put("title", u.getString("title")));
        }
        return new JSONObject().put("categories", cats).put("pages", pageTree(0)).put("urls", urls);
    }

    /** The pages whose parent is the given id, each with its own children. */
    private JSONArray pageTree(int parent) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject page : list("pages")) {
            int id = page.getInt("id");
            if (page.optInt("parent", 0) != parent || id == parent) continue;
            out.put(new JSONObject().put("id", id).put("title", page.getString("title"))
                    .put("link", abs(page.getString("path")))
                    .put("ml_link", baseUrl() + PLUGIN + "/get_page.php?page_ID=" + id)
                    .put("ml_image_url", "")
                    .put("children", pageTree(id)));
        }
        return out;
    }

    private JSONArray posts(Map<String, String> p) throws JSONException {
        List<JSONObject> posts = list("posts");
        posts.sort(Comparator.comparing((JSONObject o) -> o.optString("date")).reversed());
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject post : posts) {
            if (matches(post, p)) found.add(render(post, "post"));
        }
        String link = p.get("permalink");
        if (!blank(link)) {
            for (JSONObject page : list("pages")) {
                if (sameLink(page.getString("path"), link)) found.add(render(page, "page"));
            }
        }
        int offset = Math.max(0, toInt(p.get("offset"), 0));
        JSONArray out = new JSONArray();
        for (int i = offset; i < found.size() && i < offset + PAGE_SIZE; i++) out.put(found.get(i));
        return out;
    }

    private boolean matches(JSONObject post, Map<String, String> p) throws JSONException {
        String id = p.get("post_id");
        if (!blank(id) && post.getInt("id") != toInt(id, Integer.MIN_VALUE)) return false;
        String category = p.get("category");
        if (!blank(category) && !inCategories(post, List.of(category))) return false;
        String categories = p.get("categories");
        if (!blank(categories) && !categories.trim().equalsIgnoreCase("all")
                && !inCategories(post, Arrays.asList(categories.split(",")))) return false;
        String link = p.get("permalink");
        if (!blank(link) && !sameLink(post.getString("path"), link)) return false;
        String search = p.get("search");
        if (!blank(search)) {
            String text = (post.getString("title") + " " + post.getString("content").replaceAll("<[^>]*>", " "))
                    .toLowerCase(Locale.ROOT);
            for (String word : search.trim().toLowerCase(Locale.ROOT).split("\\s+")) {
                if (!text.contains(word)) return false;
            }
        }
        return true;
    }

    /** Whether the post is in one of the categories named by id or slug. */
    private boolean inCategories(JSONObject post, List<String> names) throws JSONException {
        JSONArray ids = post.optJSONArray("categories");
        if (ids == null) return false;
        for (JSONObject c : list("categories")) {
            boolean named = false;
            for (String n : names) {
                named |= n.trim().equalsIgnoreCase(c.getString("slug")) || n.trim().equals(String.valueOf(c.getInt("id")));
            }
            if (!named) continue;
            for (int i = 0; i < ids.length(); i++) {
                if (ids.getInt(i) == c.getInt("id")) return true;
            }
        }
        return false;
    }

    private boolean sameLink(String path, String given) {
        return normalizeLink(abs(path)).equals(normalizeLink(given));
    }

    private static String normalizeLink(String url) {
        String u = url.trim().replace("://www.", "://");
        while (u.endsWith("/")) u = u.substring(0, u.length() - 1);
        return u;
    }

    /** A post or page in the shape the app's Post(JSONObject) reads. */
    private JSONObject render(JSONObject item, String type) throws JSONException {
        int id = item.getInt("id");
        boolean lazy = item.optBoolean("lazy", false);
        String content = absolutize(item.getString("content"));
        if (lazy) {
            int end = content.indexOf("</p>");
            if (end >= 0) content = content.substring(0, end + 4);
        }
        JSONArray images = new JSONArray();
        JSONArray names = item.optJSONArray("images");
        for (int i = 0; names != null && i < names.length(); i++) {
            String name = baseUrl() + "/wp-content/uploads/" + names.getString(i);
            images.put(new JSONObject().put("big-thumb", name + "-600x400.png").put("full", name + ".png")
                    .put("thumb", name + "-150x150.png"));
        }
        JSONArray videos = item.optJSONArray("videos");
        return new JSONObject()
                .put("post_id", id)
                .put("title", item.getString("title"))
                .put("content", content)
                .put("author", author(item.optString("author")))
                .put("permalink", abs(item.getString("path")))
                .put("comments-count", comments(id).length())
                .put("lazy", lazy ? "true" : "false")
                .put("post_type", type)
                .put("date", item.getString("date"))
                .put("images", images)
                .put("videos", videos == null ? new JSONArray() : new JSONArray(videos.toString()))
                .put("custom1", item.optString("custom1", ""))
                .put("excerpt", item.optString("excerpt", ""));
    }

    /** A user's public entry: name and email, never the password. */
    private JSONObject author(String name) throws JSONException {
        for (JSONObject u : list("users")) {
            if (u.getString("name").equals(name)) {
                return new JSONObject().put("name", name).put("email", u.optString("email"));
            }
        }
        return new JSONObject().put("name", name).put("email", "");
    }

    /** The comments on a post, newest first. */
    private JSONArray comments(int postId) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject c : list("comments")) {
            if (c.getInt("post_id") == postId) found.add(c);
        }
        found.sort(Comparator.comparing((JSONObject c) -> c.optString("date"))
                .thenComparing(c -> c.optInt("id")).reversed());
        JSONArray out = new JSONArray();
        for (JSONObject c : found) {
            out.put(new JSONObject().put("id", c.getInt("id"))
                    .put("author", new JSONObject().put("name", c.getString("author")).put("email", c.optString("email")))
                    .put("date", c.getString("date"))
                    .put("content", c.getString("content")));
        }
        return out;
    }

    private void addComment(HttpExchange ex, Map<String, String> p) throws IOException, JSONException {
        String author = p.get("author"), email = p.get("email"), text = p.get("comment");
        JSONObject post = byId("posts", p.get("comment_post_ID"));
        if (post == null || blank(author) || blank(email) || blank(text)) {
            // A real WordPress wp-comments-post.php answers a failed comment with an HTML error
            // page and a stored one with a redirect back to the post. This stub answers both with
            // JSON, a 400 with an error code here and a 200 with the new comment id below.
            sendJson(ex, 400, new JSONObject().put("status", "error")
                    .put("error", post == null ? "unknown_post" : "missing_field"));
            return;
        }
        int newId = 1;
        for (JSONObject c : list("comments")) newId = Math.max(newId, c.getInt("id") + 1);
        if (!data.has("comments")) data.put("comments", new JSONArray());
        data.getJSONArray("comments").put(new JSONObject().put("id", newId).put("post_id", post.getInt("id"))
                .put("author", author.trim()).put("email", email.trim())
                .put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()))
                .put("content", text.trim()));
        sendJson(ex, 200, new JSONObject().put("status", "ok").put("id", newId));
    }

    private JSONObject login(String username, String password) throws JSONException {
        for (JSONObject u : list("users")) {
            if (!blank(password) && u.getString("name").equals(username) && password.equals(u.optString("password"))) {
                JSONArray caps = u.optJSONArray("capabilities");
                return new JSONObject().put("capabilities", caps == null ? new JSONArray() : new JSONArray(caps.toString()))
                        .put("user", username);
            }
        }
        return new JSONObject().put("error", "invalid_login");
    }

    // ---- helpers ----

    private List<JSONObject> list(String key) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray arr = data.optJSONArray(key);
        for (int i = 0; arr != null && i < arr.length(); i++) out.add(arr.getJSONObject(i));
        return out;
    }

    private JSONObject byId(String key, String id) throws JSONException {
        int wanted = toInt(id, Integer.MIN_VALUE);
        for (JSONObject item : list(key)) {
            if (item.getInt("id") == wanted) return item;
        }
        return null;
    }

    /** A site-relative path as an absolute URL on this server; absolute URLs are kept. */
    private String abs(String path) {
        if (path == null || path.isEmpty() || path.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*")) return path;
        return baseUrl() + (path.startsWith("/") ? "" : "/") + path;
    }

    /** Makes site-relative href and src attributes in HTML absolute. */
    private String absolutize(String html) {
        return html.replaceAll("(href|src)=\"/(?!/)", "$1=\"" + Matcher.quoteReplacement(baseUrl()) + "/");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
