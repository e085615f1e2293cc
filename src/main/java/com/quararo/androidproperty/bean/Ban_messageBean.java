/*
 * Maps the message-list reply into a nested read-only shape: the outer object holds one DataBean,
 * which holds a picture string and the list of InfoBean entries. No field has a setter, so values
 * can only be filled by code that writes private fields directly.
 */
package com.quararo.androidproperty.bean;

import java.util.List;

/**
 * 消息列表：整个回复 {"status","msg","data":{"pic","info":[...]}}
 */
public class Ban_messageBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String pic;
        private List<InfoBean> info;

        public String getPic() {
            return pic;
        }

        public List<InfoBean> getInfo() {
            return info;
        }

        /**
         * 一条消息；is_kan 为 1 表示已读
         */
        public static class InfoBean {

            private String id;
            private String type;
            private String title;
            private String ctime;
            /**
             * An int, so a missing value stays 0 and the message counts as not read.
             */
            private int is_kan;

            public String getId() {
                return id;
            }

            public String getType() {
                return type;
            }

            public String getTitle() {
                return title;
            }

            public String getCtime() {
                return ctime;
            }

            public int getIs_kan() {
                return is_kan;
            }
        }
    }
}
