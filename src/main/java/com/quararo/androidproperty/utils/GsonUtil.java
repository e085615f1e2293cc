package com.quararo.androidproperty.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Gson helpers for the reply texts. Nothing here throws: unreadable input gives null for a bean,
 * an empty mutable list for an array, 0 for a number and "" for a text.
 */
public class GsonUtil {

    private static final Gson gson = new Gson();

    /**
     * The member under key, or null when the text is no object or has no such member.
     */
    private static JsonElement getMember(String json, String key) {
        try {
            JsonElement root = JsonParser.parseString(json);
            if (root.isJsonObject()) {
                JsonElement member = ((JsonObject) root).get(key);
                if (member != null && !member.isJsonNull()) {
                    return member;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The object under key as a bean, or null when it is missing or unreadable.
     */
    public static <T> T gsonToBean(String json, String key, Class<T> cls) {
        try {
            JsonElement member = getMember(json, key);
            return member == null ? null : gson.fromJson(member, cls);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The array under key as a mutable list; empty when it is missing or unreadable.
     */
    public static <T> List<T> gsonToArray(String json, String key, Class<T[]> cls) {
        return toList(getMember(json, key), cls);
    }

    /**
     * A bare JSON array as a mutable list; empty when it is unreadable.
     */
    public static <T> List<T> gsonToArray(String json, Class<T[]> cls) {
        try {
            return toList(JsonParser.parseString(json), cls);
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    private static <T> List<T> toList(JsonElement array, Class<T[]> cls) {
        List<T> list = new ArrayList<>();
        try {
            if (array != null && array.isJsonArray()) {
                T[] items = gson.fromJson(array, cls);
                if (items != null) {
                    list.addAll(Arrays.asList(items));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The number under key; a numeric text such as "200" counts too. 0 when missing or unreadable.
     */
    public static int getInt(String json, String key) {
        try {
            JsonElement member = getMember(json, key);
            return member == null ? 0 : member.getAsInt();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * The value under key as text; "" when missing or null.
     */
    public static String getString(String json, String key) {
        JsonElement member = getMember(json, key);
        if (member == null) {
            return "";
        }
        return member.isJsonPrimitive() ? member.getAsString() : member.toString();
    }

    /**
     * Whether the top-level object has key; false for unreadable input.
     */
    public static boolean containsKey(String json, String key) {
        try {
            JsonElement root = JsonParser.parseString(json);
            return root.isJsonObject() && ((JsonObject) root).has(key);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The object as JSON text.
     */
    public static String gsonString(Object object) {
        return gson.toJson(object);
    }
}
