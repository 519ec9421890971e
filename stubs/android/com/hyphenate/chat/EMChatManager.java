// Stand-in for the Easemob IM SDK: conversations (a JSON file per user), sending, and polling for new messages.
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.EMMessageListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * While a user is logged in, a poller thread fetches the messages addressed to him from the IM server about every
 * second; new ones are stored in their conversations and handed to the listeners on the main thread.
 */
public class EMChatManager {

    private static final long POLL_INTERVAL_MS = 1000;

    private final EMClient client;
    private final Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<EMMessageListener>();
    /** Owner of the conversations in memory; null when nobody is logged in. */
    private String user;
    private boolean loaded;
    /** Highest server sequence number already fetched. */
    private volatile long since;
    /** Bumped on every user switch; a poller of an older generation stops. */
    private volatile int generation;

    EMChatManager(EMClient client) {
        this.client = client;
    }

    /** Loads the stored conversations of the logged-in user into memory (once; later calls keep memory). */
    public void loadAllConversations() {
        synchronized (this) {
            if (loaded || user == null) {
                return;
            }
            loaded = true;
            File file = storeFile(user);
            if (file == null || !file.exists()) {
                return;
            }
            try {
                JSONObject store = new JSONObject(readText(file));
                since = store.optLong("seq", 0);
                JSONArray array = store.optJSONArray("conversations");
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    EMConversation conversation = conversationLocked(item.getString("id"));
                    JSONArray messages = item.optJSONArray("messages");
                    for (int j = 0; messages != null && j < messages.length(); j++) {
                        conversation.add(EMMessage.fromJson(messages.getJSONObject(j), user));
                    }
                    // like the SDK, only the latest message of each conversation is loaded at first
                    conversation.firstLoaded = Math.max(0, conversation.messages.size() - 1);
                }
            } catch (Exception e) {
                // unreadable store: start empty
            }
        }
    }

    public synchronized Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<String, EMConversation>(conversations);
    }

    /** The conversation with username (created when there is none yet). */
    public synchronized EMConversation getConversation(String username) {
        return conversationLocked(username);
    }

    public boolean deleteConversation(String username, boolean deleteMessages) {
        boolean removed;
        synchronized (this) {
            removed = conversations.remove(username) != null;
        }
        if (removed) {
            save();
        }
        return removed;
    }

    public void addMessageListener(EMMessageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * Stores the message in its conversation and sends it in the background; when the server answered, the
     * message status becomes SUCCESS or FAIL and listeners get onMessageChanged on the main thread.
     */
    public void sendMessage(final EMMessage message) {
        if (message.getFrom() == null) {
            message.setFrom(client.getCurrentUser());
        }
        message.setDirection(EMMessage.Direct.SEND);
        message.setStatus(EMMessage.Status.INPROGRESS);
        if (message.getTo() != null) {
            getConversation(message.getTo()).add(message);
            save();
        }
        EMClient.runInBackground(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    JSONObject json = message.toJson(false);
                    EMMessageBody body = message.getBody();
                    JSONObject response;
                    if (body instanceof EMFileMessageBody && ((EMFileMessageBody) body).getLocalUrl() != null) {
                        response = client.postWithFile("send", json,
                                new File(((EMFileMessageBody) body).getLocalUrl()));
                    } else {
                        response = client.post("send", json);
                    }
                    ok = "0".equals(response.optString("result"));
                    JSONObject sent = response.optJSONObject("message");
                    if (ok && sent != null && body instanceof EMFileMessageBody) {
                        EMMessage echo = EMMessage.fromJson(sent, message.getFrom());
                        if (echo.getBody() instanceof EMFileMessageBody) {
                            ((EMFileMessageBody) body).remoteUrl = ((EMFileMessageBody) echo.getBody()).remoteUrl;
                        }
                    }
                } catch (Exception e) {
                    ok = false;
                }
                final boolean success = ok;
                EMClient.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        message.setStatus(success ? EMMessage.Status.SUCCESS : EMMessage.Status.FAIL);
                        save();
                        for (EMMessageListener listener : listeners) {
                            listener.onMessageChanged(message, "status");
                        }
                    }
                });
            }
        });
    }

    /**
     * Switches to another user (or none): memory is replaced by that user's store and polling restarts.
     * With keepSameUser a login of the user already in memory keeps memory and the running poller.
     */
    void reset(String newUser, boolean keepSameUser) {
        synchronized (this) {
            if (keepSameUser && newUser != null && newUser.equals(user) && loaded) {
                return;
            }
            generation++;
            conversations.clear();
            loaded = false;
            since = 0;
            user = newUser;
        }
        if (newUser != null) {
            loadAllConversations();
            startPolling(newUser, generation);
        }
    }

    private void startPolling(final String me, final int gen) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (gen == generation) {
                    fetch(me, gen);
                    try {
                        Thread.sleep(POLL_INTERVAL_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "im-poller");
        thread.setDaemon(true);
        thread.start();
    }

    /** A new start of the client (Application): listeners of an earlier start are dropped. */
    void clearListeners() {
        listeners.clear();
    }

    /** One fetch of the messages addressed to me (worker thread); attachments are downloaded before delivery. */
    private void fetch(String me, final int gen) {
        try {
            JSONObject json = new JSONObject();
            json.put("username", me);
            json.put("since", String.valueOf(since));
            JSONObject response = client.post("fetch", json);
            if (!"0".equals(response.optString("result")) || gen != generation) {
                return;
            }
            long seq = response.optLong("seq", since);
            if (seq < since && gen == generation) {
                // the server started afresh: read its messages from the beginning (duplicates are dropped)
                since = 0;
                return;
            }
            JSONArray list = response.optJSONArray("list");
            final List<EMMessage> received = new ArrayList<EMMessage>();
            for (int i = 0; list != null && i < list.length(); i++) {
                EMMessage message = EMMessage.fromJson(list.getJSONObject(i), me);
                if (message.getBody() instanceof EMFileMessageBody) {
                    EMFileMessageBody body = (EMFileMessageBody) message.getBody();
                    if (body.remoteUrl != null) {
                        File target = attachmentFile(me, message.getMsgId() + "_" + body.fileName);
                        if (target != null && client.download(body.remoteUrl, target)) {
                            body.localUrl = target.getAbsolutePath();
                        }
                    }
                }
                received.add(message);
            }
            if (gen != generation) {
                return;
            }
            since = seq;
            if (received.isEmpty()) {
                return;
            }
            EMClient.runOnMain(new Runnable() {
                @Override
                public void run() {
                    deliver(received, gen);
                }
            });
        } catch (Exception e) {
            // server not reachable now: try again on the next round
        }
    }

    private void deliver(List<EMMessage> received, int gen) {
        if (gen != generation) {
            return;
        }
        List<EMMessage> fresh = new ArrayList<EMMessage>();
        synchronized (this) {
            for (EMMessage message : received) {
                String partner = message.partner();
                if (partner == null || partner.length() == 0) {
                    continue;
                }
                EMConversation conversation = conversationLocked(partner);
                if (conversation.contains(message.getMsgId())) {
                    continue;
                }
                message.unread = message.direct() == EMMessage.Direct.RECEIVE;
                conversation.add(message);
                fresh.add(message);
            }
        }
        save();
        if (fresh.isEmpty()) {
            return;
        }
        for (EMMessageListener listener : listeners) {
            listener.onMessageReceived(new ArrayList<EMMessage>(fresh));
        }
    }

    private EMConversation conversationLocked(String username) {
        EMConversation conversation = conversations.get(username);
        if (conversation == null) {
            conversation = new EMConversation(username, this);
            conversations.put(username, conversation);
        }
        return conversation;
    }

    /** Writes the user's conversations (non-empty ones) and the fetch position to the user's file. */
    void save() {
        String owner;
        String text;
        synchronized (this) {
            owner = user;
            if (owner == null) {
                return;
            }
            try {
                JSONArray array = new JSONArray();
                for (EMConversation conversation : conversations.values()) {
                    JSONArray messages = new JSONArray();
                    synchronized (conversation) {
                        for (EMMessage message : conversation.messages) {
                            messages.put(message.toJson(true));
                        }
                    }
                    if (messages.length() > 0) {
                        array.put(new JSONObject().put("id", conversation.conversationId()).put("messages", messages));
                    }
                }
                text = new JSONObject().put("seq", since).put("conversations", array).toString();
            } catch (Exception e) {
                return;
            }
            File file = storeFile(owner);
            if (file == null) {
                return;
            }
            try {
                File temp = new File(file.getPath() + ".tmp");
                OutputStream out = new FileOutputStream(temp);
                try {
                    out.write(text.getBytes("UTF-8"));
                } finally {
                    out.close();
                }
                if (!temp.renameTo(file)) {
                    file.delete();
                    temp.renameTo(file);
                }
            } catch (Exception e) {
                // keep going in memory
            }
        }
    }

    private File storeFile(String owner) {
        Context context = client.getContext();
        if (context == null) {
            return null;
        }
        return new File(context.getFilesDir(), "im_" + safe(owner) + ".json");
    }

    private File attachmentFile(String owner, String name) {
        Context context = client.getContext();
        if (context == null) {
            return null;
        }
        return new File(new File(context.getFilesDir(), "im_files_" + safe(owner)), safe(name));
    }

    private static String safe(String name) {
        return String.valueOf(name).replaceAll("[^0-9A-Za-z_.-]", "_");
    }

    private static String readText(File file) throws Exception {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }
}
