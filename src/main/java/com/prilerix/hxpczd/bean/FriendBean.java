/*
 * A contact group extended with its list of members, plus the MembersBean type describing one
 * relationship. MembersBean identity rests on relationship_id alone: equals and hashCode ignore
 * every other field. List operations and hash collections therefore treat two copies of the same
 * relationship, even a ContactsBean instance, as one member.
 */
package com.prilerix.hxpczd.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 分组及其成员（myGroupsUser 的 groupMembers 列表项）
 */
public class FriendBean extends GroupBean {

    /**
     * The list object is stored as given by setMembers and returned as is, so changes made through
     * either reference affect the group.
     */
    private List<MembersBean> members;

    public List<MembersBean> getMembers() {
        return members;
    }

    public void setMembers(List<MembersBean> members) {
        this.members = members;
    }

    /**
     * 好友关系（myDoctorsOrPatients / myGroupsUser / queryByGroupId 的成员）
     */
    public static class MembersBean implements Serializable {

        private String relationship_id;
        /**
         * recipientType and type are separate int fields; only type has a setter.
         */
        private int recipientType;
        private int type;
        private String sex;
        private String photo;
        private String name;
        private String recipient;
        private String note;
        private int focus;
        private String diagnosisType;
        private String originator;

        /**
         * No-argument constructor that ContactsBean's constructors rely on; all fields start null
         * or 0.
         */
        public MembersBean() {
        }

        public String getRelationship_id() {
            return relationship_id;
        }

        public void setRelationship_id(String relationship_id) {
            this.relationship_id = relationship_id;
        }

        public int getRecipientType() {
            return recipientType;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getSex() {
            return sex;
        }

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getRecipient() {
            return recipient;
        }

        public void setRecipient(String recipient) {
            this.recipient = recipient;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public int getFocus() {
            return focus;
        }

        public void setFocus(int focus) {
            this.focus = focus;
        }

        public String getDiagnosisType() {
            return diagnosisType;
        }

        public String getOriginator() {
            return originator;
        }

        public void setOriginator(String originator) {
            this.originator = originator;
        }

        /** 同一关系即同一成员（分组页用 contains / 去重比较分别解析出的成员） */
        @Override
        public boolean equals(Object o) {
            // Any MembersBean, including a ContactsBean, matches when the ids are equal, e.g. ids
            // "42" and "42" match even if the names differ. With a null relationship_id the result
            // is false for every argument, this object included.
            return o instanceof MembersBean && relationship_id != null
                    && relationship_id.equals(((MembersBean) o).relationship_id);
        }

        @Override
        public int hashCode() {
            // A null id hashes to 0, and equal ids give equal hashes, consistent with equals.
            return relationship_id == null ? 0 : relationship_id.hashCode();
        }

        @Override
        public String toString() {
            // Strings are single-quoted and ints printed bare, so a null name appears as
            // name='null' while an unset focus appears as focus=0.
            return "MembersBean{" +
                    "relationship_id='" + relationship_id + '\'' +
                    ", recipientType=" + recipientType +
                    ", type=" + type +
                    ", sex='" + sex + '\'' +
                    ", photo='" + photo + '\'' +
                    ", name='" + name + '\'' +
                    ", recipient='" + recipient + '\'' +
                    ", note='" + note + '\'' +
                    ", focus=" + focus +
                    ", diagnosisType='" + diagnosisType + '\'' +
                    ", originator='" + originator + '\'' +
                    '}';
        }
    }
}
