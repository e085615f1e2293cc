/*
 * Maps a work-order detail reply into one DataBean with owner, status, address, rating and image
 * fields, all getter-only. Apart from is_ban, every field is text, so status codes and ratings
 * must be parsed or compared as strings.
 */
package com.quararo.androidproperty.bean;

/**
 * 工单详情：整个回复，data 为单个对象
 */
public class OrderDetailBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * is_ban 为 2 表示业主已解绑小区、不能沟通；星级为数字文本；images 为逗号分隔的图片地址
     */
    public static class DataBean {

        private String id;
        private String owner_id;
        private String property_id;
        /**
         * An int that defaults to 0, so a missing value never matches 2, the value that blocks
         * chat.
         */
        private int is_ban;
        private String name;
        private String mobile;
        /**
         * Text, unlike is_ban; compare it with "1" using equals.
         */
        private String is_qian;
        private String type;
        private String status;
        /**
         * start_time and ctime are both plain text, and no format is enforced here.
         */
        private String start_time;
        private String work_number;
        private String detail_desc;
        private String ctime;
        private String address;
        private String satisfied;
        private String con;
        private String images;
        private String attitude_xing;
        /**
         * Star ratings are digits, e.g. Integer.parseInt("4") gives 4; parseInt throws
         * NumberFormatException on null or empty input, so guard before parsing.
         */
        private String quality_xing;

        public String getId() {
            return id;
        }

        public String getOwner_id() {
            return owner_id;
        }

        public String getProperty_id() {
            return property_id;
        }

        public int getIs_ban() {
            return is_ban;
        }

        public String getName() {
            return name;
        }

        public String getMobile() {
            return mobile;
        }

        public String getIs_qian() {
            return is_qian;
        }

        public String getType() {
            return type;
        }

        public String getStatus() {
            return status;
        }

        public String getStart_time() {
            return start_time;
        }

        public String getWork_number() {
            return work_number;
        }

        public String getDetail_desc() {
            return detail_desc;
        }

        public String getCtime() {
            return ctime;
        }

        public String getAddress() {
            return address;
        }

        public String getSatisfied() {
            return satisfied;
        }

        public String getCon() {
            return con;
        }

        public String getImages() {
            return images;
        }

        public String getAttitude_xing() {
            return attitude_xing;
        }

        public String getQuality_xing() {
            return quality_xing;
        }
    }
}
