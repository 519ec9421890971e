/*
 * Contact record that adds a group id and a client-side sort key to the inherited relationship
 * fields. The eight-argument constructor fills inherited fields through their setters. Equality is
 * the inherited relationship_id comparison, so two contacts with the same relationship are equal
 * whatever their group or pinyinName.
 */
package com.prilerix.hxpczd.bean;

/**
 * 联系人（本地 TB_CONTACTS 表和 myDoctorsOrPatients 列表项）。
 * 继承 MembersBean：有些页面把 ContactsBean 放进 "bean"，接收方按 FriendBean.MembersBean 取出。
 */
public class ContactsBean extends FriendBean.MembersBean {

    private String group_id;
    /** 仅客户端使用，用于按拼音排序 */
    private String pinyinName;

    public ContactsBean() {
    }

    public ContactsBean(String relationship_id, String name, int focus, int type, String photo,
                        String originator, String recipient, String note) {
        setRelationship_id(relationship_id);
        setName(name);
        setFocus(focus);
        setType(type);
        setPhoto(photo);
        setOriginator(originator);
        setRecipient(recipient);
        setNote(note);
    }

    public String getGroup_id() {
        return group_id;
    }

    public String getPinyinName() {
        return pinyinName;
    }

    public void setPinyinName(String pinyinName) {
        this.pinyinName = pinyinName;
    }
}
