/*
 * Maps a batch-assign reply whose data is an array of work orders. Fields are read-only except
 * ischeck, which has only a setter.
 */
package com.quararo.androidproperty.bean;

import java.util.List;

/**
 * 批量指派的工单列表：整个回复，data 为工单列表
 */
public class MoreAllotBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * 一张工单；ischeck 只在本地用，记录是否勾选
     */
    public static class DataBean {

        private String id;
        private String detail_desc;
        private String type;
        private String ctime;
        private String address;
        /**
         * Text rather than boolean and with no getter, so the stored selection cannot be read back
         * through this class.
         */
        private String ischeck;

        public String getId() {
            return id;
        }

        public String getDetail_desc() {
            return detail_desc;
        }

        public String getType() {
            return type;
        }

        public String getCtime() {
            return ctime;
        }

        public String getAddress() {
            return address;
        }

        public void setIscheck(String ischeck) {
            this.ischeck = ischeck;
        }
    }
}
