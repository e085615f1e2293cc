// Part of the backend stand-in (stubs/server): the in-memory state, loaded from the seed files.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Named collections of JSON objects (staff, orders, ...). Each seed file on the class path is a
 * JSON object whose members are arrays of objects; collections of the same name in several files
 * are joined. Ids are strings; {@link #insert} gives the next free number.
 */
public class Store {

    private final List<String> seedFiles;
    private final Map<String, List<JsonObject>> collections = new LinkedHashMap<>();

    /** seedFiles: the resource names to load, read again on every {@link #load()}. */
    Store(List<String> seedFiles) {
        this.seedFiles = seedFiles;
    }

    /** Drops everything and loads the seed files again. */
    synchronized void load() {
        collections.clear();
        for (String name : seedFiles) {
            InputStream in = Store.class.getClassLoader().getResourceAsStream(name);
            if (in == null) {
                throw new IllegalStateException("seed file not on the class path: " + name);
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                JsonObject seed = JsonParser.parseReader(reader).getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : seed.entrySet()) {
                    if (!entry.getValue().isJsonArray()) {
                        continue;
                    }
                    List<JsonObject> list = list(entry.getKey());
                    for (JsonElement item : entry.getValue().getAsJsonArray()) {
                        list.add(item.getAsJsonObject().deepCopy());
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + name, e);
            }
        }
    }

    /** The live list of a collection; an unknown name gives a new empty one. */
    public synchronized List<JsonObject> list(String name) {
        List<JsonObject> list = collections.get(name);
        if (list == null) {
            list = new ArrayList<>();
            collections.put(name, list);
        }
        return list;
    }

    /** The objects of a collection that match, in stored order. */
    public synchronized List<JsonObject> find(String name, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list(name)) {
            if (test.test(o)) {
                out.add(o);
            }
        }
        return out;
    }

    /** The first object whose field has the given text, or null. */
    public synchronized JsonObject first(String name, String field, String value) {
        for (JsonObject o : list(name)) {
            if (str(o, field).equals(value)) {
                return o;
            }
        }
        return null;
    }

    /** The object with this id, or null. */
    public JsonObject byId(String name, String id) {
        return first(name, "id", id);
    }

    /** Adds the object, giving it the next free numeric id when it has none. */
    public synchronized JsonObject insert(String name, JsonObject o) {
        List<JsonObject> list = list(name);
        if (str(o, "id").isEmpty()) {
            long max = 0;
            for (JsonObject other : list) {
                try {
                    max = Math.max(max, Long.parseLong(str(other, "id")));
                } catch (NumberFormatException ignored) {
                    // ids that are not numbers don't count
                }
            }
            o.addProperty("id", String.valueOf(max + 1));
        }
        list.add(o);
        return o;
    }

    /** Removes the matching objects; returns how many went. */
    public synchronized int remove(String name, Predicate<JsonObject> test) {
        List<JsonObject> list = list(name);
        int before = list.size();
        list.removeIf(test);
        return before - list.size();
    }

    /** A field as text: "" when missing or null, numbers and booleans as written. */
    public static String str(JsonObject o, String field) {
        if (o == null) {
            return "";
        }
        JsonElement e = o.get(field);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A field as a number, or def when it is missing or not a number. */
    public static long num(JsonObject o, String field, long def) {
        try {
            return Long.parseLong(str(o, field));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Page (1-based) of a list; past the end gives an empty list. */
    public static <T> List<T> page(List<T> all, int page, int pageSize) {
        int from = Math.max(page - 1, 0) * pageSize;
        if (pageSize <= 0 || from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(from + pageSize, all.size())));
    }

    /** A new object with these fields of from, as text. */
    public static JsonObject pick(JsonObject from, String... fields) {
        JsonObject o = new JsonObject();
        for (String f : fields) {
            o.addProperty(f, str(from, f));
        }
        return o;
    }

    /** A list of objects as a JSON array (the same objects, not copies). */
    public static JsonArray array(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        for (JsonObject o : list) {
            array.add(o);
        }
        return array;
    }

    /** Now in Unix seconds. */
    public static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    /** Now as "yyyy-MM-dd HH:mm:ss", the form of the app's time fields. */
    public static String nowText() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
