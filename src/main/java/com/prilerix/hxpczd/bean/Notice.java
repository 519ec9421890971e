/*
 * Serializable read-only record of one doctor notice; no code here assigns its fields, so they
 * keep Java defaults unless something fills them from outside.
 */
package com.prilerix.hxpczd.bean;

import java.io.Serializable;

/**
 * 医生公告（dtNoticeList 列表项）：医生姓名、头像、内容、时间（秒）
 */
public class Notice implements Serializable {

    private String name;
    private String photo;
    private String content;
    private long time;

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }
}
