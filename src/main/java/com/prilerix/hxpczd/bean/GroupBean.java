/*
 * Serializable group record whose name can be changed through setGroup_name while id and def stay
 * read-only; toString prints the name quoted and def bare.
 */
package com.prilerix.hxpczd.bean;

import java.io.Serializable;

/**
 * 联系人分组（myGroups 列表项）：group_id, group_name, def（1 = 默认分组）
 */
public class GroupBean implements Serializable {

    private String group_id;
    private String group_name;
    private int def;

    public String getGroup_id() {
        return group_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public int getDef() {
        return def;
    }

    @Override
    public String toString() {
        // A null id or name prints as 'null' inside the quotes.
        return "GroupBean{" +
                "group_id='" + group_id + '\'' +
                ", group_name='" + group_name + '\'' +
                ", def=" + def +
                '}';
    }
}
