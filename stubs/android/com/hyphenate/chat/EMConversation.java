// Stand-in for the Easemob IM SDK: a single-chat conversation (all messages are stored; a window is "loaded").
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

    private final String conversationId;
    private final EMChatManager manager;
    /** Every stored message, oldest first. */
    final List<EMMessage> messages = new ArrayList<EMMessage>();
    /** Index in {@link #messages} of the first message loaded into memory (the rest is "in the DB"). */
    int firstLoaded;

    EMConversation(String conversationId, EMChatManager manager) {
        this.conversationId = conversationId;
        this.manager = manager;
    }

    public String conversationId() {
        return conversationId;
    }

    public String getUserName() {
        return conversationId;
    }

    /** The messages loaded into memory, oldest first. */
    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<EMMessage>(messages.subList(Math.min(firstLoaded, messages.size()), messages.size()));
    }

    /** Number of stored messages (loaded or not). */
    public synchronized int getAllMsgCount() {
        return messages.size();
    }

    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public synchronized int getUnreadMsgCount() {
        int count = 0;
        for (EMMessage message : messages) {
            if (message.unread) {
                count++;
            }
        }
        return count;
    }

    public void markAllMessagesAsRead() {
        boolean changed = false;
        synchronized (this) {
            for (EMMessage message : messages) {
                if (message.unread) {
                    message.unread = false;
                    changed = true;
                }
            }
        }
        if (changed) {
            manager.save();
        }
    }

    /** Stores a message at its place in time and loads it into memory. */
    public void insertMessage(EMMessage message) {
        add(message);
        manager.save();
    }

    public void removeMessage(String msgId) {
        boolean removed = false;
        synchronized (this) {
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i).getMsgId().equals(msgId)) {
                    messages.remove(i);
                    if (i < firstLoaded) {
                        firstLoaded--;
                    }
                    removed = true;
                    break;
                }
            }
        }
        if (removed) {
            manager.save();
        }
    }

    /**
     * Loads up to pageSize stored messages older than startMsgId into memory and returns them (oldest first);
     * an empty list when there are no older ones. With an empty startMsgId it loads the newest ones.
     */
    public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        int end = -1;
        if (startMsgId == null || startMsgId.length() == 0) {
            end = messages.size();
        } else {
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i).getMsgId().equals(startMsgId)) {
                    end = i;
                    break;
                }
            }
        }
        if (end <= 0) {
            return new ArrayList<EMMessage>();
        }
        int start = Math.max(0, end - pageSize);
        firstLoaded = Math.min(firstLoaded, start);
        return new ArrayList<EMMessage>(messages.subList(start, end));
    }

    /** Adds (or replaces, same id) a message in time order; it becomes loaded. Returns false for a duplicate. */
    synchronized boolean add(EMMessage message) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getMsgId().equals(message.getMsgId())) {
                messages.set(i, message);
                return false;
            }
        }
        int position = messages.size();
        while (position > 0 && messages.get(position - 1).getMsgTime() > message.getMsgTime()) {
            position--;
        }
        messages.add(position, message);
        if (position < firstLoaded) {
            firstLoaded = position;
        }
        return true;
    }

    synchronized boolean contains(String msgId) {
        for (EMMessage message : messages) {
            if (message.getMsgId().equals(msgId)) {
                return true;
            }
        }
        return false;
    }
}
