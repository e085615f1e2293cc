// Part of the backend stand-in (stubs/server): the start and session endpoints (secret keys,
// login, on-duty flag, versions, unread counts, sign-out, work-hall badges).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Comparator;
import java.util.List;

/**
 * Endpoints 0, 1, 3, 27, 39, 40, 42, 43, 45 and 55. Collections used: staff, secret_keys,
 * versions, unread, orders, receptions. {@link #addUnread} and {@link #clearUnread} are for the
 * other groups: a new item for a staff member adds an unread entry, reading it clears it.
 */
public final class SessionApi {

    /** A secret key is stale once it is older than a day (in seconds). */
    static final long KEY_LIFE = 24 * 60 * 60L;
    /** The versions type of this staff app (endpoint 39 sends type "2"). */
    static final String STAFF_APP = "2";
    /** Unread kinds, named as the count fields of endpoint 40 (kind + "_num"). */
    public static final String MESSAGE = "meaasge", PASS = "cmt", COMPLAINT = "tousu",
            REPAIR = "baox", CALL_SECURITY = "hjbaoan", CALL_CLEANING = "hjbaojie";
    /** The kinds endpoint 43 clears, by its type 1..5. */
    private static final String[] WEILIN_KINDS = {REPAIR, CALL_SECURITY, CALL_CLEANING, PASS, COMPLAINT};
    /** The badge fields of endpoint 55, by order type 1..9 (WorkHelper's work ids). */
    private static final String[] BADGES = {"house_service", "public_area", "call_security", "call_cleaning",
            "complaints", "praise", "elevator", "suggestions", "pass"};

    private static final SecureRandom RANDOM = new SecureRandom();

    private SessionApi() {
    }

    static void register(Server s) {
        s.on("/api/Property/secret_key", req -> secretKey(req, "property"));
        s.on("/api/Owner/secret_key", req -> secretKey(req, "owner"));
        s.on("/api/Property/login", SessionApi::login);
        s.on("/api/property/qian_dt", SessionApi::onDuty);
        s.on("/api/owner/version", SessionApi::version);
        s.on("/api/property/property_weidu", SessionApi::unreadCounts);
        s.on("/api/property/sign_out", SessionApi::signOut);
        s.on("/api/property/weilin", SessionApi::markRead);
        s.on("/api/property/edition", SessionApi::edition);
        s.on("/api/property/bench", SessionApi::bench);
        s.afterLoad(SessionApi::dateSeedKeys);
    }

    /** Seed keys without a time (or 0) are issued at load; a negative time is that many seconds ago. */
    private static void dateSeedKeys(Store store) {
        long now = Store.now();
        for (JsonObject key : store.list("secret_keys")) {
            long time = Store.num(key, "time", 0);
            key.addProperty("time", time <= 0 ? now + time : time);
        }
    }

    /** 0 and 1: the current key of its kind, a new one when there is none or it is stale. */
    private static Reply secretKey(Request req, String kind) {
        Store store = req.store();
        JsonObject current = null;
        for (JsonObject key : store.find("secret_keys", k -> kind.equals(Store.str(k, "kind")))) {
            if (current == null || Store.num(key, "time", 0) > Store.num(current, "time", 0)) {
                current = key;
            }
        }
        if (current == null || stale(current)) {
            current = new JsonObject();
            current.addProperty("kind", kind);
            current.addProperty("key", randomHex(16));
            current.addProperty("time", Store.now());
            store.insert("secret_keys", current);
        }
        JsonObject data = new JsonObject();
        data.addProperty("time", Store.num(current, "time", 0));
        data.addProperty("key", Store.str(current, "key"));
        return Reply.ok(data);
    }

    private static boolean stale(JsonObject key) {
        return Store.now() - Store.num(key, "time", 0) > KEY_LIFE;
    }

    /** True when key is a known key of this kind ("property" or "owner") and not stale. */
    public static boolean keyValid(Store store, String kind, String key) {
        for (JsonObject known : store.find("secret_keys", k -> kind.equals(Store.str(k, "kind")))) {
            if (!key.isEmpty() && Store.str(known, "key").equals(key)) {
                return !stale(known);
            }
        }
        return false;
    }

    /** 3: checks account, password and property key, then opens a session with a new login_key. */
    private static Reply login(Request req) {
        Store store = req.store();
        JsonObject staff = staffByAccount(store, req.get("account"));
        if (staff == null) {
            // httpPropertyLoginStart sends account and pwd without hex
            staff = staffByAccount(store, req.raw("account"));
        }
        if (staff == null) {
            return Reply.fail(1102, "账号不存在");
        }
        String pwd = Store.str(staff, "pwd");
        if (!pwd.equals(req.get("pwd")) && !pwd.equals(req.raw("pwd"))) {
            return Reply.fail(1103, "密码错误");
        }
        if (!keyValid(store, "property", req.get("secret_key"))) {
            return Reply.fail(250, "安全key已失效");
        }
        staff.addProperty("login_key", randomHex(8));
        staff.addProperty("registration", req.get("registration"));

        JsonObject data = Store.pick(staff, "id", "property_admin_id", "shequ_id", "position", "staff_name",
                "is_working", "login_key");
        data.addProperty("img", req.url(Store.str(staff, "img")));
        return Reply.ok("登录成功", data);
    }

    private static JsonObject staffByAccount(Store store, String account) {
        if (account.isEmpty()) {
            return null;
        }
        JsonObject staff = store.first("staff", "account", account);
        return staff != null ? staff : store.first("staff", "phone", account);
    }

    /** 27: sets a staff member's on-duty flag ("1" on duty, "0" off). */
    private static Reply onDuty(Request req) {
        JsonObject staff = req.store().byId("staff", req.get("pid"));
        String isWorking = req.get("is_working");
        if (staff == null || !(isWorking.equals("0") || isWorking.equals("1"))) {
            return Reply.fail(400, "参数错误");
        }
        staff.addProperty("is_working", isWorking);
        return Reply.ok();
    }

    /** 39: the version records of one app type, highest version first. */
    private static Reply version(Request req) {
        JsonArray info = new JsonArray();
        for (JsonObject v : versions(req.store(), req.get("type"))) {
            info.add(versionData(req, v));
        }
        JsonObject data = new JsonObject();
        data.add("info", info);
        return Reply.ok(data);
    }

    /** 45: the highest version of this staff app, or "data":null when there is none. */
    private static Reply edition(Request req) {
        List<JsonObject> list = versions(req.store(), STAFF_APP);
        if (list.isEmpty()) {
            return Reply.ok().withNullData();
        }
        return Reply.ok(versionData(req, list.get(0)));
    }

    private static List<JsonObject> versions(Store store, String type) {
        List<JsonObject> list = store.find("versions", v -> type.equals(Store.str(v, "type")));
        list.sort(Comparator.comparingDouble(SessionApi::versionNumber).reversed());
        return list;
    }

    private static double versionNumber(JsonObject v) {
        try {
            return Double.parseDouble(Store.str(v, "title"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonObject versionData(Request req, JsonObject v) {
        JsonObject o = new JsonObject();
        o.addProperty("title", Store.str(v, "title"));
        o.addProperty("content", Store.str(v, "content"));
        o.addProperty("ctime", Store.str(v, "ctime"));
        o.addProperty("url", req.url(Store.str(v, "url")));
        return o;
    }

    /** 40: the staff member's unread counts per kind, as numeric strings. */
    private static Reply unreadCounts(Request req) {
        String staffId = req.get("property_id");
        JsonObject data = new JsonObject();
        for (String kind : new String[]{MESSAGE, PASS, COMPLAINT, REPAIR, CALL_SECURITY, CALL_CLEANING}) {
            int n = req.store().find("unread", u -> staffId.equals(Store.str(u, "staff_id"))
                    && kind.equals(Store.str(u, "kind"))).size();
            data.addProperty(kind + "_num", String.valueOf(n));
        }
        return Reply.ok(data);
    }

    /** 43: clears one kind of unread count (type 1 repairs .. 5 complaints) for a staff member. */
    private static Reply markRead(Request req) {
        int type = req.getInt("type", 0);
        if (type < 1 || type > WEILIN_KINDS.length) {
            return Reply.fail(400, "参数错误");
        }
        clearUnread(req.store(), req.get("property_id"), WEILIN_KINDS[type - 1], null);
        return Reply.ok();
    }

    /** 42: ends the session the login_key names (a stale key was answered 1101 already). */
    private static Reply signOut(Request req) {
        JsonObject staff = req.store().byId("staff", req.get("property_id"));
        String key = req.get("login_key");
        if (staff != null && !key.isEmpty() && key.equals(Store.str(staff, "login_key"))) {
            staff.addProperty("login_key", "");
            staff.addProperty("registration", "");
        }
        return Reply.ok("已退出", null);
    }

    /**
     * 55: per work type, the orders awaiting allotment (status "1" new or "8" returned) in the staff
     * member's community; pass counts the exit passes awaiting customer service, reception the
     * community's receptions not yet received (status "1").
     */
    private static Reply bench(Request req) {
        Store store = req.store();
        JsonObject staff = store.byId("staff", req.get("pid"));
        if (staff == null) {
            return Reply.fail(400, "参数错误");
        }
        String shequ = Store.str(staff, "shequ_id");
        int[] counts = new int[BADGES.length];
        for (JsonObject order : store.find("orders", o -> shequ.equals(Store.str(o, "shequ_id")))) {
            String status = Store.str(order, "status");
            int type = (int) Store.num(order, "type", 0);
            if ((status.equals("1") || status.equals("8")) && type >= 1 && type <= BADGES.length) {
                counts[type - 1]++;
            }
        }
        JsonObject message = new JsonObject();
        for (int i = 0; i < BADGES.length; i++) {
            message.addProperty(BADGES[i], counts[i]);
        }
        // The 出门条 tile opens the exit passes, so its badge counts those awaiting customer service.
        message.addProperty("pass", store.find("passes", p -> shequ.equals(Store.str(p, "shequ_id"))
                && "2".equals(Store.str(p, "approval_status"))).size());
        message.addProperty("reception", store.find("receptions", r -> shequ.equals(Store.str(r, "shequ_id"))
                && "1".equals(Store.str(r, "status"))).size());
        JsonObject data = new JsonObject();
        data.add("message", message);
        return Reply.ok(data);
    }

    /** Records one unread item of a kind (see the constants) for a staff member; ref names the item. */
    public static void addUnread(Store store, String staffId, String kind, String ref) {
        JsonObject u = new JsonObject();
        u.addProperty("staff_id", staffId);
        u.addProperty("kind", kind);
        u.addProperty("ref", ref == null ? "" : ref);
        store.insert("unread", u);
    }

    /** Clears a staff member's unread entries of a kind: the one for ref, or all when ref is null. */
    public static int clearUnread(Store store, String staffId, String kind, String ref) {
        return store.remove("unread", u -> staffId.equals(Store.str(u, "staff_id"))
                && kind.equals(Store.str(u, "kind")) && (ref == null || ref.equals(Store.str(u, "ref"))));
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }
}
