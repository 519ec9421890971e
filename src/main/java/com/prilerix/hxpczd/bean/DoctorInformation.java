/*
 * Serializable record of a doctor's profile in nine text fields. Only sex has a setter; every
 * other field is read-only, and toString prints all nine.
 */
package com.prilerix.hxpczd.bean;

import java.io.Serializable;

/**
 * 医生资料（dtInformation）
 */
public class DoctorInformation implements Serializable {

    private String dt_archives_id;
    private String name;
    private String sex;
    private String photo;
    private String hospital;
    private String appellation;
    private String department;
    private String specialty;
    private String introduction;

    public String getDt_archives_id() {
        return dt_archives_id;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    /**
     * The one mutable field; everything else keeps the value it was filled with.
     */
    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getPhoto() {
        return photo;
    }

    public String getHospital() {
        return hospital;
    }

    public String getAppellation() {
        return appellation;
    }

    public String getDepartment() {
        return department;
    }

    public String getSpecialty() {
        return specialty;
    }

    public String getIntroduction() {
        return introduction;
    }

    @Override
    public String toString() {
        // Each string value is wrapped in single quotes, and a null field prints as 'null', e.g.
        // name='null', so an absent value still shows in the output.
        return "DoctorInformation{" +
                "dt_archives_id='" + dt_archives_id + '\'' +
                ", name='" + name + '\'' +
                ", sex='" + sex + '\'' +
                ", photo='" + photo + '\'' +
                ", hospital='" + hospital + '\'' +
                ", appellation='" + appellation + '\'' +
                ", department='" + department + '\'' +
                ", specialty='" + specialty + '\'' +
                ", introduction='" + introduction + '\'' +
                '}';
    }
}
