package com.quararo.androidproperty.bean;

/**
 * 待完成巡检任务（页面只声明了字段，未使用任何成员）
 */
public class InspectTask_TodoBean {
}
