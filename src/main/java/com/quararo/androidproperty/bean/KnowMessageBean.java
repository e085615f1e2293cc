/*
 * Holds two owner-related ids that are read back with getters; nothing in the class assigns them.
 */
package com.quararo.androidproperty.bean;

/**
 * 业主信息页面的入参（Intent 中的 "json"）
 */
public class KnowMessageBean {

    private String owner_id;
    private String house_property_id;

    public String getOwner_id() {
        return owner_id;
    }

    public String getHouse_property_id() {
        return house_property_id;
    }
}
