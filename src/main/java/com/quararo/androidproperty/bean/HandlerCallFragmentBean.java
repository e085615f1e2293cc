/*
 * Maps a call-list reply whose data is directly an array of DataBean records. Each record exposes
 * read-only text for the description, owner name and phone, address and images.
 */
package com.quararo.androidproperty.bean;

import java.util.List;

/**
 * 呼叫保安/保洁列表：整个回复，data 为记录列表
 */
public class HandlerCallFragmentBean {

    /**
     * Nothing in this class assigns the list, so it stays null unless set from outside; check it
     * before iterating.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * 一条呼叫记录；images 为逗号分隔的图片地址
     */
    public static class DataBean {

        private String id;
        private String detail_desc;
        private String owner_name;
        private String owner_phone;
        private String address;
        private String images;

        public String getId() {
            return id;
        }

        public String getDetail_desc() {
            return detail_desc;
        }

        public String getOwner_name() {
            return owner_name;
        }

        public String getOwner_phone() {
            return owner_phone;
        }

        public String getAddress() {
            return address;
        }

        public String getImages() {
            return images;
        }
    }
}
