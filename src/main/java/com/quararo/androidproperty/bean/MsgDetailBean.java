/*
 * Maps a message-detail reply into one DataBean with a title, time and body. The body must be
 * Base64-decoded before display, e.g. with android.util.Base64.decode.
 */
package com.quararo.androidproperty.bean;

/**
 * 消息详情：整个回复，data 为单个对象；con 为 Base64 文本
 */
public class MsgDetailBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String title;
        private String ctime;
        private String con;

        public String getTitle() {
            return title;
        }

        public String getCtime() {
            return ctime;
        }

        public String getCon() {
            return con;
        }
    }
}
