/*
 * Stands in for the app's REST server (RestServiceImpl.svc), which is not reachable and not ours:
 * a small HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver) serving the endpoints the app calls
 * under /RestServiceImpl.svc/, with its state in memory (Store), plus a few direct calls for tests
 * to seed and read that state. Run alone: java -cp <gson.jar>:<classes> server.ApiServer [port]
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ApiServer {

    public static final String PREFIX = "/RestServiceImpl.svc/";

    /** A location asked for: kind "push" (getLocationbyPush), "live" (startLiveUpdating) or "find". */
    public static final class LocationRequest {
        public final String kind, from, to, key;

        LocationRequest(String kind, String from, String to, String key) {
            this.kind = kind;
            this.from = from;
            this.to = to;
            this.key = key;
        }
    }

    private final Store store = new Store();
    private final Map<String, Integer> calls = new HashMap<>();
    private final Gson gson = new Gson();
    private final HttpServer http;
    private final ExecutorService executor;

    private ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext(PREFIX, this::serve);
    }

    public static ApiServer start(int port) throws IOException {
        ApiServer server = new ApiServer(port);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + PREFIX;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.baseUrl());
        // The HTTP server's own dispatcher thread keeps the process running.
    }

    // region HTTP

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath().substring(PREFIX.length());
            byte[] body = readAll(exchange.getRequestBody());
            if (path.startsWith("files/")) {
                byte[] file;
                synchronized (store) {
                    file = store.files.get(path.substring(6));
                }
                if (file == null) send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                else send(exchange, 200, contentType(path), file);
                return;
            }
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            JsonElement reply;
            synchronized (store) {
                calls.merge(path, 1, Integer::sum);
                reply = path.equals("upload")
                        ? upload(exchange.getRequestHeaders().getFirst("Content-Type"), body)
                        : store.handle(path, query, json(body));
            }
            if (reply == null) send(exchange, 404, "text/plain", ("No endpoint " + path).getBytes(StandardCharsets.UTF_8));
            else send(exchange, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The reply is a JSON string: a 9-character prefix, then the file's URL (or the error). */
    private JsonElement upload(String contentType, byte[] body) {
        String[] name = new String[1];
        byte[] data = filePart(contentType, body, name);
        if (data == null || data.length == 0) return new JsonPrimitive("rejected:No file in the upload");
        String file = store.nextId++ + extension(name[0], data);
        store.files.put(file, data);
        return new JsonPrimitive("uploaded:" + baseUrl() + "files/" + file);
    }

    /** The upload's file: a multipart body's part with a file name (else its first part), or the whole body. */
    static byte[] filePart(String contentType, byte[] body, String[] name) {
        String boundary = null;
        if (contentType != null && contentType.contains("boundary="))
            boundary = contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        else if (body.length > 2 && body[0] == '-' && body[1] == '-' && find(body, bytes("\r\n"), 0) > 2)
            boundary = new String(body, 2, find(body, bytes("\r\n"), 0) - 2, StandardCharsets.ISO_8859_1);
        if (boundary == null) return body;
        byte[] first = null, delimiter = bytes("\r\n--" + boundary);
        int at = find(body, bytes("--" + boundary), 0);
        while (at >= 0) {
            int head = at + boundary.length() + 4, data = find(body, bytes("\r\n\r\n"), head), end;
            if (data < 0 || (end = find(body, delimiter, data + 4)) < 0) break;
            String headers = new String(body, head, data - head, StandardCharsets.ISO_8859_1);
            byte[] part = Arrays.copyOfRange(body, data + 4, end);
            int f = headers.indexOf("filename=\"");
            if (f >= 0 && part.length > 0) {
                name[0] = headers.substring(f + 10, headers.indexOf('"', f + 10));
                return part;
            }
            if (first == null && part.length > 0) first = part;
            at = end + 2;
        }
        return first;
    }

    static String extension(String name, byte[] data) {
        if (name != null && name.lastIndexOf('.') > 0 && name.length() - name.lastIndexOf('.') <= 5)
            return name.substring(name.lastIndexOf('.')).toLowerCase();
        if (data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P') return ".png";
        if (data.length > 3 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) return ".jpg";
        return ".bin";
    }

    static String contentType(String path) {
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".jpg") || path.endsWith(".jpeg")) return "image/jpeg";
        if (path.endsWith(".gif")) return "image/gif";
        return "application/octet-stream";
    }

    /** Bodies are JSON under a form Content-Type; a real form body is read as keys and values. */
    private JsonObject json(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) return gson.fromJson(text, JsonObject.class);
        JsonObject form = new JsonObject();
        query(text).forEach(form::addProperty);
        return form;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    private static int find(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    // endregion

    // region direct calls for tests

    /** Registers a user (as NewNoConfirmUser does) and returns the new id. */
    public String addUser(String name, String email, String phone, String password) {
        synchronized (store) {
            return store.addUser(name, email, phone, password);
        }
    }

    public void makeFriends(String a, String b) {
        synchronized (store) {
            store.makeFriends(a, b);
        }
    }

    /** How often the app called this endpoint. */
    public int calls(String path) {
        synchronized (store) {
            return calls.getOrDefault(path, 0);
        }
    }

    /** A friend request from one user to another, as newContact leaves it. */
    public void requestFriend(String from, String to) {
        synchronized (store) {
            store.requests.add(from + ">" + to);
        }
    }

    /** "3" friends, "2" a request from other to viewer, "1" from viewer to other, "0" none. */
    public String friendCode(String viewer, String other) {
        synchronized (store) {
            return store.friendCode(viewer, other);
        }
    }

    public boolean isBlocked(String by, String whom) {
        synchronized (store) {
            return store.blocks.contains(by + ">" + whom);
        }
    }

    /** The last code sendsmscode or sendCode got for this phone or e-mail, or null. */
    public String lastCodeFor(String login) {
        synchronized (store) {
            return store.codes.get(login.contains("@") ? Store.login(login, null) : Store.login(null, login));
        }
    }

    /** Logins (e-mail, or phone digits) whose password recovery was asked for, in order. */
    public List<String> recoveries() {
        synchronized (store) {
            return new ArrayList<>(store.recoveries);
        }
    }

    public List<LocationRequest> locationRequests() {
        synchronized (store) {
            return new ArrayList<>(store.locationRequests);
        }
    }

    /** Stores a message as NewMessage does; returns its id. */
    public String sendMessage(String from, String to, String body) {
        synchronized (store) {
            return store.sendMessage(from, to, body);
        }
    }

    /** Bodies of the messages sent from one user to another, oldest first. */
    public List<String> messages(String from, String to) {
        synchronized (store) {
            List<String> list = new ArrayList<>();
            for (Store.Msg m : store.messages) if (m.from.equals(from) && m.to.equals(to)) list.add(m.body);
            return list;
        }
    }

    public int unreadCount(String userId) {
        synchronized (store) {
            return store.unread(userId, null);
        }
    }

    public void setPremium(String userId, boolean premium) {
        synchronized (store) {
            store.users.get(userId).premium = premium ? "3" : "0";
        }
    }

    public boolean isPremium(String userId) {
        synchronized (store) {
            return "3".equals(store.users.get(userId).premium);
        }
    }

    /** Stores a location point as setcoordandroid does (time in unix seconds). */
    public void addPoint(String userId, double x, double y, long time, String battery) {
        synchronized (store) {
            store.addPoint(store.users.get(userId), x, y, time, battery);
        }
    }

    public boolean historyStarted(String viewer, String owner) {
        synchronized (store) {
            return store.historyAccess.contains(viewer + ">" + owner);
        }
    }

    /** Leaves an alert for the user's next getuseralert with this view ("0" map, "1" user). */
    public void addAlert(String userId, String view, String type, String name, String body, String href) {
        synchronized (store) {
            JsonObject alert = Store.ok(String.valueOf(store.nextId++));
            alert.addProperty("userid", userId);
            alert.addProperty("view", view);
            alert.addProperty("type", type);
            alert.addProperty("Name", name);
            alert.addProperty("body", body);
            alert.addProperty("href", href);
            store.alerts.add(alert);
        }
    }

    /** Stores a place as newPlace does; returns its id. */
    public String addPlace(String ownerId, String name, String description, double x, double y, int radius, boolean isPublic) {
        synchronized (store) {
            JsonObject place = new JsonObject();
            place.addProperty("Name", name);
            place.addProperty("Desc", description);
            place.addProperty("X", String.valueOf(x));
            place.addProperty("Y", String.valueOf(y));
            place.addProperty("dist", String.valueOf(radius));
            place.addProperty("publc", isPublic ? "1" : "0");
            return store.addPlace(ownerId, place);
        }
    }

    /** Ids of the places the user owns, in order. */
    public List<String> placesOf(String ownerId) {
        synchronized (store) {
            List<String> list = new ArrayList<>();
            for (Store.Place p : store.places.values()) if (p.owner.equals(ownerId)) list.add(p.id);
            return list;
        }
    }

    public List<String> followers(String placeId) {
        synchronized (store) {
            return new ArrayList<>(store.places.get(placeId).followers);
        }
    }

    /**
     * A user's stored value: a profile key (Name, Email, PhNumber, Status, Desc, Gener,
     * DateOfBirth, picUrl, VisFl), or "pass", "token", "premium"; null for a removed user.
     */
    public String userValue(String userId, String key) {
        synchronized (store) {
            Store.User u = store.users.get(userId);
            if (u == null) return null;
            switch (key) {
                case "pass": return u.pass;
                case "token": return u.token;
                case "premium": return u.premium;
                default: return Store.str(u.profile, key);
            }
        }
    }

    // endregion
}
