/*
 * Wraps a received EMMessage so it can be passed around as a single event object.
 */
package com.prilerix.hxpczd.event;

import com.hyphenate.chat.EMMessage;

/**
 * Desc : 该类用于接收消息后的事件传递
 */

public class NewMessageEvent {

    EMMessage emMessage;

    /**
     * EMMessage实例传递
     */
    public NewMessageEvent(EMMessage message) {
        emMessage = message;
    }

    public EMMessage getEmMessage() {
        return emMessage;
    }
}
