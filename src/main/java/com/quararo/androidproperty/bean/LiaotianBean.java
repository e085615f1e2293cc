/*
 * Maps a chat-history reply whose data is an array of messages. Content, type, ctime and
 * property_img have setters, so entries can be edited or built locally, while avatar is read-only.
 */
package com.quararo.androidproperty.bean;

import java.util.List;

/**
 * 沟通记录：整个回复，data 为消息列表
 */
public class LiaotianBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * 一条消息；content 为 Base64 文本，ctime 为秒，type "1" 为业主发的消息
     */
    public static class DataBean {

        private String content;
        private String type;
        /**
         * Seconds as text; java.util.Date expects milliseconds, so parse and multiply by 1000,
         * e.g. "60" becomes 60000.
         */
        private String ctime;
        private String avatar;
        private String property_img;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getCtime() {
            return ctime;
        }

        public void setCtime(String ctime) {
            this.ctime = ctime;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getProperty_img() {
            return property_img;
        }

        public void setProperty_img(String property_img) {
            this.property_img = property_img;
        }
    }
}
