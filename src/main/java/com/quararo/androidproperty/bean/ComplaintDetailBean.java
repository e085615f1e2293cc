/*
 * Wraps one complaint-or-praise record in a DataBean under data. Every field is a String with only
 * a getter, so codes such as type and the reply time stay text and must be compared as strings.
 */
package com.quararo.androidproperty.bean;

/**
 * 投诉表扬详情：整个回复，data 为单个对象
 */
public class ComplaintDetailBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * type 1 投诉 / 2 表扬；pl_time 为 "0" 表示未回复；images 为逗号分隔的图片地址
     */
    public static class DataBean {

        private String id;
        private String table;
        private String avatar;
        private String name;
        private String mobile;
        private String con;
        private String ctime;
        private String type;
        /**
         * Kept as text, so a missing value is null rather than "0"; a check for the unreplied
         * marker has to handle both.
         */
        private String pl_time;
        private String staff_name;
        private String admin_content;
        /**
         * Splitting on commas gives each address, e.g. "a.jpg,b.jpg" yields two entries, while ""
         * yields one empty entry rather than none.
         */
        private String images;

        public String getId() {
            return id;
        }

        public String getTable() {
            return table;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getName() {
            return name;
        }

        public String getMobile() {
            return mobile;
        }

        public String getCon() {
            return con;
        }

        public String getCtime() {
            return ctime;
        }

        public String getType() {
            return type;
        }

        public String getPl_time() {
            return pl_time;
        }

        public String getStaff_name() {
            return staff_name;
        }

        public String getAdmin_content() {
            return admin_content;
        }

        public String getImages() {
            return images;
        }
    }
}
