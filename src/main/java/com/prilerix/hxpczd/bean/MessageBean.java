/*
 * Nested read-only record for one chat history entry: sender, millisecond timestamp, message id
 * and a payload. The payload holds a list of bodies, each with a type string and its text, link,
 * file name and length fields. It also holds one ext object carrying follow-up and plan ids, a
 * state and a title.
 */
package com.prilerix.hxpczd.bean;

import java.util.List;

/**
 * 聊天记录（pullChatRecord 数组项）：{from, timestamp(ms), msg_id, payload:{bodies:[…], ext:{…}}}
 */
public class MessageBean {

    private String from;
    /**
     * Milliseconds, unlike the seconds kept in FollowUpBean times, so no factor of 1000 is needed
     * to build a Date from it.
     */
    private long timestamp;
    private String msg_id;
    private PayloadBean payload;

    public String getFrom() {
        return from;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public PayloadBean getPayload() {
        return payload;
    }

    public static class PayloadBean {

        private List<BodiesBean> bodies;
        private ExtBean ext;

        public List<BodiesBean> getBodies() {
            return bodies;
        }

        public ExtBean getExt() {
            return ext;
        }
    }

    /**
     * type："txt" / "img" / "voice"
     */
    public static class BodiesBean {

        private String type;
        private String msg;
        private String url;
        private String filename;
        /**
         * An int that stays 0 when no value is filled, e.g. for a body that has no length.
         */
        private int length;

        public String getType() {
            return type;
        }

        public String getMsg() {
            return msg;
        }

        public String getUrl() {
            return url;
        }

        public String getFilename() {
            return filename;
        }

        public int getLength() {
            return length;
        }
    }

    /**
     * 随访消息的扩展字段
     */
    public static class ExtBean {

        private String followUpID;
        private String followUp_state;
        private String planID;
        private String title;

        public String getFollowUpID() {
            return followUpID;
        }

        public String getFollowUp_state() {
            return followUp_state;
        }

        public String getPlanID() {
            return planID;
        }

        public String getTitle() {
            return title;
        }
    }
}
