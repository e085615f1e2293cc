// Part of the backend stand-in (stubs/server): the security guard's endpoints (notices, exit
// passes, owner calls, the owner behind a scanned code) and customer service's exit-pass steps.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/**
 * Endpoints 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 33, 35, 38 and 41. Collections: notices,
 * passes, calls, owners (guard.json; README.md gives their fields). The unread counts of kinds
 * meaasge, cmt and hjbaoan are derived from these collections at every load.
 */
public final class GuardApi {

    /** The notices' kind: the role a notice is for, as {@link #role} reads it off a position. */
    public static final String GUARD = "baoan", MAINTENANCE = "weixiu", SERVICE = "kefu";

    private GuardApi() {
    }

    static void register(Server s) {
        s.seed("guard.json");
        s.on("/api/property/bao_message", req -> noticeList(req, GUARD, req.get("property_id")));
        s.on("/api/property/baoantz_detail", GuardApi::noticeDetail);
        s.on("/api/property/notice_detail", GuardApi::noticeDetail);
        s.on("/api/property/baoan_chumen", req -> passList(req, GuardApi::waitsForGuard));
        s.on("/api/property/chumen_detail", GuardApi::passDetail);
        s.on("/api/property/chumen_history", req -> passList(req, GuardApi::guardHandled));
        s.on("/api/property/baoan_fangxing", req -> guardDecides(req, true));
        s.on("/api/property/baoan_jujue", req -> guardDecides(req, false));
        s.on("/api/property/hj_baoan", req -> callList(req, "1"));
        s.on("/api/property/hj_baoanwc", GuardApi::finishCall);
        s.on("/api/property/hj_baoanls", req -> callList(req, "2"));
        s.on("/api/property/hj_baoan_detail", GuardApi::callDetail);
        s.on("/api/property/owner_rec", GuardApi::ownerByCode);
        s.on("/api/property/my_order", GuardApi::myOrder);
        s.on("/api/property/kefu_fangxing", GuardApi::serviceDecides);
        s.afterLoad(GuardApi::deriveUnread);
    }

    /** The role of a staff position: 5, 5x guard; 4, 1x, 2x customer service; 6–9, 3x, 4x maintenance. */
    public static String role(String position) {
        if (position.matches("5|5\\d")) {
            return GUARD;
        } else if (position.matches("4|[12]\\d")) {
            return SERVICE;
        } else if (position.matches("[6-9]|[34]\\d")) {
            return MAINTENANCE;
        }
        return "";
    }

    /**
     * A notice list ({pic, info:[{id, type, title, ctime, is_kan}]}) of one kind for the request's
     * property_admin_id, newest first, paged; is_kan 1 when staffId has read it; pic the header
     * image of the company's first community. Endpoint 15 answers with it too.
     */
    public static Reply noticeList(Request req, String kind, String staffId) {
        String admin = req.get("property_admin_id");
        List<JsonObject> list = req.store().find("notices", n -> kind.equals(Store.str(n, "kind"))
                && admin.equals(Store.str(n, "property_admin_id")));
        list.sort(Comparator.comparing((JsonObject n) -> Store.str(n, "ctime")).reversed());
        JsonArray info = new JsonArray();
        for (JsonObject n : page(req, list)) {
            JsonObject row = Store.pick(n, "id", "type", "title", "ctime");
            row.addProperty("is_kan", readBy(n, staffId) ? 1 : 0);
            info.add(row);
        }
        JsonObject data = new JsonObject();
        data.addProperty("pic", req.url(Store.str(req.store().first("communities", "property_admin_id", admin), "pic")));
        data.add("info", info);
        return Reply.ok(data);
    }

    /** 5 and 41: the notice with its HTML as Base64 in con; marks it read for property_id. */
    private static Reply noticeDetail(Request req) {
        JsonObject n = req.store().byId("notices", req.get("id"));
        if (n == null) {
            return Reply.fail(400, "通知不存在");
        }
        return readNotice(req, n, req.get("property_id"));
    }

    /**
     * Marks the notice read for staffId (no one when empty) and answers it with its HTML as Base64
     * in con. Endpoint 16 answers with it too.
     */
    static Reply readNotice(Request req, JsonObject n, String staffId) {
        if (!staffId.isEmpty() && !readBy(n, staffId)) {
            readers(n).add(staffId);
        }
        SessionApi.clearUnread(req.store(), staffId, SessionApi.MESSAGE, Store.str(n, "id"));
        JsonObject data = Store.pick(n, "id", "title", "ctime");
        data.addProperty("con", Base64.getEncoder().encodeToString(Store.str(n, "con").getBytes(StandardCharsets.UTF_8)));
        return Reply.ok(data);
    }

    private static boolean readBy(JsonObject notice, String staffId) {
        return readers(notice).contains(new JsonPrimitive(staffId));
    }

    private static JsonArray readers(JsonObject notice) {
        if (!notice.has("read_by")) {
            notice.add("read_by", new JsonArray());
        }
        return notice.getAsJsonArray("read_by");
    }

    // Exit passes: customer service confirms (approval "2" -> "3") or refuses ("6"), then the
    // guard releases ("4", work order "3") or refuses ("7", work order "2").

    private static boolean waitsForService(JsonObject p) {
        return "1".equals(Store.str(p, "work_order_status")) && "2".equals(Store.str(p, "approval_status"));
    }

    private static boolean serviceHandled(JsonObject p) {
        return Store.str(p, "approval_status").matches("[3467]");
    }

    private static boolean waitsForGuard(JsonObject p) {
        return "1".equals(Store.str(p, "work_order_status")) && "3".equals(Store.str(p, "approval_status"));
    }

    private static boolean guardHandled(JsonObject p) {
        return Store.str(p, "approval_status").matches("[47]");
    }

    /** 6, 8 and 33 (user_type 1): the community's passes that match, last changed first. */
    private static Reply passList(Request req, Predicate<JsonObject> test) {
        JsonArray rows = new JsonArray();
        for (JsonObject p : page(req, ofCommunity(req, "passes", test))) {
            rows.add(Store.pick(p, "id", "resident_name", "resident_type", "vehicle_grade", "vehicles_number",
                    "carry_goods", "application_time", "work_order_status", "owner_id"));
        }
        return Reply.ok(rows);
    }

    /** 7: the pass with its owner, house and customer-service phone; read by property_id. */
    private static Reply passDetail(Request req) {
        Store store = req.store();
        JsonObject p = store.byId("passes", req.get("id"));
        if (p == null) {
            return Reply.fail(400, "出门条不存在");
        }
        SessionApi.clearUnread(store, req.get("property_id"), SessionApi.PASS, Store.str(p, "id"));
        JsonObject data = p.deepCopy();
        JsonObject owner = store.byId("owners", Store.str(p, "owner_id"));
        JsonObject house = house(owner, Store.str(p, "house_property_id"));
        data.addProperty("owner_name", Store.str(owner, "nickname"));
        data.addProperty("owners_phone", Store.str(owner, "mobile"));
        data.addProperty("owner_house", Store.str(house, "name"));
        data.addProperty("address", Store.str(house, "address"));
        data.addProperty("kefu_phone", Store.str(store.byId("staff", Store.str(p, "kefu_id")), "phone"));
        return Reply.ok(data);
    }

    /** 9 (release) and 10 (refuse with the reason con) by the guard pid. */
    private static Reply guardDecides(Request req, boolean release) {
        JsonObject p = req.store().byId("passes", req.get("id"));
        if (p == null || !waitsForGuard(p)) {
            return Reply.fail(400, "出门条不在待放行状态");
        }
        if (!release && req.get("con").isEmpty()) {
            return Reply.fail(400, "请输入拒绝理由");
        }
        p.addProperty("work_order_status", release ? "3" : "2");
        p.addProperty("approval_status", release ? "4" : "7");
        if (release) {
            p.addProperty("release_time", Store.nowText());
        } else {
            p.addProperty("guard_con", req.get("con"));
        }
        p.addProperty("guard_id", req.get("pid"));
        handled(req.store(), p, SessionApi.PASS);
        return Reply.ok(release ? "已放行" : "已拒绝", null);
    }

    /** 35: customer service kf_id confirms (state "1") or refuses (state "2", reason con) a pass. */
    private static Reply serviceDecides(Request req) {
        Store store = req.store();
        JsonObject p = store.byId("passes", req.get("id"));
        String state = req.get("state");
        if (p == null || !waitsForService(p)) {
            return Reply.fail(400, "出门条不在待确认状态");
        }
        if (state.equals("1")) {
            p.addProperty("approval_status", "3");
        } else if (state.equals("2") && !req.get("con").isEmpty()) {
            p.addProperty("approval_status", "6");
            p.addProperty("work_order_status", "2");
            p.addProperty("kefu_con", req.get("con"));
        } else {
            return Reply.fail(400, "参数错误");
        }
        p.addProperty("kefu_time", String.valueOf(Store.now()));
        p.addProperty("kefu_id", req.get("kf_id"));
        handled(store, p, SessionApi.PASS);
        if (waitsForGuard(p)) {
            for (JsonObject guard : staffOf(store, GUARD, Store.str(p, "shequ_id"))) {
                SessionApi.addUnread(store, Store.str(guard, "id"), SessionApi.PASS, Store.str(p, "id"));
            }
        }
        return Reply.ok();
    }

    // Owner calls (呼叫保安): status "1" open, "2" done; pl holds the owner's ratings.

    /** 11, 13 and 33 (user_type 2): the community's calls of a status, last changed first. */
    private static Reply callList(Request req, String status) {
        JsonArray rows = new JsonArray();
        for (JsonObject c : page(req, ofCommunity(req, "calls", c -> status.equals(Store.str(c, "status"))))) {
            rows.add(callRow(req, c));
        }
        return Reply.ok(rows);
    }

    private static JsonObject callRow(Request req, JsonObject c) {
        JsonObject owner = req.store().byId("owners", Store.str(c, "owner_id"));
        JsonObject row = Store.pick(c, "id", "detail_desc", "address");
        row.addProperty("owner_name", Store.str(owner, "nickname"));
        row.addProperty("owner_phone", Store.str(owner, "mobile"));
        row.addProperty("images", Store.str(c, "images"));
        return row;
    }

    /** 12: the guard pid finishes an open call. */
    private static Reply finishCall(Request req) {
        JsonObject c = req.store().byId("calls", req.get("id"));
        if (c == null || !"1".equals(Store.str(c, "status"))) {
            return Reply.fail(400, "该呼叫已处理");
        }
        c.addProperty("status", "2");
        c.addProperty("staff_id", req.get("pid"));
        c.addProperty("finish_time", Store.nowText());
        handled(req.store(), c, SessionApi.CALL_SECURITY);
        return Reply.ok();
    }

    /** 14: {info: the call, pl: the owner's ratings}. */
    private static Reply callDetail(Request req) {
        JsonObject c = req.store().byId("calls", req.get("id"));
        if (c == null) {
            return Reply.fail(400, "呼叫不存在");
        }
        JsonObject data = new JsonObject();
        data.add("info", callRow(req, c));
        data.add("pl", c.has("pl") ? c.get("pl") : new JsonArray());
        return Reply.ok(data);
    }

    /**
     * 38: the owner and house a scanned code names, within property_admin_id; 1264 when there is
     * no such owner or house there.
     */
    private static Reply ownerByCode(Request req) {
        String ownerId = req.get("owner_id");
        String houseId = req.get("house_property_id");
        if (ownerId.isEmpty() || houseId.isEmpty()) {
            return Reply.fail(400, "二维码内容不正确");
        }
        JsonObject owner = req.store().byId("owners", ownerId);
        JsonObject house = house(owner, houseId);
        if (house == null || !req.get("property_admin_id").equals(Store.str(owner, "property_admin_id"))) {
            return Reply.fail(1264, "未查询到该业主信息");
        }
        JsonObject who = new JsonObject();
        who.addProperty("avatar", req.url(Store.str(owner, "avatar")));
        who.addProperty("nickname", Store.str(owner, "nickname"));
        who.addProperty("mobile", Store.str(owner, "mobile"));
        JsonObject region = Store.pick(house, "province", "city", "area");
        JsonObject data = Store.pick(house, "room_number", "address");
        data.add("owner", who);
        data.add("plate", owner.has("plate") ? owner.get("plate") : new JsonArray());
        data.add("region", region);
        return Reply.ok(data);
    }

    private static JsonObject house(JsonObject owner, String houseId) {
        if (owner == null || !owner.has("houses")) {
            return null;
        }
        for (JsonElement h : owner.getAsJsonArray("houses")) {
            if (houseId.equals(Store.str(h.getAsJsonObject(), "id"))) {
                return h.getAsJsonObject();
            }
        }
        return null;
    }

    /** 33: customer service's lists; user_type 1 exit passes, 2 owner calls; state 1 pending, 2 history. */
    private static Reply myOrder(Request req) {
        boolean pending = req.get("state").equals("1");
        switch (req.get("user_type")) {
            case "1":
                return passList(req, pending ? GuardApi::waitsForService : GuardApi::serviceHandled);
            case "2":
                return callList(req, pending ? "1" : "2");
            default:
                return Reply.fail(400, "参数错误");
        }
    }

    // Shared steps.

    /** The request's community (shequ_id, property_admin_id) items that match, last changed first. */
    private static List<JsonObject> ofCommunity(Request req, String collection, Predicate<JsonObject> test) {
        String shequ = req.get("shequ_id");
        String admin = req.get("property_admin_id");
        List<JsonObject> list = req.store().find(collection, o -> shequ.equals(Store.str(o, "shequ_id"))
                && admin.equals(Store.str(o, "property_admin_id")) && test.test(o));
        list.sort(Comparator.comparingLong((JsonObject o) -> Store.num(o, "utime", 0)).reversed());
        return list;
    }

    private static List<JsonObject> page(Request req, List<JsonObject> list) {
        return Store.page(list, req.getInt("page", 1), req.getInt("page_size", 10));
    }

    /** An item changed state: it is dated now and nobody has it unread any more. */
    private static void handled(Store store, JsonObject item, String kind) {
        item.addProperty("utime", Store.now());
        String ref = Store.str(item, "id");
        store.remove("unread", u -> kind.equals(Store.str(u, "kind")) && ref.equals(Store.str(u, "ref")));
    }

    private static List<JsonObject> staffOf(Store store, String role, String shequ) {
        return store.find("staff", st -> role.equals(role(Store.str(st, "position")))
                && shequ.equals(Store.str(st, "shequ_id")));
    }

    /**
     * The unread entries of kinds meaasge, cmt and hjbaoan, from the state: a notice not yet read by
     * a staff member of its kind, a pass waiting for the community's customer service or guards, an
     * open call for the community's guards.
     */
    private static void deriveUnread(Store store) {
        store.remove("unread", u -> Store.str(u, "kind").matches(SessionApi.MESSAGE + "|" + SessionApi.PASS
                + "|" + SessionApi.CALL_SECURITY));
        for (JsonObject n : store.list("notices")) {
            for (JsonObject st : store.find("staff", st -> Store.str(n, "kind").equals(role(Store.str(st, "position")))
                    && Store.str(n, "property_admin_id").equals(Store.str(st, "property_admin_id")))) {
                if (!readBy(n, Store.str(st, "id"))) {
                    SessionApi.addUnread(store, Store.str(st, "id"), SessionApi.MESSAGE, Store.str(n, "id"));
                }
            }
        }
        for (JsonObject p : store.list("passes")) {
            String role = waitsForGuard(p) ? GUARD : waitsForService(p) ? SERVICE : null;
            if (role == null) {
                continue;
            }
            for (JsonObject st : staffOf(store, role, Store.str(p, "shequ_id"))) {
                SessionApi.addUnread(store, Store.str(st, "id"), SessionApi.PASS, Store.str(p, "id"));
            }
        }
        for (JsonObject c : store.find("calls", c -> "1".equals(Store.str(c, "status")))) {
            for (JsonObject st : staffOf(store, GUARD, Store.str(c, "shequ_id"))) {
                SessionApi.addUnread(store, Store.str(st, "id"), SessionApi.CALL_SECURITY, Store.str(c, "id"));
            }
        }
    }
}
