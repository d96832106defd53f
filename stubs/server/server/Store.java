/*
 * Stands in for the app's REST server (RestServiceImpl.svc), which is not reachable and not ours:
 * the state it keeps in memory (users, codes, friends, requests, blocks, messages, places,
 * location points, history access, location requests, alerts, uploads) and the endpoints the app
 * calls, each answered from that state. Signs are not checked. Callers hold the lock (ApiServer).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

final class Store {

    static final class User {
        String id, pass, premium = "0", token, bat;
        double x, y;
        long lastTime;
        final JsonObject profile = new JsonObject();
        final List<double[]> points = new ArrayList<>();   // x, y, unix seconds
        final List<String> pointBats = new ArrayList<>();
    }

    static final class Msg {
        String id, from, to, body;
        long time;
        boolean read;
        final Set<String> hiddenFor = new HashSet<>();
    }

    static final class Place {
        String id, owner;
        long created;
        final JsonObject data = new JsonObject();
        final Set<String> followers = new LinkedHashSet<>();
    }

    static final String[] PROFILE_KEYS = {"Name", "Gener", "DateOfBirth", "picUrl", "Desc", "VisFl", "Status"};
    static final String[] PLACE_KEYS = {"Name", "Desc", "X", "Y", "dist", "publc", "notify", "grouped", "picUrl"};

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> codes = new HashMap<>();          // login -> last code sent
    final List<String> recoveries = new ArrayList<>();           // logins asked for
    final Set<String> friends = new HashSet<>();                 // "a|b", a < b
    final Set<String> requests = new HashSet<>();                // "from>to"
    final Set<String> blocks = new HashSet<>();                  // "by>whom"
    final Set<String> hidden = new HashSet<>();                  // "owner>friend": owner hides location from friend
    final Set<String> historyAccess = new HashSet<>();           // "viewer>owner"
    final List<Msg> messages = new ArrayList<>();
    final Map<String, Place> places = new LinkedHashMap<>();
    final List<ApiServer.LocationRequest> locationRequests = new ArrayList<>();
    final List<JsonObject> alerts = new ArrayList<>();           // each with "userid" and "view"
    final Map<String, byte[]> files = new HashMap<>();
    int nextUser = 101, nextId = 1;

    // region state helpers

    String addUser(String name, String email, String phone, String pass) {
        User u = new User();
        u.id = String.valueOf(nextUser++);
        u.pass = pass;
        u.lastTime = now();
        u.profile.addProperty("Name", name);
        if (email != null && !email.isEmpty() && !"noemail".equals(email)) u.profile.addProperty("Email", email);
        if (phone != null && !phone.isEmpty()) u.profile.addProperty("PhNumber", phone);
        users.put(u.id, u);
        return u.id;
    }

    User byLogin(String email, String phone) {
        for (User u : users.values()) {
            String e = str(u.profile, "Email"), p = str(u.profile, "PhNumber");
            if (email != null && !email.isEmpty() && !"noemail".equals(email)) {
                if (email.trim().equalsIgnoreCase(e)) return u;
            } else if (phone != null && !digits(phone).isEmpty() && digits(phone).equals(digits(p))) {
                return u;
            }
        }
        return null;
    }

    static String login(String email, String phone) {
        return email != null && !email.isEmpty() && !"noemail".equals(email) ? email.trim().toLowerCase(Locale.ROOT) : digits(phone);
    }

    boolean areFriends(String a, String b) {
        return friends.contains(pair(a, b));
    }

    /** The code UserInfo.getFriendStatus reads: "3" friend, "2" request received, "1" sent, "0". */
    String friendCode(String viewer, String other) {
        if (areFriends(viewer, other)) return "3";
        if (requests.contains(other + ">" + viewer)) return "2";
        if (requests.contains(viewer + ">" + other)) return "1";
        return "0";
    }

    void makeFriends(String a, String b) {
        requests.remove(a + ">" + b);
        requests.remove(b + ">" + a);
        friends.add(pair(a, b));
    }

    boolean sees(String viewer, User u) {
        return u.id.equals(viewer) || areFriends(viewer, u.id) && !"0".equals(str(u.profile, "VisFl"))
                && !hidden.contains(u.id + ">" + viewer) && !blocks.contains(u.id + ">" + viewer);
    }

    JsonObject userView(User u, String viewer) {
        JsonObject o = u.profile.deepCopy();
        o.addProperty("Id", u.id);
        o.addProperty("Success", true);
        o.addProperty("premium", u.premium);
        o.addProperty("friend", friendCode(viewer, u.id));
        o.addProperty("blocked", blocks.contains(viewer + ">" + u.id) ? "1" : "0");
        o.addProperty("show", !hidden.contains(viewer + ">" + u.id));
        boolean see = sees(viewer, u);
        o.addProperty("X", see ? u.x : 0.0);
        o.addProperty("Y", see ? u.y : 0.0);
        if (see && u.bat != null) o.addProperty("bat", u.bat);
        o.addProperty("LastTime", sent(u.lastTime));
        return o;
    }

    void addPoint(User u, double x, double y, long time, String bat) {
        u.points.add(new double[]{x, y, time});
        u.pointBats.add(bat);
        u.x = x;
        u.y = y;
        u.lastTime = time;
        if (bat != null) u.bat = bat;
    }

    String sendMessage(String from, String to, String body) {
        Msg m = new Msg();
        m.id = String.valueOf(nextId++);
        m.from = from;
        m.to = to;
        m.body = body;
        m.time = now();
        messages.add(m);
        return m.id;
    }

    String addPlace(String owner, JsonObject from) {
        Place p = new Place();
        p.id = String.valueOf(nextId++);
        p.owner = owner;
        p.created = now();
        p.data.addProperty("publc", "0");
        copy(from, p.data, PLACE_KEYS);
        places.put(p.id, p);
        return p.id;
    }

    JsonObject placeView(Place p) {
        JsonObject o = p.data.deepCopy();
        o.addProperty("Id", p.id);
        o.addProperty("Success", true);
        o.addProperty("userid", p.owner);
        o.addProperty("ownerId", p.owner);
        o.addProperty("StartDat", sent(p.created));
        JsonArray f = new JsonArray();
        for (String id : p.followers)
            if (users.containsKey(id)) f.add(userView(users.get(id), p.owner));
        o.add("followers", f);
        return o;
    }

    void removeUser(String id) {
        users.remove(id);
        friends.removeIf(k -> k.startsWith(id + "|") || k.endsWith("|" + id));
        for (Set<String> s : List.of(requests, blocks, hidden, historyAccess))
            s.removeIf(k -> k.startsWith(id + ">") || k.endsWith(">" + id));
        places.values().removeIf(p -> p.owner.equals(id));
        for (Place p : places.values()) p.followers.remove(id);
        alerts.removeIf(a -> id.equals(str(a, "userid")));
    }

    // endregion

    /** Answers one endpoint from its query parameters q and its JSON body; null when the path is not one the app calls. */
    JsonElement handle(String path, Map<String, String> q, JsonObject body) {
        switch (path) {
            case "auth": {
                User u = byLogin(str(body, "Email"), str(body, "PhNumber"));
                if (u == null || u.pass == null || !u.pass.equals(str(body, "pass")))
                    return fail("Wrong login or password");
                return ok(u.id);
            }
            case "NewUser":
            case "NewNoConfirmUser": {
                String email = str(body, "Email"), phone = str(body, "PhNumber"), login = login(email, phone);
                if (login.isEmpty()) return fail("Enter a phone number or e-mail");
                if (byLogin(email, phone) != null) return fail("User already exists");
                if (path.equals("NewUser") && !codes.containsKey(login)) return fail("Login not confirmed");
                return ok(addUser(str(body, "name", "Name"), email, phone, str(body, "pass")));
            }
            case "sendsmscode":
            case "sendCode": {
                boolean sms = path.equals("sendsmscode");
                String to = sms ? str(body, "PhNumber", "phone", "phNumber", "phNum", "login")
                        : str(body, "Email", "email", "login");
                String code = str(body, "code", "Code", "smscode", "smsCode");
                if (to == null || to.isEmpty() || code == null) return fail("No address or code");
                if (sms ? byLogin(null, to) != null : byLogin(to, null) != null) return fail("User already exists");
                codes.put(sms ? login(null, to) : login(to, null), code);
                return ok(code);
            }
            case "passRecovery": {
                String email = q.get("email"), phone = q.get("phNum");
                User u = byLogin(email, "0".equals(phone) ? null : phone);
                if (u == null) return fail("User not found");
                recoveries.add(login(email, phone));
                return ok(u.id);
            }
            case "getUserNew": {
                User u = users.get(q.getOrDefault("userid", q.get("id")));
                return u == null ? fail("User not found") : userView(u, q.get("id"));
            }
            case "UpdUser": {
                User u = users.get(str(body, "Id"));
                if (u == null) return fail("User not found");
                copy(body, u.profile, PROFILE_KEYS);
                if (str(body, "pass") != null) u.pass = str(body, "pass");
                return ok(u.id);
            }
            case "remove": {
                User u = users.get(q.get("id"));
                if (u == null) return fail("User not found");
                removeUser(u.id);
                return ok(u.id);
            }
            case "updToken": {
                User u = users.get(q.get("id"));
                if (u == null) return fail("User not found");
                u.token = q.get("token");
                return ok(u.id);
            }
            case "updateUserVis": {
                User u = users.get(str(body, "Id"));
                if (u == null) return fail("User not found");
                copy(body, u.profile, "VisFl");
                if (body.has("groups") && body.get("groups").isJsonArray())
                    for (JsonElement g : body.getAsJsonArray("groups")) {
                        String key = u.id + ">" + str(g.getAsJsonObject(), "Id");
                        if ("0".equals(str(g.getAsJsonObject(), "show"))) hidden.add(key);
                        else hidden.remove(key);
                    }
                return ok(u.id);
            }
            case "checkPremium": {
                User u = users.get(q.get("id"));
                if (u == null) return fail("User not found");
                JsonObject o = ok(u.premium);
                o.addProperty("premium", u.premium);
                return o;
            }
            case "setPremium":
            case "setAndroidPremiumNew": {
                User u = users.get(q.get("id"));
                if (u == null) return fail("User not found");
                String token = q.get("purchaseToken"), s = q.get("status");
                if (path.equals("setAndroidPremiumNew") && (token == null || token.isEmpty())) return fail("No purchase");
                u.premium = s == null || s.isEmpty() || "0".equals(s) ? "0" : "3";
                return userView(u, u.id);
            }
            case "getContUser": {
                JsonArray list = new JsonArray();
                String me = q.get("id");
                for (User u : users.values())
                    if (!u.id.equals(me) && !"0".equals(friendCode(me, u.id))) {
                        JsonObject o = userView(u, me);
                        if (!o.has("picUrl")) o.addProperty("picUrl", "");   // no picture yet: an empty URL
                        list.add(o);
                    }
                return list;
            }
            case "newContact": {
                String me = str(body, "id"), other = str(body, "friendid");
                if (!users.containsKey(me) || !users.containsKey(other) || me.equals(other)) return fail("User not found");
                if (requests.contains(other + ">" + me)) makeFriends(me, other);
                else if (!areFriends(me, other)) requests.add(me + ">" + other);
                return ok(other);
            }
            case "delContact": {
                String me = str(body, "id"), other = str(body, "friendid");
                if (other == null) return fail("User not found");
                friends.remove(pair(me, other));
                requests.remove(me + ">" + other);
                requests.remove(other + ">" + me);
                return ok(other);
            }
            case "block":
            case "unblock": {
                String[] p = pairOf(body);
                if (p == null || !users.containsKey(p[1])) return fail("User not found");
                if (path.equals("block")) blocks.add(p[0] + ">" + p[1]);
                else blocks.remove(p[0] + ">" + p[1]);
                return ok(p[1]);
            }
            case "search": {
                String me = str(body, "id"), name = str(body, "Name"), phone = str(body, "PhNumber"), email = str(body, "Email");
                JsonArray list = new JsonArray();
                for (User u : users.values()) {
                    if (u.id.equals(me) || name == null && phone == null && email == null) continue;
                    String n = str(u.profile, "Name");
                    if ((name == null || n != null && n.toLowerCase(Locale.ROOT).contains(name.trim().toLowerCase(Locale.ROOT)))
                            && (phone == null || !digits(phone).isEmpty() && digits(phone).equals(digits(str(u.profile, "PhNumber"))))
                            && (email == null || email.trim().equalsIgnoreCase(str(u.profile, "Email"))))
                        list.add(userView(u, me));
                }
                return list;
            }
            case "syncCont": {
                String me = str(body, "id");
                Set<String> phones = new HashSet<>(), emails = new HashSet<>();
                if (body.has("contacts") && body.get("contacts").isJsonArray())
                    for (JsonElement c : body.getAsJsonArray("contacts")) {
                        for (String p : strings(c.getAsJsonObject(), "phones")) phones.add(digits(p));
                        for (String e : strings(c.getAsJsonObject(), "emails")) emails.add(e.trim().toLowerCase(Locale.ROOT));
                    }
                phones.remove("");
                JsonArray list = new JsonArray();
                for (User u : users.values()) {
                    String e = str(u.profile, "Email");
                    if (!u.id.equals(me) && (phones.contains(digits(str(u.profile, "PhNumber")))
                            || e != null && emails.contains(e.toLowerCase(Locale.ROOT))))
                        list.add(userView(u, me));
                }
                return list;
            }
            case "NewMessage": {
                String[] p = pairOf(body);
                String text = str(body, "body", "message", "text", "msg");
                if (p == null || !users.containsKey(p[0]) || !users.containsKey(p[1])) return fail("User not found");
                if (text == null) return fail("Empty message");
                if (blocks.contains(p[1] + ">" + p[0])) return fail("You are blocked");
                return ok(sendMessage(p[0], p[1], text));
            }
            case "getUserMessage": {
                String me = q.get("id1"), other = q.get("id2");
                List<Msg> all = new ArrayList<>();
                for (Msg m : messages)
                    if (!m.hiddenFor.contains(me) && (m.from.equals(me) && m.to.equals(other) || m.from.equals(other) && m.to.equals(me)))
                        all.add(m);
                int page = parseInt(q.get("page")), end = Math.max(0, all.size() - page * 50);
                JsonArray list = new JsonArray();
                for (Msg m : all.subList(Math.max(0, end - 50), end)) {
                    JsonObject o = ok(m.id);
                    o.addProperty("idfrom", m.from);
                    o.addProperty("idto", m.to);
                    o.addProperty("body", m.body);
                    o.addProperty("readfl", m.read ? "1" : "0");
                    o.addProperty("time", sent(m.time));
                    list.add(o);
                }
                return list;
            }
            case "setold": {
                for (Msg m : messages)
                    if (m.id.equals(q.get("id"))) {
                        m.read = true;
                        return ok(m.id);
                    }
                return fail("Message not found");
            }
            case "getnewmessage":
                return ok(String.valueOf(unread(q.get("userid"), null)));
            case "getDialogs": {
                String me = q.get("userId");
                Map<String, Msg> last = new LinkedHashMap<>();
                for (Msg m : messages)
                    if (!m.hiddenFor.contains(me) && (m.from.equals(me) || m.to.equals(me)))
                        last.put(m.from.equals(me) ? m.to : m.from, m);
                List<Map.Entry<String, Msg>> rows = new ArrayList<>(last.entrySet());
                rows.sort(Comparator.comparingInt(e -> -messages.indexOf(e.getValue())));
                JsonArray list = new JsonArray();
                for (Map.Entry<String, Msg> e : rows) {
                    User u = users.get(e.getKey());
                    JsonObject o = new JsonObject();
                    o.addProperty("userid", e.getKey());
                    if (u != null) copy(u.profile, o, "Name", "picUrl");
                    o.addProperty("body", e.getValue().body);
                    o.addProperty("LastTime", sent(e.getValue().time));
                    o.addProperty("newcount", String.valueOf(unread(me, e.getKey())));
                    list.add(o);
                }
                return list;
            }
            case "delUserMessage": {
                String me = q.get("id1"), other = q.get("id2");
                for (Msg m : messages)
                    if (m.from.equals(me) && m.to.equals(other) || m.from.equals(other) && m.to.equals(me))
                        m.hiddenFor.add(me);
                return ok(other);
            }
            case "getLocationbyPush":
            case "startLiveUpdating": {
                String target = q.get("id"), asker = q.get("ownerid");
                if (!users.containsKey(target) || !areFriends(asker, target)) return fail("Not a friend");
                if (blocks.contains(target + ">" + asker)) return fail("You are blocked");
                locationRequests.add(new ApiServer.LocationRequest(path.equals("startLiveUpdating") ? "live" : "push", asker, target, null));
                return ok(target);
            }
            case "userLocationbyName": {
                String email = blankToNull(q.get("email")), phone = blankToNull(q.get("phNumber")), name = blankToNull(q.get("name"));
                if (email == null && phone == null && name == null) return fail("No contact given");
                User u = byLogin(email, phone);
                String to = u != null ? u.id : email != null ? email : phone != null ? phone : name;
                locationRequests.add(new ApiServer.LocationRequest("find", q.get("id"), to, q.get("secretKey")));
                return ok(to);
            }
            case "setcoordandroid": {
                User u = users.get(q.get("id"));
                if (u == null) return fail("User not found");
                double x, y;
                try {
                    x = Double.parseDouble(q.get("x"));
                    y = Double.parseDouble(q.get("y"));
                } catch (RuntimeException e) {
                    return fail("Bad coordinates");
                }
                addPoint(u, x, y, time(q.get("timestamp")), blankToNull(q.get("battery")));
                return ok(u.id);
            }
            case "newHistory": {
                String viewer = str(body, "userid"), owner = str(body, "ownerid");
                if (!users.containsKey(viewer) || !users.containsKey(owner)) return fail("User not found");
                if (!viewer.equals(owner) && !areFriends(viewer, owner)) return fail("Not a friend");
                historyAccess.add(viewer + ">" + owner);
                return ok(owner);
            }
            case "getUserHistory": {
                User owner = users.get(q.get("id"));
                String viewer = q.get("ownerid");
                JsonArray list = new JsonArray();
                if (owner == null || !owner.id.equals(viewer) && (!areFriends(viewer, owner.id) || blocks.contains(owner.id + ">" + viewer))) {
                    list.add(named("0"));
                } else if (!historyAccess.contains(viewer + ">" + owner.id)) {
                    list.add(named("5"));
                } else {
                    for (int i = 0; i < owner.points.size(); i++) {
                        double[] p = owner.points.get(i);
                        JsonObject o = ok(owner.id);
                        copy(owner.profile, o, "Name");
                        o.addProperty("X", p[0]);
                        o.addProperty("Y", p[1]);
                        o.addProperty("LastTime", sent((long) p[2]));
                        if (owner.pointBats.get(i) != null) o.addProperty("bat", owner.pointBats.get(i));
                        list.add(o);
                    }
                }
                return list;
            }
            case "getuseralert": {
                for (JsonObject a : alerts)
                    if (a.get("userid").getAsString().equals(q.get("id"))
                            && (!a.has("view") || a.get("view").getAsString().equals(q.get("view")))) {
                        alerts.remove(a);
                        return a;
                    }
                JsonObject none = new JsonObject();
                none.addProperty("Success", false);
                return none;
            }
            case "newPlace": {
                String owner = str(body, "ownerId", "userid");
                if (!users.containsKey(owner)) return fail("User not found");
                return ok(addPlace(owner, body));
            }
            case "updPlace": {
                Place p = places.get(str(body, "Id"));
                if (p == null) return fail("Place not found");
                copy(body, p.data, PLACE_KEYS);
                return ok(p.id);
            }
            case "followPlace":
            case "unfollowPlace": {
                Place p = places.get(q.get("eventId"));
                String user = q.get("userId");
                if (p == null || !users.containsKey(user)) return fail("Place or user not found");
                if (path.equals("followPlace")) p.followers.add(user);
                else p.followers.remove(user);
                return ok(p.id);
            }
            case "getMyPlaces":
            case "getUserPlaces": {
                String user = q.get("userId");
                JsonArray list = new JsonArray();
                for (Place p : places.values()) {
                    boolean mine = p.owner.equals(user);
                    if (path.equals("getMyPlaces") ? mine || p.followers.contains(user) : mine && "1".equals(str(p.data, "publc")))
                        list.add(placeView(p));
                }
                return list;
            }
            default:
                return null;
        }
    }

    int unread(String to, String from) {
        int n = 0;
        for (Msg m : messages)
            if (!m.read && m.to.equals(to) && !m.hiddenFor.contains(to) && (from == null || m.from.equals(from))) n++;
        return n;
    }

    // region JSON and text helpers

    static JsonObject ok(String id) {
        JsonObject o = new JsonObject();
        o.addProperty("Id", id);
        o.addProperty("Success", true);
        return o;
    }

    static JsonObject fail(String error) {
        JsonObject o = ok("0");
        o.addProperty("Error", error);
        o.addProperty("Success", false);
        return o;
    }

    /** A one-entry history reply whose Name carries a state code. */
    static JsonObject named(String name) {
        JsonObject o = ok(null);
        o.addProperty("Name", name);
        return o;
    }

    /** The first of the keys present with a value, as text. */
    static String str(JsonObject o, String... keys) {
        for (String k : keys) {
            JsonElement e = o.get(k);
            if (e != null && e.isJsonPrimitive()) return e.getAsString();
        }
        return null;
    }

    /** Caller and other user of a body whose keys the app's repository chooses. */
    static String[] pairOf(JsonObject b) {
        String[] fromKeys = {"idfrom", "id1", "id", "Id", "userid", "userId", "from"};
        String[] toKeys = {"idto", "id2", "friendid", "friendId", "blockid", "blockId", "ownerid", "to", "userid", "userId", "recipientid"};
        String fromKey = null;
        for (String k : fromKeys) if (str(b, k) != null) { fromKey = k; break; }
        if (fromKey == null) return null;
        for (String k : toKeys) if (!k.equals(fromKey) && str(b, k) != null) return new String[]{str(b, fromKey), str(b, k)};
        return null;
    }

    static List<String> strings(JsonObject o, String key) {
        List<String> list = new ArrayList<>();
        if (o.has(key) && o.get(key).isJsonArray())
            for (JsonElement e : o.getAsJsonArray(key)) if (e.isJsonPrimitive()) list.add(e.getAsString());
        return list;
    }

    static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String k : keys) {
            JsonElement e = from.get(k);
            if (e != null && !e.isJsonNull()) to.add(k, e.deepCopy());
        }
    }

    static String pair(String a, String b) {
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    static String blankToNull(String s) {
        return s == null || s.trim().isEmpty() ? null : s;
    }

    static int parseInt(String s) {
        try {
            return Math.max(0, Integer.parseInt(s.trim()));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    /** Unix seconds or milliseconds, or "yyyy-MM-dd HH:mm:ss" in the server's zone; the current time otherwise. */
    static long time(String s) {
        if (s == null) return now();
        try {
            long t = Long.parseLong(s.trim());
            return t > 100_000_000_000L ? t / 1000L : t;
        } catch (NumberFormatException e) {
            try {
                return serverClock().parse(s).getTime() / 1000L;
            } catch (Exception e2) {
                return now();
            }
        }
    }

    /** The server's times as the app reads them: "yyyy-MM-dd HH:mm:ss" in UTC+04:00. */
    static SimpleDateFormat serverClock() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT+04:00"));
        return format;
    }

    static String sent(long seconds) {
        return serverClock().format(new Date(seconds * 1000L));
    }

    // endregion
}
