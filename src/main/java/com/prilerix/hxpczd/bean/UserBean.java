/*
 * Carries a phone number and a password that are set once in the constructor and have no getters.
 */
package com.prilerix.hxpczd.bean;

/**
 * 注册请求体：{phone, password}
 */
public class UserBean {

    private String phone;
    private String password;

    public UserBean(String phone, String password) {
        this.phone = phone;
        this.password = password;
    }
}
