package com.quararo.androidproperty.bean;

/**
 * 指派工单（页面只声明了字段，未使用任何成员）
 */
public class AllotOrderBean {
}
