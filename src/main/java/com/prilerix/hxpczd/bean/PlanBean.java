/*
 * Read-only record of one follow-up plan; createTime stays a String, so callers must parse it
 * before doing any time arithmetic on it.
 */
package com.prilerix.hxpczd.bean;

/**
 * 随访方案（planList 列表项）。createTime 为秒，字符串形式
 */
public class PlanBean {

    private String plan_id;
    private String title;
    private String createTime;

    public String getPlan_id() {
        return plan_id;
    }

    public String getTitle() {
        return title;
    }

    public String getCreateTime() {
        return createTime;
    }
}
