package com.quararo.androidproperty.bean;

/**
 * 排班选中的员工（页面只声明了列表，未使用任何成员）
 */
public class UserCheckBean {
}
