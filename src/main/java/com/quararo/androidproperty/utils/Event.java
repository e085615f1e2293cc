package com.quararo.androidproperty.utils;

/**
 * EventBus payload. msg tells subscribers what happened ("is_read", "chuli_order", ...); desc
 * only describes it.
 */
public class Event {

    private String msg;
    private String desc;

    public Event(String msg, String desc) {
        this.msg = msg;
        this.desc = desc;
    }

    public String getMsg() {
        return msg;
    }
}
