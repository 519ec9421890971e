/*
 * Read-only record of one notice with no setters: its id, its text and an int display flag.
 */
package com.prilerix.hxpczd.bean;

/**
 * 医生自己的公告（dtNoticeDetail）。isShow 为 1 表示显示
 */
public class DoctorNotice {

    private String dtNotice_id;
    private String content;
    private int isShow;

    public String getDtNotice_id() {
        return dtNotice_id;
    }

    public String getContent() {
        return content;
    }

    public int getIsShow() {
        return isShow;
    }
}
