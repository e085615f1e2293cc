/*
 * Parses meter-reading history from an org.json array into DataBean objects through a static
 * factory, which is the only code that assigns their fields. The outer class has no members and
 * only groups DataBean.
 */
package com.quararo.androidproperty.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 抄表历史记录
 */
public class MeterReadHistoryBean {

    public static class DataBean {
        private String area_name;
        private String house_name;
        private String history_num;
        private String cur_num;

        public String getAreaName() {
            return area_name;
        }

        public String getHouseName() {
            return house_name;
        }

        public String getHistoryNum() {
            return history_num;
        }

        public String getCurNum() {
            return cur_num;
        }

        // 解析 data.record：area_name、house_name、history_num（上次读数）、cur_num（本次读数），缺省为空串
        public static List<DataBean> getListByJsonArray(JSONArray jsonArray) {
            // Returns a new list on each call; a null array gives an empty list rather than null,
            // so callers can iterate without a check.
            List<DataBean> list = new ArrayList<>();
            if (jsonArray == null) {
                return list;
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.optJSONObject(i);
                // Entries that are not objects are skipped, e.g. an array of an object, the number
                // 5 and another object yields two beans.
                if (object == null) {
                    continue;
                }
                DataBean dataBean = new DataBean();
                dataBean.area_name = object.optString("area_name");
                dataBean.house_name = object.optString("house_name");
                dataBean.history_num = object.optString("history_num");
                dataBean.cur_num = object.optString("cur_num");
                list.add(dataBean);
            }
            return list;
        }
    }
}
