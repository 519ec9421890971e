/*
 * Read-only data for one friend request, adding a request time and a verification message to what
 * NewContacts carries.
 */
package com.prilerix.hxpczd.bean;

/**
 * 好友申请（newMyDoctorsOrPatients 列表项），另含申请时间（秒）和验证信息
 */
public class NewFriendsBean extends NewContacts {

    private int createTime;
    private String verifyMsg;

    public int getCreateTime() {
        return createTime;
    }

    public String getVerifyMsg() {
        return verifyMsg;
    }
}
