/*
 * Holds a two-level tree in which each Floor owns a list of Room objects, both plain mutable
 * holders with one getter and one setter per field. Only Room is serializable, so rooms can travel
 * by Java serialization while a whole Floor cannot.
 */
package com.quararo.androidproperty.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 楼层 > 房间，由抄表页面从 JSON 手工组装；房间列表经 Intent 传递，所以 Room 可序列化
 */
public class FloorRoomBean {

    /**
     * 楼层
     */
    public static class Floor {

        private String id;
        private String num;
        /**
         * Stored by reference as given. A room list sent on by itself needs a serializable List
         * implementation.
         */
        private List<Room> data;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public List<Room> getData() {
            return data;
        }

        public void setData(List<Room> data) {
            this.data = data;
        }

        /**
         * 房间；done 为 1 表示已抄表
         */
        public static class Room implements Serializable {

            private String id;
            private String num;
            /**
             * 0 until set, so a room reads as not read unless 1 is stored.
             */
            private int done;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getNum() {
                return num;
            }

            public void setNum(String num) {
                this.num = num;
            }

            public int getDone() {
                return done;
            }

            public void setDone(int done) {
                this.done = done;
            }
        }
    }
}
