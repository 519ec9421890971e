/*
 * Serializable, read-only record of one incoming contact request: relationship id, requester,
 * name, photo, an int type and an int state. toString prints every field, quoting the strings.
 */
package com.prilerix.hxpczd.bean;

import java.io.Serializable;

/**
 * 好友申请（newMyDoctorsOrPatients 列表项）的基本字段。state：2 待验证，3 已接受
 */
public class NewContacts implements Serializable {

    private String relationship_id;
    private String originator;
    private String name;
    private String photo;
    private int type;
    private int state;

    public String getRelationship_id() {
        return relationship_id;
    }

    public String getOriginator() {
        return originator;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public int getType() {
        return type;
    }

    public int getState() {
        return state;
    }

    @Override
    public String toString() {
        // Null strings print as 'null' in quotes, and int fields print bare, e.g. state=2.
        return "NewContacts{" +
                "relationship_id='" + relationship_id + '\'' +
                ", originator='" + originator + '\'' +
                ", name='" + name + '\'' +
                ", photo='" + photo + '\'' +
                ", type=" + type +
                ", state=" + state +
                '}';
    }
}
