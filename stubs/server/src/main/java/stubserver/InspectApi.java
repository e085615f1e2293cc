// Part of the backend stand-in (stubs/server): the inspection endpoints (workbench red dots, the
// new-task form and task creation, tasks by status, a task's points and process, save or submit
// with photos, review with fault orders).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Endpoints 67, 68, 69, 70, 71, 73 and 75, seeded from inspect.json. Collections: device_rooms
 * {id, property_admin_id, shequ_id, name} (a room's QR code holds its id), inspect_types {id, name,
 * points (the check point texts of a new task)} and inspect_tasks {id, property_admin_id, shequ_id,
 * number, r_id, type, staff_id, time (planned yyyy-MM-dd), status, start_time, complete_time,
 * remark, back_reason, img, points [{id, point, option, remark, img}], process [{step, time,
 * staff}]}. Status "1" to do (shown as "5" overdue once time is past), "2" pending review, "3"
 * reviewed, "4" returned. The manager (41) sees every task of the property company, an inspector
 * those assigned to him.
 */
final class InspectApi {

    /** No page_size is sent with 68. */
    private static final int PAGE_SIZE = 10;
    private static final String TODO = "1", OVERDUE = "5", PENDING = "2", REVIEWED = "3", RETURNED = "4";

    private InspectApi() {
    }

    static void register(Server s) {
        s.seed("inspect.json");
        s.afterLoad(InspectApi::datePlans);
        s.on("/api/property/device_task_index", InspectApi::redDots);
        s.on("/api/property/add_inspector_task_view", InspectApi::createForm);
        s.on("/api/property/add_inspector_task", InspectApi::create);
        s.on("/api/property/inspector_task_lst", InspectApi::tasks);
        s.on("/api/property/inspector_task", InspectApi::detail);
        s.on("/api/property/inspector_task_submit", InspectApi::submit);
        s.on("/api/property/inspector_task_verify", InspectApi::verify);
    }

    /** Seeded tasks to do give their planned date as "day", days from today, and steps no time. */
    private static void datePlans(Store store) {
        for (JsonObject t : store.list("inspect_tasks")) {
            if (t.has("day")) {
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DAY_OF_MONTH, (int) Store.num(t, "day", 0));
                t.addProperty("time", new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
                t.remove("day");
                for (JsonElement s : t.getAsJsonArray("process")) {
                    s.getAsJsonObject().addProperty("time", Store.nowText());
                }
            }
        }
    }

    /** The status the screens see: a task to do whose date is past is overdue ("5"). */
    private static String status(JsonObject t) {
        String status = Store.str(t, "status");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        return status.equals(TODO) && Store.str(t, "time").compareTo(today) < 0 ? OVERDUE : status;
    }

    private static String statusText(String status) {
        switch (status) {
            case TODO:
                return "待完成";
            case OVERDUE:
                return "超时待完成";
            case PENDING:
                return "待审核";
            case REVIEWED:
                return "已审核";
            default:
                return "已退回";
        }
    }

    /** The tasks pid sees: the manager's company's, or those assigned to pid. */
    private static List<JsonObject> visible(Store store, String pid) {
        JsonObject staff = store.byId("staff", pid);
        String company = Store.str(staff, "property_admin_id");
        boolean manager = "41".equals(Store.str(staff, "position"));
        return store.find("inspect_tasks", t -> manager ? Store.str(t, "property_admin_id").equals(company)
                : Store.str(t, "staff_id").equals(pid));
    }

    /** 75: {prompt:{icon1..icon4}}, pid's tasks to do, overdue, pending review and returned. */
    private static Reply redDots(Request req) {
        String[] statuses = {TODO, OVERDUE, PENDING, RETURNED};
        int[] counts = new int[statuses.length];
        for (JsonObject t : visible(req.store(), req.get("pid"))) {
            for (int i = 0; i < statuses.length; i++) {
                if (statuses[i].equals(status(t))) {
                    counts[i]++;
                }
            }
        }
        JsonObject prompt = new JsonObject();
        for (int i = 0; i < counts.length; i++) {
            prompt.addProperty("icon" + (i + 1), counts[i]);
        }
        JsonObject data = new JsonObject();
        data.add("prompt", prompt);
        return Reply.ok(data);
    }

    /** 67: the community's device rooms, the company's inspectors (positions 6, 7) and the task types. */
    private static Reply createForm(Request req) {
        Store store = req.store();
        JsonArray rooms = new JsonArray();
        for (JsonObject r : store.find("device_rooms", r -> Store.str(r, "shequ_id").equals(req.get("shequ_id")))) {
            rooms.add(pair(r, "name", Store.str(r, "name")));
        }
        JsonArray inspectors = new JsonArray();
        for (JsonObject s : store.find("staff", s -> Store.str(s, "property_admin_id").equals(req.get("property_admin_id"))
                && Store.str(s, "position").matches("[67]"))) {
            inspectors.add(pair(s, "staff_name", Store.str(s, "staff_name")));
        }
        JsonArray types = new JsonArray();
        for (JsonObject t : store.list("inspect_types")) {
            types.add(pair(t, "name", Store.str(t, "name")));
        }
        JsonObject data = new JsonObject();
        data.add("device_room", rooms);
        data.add("inspector", inspectors);
        data.add("task_type", types);
        return Reply.ok(data);
    }

    private static JsonObject pair(JsonObject o, String field, String value) {
        JsonObject r = new JsonObject();
        r.addProperty("id", Store.str(o, "id"));
        r.addProperty(field, value);
        return r;
    }

    /**
     * 69: one task for each room of rid and each entry {date, pid} of assign, with the type's check
     * points, status "1"; 400 when a room, the type, an inspector or a date is unknown or missing.
     */
    private static Reply create(Request req) {
        Store store = req.store();
        JsonObject type = store.byId("inspect_types", req.get("type"));
        JsonArray assign;
        try {
            assign = JsonParser.parseString(req.get("assign")).getAsJsonArray();
        } catch (RuntimeException e) {
            return Reply.fail(400, "请先为员工指派任务日期");
        }
        if (type == null || assign.size() == 0) {
            return Reply.fail(400, "参数错误");
        }
        String[] rids = req.get("rid").split(",");
        for (String rid : rids) {
            if (store.byId("device_rooms", rid) == null) {
                return Reply.fail(400, "设备间不存在");
            }
        }
        for (JsonElement e : assign) {
            JsonObject a = e.getAsJsonObject();
            if (store.byId("staff", Store.str(a, "pid")) == null || !Store.str(a, "date").matches("\\d{4}-\\d{2}-\\d{2}")) {
                return Reply.fail(400, "指派有误");
            }
        }
        long pointId = 0;
        for (JsonObject t : store.list("inspect_tasks")) {
            for (JsonElement p : t.getAsJsonArray("points")) {
                pointId = Math.max(pointId, Store.num(p.getAsJsonObject(), "id", 0));
            }
        }
        String now = Store.nowText();
        for (String rid : rids) {
            JsonObject room = store.byId("device_rooms", rid);
            for (JsonElement e : assign) {
                JsonObject a = e.getAsJsonObject();
                JsonObject t = new JsonObject();
                t.addProperty("property_admin_id", Store.str(room, "property_admin_id"));
                t.addProperty("shequ_id", Store.str(room, "shequ_id"));
                t.addProperty("r_id", rid);
                t.addProperty("type", Store.str(type, "id"));
                t.addProperty("staff_id", Store.str(a, "pid"));
                t.addProperty("time", Store.str(a, "date"));
                t.addProperty("status", TODO);
                for (String f : new String[]{"start_time", "complete_time", "remark", "back_reason"}) {
                    t.addProperty(f, "");
                }
                t.add("img", new JsonArray());
                JsonArray points = new JsonArray();
                for (JsonElement text : type.getAsJsonArray("points")) {
                    JsonObject p = new JsonObject();
                    p.addProperty("id", String.valueOf(++pointId));
                    p.addProperty("point", text.getAsString());
                    p.addProperty("option", "0");
                    p.addProperty("remark", "");
                    p.add("img", new JsonArray());
                    points.add(p);
                }
                t.add("points", points);
                t.add("process", new JsonArray());
                step(store, t, "创建任务", req.get("pid"));
                store.insert("inspect_tasks", t);
                t.addProperty("number", "XJ" + now.substring(0, 10).replace("-", "")
                        + String.format("%03d", Store.num(t, "id", 0)));
            }
        }
        return Reply.ok("创建任务成功", null);
    }

    /** Adds a step to a task's process, by the staff member's name. */
    private static void step(Store store, JsonObject t, String step, String staffId) {
        JsonObject s = new JsonObject();
        s.addProperty("step", step);
        s.addProperty("time", Store.nowText());
        s.addProperty("staff", Store.str(store.byId("staff", staffId), "staff_name"));
        t.getAsJsonArray("process").add(s);
    }

    /** 68: {task:[{id, r_id, location, number, staff_name, name, status (text), time}]}, one status, latest date first. */
    private static Reply tasks(Request req) {
        Store store = req.store();
        String status = req.get("status");
        List<JsonObject> list = visible(store, req.get("pid"));
        list.removeIf(t -> !status(t).equals(status));
        list.sort(Comparator.comparing((JsonObject t) -> Store.str(t, "time"))
                .thenComparingLong(t -> Store.num(t, "id", 0)).reversed());
        JsonArray task = new JsonArray();
        for (JsonObject t : Store.page(list, req.getInt("page", 1), PAGE_SIZE)) {
            JsonObject r = Store.pick(t, "id", "r_id", "number", "time");
            r.addProperty("location", Store.str(store.byId("device_rooms", Store.str(t, "r_id")), "name"));
            r.addProperty("staff_name", Store.str(store.byId("staff", Store.str(t, "staff_id")), "staff_name"));
            r.addProperty("name", Store.str(store.byId("inspect_types", Store.str(t, "type")), "name"));
            r.addProperty("status", statusText(status(t)));
            task.add(r);
        }
        JsonObject data = new JsonObject();
        data.add("task", task);
        return Reply.ok(data);
    }

    /** The stored images as absolute URLs. */
    private static JsonArray urls(Request req, JsonObject o) {
        JsonArray out = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("img")) {
            out.add(req.url(e.getAsString()));
        }
        return out;
    }

    /**
     * 70: {task_detail, point, process}. The assignee opening a task to do starts it (start_time).
     */
    private static Reply detail(Request req) {
        Store store = req.store();
        JsonObject t = store.byId("inspect_tasks", req.get("task_id"));
        if (t == null) {
            return Reply.fail(400, "任务不存在");
        }
        if (Store.str(t, "status").equals(TODO) && Store.str(t, "start_time").isEmpty()
                && Store.str(t, "staff_id").equals(req.get("pid"))) {
            t.addProperty("start_time", Store.nowText());
        }
        JsonObject d = new JsonObject();
        d.addProperty("name", Store.str(store.byId("inspect_types", Store.str(t, "type")), "name"));
        d.addProperty("time", Store.str(t, "time"));
        d.addProperty("location", Store.str(store.byId("device_rooms", Store.str(t, "r_id")), "name"));
        d.addProperty("status_name", statusText(status(t)));
        d.addProperty("staff_name", Store.str(store.byId("staff", Store.str(t, "staff_id")), "staff_name"));
        for (String f : new String[]{"start_time", "complete_time", "remark", "back_reason"}) {
            d.addProperty(f, Store.str(t, f));
        }
        d.add("img", urls(req, t));
        JsonArray points = new JsonArray();
        for (JsonElement e : t.getAsJsonArray("points")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            p.add("img", urls(req, p));
            points.add(p);
        }
        JsonObject data = new JsonObject();
        data.add("task_detail", d);
        data.add("point", points);
        data.add("process", t.getAsJsonArray("process").deepCopy());
        return Reply.ok(data);
    }

    /** The kept URLs (comma-separated) followed by the uploads of one file field. */
    private static JsonArray images(Request req, String kept, String field) {
        JsonArray out = new JsonArray();
        for (String url : kept.split(",")) {
            if (!url.trim().isEmpty()) {
                out.add(url.trim());
            }
        }
        for (Part part : field.isEmpty() ? Collections.<Part>emptyList() : req.files(field)) {
            out.add(req.saveUpload(part));
        }
        return out;
    }

    /**
     * 71 (multipart): stores the remark, the task photos (kept image URLs + img[] uploads) and each
     * point of res (option, remark, photos: url + "&lt;img&gt;[]" uploads). finish "1" (or absent)
     * submits: status "2", complete_time, a process step. 503 once it is pending review or reviewed.
     */
    private static Reply submit(Request req) {
        Store store = req.store();
        JsonObject t = store.byId("inspect_tasks", req.get("task_id"));
        if (t == null) {
            return Reply.fail(400, "任务不存在");
        }
        if (Store.str(t, "status").equals(PENDING) || Store.str(t, "status").equals(REVIEWED)) {
            return Reply.fail(503, "该任务已提交");
        }
        JsonArray res;
        try {
            res = JsonParser.parseString(req.get("res")).getAsJsonArray();
        } catch (RuntimeException e) {
            return Reply.fail(400, "参数错误");
        }
        for (JsonElement e : res) {
            JsonObject item = e.getAsJsonObject();
            for (JsonElement p : t.getAsJsonArray("points")) {
                JsonObject point = p.getAsJsonObject();
                if (Store.str(point, "id").equals(Store.str(item, "id"))) {
                    point.addProperty("option", Store.str(item, "option"));
                    point.addProperty("remark", Store.str(item, "remark"));
                    String field = Store.str(item, "img");
                    point.add("img", images(req, Store.str(item, "url"), field.isEmpty() ? "" : field + "[]"));
                }
            }
        }
        t.add("img", images(req, req.get("image"), "img[]"));
        t.addProperty("remark", req.get("remark"));
        if (!req.get("finish").equals("0")) {
            t.addProperty("status", PENDING);
            t.addProperty("complete_time", Store.nowText());
            step(store, t, "提交任务", req.get("pid"));
        }
        return Reply.ok();
    }

    /**
     * 73: a task pending review passes (verify "1": status "3", and a fault order in `orders` for
     * each abnormal point) or goes back with the reason remark (verify "2": status "4",
     * back_reason). 400 when it is not pending review or a return has no reason.
     */
    private static Reply verify(Request req) {
        Store store = req.store();
        JsonObject t = store.byId("inspect_tasks", req.get("task_id"));
        String verify = req.get("verify");
        if (t == null || !Store.str(t, "status").equals(PENDING)) {
            return Reply.fail(400, "该任务不是待审核状态");
        }
        if (verify.equals("1")) {
            t.addProperty("status", REVIEWED);
            step(store, t, "审核通过", req.get("pid"));
            for (JsonElement e : t.getAsJsonArray("points")) {
                if (Store.str(e.getAsJsonObject(), "option").equals("2")) {
                    faultOrder(store, t, e.getAsJsonObject());
                }
            }
        } else if (verify.equals("2") && !req.get("remark").trim().isEmpty()) {
            t.addProperty("status", RETURNED);
            t.addProperty("back_reason", req.get("remark"));
            step(store, t, "退回任务", req.get("pid"));
        } else {
            return Reply.fail(400, "请填写退回原因");
        }
        return Reply.ok();
    }

    /** A new public-area repair order (type "2") for an abnormal point, with fault_task_id set. */
    private static void faultOrder(Store store, JsonObject t, JsonObject point) {
        List<String> images = new ArrayList<>();
        for (JsonElement img : point.getAsJsonArray("img")) {
            images.add(img.getAsString());
        }
        String now = Store.nowText();
        JsonObject order = new JsonObject();
        order.addProperty("type", "2");
        order.addProperty("status", "1");
        order.addProperty("is_qian", "0");
        order.addProperty("ctime", now);
        order.addProperty("detail_desc", Store.str(point, "point") + "：" + Store.str(point, "remark"));
        order.addProperty("images", String.join(",", images));
        order.addProperty("address", Store.str(store.byId("device_rooms", Store.str(t, "r_id")), "name"));
        order.addProperty("shequ_id", Store.str(t, "shequ_id"));
        order.addProperty("property_admin_id", Store.str(t, "property_admin_id"));
        order.addProperty("staff_id", "");
        order.addProperty("start_time", "");
        order.addProperty("fault_task_id", Store.str(t, "id"));
        store.insert("orders", order);
        order.addProperty("work_number", "GD" + now.substring(0, 10).replace("-", "")
                + String.format("%03d", Store.num(order, "id", 0)));
    }
}
