/*
 * Read-only district record: its name and the id of the city containing it.
 */
package com.prilerix.hxpczd.bean;

/**
 * 区县（assets/county.json）：DisName, CityID
 */
public class County {

    private String DisName;
    private int CityID;

    public String getDisName() {
        return DisName;
    }

    public int getCityID() {
        return CityID;
    }
}
