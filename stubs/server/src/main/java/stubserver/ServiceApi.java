// Part of the backend stand-in (stubs/server): the customer-service endpoints (service notices,
// complaints and praise, visitor receptions). Seed data: service.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Endpoints 28 (GuardApi's notice list of kind "kefu"), 30, 31, 32, 47, 50, 51, 52, 53 and 54.
 * Collections used: complaints, receptions, reception_rooms, reception_purposes, reception_ways,
 * and orders (51 creates the orders of a visit there; a reception lists them in order_ids). A
 * complaint not yet replied to is unread (kind tousu) for the customer-service staff of its
 * property company until one opens it; the reply clears it for all.
 */
public final class ServiceApi {

    /** Default page size where the app sends none (52). */
    static final int PAGE_SIZE = 10;
    /** WorkHelper's names of the order types 1..9. */
    private static final String[] TYPE_NAMES = {"户内报修", "公区报修", "呼叫保安", "呼叫保洁", "投诉", "表扬",
            "电梯维修", "意见建议", "出门条"};

    private ServiceApi() {
    }

    static void register(Server s) {
        s.seed("service.json");
        s.on("/api/property/kf_message", req -> GuardApi.noticeList(req, GuardApi.SERVICE, req.get("property_id")));
        s.on("/api/property/kf_complaint_lst", ServiceApi::complaints);
        s.on("/api/property/kf_complaint_detail", ServiceApi::complaintDetail);
        s.on("/api/property/hf_complain", ServiceApi::replyComplaint);
        s.on("/api/property/get_house_owner", ServiceApi::houseOwner);
        s.on("/api/property/add_reception_view", ServiceApi::receptionForm);
        s.on("/api/property/add_reception", ServiceApi::addReception);
        s.on("/api/property/reception_lst", ServiceApi::receptions);
        s.on("/api/property/reception_assign", ServiceApi::assignReception);
        s.on("/api/property/reception_details", ServiceApi::receptionDetail);
        s.afterLoad(ServiceApi::deriveUnread);
    }

    /** The tousu unread entries from the state: each complaint without a reply, for each service staff member. */
    private static void deriveUnread(Store store) {
        store.remove("unread", u -> SessionApi.COMPLAINT.equals(Store.str(u, "kind")));
        for (JsonObject c : store.find("complaints", c -> Store.str(c, "admin_content").isEmpty())) {
            for (JsonObject st : store.find("staff", st -> isService(st)
                    && Store.str(c, "property_admin_id").equals(Store.str(st, "property_admin_id")))) {
                SessionApi.addUnread(store, Store.str(st, "id"), SessionApi.COMPLAINT, Store.str(c, "id"));
            }
        }
    }

    /**
     * 30: complaints (type "1") and praise ("2") of the property company; type "0" lists both.
     * count1..3 are the totals of all, complaints and praise.
     */
    private static Reply complaints(Request req) {
        String admin = req.get("property_admin_id");
        String type = req.get("type");
        List<JsonObject> all = req.store().find("complaints", c -> admin.equals(Store.str(c, "property_admin_id")));
        all.sort(Comparator.comparing((JsonObject c) -> Store.str(c, "ctime")).reversed());
        List<JsonObject> shown = new ArrayList<>();
        int complaints = 0;
        for (JsonObject c : all) {
            if ("1".equals(Store.str(c, "type"))) {
                complaints++;
            }
            if (type.equals("0") || type.equals(Store.str(c, "type"))) {
                shown.add(c);
            }
        }
        JsonArray info = new JsonArray();
        for (JsonObject c : Store.page(shown, req.getInt("page", 1), req.getInt("page_size", PAGE_SIZE))) {
            JsonObject row = complaintData(req, c);
            row.addProperty("work_number", Store.str(c, "work_number"));
            row.addProperty("address", Store.str(c, "address"));
            info.add(row);
        }
        JsonObject data = new JsonObject();
        data.addProperty("count1", String.valueOf(all.size()));
        data.addProperty("count2", String.valueOf(complaints));
        data.addProperty("count3", String.valueOf(all.size() - complaints));
        data.add("info", info);
        return Reply.ok(data);
    }

    private static JsonObject complaintData(Request req, JsonObject c) {
        JsonObject o = Store.pick(c, "id", "table", "type", "name", "mobile", "con", "ctime", "admin_content");
        o.addProperty("avatar", req.url(Store.str(c, "avatar")));
        List<String> images = new ArrayList<>();
        for (String image : Store.str(c, "images").split(",")) {
            if (!image.isEmpty()) {
                images.add(req.url(image));
            }
        }
        o.addProperty("images", String.join(",", images));
        return o;
    }

    private static JsonObject complaint(Request req) {
        JsonObject c = req.store().byId("complaints", req.get("id"));
        return c != null && req.get("table").equals(Store.str(c, "table")) ? c : null;
    }

    /** 31: one complaint or praise with its reply (pl_time "0" = not replied); reading clears its unread mark. */
    private static Reply complaintDetail(Request req) {
        JsonObject c = complaint(req);
        if (c == null) {
            return Reply.fail(400, "投诉不存在");
        }
        SessionApi.clearUnread(req.store(), req.get("property_id"), SessionApi.COMPLAINT, Store.str(c, "id"));
        JsonObject data = complaintData(req, c);
        String plTime = Store.str(c, "pl_time");
        data.addProperty("pl_time", plTime.isEmpty() ? "0" : plTime);
        data.addProperty("staff_name", Store.str(c, "staff_name"));
        return Reply.ok(data);
    }

    /** 32: stores the reply of staff hf_id, once. */
    private static Reply replyComplaint(Request req) {
        JsonObject c = complaint(req);
        JsonObject staff = req.store().byId("staff", req.get("hf_id"));
        String con = req.get("con").trim();
        if (c == null || staff == null || con.isEmpty()) {
            return Reply.fail(400, "参数错误");
        }
        if (!Store.str(c, "admin_content").isEmpty()) {
            return Reply.fail(1275, "已经回复过");
        }
        c.addProperty("admin_content", con);
        c.addProperty("pl_time", Store.nowText());
        c.addProperty("staff_name", Store.str(staff, "staff_name"));
        c.addProperty("hf_id", Store.str(staff, "id"));
        String ref = Store.str(c, "id");
        req.store().remove("unread", u -> SessionApi.COMPLAINT.equals(Store.str(u, "kind"))
                && ref.equals(Store.str(u, "ref")));
        return Reply.ok("回复成功", null);
    }

    /** The rooms of a community area matching the fields sent (floor = building, ceng = floor). */
    private static List<JsonObject> rooms(Request req) {
        return req.store().find("reception_rooms", r -> req.get("shequ_id").equals(Store.str(r, "shequ_id"))
                && req.get("community_id").equals(Store.str(r, "village_id"))
                && (!req.has("floor") || req.get("floor").equals(Store.str(r, "building")))
                && (!req.has("unit") || req.get("unit").equals(Store.str(r, "unit")))
                && (!req.has("ceng") || req.get("ceng").equals(Store.str(r, "ceng")))
                && (!req.has("room_number") || req.get("room_number").equals(Store.str(r, "room_number"))));
    }

    /** 47: the registered owner of one room, "" values when it has none. */
    private static Reply houseOwner(Request req) {
        List<JsonObject> rooms = req.has("room_number") ? rooms(req) : new ArrayList<>();
        if (rooms.isEmpty()) {
            return Reply.fail(400, "房间不存在");
        }
        JsonObject data = new JsonObject();
        data.addProperty("owner_name", Store.str(rooms.get(0), "owner_name"));
        data.addProperty("owner_phone", Store.str(rooms.get(0), "owner_phone"));
        return Reply.ok(data);
    }

    /**
     * 50: the options of the visit form: the community's area → building → unit → floor → room
     * tree (child lists under "class"), the order categories (purpose) and the ways of visiting.
     */
    private static Reply receptionForm(Request req) {
        Store store = req.store();
        String shequ = req.get("shequ_id");
        JsonObject community = store.byId("communities", shequ);
        if (community == null) {
            return Reply.fail(400, "社区不存在");
        }
        JsonArray villages = new JsonArray();
        for (JsonObject r : store.find("reception_rooms", r -> shequ.equals(Store.str(r, "shequ_id")))) {
            JsonObject village = child(villages, "id", Store.str(r, "village_id"));
            village.addProperty("community_name", Store.str(r, "village"));
            JsonObject building = child(village.getAsJsonArray("class"), "floor", Store.str(r, "building"));
            JsonObject unit = child(building.getAsJsonArray("class"), "unit", Store.str(r, "unit"));
            JsonObject floor = child(unit.getAsJsonArray("class"), "ceng", Store.str(r, "ceng"));
            JsonObject room = new JsonObject();
            room.addProperty("id", Store.str(r, "id"));
            room.addProperty("room_number", Store.str(r, "room_number"));
            floor.getAsJsonArray("class").add(room);
        }
        JsonObject house = new JsonObject();
        house.addProperty("community_name", Store.str(community, "name"));
        house.add("class", villages);
        JsonObject data = new JsonObject();
        data.add("house", house);
        data.add("purpose", Store.array(store.list("reception_purposes")));
        data.add("way", Store.array(store.list("reception_ways")));
        return Reply.ok(data);
    }

    /** The member of a tree level whose key field has this value, added (with an empty "class") if new. */
    private static JsonObject child(JsonArray level, String key, String value) {
        for (JsonElement e : level) {
            if (value.equals(Store.str(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        o.add("class", new JsonArray());
        level.add(o);
        return o;
    }

    /**
     * 51: records a visit, received at once by the receptionist named (status "2"), and one new
     * order (status "1") per entry of order_lst, at the visit's address.
     */
    private static Reply addReception(Request req) {
        Store store = req.store();
        JsonObject community = store.byId("communities", req.get("shequ_id"));
        JsonObject way = store.byId("reception_ways", req.get("way"));
        JsonArray orderList;
        try {
            orderList = JsonParser.parseString(req.get("order_lst")).getAsJsonArray();
        } catch (RuntimeException e) {
            orderList = new JsonArray();
        }
        List<JsonObject> area = store.find("reception_rooms", r -> req.get("shequ_id").equals(Store.str(r, "shequ_id"))
                && req.get("community_id").equals(Store.str(r, "village_id")));
        if (community == null || area.isEmpty() || way == null || req.get("name").isEmpty()
                || req.get("phone").isEmpty() || orderList.size() == 0) {
            return Reply.fail(400, "参数错误");
        }
        StringBuilder address = new StringBuilder(Store.str(community, "name")).append(' ')
                .append(Store.str(area.get(0), "village"));
        if (req.has("floor")) {
            address.append(req.get("floor")).append("栋").append(req.get("unit")).append("单元");
            address.append(req.has("room_number") ? req.get("room_number") : req.get("ceng") + "层");
        }
        String now = Store.nowText();
        JsonArray orderIds = new JsonArray();
        for (JsonElement e : orderList) {
            JsonObject entry = e.getAsJsonObject();
            JsonObject order = new JsonObject();
            order.addProperty("type", Store.str(entry, "type"));
            order.addProperty("status", "1");
            order.addProperty("is_qian", "0");
            order.addProperty("ctime", now);
            order.addProperty("detail_desc", Store.str(entry, "detail_desc"));
            order.addProperty("images", "");
            order.addProperty("address", address.toString());
            order.addProperty("shequ_id", Store.str(community, "id"));
            order.addProperty("property_admin_id", Store.str(community, "property_admin_id"));
            order.addProperty("staff_id", "");
            order.addProperty("start_time", "");
            order.addProperty("classify", classifyName(store, Store.str(entry, "type"), Store.str(entry, "classify")));
            store.insert("orders", order);
            order.addProperty("work_number", "GD" + now.substring(0, 10).replace("-", "")
                    + String.format("%03d", Store.num(order, "id", 0)));
            orderIds.add(Store.str(order, "id"));
        }
        JsonObject r = new JsonObject();
        r.addProperty("shequ_id", Store.str(community, "id"));
        r.addProperty("status", "2");
        r.addProperty("address", address.toString());
        r.addProperty("name", req.get("name"));
        r.addProperty("phone", req.get("phone"));
        r.addProperty("time", req.get("time"));
        r.addProperty("ctime", now);
        r.addProperty("way", Store.str(way, "name"));
        r.addProperty("description", req.get("description"));
        r.addProperty("receptionist", req.get("receptionist"));
        r.addProperty("recept_time", now);
        r.addProperty("admin_id", req.get("admin_id"));
        r.add("order_ids", orderIds);
        JsonArray records = new JsonArray();
        records.add(record("1", req.get("receptionist"), req.get("receptionist"), now));
        r.add("records", records);
        store.insert("receptions", r);
        JsonObject data = new JsonObject();
        data.addProperty("id", Store.str(r, "id"));
        return Reply.ok(data);
    }

    private static String classifyName(Store store, String type, String classifyId) {
        JsonObject purpose = store.byId("reception_purposes", type);
        JsonElement list = purpose == null ? null : purpose.get("classifyList");
        if (list != null && list.isJsonArray()) {
            for (JsonElement c : list.getAsJsonArray()) {
                if (classifyId.equals(Store.str(c.getAsJsonObject(), "id"))) {
                    return Store.str(c.getAsJsonObject(), "name");
                }
            }
        }
        return "";
    }

    private static JsonObject record(String type, String operator, String receptionist, String ctime) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("operator", operator);
        o.addProperty("receptionist", receptionist);
        o.addProperty("ctime", ctime);
        return o;
    }

    /**
     * 52: page p (10 a page) of the community's visits of one status (1 not received, 2 received,
     * 3 closed), newest first, and the on-duty customer-service staff who can receive visitors.
     */
    private static Reply receptions(Request req) {
        Store store = req.store();
        String shequ = req.get("shequ_id");
        String status = req.get("status");
        List<JsonObject> list = store.find("receptions", r -> shequ.equals(Store.str(r, "shequ_id"))
                && status.equals(Store.str(r, "status")));
        list.sort(Comparator.comparing((JsonObject r) -> Store.str(r, "ctime")).reversed());
        JsonArray reception = new JsonArray();
        for (JsonObject r : Store.page(list, req.getInt("p", 1), PAGE_SIZE)) {
            reception.add(receptionData(store, r));
        }
        JsonArray staff = new JsonArray();
        for (JsonObject s : store.find("staff", s -> shequ.equals(Store.str(s, "shequ_id"))
                && "1".equals(Store.str(s, "is_working")) && isService(s))) {
            JsonObject o = new JsonObject();
            o.addProperty("id", Store.str(s, "id"));
            o.addProperty("staff_name", Store.str(s, "staff_name"));
            o.addProperty("staff_phone", Store.str(s, "phone"));
            staff.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("reception", reception);
        data.add("staff", staff);
        return Reply.ok(data);
    }

    private static boolean isService(JsonObject staff) {
        return GuardApi.SERVICE.equals(GuardApi.role(Store.str(staff, "position")));
    }

    /** A visit as 52 and 54 send it, with its orders (type and classify as names, current status). */
    private static JsonObject receptionData(Store store, JsonObject r) {
        JsonObject o = Store.pick(r, "id", "status", "address", "name", "phone", "time", "ctime", "way",
                "description", "receptionist", "recept_time");
        JsonArray orders = new JsonArray();
        JsonElement ids = r.get("order_ids");
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement id : ids.getAsJsonArray()) {
                JsonObject order = store.byId("orders", id.getAsString());
                if (order == null) {
                    continue;
                }
                JsonObject row = new JsonObject();
                row.addProperty("id", Store.str(order, "id"));
                int type = (int) Store.num(order, "type", 0);
                row.addProperty("type", type >= 1 && type <= TYPE_NAMES.length ? TYPE_NAMES[type - 1] : "");
                row.addProperty("classify", Store.str(order, "classify"));
                row.addProperty("status", Store.str(order, "status"));
                row.addProperty("detail_desc", Store.str(order, "detail_desc"));
                orders.add(row);
            }
        }
        o.add("order", orders);
        return o;
    }

    /**
     * 53: a visit not yet received (status "1") is received by staff_id; a received one (status
     * "2") changes its receptionist. Each adds a record; a closed visit is refused.
     */
    private static Reply assignReception(Request req) {
        Store store = req.store();
        JsonObject r = store.byId("receptions", req.get("id"));
        JsonObject staff = store.byId("staff", req.get("staff_id"));
        JsonObject admin = store.byId("staff", req.get("admin_id"));
        if (r == null || staff == null || admin == null) {
            return Reply.fail(400, "参数错误");
        }
        String name = Store.str(staff, "staff_name");
        String now = Store.nowText();
        JsonArray records = r.has("records") ? r.getAsJsonArray("records") : new JsonArray();
        String status = Store.str(r, "status");
        if (status.equals("1")) {
            r.addProperty("status", "2");
            r.addProperty("recept_time", now);
            records.add(record("1", name, name, now));
        } else if (status.equals("2")) {
            records.add(record("2", Store.str(admin, "staff_name"), name, now));
        } else {
            return Reply.fail(1276, "接待已关闭");
        }
        r.addProperty("receptionist", name);
        r.addProperty("receptionist_id", Store.str(staff, "id"));
        r.add("records", records);
        return Reply.ok();
    }

    /** 54: one visit of the community with its orders and its reception records. */
    private static Reply receptionDetail(Request req) {
        Store store = req.store();
        JsonObject r = store.byId("receptions", req.get("id"));
        if (r == null || !req.get("shequ_id").equals(Store.str(r, "shequ_id"))) {
            return Reply.fail(400, "接待不存在");
        }
        JsonObject data = new JsonObject();
        data.add("reception", receptionData(store, r));
        data.add("record", r.has("records") ? r.getAsJsonArray("records").deepCopy() : new JsonArray());
        return Reply.ok(data);
    }
}
