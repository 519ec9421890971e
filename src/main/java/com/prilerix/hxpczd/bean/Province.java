/*
 * Read-only province entry; AddressInitTask matches its ProID against City.getProID to list that
 * province's cities.
 */
package com.prilerix.hxpczd.bean;

/**
 * 省（assets/pro.json）：name, ProID
 */
public class Province {

    private String name;
    private int ProID;

    public String getName() {
        return name;
    }

    public int getProID() {
        return ProID;
    }
}
