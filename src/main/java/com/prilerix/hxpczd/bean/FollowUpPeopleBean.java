/*
 * Read-only row data for one follow-up contact; count is an int that stays 0 when not filled, and
 * every other field is a String.
 */
package com.prilerix.hxpczd.bean;

/**
 * 随访对象（followUpPeople 列表项）：对方电话、姓名、备注、头像和随访数
 */
public class FollowUpPeopleBean {

    private String recipient;
    private String name;
    private String note;
    private String photo;
    private int count;

    public String getRecipient() {
        return recipient;
    }

    public String getName() {
        return name;
    }

    public String getNote() {
        return note;
    }

    public String getPhoto() {
        return photo;
    }

    public int getCount() {
        return count;
    }
}
