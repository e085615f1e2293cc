// Part of the backend stand-in (stubs/server): the work-order endpoints (order lists by role and
// tab, batch dispatch, staff lists, allot, return, accept, grab, finish with photos, detail with
// its record, chat with the owner, fault tracking, the customer-service order lists, the
// maintenance notices).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/**
 * Endpoints 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 36, 37, 44, 49, 56, 57 and 74, seeded
 * from orders.json. They work on the `orders` collection (README.md gives its fields) and read the
 * `notices` of kind "weixiu". An order belongs to a category: repairs (types 1, 2, 7) for positions
 * 6 and 7, cleaning (type 4) for 8 and 9; the manager 41 and everyone else see both.
 */
final class OrderApi {

    /** The order states of the app: new, returned, assigned, in progress, done, rated. */
    static final String NEW = "1", RETURNED = "8", ASSIGNED = "2", WORKING = "4", DONE = "3", RATED = "5";
    private static final List<String> REPAIR_TYPES = Arrays.asList("1", "2", "7");
    private static final List<String> CLEANING_TYPES = Arrays.asList("4");
    /** Where no page_size is sent (74). */
    private static final int PAGE_SIZE = 10;

    private OrderApi() {
    }

    static void register(Server s) {
        s.seed("orders.json");
        s.on("/api/property/wx_message", OrderApi::notices);
        s.on("/api/property/wx_tz_detail", OrderApi::noticeDetail);
        s.on("/api/property/captain", req -> orders(req, true));
        s.on("/api/property/teamer", req -> orders(req, false));
        s.on("/api/property/pl_order", OrderApi::batchList);
        s.on("/api/property/yuangong_lst", OrderApi::staffByType);
        s.on("/api/property/staff_lst", OrderApi::staffForAllot);
        s.on("/api/property/allot", req -> allot(req, false));
        s.on("/api/property/pl_allot", req -> allot(req, true));
        s.on("/api/property/tuihui", OrderApi::giveBack);
        s.on("/api/property/jiedan", OrderApi::accept);
        s.on("/api/property/qiangdan", OrderApi::grab);
        s.on("/api/property/get_start_time", OrderApi::startTime);
        s.on("/api/property/complete", OrderApi::complete);
        s.on("/api/property/gorder_detail", OrderApi::detail);
        s.on("/api/owner/call_security_interaction_lst", OrderApi::chat);
        s.on("/api/owner/call_security_interaction_add", OrderApi::say);
        s.on("/api/property/service_order", OrderApi::serviceOrders);
        s.on("/api/property/malfunction_track", OrderApi::faults);
    }

    /** The order types a staff member's position handles. */
    static List<String> category(String position) {
        if (position.equals("6") || position.equals("7")) {
            return REPAIR_TYPES;
        }
        if (position.equals("8") || position.equals("9")) {
            return CLEANING_TYPES;
        }
        List<String> both = new ArrayList<>(REPAIR_TYPES);
        both.addAll(CLEANING_TYPES);
        return both;
    }

    private static boolean in(JsonObject o, String field, String... values) {
        return Arrays.asList(values).contains(Store.str(o, field));
    }

    /** The matching orders, newest first (by ctime, then id). */
    private static List<JsonObject> find(Store store, Predicate<JsonObject> test) {
        List<JsonObject> list = store.find("orders", test);
        list.sort(Comparator.comparing((JsonObject o) -> Store.str(o, "ctime"))
                .thenComparingLong(o -> Store.num(o, "id", 0)).reversed());
        return list;
    }

    /** A row of the order lists (17, 24, 57, 18). */
    private static JsonObject row(Request req, JsonObject o) {
        JsonObject r = Store.pick(o, "id", "work_number", "type", "status", "is_qian", "ctime", "detail_desc", "address");
        r.addProperty("images", images(req, Store.str(o, "images")));
        return r;
    }

    private static JsonArray rows(Request req, List<JsonObject> list, int pageSize) {
        JsonArray data = new JsonArray();
        for (JsonObject o : Store.page(list, req.getInt("page", 1), pageSize)) {
            data.add(row(req, o));
        }
        return data;
    }

    /** Comma-separated stored paths or URLs, each made absolute. */
    private static String images(Request req, String images) {
        if (images.isEmpty()) {
            return "";
        }
        List<String> out = new ArrayList<>();
        for (String image : images.split(",")) {
            out.add(req.url(image.trim()));
        }
        return String.join(",", out);
    }

    /**
     * 17 (captain: 6, 41) and 24 (everyone else). State "0": the community's orders of the
     * category to allot (1, 8). State "1": the captain sees the category's orders in hand (2, 4);
     * a team member those assigned to him and the grab orders (status 1, is_qian "1") of his
     * category. State "2": done or rated (3, 5), the captain's of the category, a member's his own.
     */
    private static Reply orders(Request req, boolean captain) {
        String pid = req.get("pid");
        String shequ = req.get("shequ_id");
        List<String> types = category(req.get("position"));
        String state = req.get("state");
        Predicate<JsonObject> mine = o -> Store.str(o, "shequ_id").equals(shequ) && types.contains(Store.str(o, "type"));
        Predicate<JsonObject> test;
        if (state.equals("0")) {
            test = o -> in(o, "status", NEW, RETURNED);
        } else if (state.equals("1")) {
            test = captain ? o -> in(o, "status", ASSIGNED, WORKING)
                    : o -> in(o, "status", ASSIGNED, WORKING) && Store.str(o, "staff_id").equals(pid)
                    || in(o, "status", NEW) && in(o, "is_qian", "1");
        } else {
            test = captain ? o -> in(o, "status", DONE, RATED)
                    : o -> in(o, "status", DONE, RATED) && Store.str(o, "staff_id").equals(pid);
        }
        return Reply.ok(rows(req, find(req.store(), mine.and(test)), req.getInt("page_size", PAGE_SIZE)));
    }

    /** 18: the community's orders of the category to allot (1, 8), grab orders left out. */
    private static Reply batchList(Request req) {
        String shequ = req.get("shequ_id");
        List<String> types = category(req.get("position"));
        List<JsonObject> list = find(req.store(), o -> Store.str(o, "shequ_id").equals(shequ)
                && types.contains(Store.str(o, "type")) && in(o, "status", NEW, RETURNED) && !in(o, "is_qian", "1"));
        return Reply.ok(rows(req, list, req.getInt("page_size", PAGE_SIZE)));
    }

    /** A staff row of 19 and 56. */
    private static JsonObject staffRow(JsonObject s) {
        JsonObject r = new JsonObject();
        r.addProperty("id", Store.str(s, "id"));
        r.addProperty("staff_name", Store.str(s, "staff_name"));
        r.addProperty("staff_phone", Store.str(s, "phone"));
        return r;
    }

    /** On-duty staff of a property company whose position handles one of the types. */
    private static List<JsonObject> onDuty(Store store, String propertyAdminId, List<String> types) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject s : store.find("staff", s -> Store.str(s, "property_admin_id").equals(propertyAdminId)
                && in(s, "is_working", "1"))) {
            String position = Store.str(s, "position");
            if (position.matches("[6-9]") && types.containsAll(category(position))) {
                list.add(s);
            }
        }
        return list;
    }

    /** 19: on-duty repair staff (type "1") or cleaning staff (type "4"), paged. */
    private static Reply staffByType(Request req) {
        List<String> types = req.get("type").equals("4") ? CLEANING_TYPES : REPAIR_TYPES;
        JsonArray data = new JsonArray();
        for (JsonObject s : Store.page(onDuty(req.store(), req.get("property_admin_id"), types),
                req.getInt("page", 1), req.getInt("page_size", PAGE_SIZE))) {
            data.add(staffRow(s));
        }
        return Reply.ok(data);
    }

    /** 56: the on-duty staff an order can go to: of the asker's category (everyone for 41 and customer service). */
    private static Reply staffForAllot(Request req) {
        JsonObject asker = req.store().byId("staff", req.get("pid"));
        JsonArray data = new JsonArray();
        if (asker != null) {
            for (JsonObject s : onDuty(req.store(), Store.str(asker, "property_admin_id"),
                    category(Store.str(asker, "position")))) {
                data.add(staffRow(s));
            }
        }
        return Reply.ok(data);
    }

    /** Adds an entry to an order's record. */
    private static void record(JsonObject order, String content) {
        JsonArray records = order.has("records") ? order.getAsJsonArray("records") : new JsonArray();
        JsonObject r = new JsonObject();
        r.addProperty("content", content);
        r.addProperty("time", Store.nowText());
        records.add(r);
        order.add("records", records);
    }

    /** The unread kind of 40 an order counts under: cleaning calls or repairs. */
    private static String unreadKind(JsonObject order) {
        return in(order, "type", "4") ? SessionApi.CALL_CLEANING : SessionApi.REPAIR;
    }

    /**
     * 20 and 21 (gid = ids joined by commas): assigns orders to staff pid. New, returned, assigned
     * and in-progress orders go (back) to "2", awaiting acceptance; a done order, an unknown order
     * or staff member gets 400 and nothing changes.
     */
    private static Reply allot(Request req, boolean batch) {
        Store store = req.store();
        JsonObject staff = store.byId("staff", req.get("pid"));
        List<JsonObject> list = new ArrayList<>();
        for (String gid : batch ? req.get("gid").split(",") : new String[]{req.get("gid")}) {
            JsonObject order = store.byId("orders", gid.trim());
            if (order == null || !in(order, "status", NEW, RETURNED, ASSIGNED, WORKING)) {
                return Reply.fail(400, "工单不可分配");
            }
            list.add(order);
        }
        if (staff == null) {
            return Reply.fail(400, "员工不存在");
        }
        String name = Store.str(staff, "staff_name");
        for (JsonObject order : list) {
            order.addProperty("status", ASSIGNED);
            order.addProperty("staff_id", Store.str(staff, "id"));
            order.addProperty("start_time", "");
            record(order, "工单已派给" + name);
            SessionApi.addUnread(store, Store.str(staff, "id"), unreadKind(order), Store.str(order, "id"));
        }
        return Reply.ok("分配成功", null);
    }

    /** 25: the assignee hands an assigned order back: "2" → "8", no assignee. */
    private static Reply giveBack(Request req) {
        JsonObject order = req.store().byId("orders", req.get("gid"));
        if (order == null || !in(order, "status", ASSIGNED)) {
            return Reply.fail(400, "工单不可退回");
        }
        order.addProperty("status", RETURNED);
        order.addProperty("staff_id", "");
        record(order, staffName(req.store(), req.get("pid")) + "退回了工单");
        return Reply.ok("退回成功", null);
    }

    /** 26: pid accepts an assigned order: "2" → "4", the accept time is now. */
    private static Reply accept(Request req) {
        JsonObject order = req.store().byId("orders", req.get("gid"));
        if (order == null || !in(order, "status", ASSIGNED)) {
            return Reply.fail(400, "工单不可接单");
        }
        take(req, order, "已接单");
        return Reply.ok("接单成功", null);
    }

    /** 44: pid grabs a grab-mode order not yet in progress: accepted at once. */
    private static Reply grab(Request req) {
        JsonObject order = req.store().byId("orders", req.get("gid"));
        if (order == null || !in(order, "is_qian", "1") || !in(order, "status", NEW, RETURNED, ASSIGNED)) {
            return Reply.fail(1275, "该工单已被抢");
        }
        order.addProperty("is_qian", "0");
        take(req, order, "抢单成功");
        return Reply.ok("抢单成功", null);
    }

    private static void take(Request req, JsonObject order, String what) {
        order.addProperty("status", WORKING);
        order.addProperty("staff_id", req.get("pid"));
        order.addProperty("start_time", Store.nowText());
        record(order, staffName(req.store(), req.get("pid")) + what);
    }

    private static String staffName(Store store, String id) {
        return Store.str(store.byId("staff", id), "staff_name");
    }

    /** 49: the accept time, "" before acceptance. */
    private static Reply startTime(Request req) {
        JsonObject order = req.store().byId("orders", req.get("gid"));
        if (order == null) {
            return Reply.fail(400, "工单不存在");
        }
        JsonObject data = new JsonObject();
        data.addProperty("start_time", Store.str(order, "start_time"));
        return Reply.ok(data);
    }

    /**
     * 22 (multipart): finishes an order in progress: "4" → "3", with the feedback, the photos
     * (file[]), the work start time (the accept time when none is sent), the charge and the finish
     * time. 503 when it is already done; 400 when it is not in progress.
     */
    private static Reply complete(Request req) {
        JsonObject order = req.store().byId("orders", req.get("gid"));
        if (order == null) {
            return Reply.fail(400, "工单不存在");
        }
        if (in(order, "status", DONE, RATED)) {
            return Reply.fail(503, "该工单已经完成");
        }
        if (!in(order, "status", WORKING)) {
            return Reply.fail(400, "工单未接单");
        }
        List<String> photos = new ArrayList<>();
        for (Part part : req.files("file[]")) {
            photos.add(req.saveUpload(part));
        }
        String begin = req.get("start_time");
        order.addProperty("status", DONE);
        order.addProperty("feedback", req.get("con"));
        order.addProperty("finish_images", String.join(",", photos));
        order.addProperty("work_time", begin.isEmpty() ? Store.str(order, "start_time") : begin);
        order.addProperty("charge", req.get("charge"));
        order.addProperty("finish_time", Store.nowText());
        record(order, staffName(req.store(), req.get("pid")) + "完成了工单");
        return Reply.ok("提交成功", null);
    }

    /**
     * 23: the order with its owner, assignee (property_id), rating (con only once rated) and
     * record.
     */
    private static Reply detail(Request req) {
        JsonObject order = req.store().byId("orders", req.get("gid"));
        if (order == null) {
            return Reply.fail(400, "工单不存在");
        }
        JsonObject data = row(req, order);
        data.addProperty("property_id", Store.str(order, "staff_id"));
        data.addProperty("owner_id", Store.str(order, "owner_id").isEmpty() ? "0" : Store.str(order, "owner_id"));
        data.addProperty("name", Store.str(order, "name"));
        data.addProperty("mobile", Store.str(order, "mobile"));
        data.addProperty("start_time", Store.str(order, "start_time"));
        data.addProperty("is_ban", Store.num(order, "is_ban", 1));
        data.addProperty("satisfied", Store.str(order, "satisfied"));
        data.addProperty("attitude_xing", Store.str(order, "attitude_xing").isEmpty() ? "0" : Store.str(order, "attitude_xing"));
        data.addProperty("quality_xing", Store.str(order, "quality_xing").isEmpty() ? "0" : Store.str(order, "quality_xing"));
        if (!Store.str(order, "con").isEmpty()) {
            data.addProperty("con", Store.str(order, "con"));
        }
        data.add("record", order.has("records") ? order.getAsJsonArray("records").deepCopy() : new JsonArray());
        return Reply.ok(data);
    }

    /**
     * 36: the order's messages with the owner. Page 1 is the newest page_size messages; each page
     * runs oldest to newest. Staff messages carry the sender's picture.
     */
    private static Reply chat(Request req) {
        JsonObject order = req.store().byId("orders", req.get("call_security_id"));
        JsonArray data = new JsonArray();
        if (order == null || !order.has("chat")) {
            return Reply.ok(data);
        }
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement m : order.getAsJsonArray("chat")) {
            all.add(m.getAsJsonObject());
        }
        int size = Math.max(req.getInt("page_size", 5), 1);
        int end = all.size() - (req.getInt("page", 1) - 1) * size;
        for (int i = Math.max(end - size, 0); i < end; i++) {
            JsonObject m = all.get(i);
            JsonObject r = new JsonObject();
            r.addProperty("type", Store.str(m, "type"));
            r.addProperty("content", Store.str(m, "content"));
            r.addProperty("ctime", Store.str(m, "ctime"));
            r.addProperty("avatar", req.url(Store.str(m, "avatar")));
            r.addProperty("property_img", req.url(Store.str(req.store().byId("staff", Store.str(m, "staff_id")), "img")));
            data.add(r);
        }
        return Reply.ok(data);
    }

    /** 37: appends a message (content Base64, as sent) to the order's chat, ctime now in seconds. */
    private static Reply say(Request req) {
        JsonObject order = req.store().byId("orders", req.get("call_security_id"));
        if (order == null || req.get("content").isEmpty()) {
            return Reply.fail(400, "发送失败");
        }
        JsonArray chat = order.has("chat") ? order.getAsJsonArray("chat") : new JsonArray();
        JsonObject m = new JsonObject();
        m.addProperty("type", req.get("type"));
        m.addProperty("content", req.get("content"));
        m.addProperty("ctime", String.valueOf(Store.now()));
        m.addProperty("staff_id", req.get("property_id"));
        chat.add(m);
        order.add("chat", chat);
        return Reply.ok("发送成功", null);
    }

    /**
     * 57: the community's orders of one work type (0 = all) for customer service. State "0" to
     * allot (1, 8), "1" in hand (2, 4), "2" done or rated (3, 5).
     */
    private static Reply serviceOrders(Request req) {
        String shequ = req.get("shequ_id");
        String type = req.get("type");
        String state = req.get("state");
        String[] statuses = state.equals("0") ? new String[]{NEW, RETURNED}
                : state.equals("1") ? new String[]{ASSIGNED, WORKING} : new String[]{DONE, RATED};
        List<JsonObject> list = find(req.store(), o -> Store.str(o, "shequ_id").equals(shequ)
                && (type.equals("0") || type.equals(Store.str(o, "type"))) && in(o, "status", statuses));
        return Reply.ok(rows(req, list, req.getInt("page_size", PAGE_SIZE)));
    }

    /** The text of a status, as the order screens show it. */
    private static String statusText(String status) {
        switch (status) {
            case NEW:
            case RETURNED:
                return "待分配";
            case ASSIGNED:
                return "待接单";
            case WORKING:
                return "处理中";
            case RATED:
                return "已评价";
            default:
                return "已完成";
        }
    }

    /**
     * 74: the fault orders (a non-empty fault_task_id) of pid's property company, newest first, in
     * data.list; status as text, images as an array of URLs.
     */
    private static Reply faults(Request req) {
        String company = Store.str(req.store().byId("staff", req.get("pid")), "property_admin_id");
        JsonArray list = new JsonArray();
        for (JsonObject o : Store.page(find(req.store(), o -> !Store.str(o, "fault_task_id").isEmpty()
                && Store.str(o, "property_admin_id").equals(company)), req.getInt("page", 1), PAGE_SIZE)) {
            JsonObject r = Store.pick(o, "id", "work_number", "address", "ctime", "detail_desc");
            r.addProperty("status", statusText(Store.str(o, "status")));
            JsonArray images = new JsonArray();
            String all = images(req, Store.str(o, "images"));
            for (String image : all.isEmpty() ? new String[0] : all.split(",")) {
                images.add(image);
            }
            r.add("images", images);
            list.add(r);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return Reply.ok(data);
    }

    /** 15: the maintenance notices (kind "weixiu"), as GuardApi lists them, read marks for pid. */
    private static Reply notices(Request req) {
        return GuardApi.noticeList(req, GuardApi.MAINTENANCE, req.get("pid"));
    }

    /** 16: one maintenance notice, its HTML as Base64 in con; marks it read for pid. */
    private static Reply noticeDetail(Request req) {
        JsonObject n = req.store().byId("notices", req.get("id"));
        if (n == null || !in(n, "kind", GuardApi.MAINTENANCE)) {
            return Reply.fail(400, "通知不存在");
        }
        return GuardApi.readNotice(req, n, req.get("pid"));
    }
}
