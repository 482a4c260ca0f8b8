// Stand-in for the Google Drive (v2) and Dropbox (v2) servers, which can't be reached from the tests: a small
// loopback HTTP server serving only the endpoints the app's uploads use, keeping the files in a folder.
// Drive: files list (q "'<id>' in parents"), files get, folder insert, resumable media insert/update.
// Dropbox: the files/upload content endpoint. Point the SDKs at it with the system properties
// tiny.sync.gdrive.url (url() + "/") and tiny.sync.dropbox.url (url()).
package fennevio.apps.image.recovery.hosts;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public final class LocalCloudServer implements HttpHandler {
    public static final String FOLDER_MIME = "application/vnd.google-apps.folder";
    private static final Pattern IN_PARENTS = Pattern.compile("'([^']*)' in parents");

    /** One Drive entry; its content (or directory, for a folder) lives at {@code disk}. */
    public static final class Item {
        public final String id;
        public final String title;
        public final String mimeType;
        public final String parent;
        public final File disk;

        Item(String id, String title, String mimeType, String parent, File disk) {
            this.id = id;
            this.title = title;
            this.mimeType = mimeType;
            this.parent = parent;
            this.disk = disk;
        }
    }

    private static final class Session {
        final JsonObject meta;
        final String fileId;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();

        Session(JsonObject meta, String fileId) {
            this.meta = meta;
            this.fileId = fileId;
        }
    }

    private final HttpServer server;
    private final File driveDir;
    private final File dropboxDir;
    private final Map<String, Item> items = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private int nextId = 1;

    public LocalCloudServer(File dir) throws IOException {
        driveDir = new File(dir, "drive");
        dropboxDir = new File(dir, "dropbox");
        if (!driveDir.mkdirs() || !dropboxDir.mkdirs())
            throw new IOException("cannot create " + dir);
        items.put("root", new Item("root", "My Drive", FOLDER_MIME, null, driveDir));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Base URL, e.g. http://127.0.0.1:40123 (loopback only). */
    public String url() {
        String host = server.getAddress().getAddress().getHostAddress();
        return "http://" + (host.contains(":") ? "[" + host + "]" : host) + ":" + server.getAddress().getPort();
    }

    public File driveDir() {
        return driveDir;
    }

    public File dropboxDir() {
        return dropboxDir;
    }

    /** Drive entries titled {@code title} under {@code parentId}. */
    public synchronized List<Item> children(String parentId, String title) {
        List<Item> out = new ArrayList<>();
        for (Item item : items.values())
            if (parentId.equals(item.parent) && (title == null || title.equals(item.title)))
                out.add(item);
        return out;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            byte[] body = readBody(ex);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            // Any non-empty bearer token is accepted, for Drive and Dropbox alike; the real
            // services check the token and reject one they do not know.
            if (auth == null || !auth.startsWith("Bearer ") || auth.length() <= 7) {
                send(ex, 401, "{\"error\":\"no credentials\"}");
                return;
            }
            if (path.equals("/drive/v2/files") && method.equals("GET")) {
                listFiles(ex, query.get("q"));
            } else if (path.startsWith("/drive/v2/files/") && method.equals("GET")) {
                // This always returns the entry's metadata, even when alt=media is asked for,
                // where Drive would return the file's content.
                Item item = items.get(path.substring("/drive/v2/files/".length()));
                if (item == null)
                    send(ex, 404, "{\"error\":\"not found\"}");
                else
                    send(ex, 200, toJson(item).toString());
            } else if (path.equals("/drive/v2/files") && method.equals("POST")) {
                Item item = create(parseObject(body), new byte[0]);
                send(ex, 200, toJson(item).toString());
            } else if (path.startsWith("/upload/drive/v2/files") && "resumable".equals(query.get("uploadType"))) {
                String fileId = path.startsWith("/upload/drive/v2/files/")
                        ? path.substring("/upload/drive/v2/files/".length()) : null;
                if (fileId != null && !items.containsKey(fileId)) {
                    send(ex, 404, "{\"error\":\"not found\"}");
                    return;
                }
                String sid = "s" + (nextId++);
                sessions.put(sid, new Session(parseObject(body), fileId));
                ex.getResponseHeaders().set("Location", url() + "/upload/session/" + sid);
                send(ex, 200, "");
            } else if (path.startsWith("/upload/session/") && method.equals("PUT")) {
                uploadChunk(ex, sessions.get(path.substring("/upload/session/".length())), body);
            } else if (path.equals("/2/files/upload") && method.equals("POST")) {
                dropboxUpload(ex, body);
            } else {
                send(ex, 404, "{\"error\":\"unknown endpoint " + method + " " + path + "\"}");
            }
        } catch (RuntimeException e) {
            send(ex, 500, "{\"error\":\"" + e + "\"}");
        }
    }

    private void listFiles(HttpExchange ex, String q) throws IOException {
        String parent = null;
        if (q != null) {
            // Only the first "'<id>' in parents" term of q is used and any other term is ignored;
            // every match comes in one response with no nextPageToken, while Drive applies the
            // whole query and pages the results.
            Matcher m = IN_PARENTS.matcher(q);
            if (m.find())
                parent = m.group(1);
        }
        JsonArray list = new JsonArray();
        for (Item item : items.values())
            if (item.parent != null && (parent == null || parent.equals(item.parent)))
                list.add(toJson(item));
        JsonObject out = new JsonObject();
        out.addProperty("kind", "drive#fileList");
        out.add("items", list);
        send(ex, 200, out.toString());
    }

    private void uploadChunk(HttpExchange ex, Session session, byte[] body) throws IOException {
        if (session == null) {
            send(ex, 404, "{\"error\":\"no upload session\"}");
            return;
        }
        // Each body is appended at the end, whatever start offset its Content-Range gives; Drive
        // places the bytes at that offset.
        session.data.write(body);
        String range = ex.getRequestHeaders().getFirst("Content-Range");
        String total = range == null ? null : range.substring(range.lastIndexOf('/') + 1);
        if (total == null || total.equals("*") || Long.parseLong(total) > session.data.size()) {
            if (session.data.size() > 0)
                ex.getResponseHeaders().set("Range", "bytes=0-" + (session.data.size() - 1));
            send(ex, 308, "");
            return;
        }
        sessions.values().remove(session);
        Item item;
        if (session.fileId == null) {
            item = create(session.meta, session.data.toByteArray());
        } else {
            // On an update, the metadata sent when the session began is ignored and only the
            // content is replaced; Drive would apply that metadata as well.
            item = items.get(session.fileId);
            Files.write(item.disk.toPath(), session.data.toByteArray());
        }
        send(ex, 200, toJson(item).toString());
    }

    private Item create(JsonObject meta, byte[] content) throws IOException {
        String title = meta.has("title") ? meta.get("title").getAsString() : "Untitled";
        String mime = meta.has("mimeType") ? meta.get("mimeType").getAsString() : "application/octet-stream";
        String parent = "root";
        if (meta.has("parents") && meta.getAsJsonArray("parents").size() > 0)
            parent = meta.getAsJsonArray("parents").get(0).getAsJsonObject().get("id").getAsString();
        Item parentItem = items.get(parent);
        if (parentItem == null || !FOLDER_MIME.equals(parentItem.mimeType))
            throw new IllegalArgumentException("no parent folder " + parent);
        String id = "f" + (nextId++);
        String name = title.replace('/', '_');
        File disk = new File(parentItem.disk, name);
        // Drive allows same-titled entries under one parent: a second one is kept beside the first.
        if (!children(parent, title).isEmpty())
            disk = new File(parentItem.disk, name + "~" + id);
        Item item = new Item(id, title, mime, parent, disk);
        if (FOLDER_MIME.equals(mime)) {
            if (!disk.mkdir())
                throw new IOException("cannot create " + disk);
        } else {
            Files.write(disk.toPath(), content);
        }
        items.put(id, item);
        return item;
    }

    private JsonObject toJson(Item item) {
        JsonObject o = new JsonObject();
        // Only these few fields are filled in, and explicitlyTrashed is always false because
        // nothing is trashed here; a real Drive file resource carries many more.
        o.addProperty("kind", "drive#file");
        o.addProperty("id", item.id);
        o.addProperty("title", item.title);
        o.addProperty("mimeType", item.mimeType);
        o.addProperty("explicitlyTrashed", false);
        JsonArray parents = new JsonArray();
        if (item.parent != null) {
            JsonObject p = new JsonObject();
            p.addProperty("kind", "drive#parentReference");
            p.addProperty("id", item.parent);
            p.addProperty("isRoot", item.parent.equals("root"));
            parents.add(p);
        }
        o.add("parents", parents);
        if (!FOLDER_MIME.equals(item.mimeType))
            o.addProperty("fileSize", String.valueOf(item.disk.length()));
        return o;
    }

    private void dropboxUpload(HttpExchange ex, byte[] body) throws IOException {
        JsonObject arg = parseObject(ex.getRequestHeaders().getFirst("Dropbox-API-Arg").getBytes(StandardCharsets.UTF_8));
        String path = arg.get("path").getAsString();
        if (!path.startsWith("/") || path.contains("/../") || path.endsWith("/..")) {
            send(ex, 400, "{\"error\":\"bad path\"}");
            return;
        }
        File target = new File(dropboxDir, path.substring(1));
        target.getParentFile().mkdirs();
        // The file is always overwritten, whatever write mode Dropbox-API-Arg asks for; Dropbox's
        // default add mode reports a conflict when the path is taken.
        Files.write(target.toPath(), body);
        String now = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(new java.util.Date());
        JsonObject o = new JsonObject();
        o.addProperty(".tag", "file");
        o.addProperty("name", target.getName());
        // The id and rev are made up here (the id from the path's hash, the rev from the shared
        // counter), and no content_hash is sent, unlike Dropbox.
        o.addProperty("id", "id:" + Integer.toHexString(path.hashCode()));
        o.addProperty("client_modified", now);
        o.addProperty("server_modified", now);
        o.addProperty("rev", String.format("%016x", (long) (nextId++)));
        o.addProperty("size", body.length);
        o.addProperty("path_lower", path.toLowerCase());
        o.addProperty("path_display", path);
        send(ex, 200, o.toString());
    }

    private static JsonObject parseObject(byte[] body) {
        if (body.length == 0)
            return new JsonObject();
        JsonElement e = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> out = new HashMap<>();
        if (raw == null)
            return out;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), "UTF-8");
            out.put(k, eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
        }
        return out;
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        String enc = ex.getRequestHeaders().getFirst("Content-Encoding");
        if (enc != null && enc.contains("gzip"))
            in = new GZIPInputStream(in);
        return in.readAllBytes();
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > 0)
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
