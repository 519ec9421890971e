/*
 * Read-only city record holding its name, its own id and the id of the province it belongs to.
 */
package com.prilerix.hxpczd.bean;

/**
 * 市（assets/city.json）：name, CityID, ProID
 */
public class City {

    private String name;
    private int CityID;
    private int ProID;

    public String getName() {
        return name;
    }

    public int getCityID() {
        return CityID;
    }

    public int getProID() {
        return ProID;
    }
}
