/*
 * Holds the complaint-and-praise list reply: one DataBean carrying three count strings and a list
 * of InfoBean rows. Counts are kept as text, so they can be shown directly but must be parsed
 * before any arithmetic. Each row repeats most detail fields and adds a work number and address.
 * Like the rest of the class, rows expose getters only.
 */
package com.quararo.androidproperty.bean;

import java.util.List;

/**
 * 投诉表扬列表：整个回复，data 含三个计数（全部、投诉、表扬）和 info 列表
 */
public class ComplaintsBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Nothing in the names ties each count to its category; only their order in the class
         * comment does, so keep that order in step if a field is renamed.
         */
        private String count1;
        private String count2;
        private String count3;
        private List<InfoBean> info;

        public String getCount1() {
            return count1;
        }

        public String getCount2() {
            return count2;
        }

        public String getCount3() {
            return count3;
        }

        public List<InfoBean> getInfo() {
            return info;
        }

        /**
         * 一条投诉或表扬；type 1 投诉 / 2 表扬；images 为逗号分隔的图片地址
         */
        public static class InfoBean {

            private String id;
            private String table;
            private String avatar;
            private String work_number;
            private String name;
            private String mobile;
            private String address;
            private String con;
            private String admin_content;
            private String ctime;
            /**
             * Text, so compare it with "1" or "2" using equals rather than as a number.
             */
            private String type;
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

            public String getWork_number() {
                return work_number;
            }

            public String getName() {
                return name;
            }

            public String getMobile() {
                return mobile;
            }

            public String getAddress() {
                return address;
            }

            public String getCon() {
                return con;
            }

            public String getAdmin_content() {
                return admin_content;
            }

            public String getCtime() {
                return ctime;
            }

            public String getType() {
                return type;
            }

            public String getImages() {
                return images;
            }
        }
    }
}
