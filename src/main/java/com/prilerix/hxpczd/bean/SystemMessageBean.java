/*
 * Serializable read-only record of one system message; it carries both a numeric createTime and a
 * ready-made time string, so display code does not have to format the number.
 */
package com.prilerix.hxpczd.bean;

import java.io.Serializable;

/**
 * 系统消息（sysMsgList 列表项）：createTime 秒，time 为显示用的时间文字
 */
public class SystemMessageBean implements Serializable {

    private long createTime;
    private String title;
    private String time;
    private String content;

    public long getCreateTime() {
        return createTime;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }
}
