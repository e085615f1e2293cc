/*
 * Builds fault-tracking work orders by hand from org.json objects. The static parser walks the
 * list array and copies each field into a new instance. The instance fields have no setters, so
 * this parser is the only code shown that gives them values. The getters then return the copied
 * text unchanged.
 */
package com.quararo.androidproperty.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 故障跟踪工单，列表在回复 data 的 "list" 数组里
 */
public class FaultTrackBeanData {

    private String id;
    private String work_number;
    private String address;
    private String ctime;
    private String status;
    private String detail_desc;
    /**
     * 每个图片地址带引号、逗号相连（JSONArray.join(",") 的写法），页面去掉引号和转义后显示
     */
    private String images;

    // 解析 data.list；没有 list 时返回空列表
    public static List<FaultTrackBeanData> getListFromJsonObject(JSONObject data) {
        // A new list is made on every call, including the early return, so callers can add to or
        // sort it without affecting other results.
        List<FaultTrackBeanData> list = new ArrayList<>();
        JSONArray array = data.optJSONArray("list");
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            // Entries that are not objects, such as numbers or strings, are skipped, so the result
            // can be shorter than the array.
            if (object == null) {
                continue;
            }
            FaultTrackBeanData bean = new FaultTrackBeanData();
            // optString gives an empty string for a missing key, so these fields are not left null
            // when the key is absent.
            bean.id = object.optString("id");
            bean.work_number = object.optString("work_number");
            bean.address = object.optString("address");
            bean.ctime = object.optString("ctime");
            bean.status = object.optString("status");
            bean.detail_desc = object.optString("detail_desc");
            // images 为图片地址数组时按页面的写法拼接，为字符串时原样保留
            JSONArray images = object.optJSONArray("images");
            try {
                // For ["a.jpg","b.jpg"], join gives "a.jpg" and "b.jpg" each wrapped in quotes and
                // separated by a comma; a plain string value is kept as is.
                bean.images = images != null ? images.join(",") : object.optString("images");
            } catch (JSONException e) {
                // join can throw JSONException; this leaves images empty so the rest of the record
                // is still kept.
                bean.images = "";
            }
            list.add(bean);
        }
        return list;
    }

    public String getId() {
        return id;
    }

    public String getWork_number() {
        return work_number;
    }

    public String getAddress() {
        return address;
    }

    public String getCtime() {
        return ctime;
    }

    public String getStatus() {
        return status;
    }

    public String getDetail_desc() {
        return detail_desc;
    }

    public String getImages() {
        return images;
    }
}
