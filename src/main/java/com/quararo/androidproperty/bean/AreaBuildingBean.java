/*
 * Holds a three-level tree in which each Area owns a list of Building objects and each Building
 * owns a list of BuildingUnit objects. Every level is a mutable holder with one getter and one
 * setter per field and no logic of its own. Callers build the tree by creating each parent and
 * then setting its child list. The outer class has no members and only groups the nested types.
 */
package com.quararo.androidproperty.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 区域 > 楼号 > 单元，由页面从 JSON 手工组装；Area 列表经 Intent 传递，所以各层都可序列化
 */
public class AreaBuildingBean {

    /**
     * 区域（小区分期）
     */
    public static class Area implements Serializable {

        /**
         * Each setter keeps the reference it is given, so later changes to a list passed in show
         * through the matching getter.
         */
        private String id;
        private String name;
        /**
         * Java serialization of an Area only succeeds if the List implementation stored here is
         * itself serializable; the Building and BuildingUnit element types already are.
         */
        private List<Building> buildList;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<Building> getBuildList() {
            return buildList;
        }

        public void setBuildList(List<Building> buildList) {
            this.buildList = buildList;
        }

        /**
         * 楼号；state 为 1 表示已选
         */
        public static class Building implements Serializable {

            private String id;
            private String num;
            /**
             * An int that stays 0 until set, so a building counts as not selected unless 1 is
             * stored.
             */
            private int state;
            private List<BuildingUnit> data;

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

            public int getState() {
                return state;
            }

            public void setState(int state) {
                this.state = state;
            }

            public List<BuildingUnit> getData() {
                return data;
            }

            public void setData(List<BuildingUnit> data) {
                this.data = data;
            }

            /**
             * 单元；done 为 1 表示已抄完
             */
            public static class BuildingUnit implements Serializable {

                private String id;
                private String num;
                /**
                 * Also 0 until set, so a unit reads as unfinished unless 1 is stored.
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
}
