/*
 * Holds one inspection point as mutable text fields with a getter and setter each, plus a list of
 * photo paths. Callers fill it one setter at a time.
 */
package com.quararo.androidproperty.bean;

import java.util.List;

/**
 * 巡检点，由任务详情页面从 JSON 手工组装；option "0" 未检 / "1" 正常 / "2" 异常
 */
public class InspectPointBean {

    private String id;
    /**
     * Kept as text, so compare it with "0", "1" or "2" using equals rather than ==.
     */
    private String option;
    private String remark;
    private String point;
    /**
     * Null until set; the setter keeps the caller's list itself rather than a copy.
     */
    private List<String> secondPics;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    /**
     * 该巡检点的照片（网络地址或本地路径）
     */
    public List<String> getSecondPics() {
        return secondPics;
    }

    public void setSecondPics(List<String> secondPics) {
        this.secondPics = secondPics;
    }
}
