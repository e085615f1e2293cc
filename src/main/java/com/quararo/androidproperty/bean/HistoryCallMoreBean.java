/*
 * Maps a call-detail reply into one DataBean holding a single InfoBean for the call content and a
 * list of PlBean ratings. All values are text with getters only, so star ratings must be parsed
 * before they can be used as numbers.
 */
package com.quararo.androidproperty.bean;

import java.util.List;

/**
 * 呼叫记录详情：整个回复，data 含 info（呼叫内容）和 pl（评价列表）
 */
public class HistoryCallMoreBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private InfoBean info;
        /**
         * Elements stay in the order the list was filled; nothing here sorts them by ctime.
         */
        private List<PlBean> pl;

        public InfoBean getInfo() {
            return info;
        }

        public List<PlBean> getPl() {
            return pl;
        }

        /**
         * 呼叫内容；images 为逗号分隔的图片地址
         */
        public static class InfoBean {

            private String detail_desc;
            private String owner_name;
            private String owner_phone;
            private String address;
            private String images;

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

        /**
         * 一条评价；两个星级为数字文本
         */
        public static class PlBean {

            private String ctime;
            private String con;
            /**
             * Parse this and the next field before numeric use; Integer.parseInt throws
             * NumberFormatException on an empty, null or non-numeric value.
             */
            private String quality_xing;
            private String attitude_xing;

            public String getCtime() {
                return ctime;
            }

            public String getCon() {
                return con;
            }

            public String getQuality_xing() {
                return quality_xing;
            }

            public String getAttitude_xing() {
                return attitude_xing;
            }
        }
    }
}
