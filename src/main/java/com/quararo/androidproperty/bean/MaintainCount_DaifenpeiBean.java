/*
 * Maps a work-order list reply whose data is an array of DataBean entries, each exposing only
 * getters over text fields.
 */
package com.quararo.androidproperty.bean;

import java.util.List;

/**
 * 工单列表：整个回复，data 为工单列表
 */
public class MaintainCount_DaifenpeiBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * 一张工单；status、type 为数字文本，is_qian 为 "1" 表示已签到，images 为逗号分隔的图片地址
     */
    public static class DataBean {

        private String id;
        private String work_number;
        private String type;
        /**
         * status and type are text codes, so they need equals against string literals, or parsing,
         * before any numeric comparison.
         */
        private String status;
        private String ctime;
        private String detail_desc;
        private String images;
        private String address;
        /**
         * A missing value stays null, which differs from both "1" and "0"; "1".equals(value)
         * handles null without throwing.
         */
        private String is_qian;

        public String getId() {
            return id;
        }

        public String getWork_number() {
            return work_number;
        }

        public String getType() {
            return type;
        }

        public String getStatus() {
            return status;
        }

        public String getCtime() {
            return ctime;
        }

        public String getDetail_desc() {
            return detail_desc;
        }

        public String getImages() {
            return images;
        }

        public String getAddress() {
            return address;
        }

        public String getIs_qian() {
            return is_qian;
        }
    }
}
