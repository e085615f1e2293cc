/*
 * Maps an owner-information reply into a status code and one DataBean. The DataBean groups an
 * OwnerBean, room number, address, plate list and RegionBean. All members are getter-only, and
 * status is an int, so a missing value reads as 0.
 */
package com.quararo.androidproperty.bean;

import java.util.List;

/**
 * 业主信息：整个回复，data 含业主、房间、地址、车牌和所在地区
 */
public class KnowOwnerMessageBean {

    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private OwnerBean owner;
        private String room_number;
        private String address;
        /**
         * Each entry is one plate string; the list is null, not empty, while it has never been
         * set.
         */
        private List<String> plate;
        private RegionBean region;

        public OwnerBean getOwner() {
            return owner;
        }

        public String getRoom_number() {
            return room_number;
        }

        public String getAddress() {
            return address;
        }

        public List<String> getPlate() {
            return plate;
        }

        public RegionBean getRegion() {
            return region;
        }

        public static class OwnerBean {

            private String avatar;
            private String nickname;
            private String mobile;

            public String getAvatar() {
                return avatar;
            }

            public String getNickname() {
                return nickname;
            }

            public String getMobile() {
                return mobile;
            }
        }

        /**
         * 省、市、区，页面拼接显示
         */
        public static class RegionBean {

            /**
             * Any of the three may be null, and joining a null with + produces the text "null", so
             * check each one before joining.
             */
            private String province;
            private String city;
            private String area;

            public String getProvince() {
                return province;
            }

            public String getCity() {
                return city;
            }

            public String getArea() {
                return area;
            }
        }
    }
}
