/*
 * Carries the extra fields of a push message as mutable text. Most fields have both a getter and a
 * setter. shop_id, merchant_id and property_id have setters only, so their values cannot be read
 * back through this class.
 */
package com.quararo.androidproperty.bean;

/**
 * 推送附加数据；type 决定打开哪个页面
 */
public class JpushBean {

    /**
     * Text, so choosing a page means comparing strings; a null type matches no literal.
     */
    private String type;
    private String id;
    private String owner_id;
    private String owner_nickname;
    private String shop_id;
    private String merchant_id;
    private String property_id;
    private String call_security_id;
    private String table;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOwner_id() {
        return owner_id;
    }

    public void setOwner_id(String owner_id) {
        this.owner_id = owner_id;
    }

    public String getOwner_nickname() {
        return owner_nickname;
    }

    public void setOwner_nickname(String owner_nickname) {
        this.owner_nickname = owner_nickname;
    }

    /**
     * This field and the next two have no getter, so values set here are kept but not readable
     * through this class.
     */
    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public void setMerchant_id(String merchant_id) {
        this.merchant_id = merchant_id;
    }

    public void setProperty_id(String property_id) {
        this.property_id = property_id;
    }

    public String getCall_security_id() {
        return call_security_id;
    }

    public void setCall_security_id(String call_security_id) {
        this.call_security_id = call_security_id;
    }

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }
}
