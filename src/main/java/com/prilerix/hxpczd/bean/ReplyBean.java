/*
 * Serializable read-only record of one quick reply, holding its id and its text.
 */
package com.prilerix.hxpczd.bean;

import java.io.Serializable;

/**
 * 快捷回复（fastReplyList 列表项）
 */
public class ReplyBean implements Serializable {

    private String fastReply_id;
    private String content;

    public String getFastReply_id() {
        return fastReply_id;
    }

    public String getContent() {
        return content;
    }
}
