// Part of the backend stand-in (stubs/server): the meter-reading endpoints (tasks, buildings and
// rooms of a task, readings, completion, the new-task form, a finished task's readings).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Endpoints 58 to 66, seeded from meter.json. Collections: meter_types {id, name}, meter_areas
 * {id, name, shequ_id}, meter_buildings {id, area_id, num}, meter_rooms {id, building_id, unit,
 * floor, num}, meter_tasks {id, property_admin_id, meter_id, account_month (yyyy-MM), build
 * (building ids, comma-separated), recorder, helper (staff ids), status (0 to read, 1 pending
 * review, 2 rejected, 3 done), ctime, etime} and meter_readings {id, task_id, room_id, reading,
 * pid, time}. A room's previous reading is its reading in the latest earlier month's task of the
 * same meter type.
 */
final class MeterApi {

    /** No page_size is sent with 58 and 66. */
    private static final int PAGE_SIZE = 10;

    private MeterApi() {
    }

    static void register(Server s) {
        s.seed("meter.json");
        s.on("/api/property/meter_record_task", MeterApi::tasks);
        s.on("/api/property/meter_building_list", MeterApi::buildings);
        s.on("/api/property/meter_room_list", MeterApi::rooms);
        s.on("/api/property/room_meter", MeterApi::roomMeter);
        s.on("/api/property/save_meter_record", MeterApi::saveReading);
        s.on("/api/property/complete_record", MeterApi::complete);
        s.on("/api/property/add_record_task_view", MeterApi::createForm);
        s.on("/api/property/add_record_task", MeterApi::create);
        s.on("/api/property/meter_task_detail", MeterApi::taskDetail);
    }

    /**
     * 58: status "0" lists the tasks to read (0, 2), "1" the finished ones (1, 3), newest first.
     * The manager (41) sees every task of the property, others the tasks they record or help in.
     */
    private static Reply tasks(Request req) {
        Store store = req.store();
        String pid = req.get("pid");
        JsonObject staff = store.byId("staff", pid);
        boolean manager = "41".equals(Store.str(staff, "position"));
        List<String> states = req.get("status").equals("1") ? Arrays.asList("1", "3") : Arrays.asList("0", "2");
        List<JsonObject> list = store.find("meter_tasks", t -> states.contains(Store.str(t, "status"))
                && (manager ? Store.str(t, "property_admin_id").equals(req.get("property_admin_id")) : role(t, pid) > 0));
        list.sort(Comparator.comparingLong((JsonObject t) -> Store.num(t, "id", 0)).reversed());
        JsonArray task = new JsonArray();
        for (JsonObject t : Store.page(list, req.getInt("page", 1), PAGE_SIZE)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", Store.str(t, "id"));
            o.addProperty("meter", Store.str(store.byId("meter_types", Store.str(t, "meter_id")), "name"));
            o.addProperty("recorder", staffName(store, Store.str(t, "recorder")));
            o.addProperty("helper", staffName(store, Store.str(t, "helper")));
            o.addProperty("ctime", Store.str(t, "ctime"));
            o.addProperty("etime", Store.str(t, "etime"));
            o.addProperty("range", range(store, t));
            o.addProperty("role", role(t, pid));
            task.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("task", task);
        return Reply.ok(data);
    }

    /** 59: the task's buildings by area, each unit done once all its rooms are read. */
    private static Reply buildings(Request req) {
        Store store = req.store();
        JsonObject task = store.byId("meter_tasks", req.get("task_id"));
        if (task == null) {
            return Reply.fail(400, "任务不存在");
        }
        JsonArray buildList = new JsonArray();
        for (JsonObject area : taskAreas(store, task)) {
            JsonArray building = new JsonArray();
            for (JsonObject b : taskBuildings(store, task)) {
                if (!Store.str(b, "area_id").equals(Store.str(area, "id"))) {
                    continue;
                }
                List<String> units = new ArrayList<>();
                for (JsonObject room : rooms(store, Store.str(b, "id"), null)) {
                    if (!units.contains(Store.str(room, "unit"))) {
                        units.add(Store.str(room, "unit"));
                    }
                }
                JsonArray unit = new JsonArray();
                for (String num : units) {
                    boolean done = true;
                    for (JsonObject room : rooms(store, Store.str(b, "id"), num)) {
                        done &= reading(store, Store.str(task, "id"), Store.str(room, "id")) != null;
                    }
                    JsonObject u = new JsonObject();
                    u.addProperty("num", num);
                    u.addProperty("done", done ? 1 : 0);
                    unit.add(u);
                }
                JsonObject o = new JsonObject();
                o.addProperty("id", Store.str(b, "id"));
                o.addProperty("num", Store.str(b, "num"));
                o.add("unit", unit);
                building.add(o);
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", Store.str(area, "id"));
            o.addProperty("name", Store.str(area, "name"));
            o.add("building", building);
            buildList.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("build_list", buildList);
        return Reply.ok(data);
    }

    /** 60: the rooms of one building unit by floor, each done once it has a reading in the task. */
    private static Reply rooms(Request req) {
        Store store = req.store();
        JsonObject task = store.byId("meter_tasks", req.get("task_id"));
        if (task == null || !buildIds(task).contains(req.get("building_id"))) {
            return Reply.fail(400, "任务中没有这栋楼");
        }
        List<JsonObject> list = rooms(store, req.get("building_id"), req.get("unit"));
        if (list.isEmpty()) {
            return Reply.fail(400, "该单元没有房间");
        }
        JsonArray roomList = new JsonArray();
        JsonObject floor = null;
        for (JsonObject room : list) {
            if (floor == null || !Store.str(floor, "num").equals(Store.str(room, "floor"))) {
                floor = new JsonObject();
                floor.addProperty("num", Store.str(room, "floor"));
                floor.add("room", new JsonArray());
                roomList.add(floor);
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", Store.str(room, "id"));
            o.addProperty("num", Store.str(room, "num"));
            o.addProperty("done", reading(store, Store.str(task, "id"), Store.str(room, "id")) != null ? 1 : 0);
            floor.getAsJsonArray("room").add(o);
        }
        JsonObject data = new JsonObject();
        data.add("room_list", roomList);
        return Reply.ok(data);
    }

    /** 61: a room's reading in the task, its previous reading and the meter type. */
    private static Reply roomMeter(Request req) {
        Store store = req.store();
        JsonObject task = store.byId("meter_tasks", req.get("task_id"));
        JsonObject room = taskRoom(store, task, req.get("house_property_id"));
        if (room == null) {
            return Reply.fail(400, "任务中没有这个房间");
        }
        JsonObject data = new JsonObject();
        data.addProperty("reading", Store.str(reading(store, Store.str(task, "id"), Store.str(room, "id")), "reading"));
        data.addProperty("last_reading", lastReading(store, task, Store.str(room, "id")));
        data.addProperty("meter", Store.str(store.byId("meter_types", Store.str(task, "meter_id")), "name"));
        return Reply.ok(data);
    }

    /** 62: stores (or replaces) a room's reading while the task is open; not below the last one. */
    private static Reply saveReading(Request req) {
        Store store = req.store();
        JsonObject task = store.byId("meter_tasks", req.get("task_id"));
        JsonObject room = taskRoom(store, task, req.get("house_property_id"));
        if (room == null) {
            return Reply.fail(400, "任务中没有这个房间");
        }
        if (!open(task)) {
            return Reply.fail(400, "任务已完成，数据无法更改");
        }
        BigDecimal value = number(req.get("reading"));
        if (value == null) {
            return Reply.fail(400, "请输入正确的抄表数据");
        }
        BigDecimal last = number(lastReading(store, task, Store.str(room, "id")));
        if (last != null && value.compareTo(last) < 0) {
            return Reply.fail(400, "填写数据小于上期，请核对！");
        }
        JsonObject reading = reading(store, Store.str(task, "id"), Store.str(room, "id"));
        if (reading == null) {
            reading = new JsonObject();
            reading.addProperty("task_id", Store.str(task, "id"));
            reading.addProperty("room_id", Store.str(room, "id"));
            store.insert("meter_readings", reading);
        }
        reading.addProperty("reading", req.get("reading").trim());
        reading.addProperty("pid", req.get("pid"));
        reading.addProperty("time", Store.nowText());
        return Reply.ok();
    }

    /** 63: the recorder sends a fully read task to review (status 1); 1273 while a room is unread. */
    private static Reply complete(Request req) {
        Store store = req.store();
        JsonObject task = store.byId("meter_tasks", req.get("task_id"));
        if (task == null || role(task, req.get("pid")) != 1) {
            return Reply.fail(400, "只有抄表人可以完成任务");
        }
        if (!open(task)) {
            return Reply.fail(400, "任务已完成");
        }
        for (JsonObject b : taskBuildings(store, task)) {
            for (JsonObject room : rooms(store, Store.str(b, "id"), null)) {
                if (reading(store, Store.str(task, "id"), Store.str(room, "id")) == null) {
                    return Reply.fail(1273, "还有房间未抄表");
                }
            }
        }
        task.addProperty("status", "1");
        task.addProperty("etime", Store.nowText());
        return Reply.ok();
    }

    /** 64: meter types, the maintenance staff as recorders and helpers, and the community's buildings. */
    private static Reply createForm(Request req) {
        Store store = req.store();
        JsonArray meter = new JsonArray();
        for (JsonObject m : store.list("meter_types")) {
            JsonObject o = new JsonObject();
            o.addProperty("id", Store.str(m, "id"));
            o.addProperty("name", Store.str(m, "name"));
            meter.add(o);
        }
        JsonArray staff = new JsonArray();
        for (JsonObject s : store.find("staff", s -> Store.str(s, "property_admin_id").equals(req.get("property_admin_id"))
                && (Store.str(s, "position").equals("6") || Store.str(s, "position").equals("7")))) {
            JsonObject o = new JsonObject();
            o.addProperty("id", Store.str(s, "id"));
            o.addProperty("staff_name", Store.str(s, "staff_name"));
            staff.add(o);
        }
        JsonArray areas = new JsonArray();
        for (JsonObject area : store.find("meter_areas", a -> Store.str(a, "shequ_id").equals(req.get("shequ_id")))) {
            JsonArray buildings = new JsonArray();
            for (JsonObject b : store.find("meter_buildings", b -> Store.str(b, "area_id").equals(Store.str(area, "id")))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", Store.str(b, "id"));
                o.addProperty("floor", Store.str(b, "num"));
                buildings.add(o);
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", Store.str(area, "id"));
            o.addProperty("community_name", Store.str(area, "name"));
            o.add("class", buildings);
            areas.add(o);
        }
        JsonObject house = new JsonObject();
        house.addProperty("community_name", Store.str(store.byId("communities", req.get("shequ_id")), "name"));
        house.add("class", areas);
        JsonObject data = new JsonObject();
        data.add("meter", meter);
        data.add("recorder", staff);
        data.add("helper", staff.deepCopy());
        data.add("house", house);
        return Reply.ok(data);
    }

    /**
     * 65: a new task to read (status 0). 1274 when a chosen building already has a task of the same
     * meter type for that month, or one still open.
     */
    private static Reply create(Request req) {
        Store store = req.store();
        List<String> build = Arrays.asList(req.get("build").split(","));
        if (store.byId("meter_types", req.get("meter_id")) == null || !req.get("account_month").matches("\\d{4}-\\d{2}")
                || store.byId("staff", req.get("recorder")) == null || store.byId("staff", req.get("helper")) == null) {
            return Reply.fail(400, "参数错误");
        }
        for (String id : build) {
            if (store.byId("meter_buildings", id) == null) {
                return Reply.fail(400, "参数错误");
            }
        }
        for (JsonObject t : store.list("meter_tasks")) {
            if (Store.str(t, "meter_id").equals(req.get("meter_id"))
                    && (Store.str(t, "account_month").equals(req.get("account_month")) || open(t))
                    && !Collections.disjoint(buildIds(t), build)) {
                return Reply.fail(1274, "你选择的楼号已经存在抄表任务");
            }
        }
        JsonObject task = new JsonObject();
        task.addProperty("property_admin_id", req.get("property_admin_id"));
        task.addProperty("meter_id", req.get("meter_id"));
        task.addProperty("account_month", req.get("account_month"));
        task.addProperty("build", req.get("build"));
        task.addProperty("recorder", req.get("recorder"));
        task.addProperty("helper", req.get("helper"));
        task.addProperty("status", "0");
        task.addProperty("ctime", Store.nowText());
        task.addProperty("etime", "");
        store.insert("meter_tasks", task);
        JsonObject data = new JsonObject();
        data.addProperty("id", Store.str(task, "id"));
        return Reply.ok(data);
    }

    /** 66: the task's areas and its room readings (previous and current), by area and room number. */
    private static Reply taskDetail(Request req) {
        Store store = req.store();
        JsonObject task = store.byId("meter_tasks", req.get("task_id"));
        if (task == null) {
            return Reply.fail(400, "任务不存在");
        }
        JsonArray community = new JsonArray();
        for (JsonObject area : taskAreas(store, task)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", Store.str(area, "id"));
            o.addProperty("name", Store.str(area, "name"));
            community.add(o);
        }
        String areaId = req.get("community_id");
        String room = req.get("room").trim();
        List<JsonObject> records = new ArrayList<>();
        for (JsonObject b : taskBuildings(store, task)) {
            JsonObject area = store.byId("meter_areas", Store.str(b, "area_id"));
            if (!areaId.isEmpty() && !areaId.equals(Store.str(area, "id"))) {
                continue;
            }
            for (JsonObject r : rooms(store, Store.str(b, "id"), null)) {
                JsonObject reading = reading(store, Store.str(task, "id"), Store.str(r, "id"));
                if (reading == null || !Store.str(r, "num").contains(room)) {
                    continue;
                }
                JsonObject o = new JsonObject();
                o.addProperty("area_name", Store.str(area, "name"));
                o.addProperty("house_name", Store.str(b, "num") + "号楼" + Store.str(r, "unit") + "单元" + Store.str(r, "num"));
                o.addProperty("history_num", lastReading(store, task, Store.str(r, "id")));
                o.addProperty("cur_num", Store.str(reading, "reading"));
                records.add(o);
            }
        }
        JsonObject data = new JsonObject();
        data.add("community", community);
        data.add("record", Store.array(Store.page(records, req.getInt("page", 1), PAGE_SIZE)));
        return Reply.ok(data);
    }

    /** 1 when pid records the task, 2 when pid helps, 0 otherwise. */
    private static int role(JsonObject task, String pid) {
        return Store.str(task, "recorder").equals(pid) ? 1 : Store.str(task, "helper").equals(pid) ? 2 : 0;
    }

    private static boolean open(JsonObject task) {
        return Store.str(task, "status").equals("0") || Store.str(task, "status").equals("2");
    }

    private static String staffName(Store store, String id) {
        return Store.str(store.byId("staff", id), "staff_name");
    }

    private static List<String> buildIds(JsonObject task) {
        return Arrays.asList(Store.str(task, "build").split(","));
    }

    private static List<JsonObject> taskBuildings(Store store, JsonObject task) {
        List<String> ids = buildIds(task);
        return store.find("meter_buildings", b -> ids.contains(Store.str(b, "id")));
    }

    private static List<JsonObject> taskAreas(Store store, JsonObject task) {
        List<String> ids = new ArrayList<>();
        for (JsonObject b : taskBuildings(store, task)) {
            ids.add(Store.str(b, "area_id"));
        }
        return store.find("meter_areas", a -> ids.contains(Store.str(a, "id")));
    }

    /** "一期 3号楼,5号楼;二期 8号楼": the task's buildings by area. */
    private static String range(Store store, JsonObject task) {
        StringBuilder sb = new StringBuilder();
        for (JsonObject area : taskAreas(store, task)) {
            sb.append(sb.length() > 0 ? ";" : "").append(Store.str(area, "name")).append(' ');
            String sep = "";
            for (JsonObject b : taskBuildings(store, task)) {
                if (Store.str(b, "area_id").equals(Store.str(area, "id"))) {
                    sb.append(sep).append(Store.str(b, "num")).append("号楼");
                    sep = ",";
                }
            }
        }
        return sb.toString();
    }

    /** A building's rooms (of one unit when unit is not null) by unit, floor and number. */
    private static List<JsonObject> rooms(Store store, String buildingId, String unit) {
        List<JsonObject> list = store.find("meter_rooms", r -> Store.str(r, "building_id").equals(buildingId)
                && (unit == null || Store.str(r, "unit").equals(unit)));
        list.sort(Comparator.comparingLong((JsonObject r) -> Store.num(r, "unit", 0))
                .thenComparingLong(r -> Store.num(r, "floor", 0)).thenComparingLong(r -> Store.num(r, "num", 0)));
        return list;
    }

    /** The room when it lies in one of the task's buildings, else null. */
    private static JsonObject taskRoom(Store store, JsonObject task, String roomId) {
        JsonObject room = store.byId("meter_rooms", roomId);
        return task == null || room == null || !buildIds(task).contains(Store.str(room, "building_id")) ? null : room;
    }

    private static JsonObject reading(Store store, String taskId, String roomId) {
        List<JsonObject> list = store.find("meter_readings", r -> Store.str(r, "task_id").equals(taskId)
                && Store.str(r, "room_id").equals(roomId));
        return list.isEmpty() ? null : list.get(0);
    }

    /** The room's reading in the latest task of the same meter type from an earlier month, or "". */
    private static String lastReading(Store store, JsonObject task, String roomId) {
        String month = Store.str(task, "account_month");
        JsonObject best = null;
        String bestMonth = "";
        for (JsonObject t : store.find("meter_tasks", t -> Store.str(t, "meter_id").equals(Store.str(task, "meter_id"))
                && Store.str(t, "account_month").compareTo(month) < 0)) {
            JsonObject r = reading(store, Store.str(t, "id"), roomId);
            if (r != null && Store.str(t, "account_month").compareTo(bestMonth) > 0) {
                best = r;
                bestMonth = Store.str(t, "account_month");
            }
        }
        return Store.str(best, "reading");
    }

    private static BigDecimal number(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
