// Stand-in for the Easemob IM SDK: a chat message (text, image or voice) with string/boolean attributes.
package com.hyphenate.chat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class EMMessage {

    /**
     * This stub has only three message types, while the SDK also has video, location, file and
     * command messages.
     */
    public enum Type { TXT, IMAGE, VOICE }

    /**
     * Only single chat exists in this stub, while the SDK also has group chat and chat room types.
     */
    public enum ChatType { Chat }

    public enum Direct { SEND, RECEIVE }

    public enum Status { SUCCESS, FAIL, INPROGRESS, CREATE }

    private static final AtomicInteger COUNTER = new AtomicInteger();
    private static final Random RANDOM = new Random();

    private String msgId;
    private String from;
    private String to;
    private long msgTime;
    private ChatType chatType = ChatType.Chat;
    private Direct direct;
    private Type type;
    private EMMessageBody body;
    private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();
    private Status status = Status.CREATE;
    boolean unread;

    private EMMessage(Type type, Direct direct) {
        this.type = type;
        this.direct = direct;
        this.msgTime = System.currentTimeMillis();
        this.msgId = newMsgId();
    }

    static String newMsgId() {
        return System.currentTimeMillis() + "" + (COUNTER.incrementAndGet() % 1000) + RANDOM.nextInt(1000);
    }

    public static EMMessage createReceiveMessage(Type type) {
        EMMessage message = new EMMessage(type, Direct.RECEIVE);
        message.status = Status.SUCCESS;
        message.to = EMClient.getInstance().getCurrentUser();
        return message;
    }

    public static EMMessage createTxtSendMessage(String content, String username) {
        EMMessage message = createSendMessage(Type.TXT, username);
        message.body = new EMTextMessageBody(content);
        return message;
    }

    /**
     * The sendOriginalImage flag is ignored in this stub, whereas in the SDK it chooses sending
     * the original image instead of a compressed one.
     */
    public static EMMessage createImageSendMessage(String imagePath, boolean sendOriginalImage, String username) {
        EMMessage message = createSendMessage(Type.IMAGE, username);
        message.body = new EMImageMessageBody(new File(imagePath));
        return message;
    }

    public static EMMessage createVoiceSendMessage(String filePath, int timeLength, String username) {
        EMMessage message = createSendMessage(Type.VOICE, username);
        message.body = new EMVoiceMessageBody(new File(filePath), timeLength);
        return message;
    }

    private static EMMessage createSendMessage(Type type, String username) {
        EMMessage message = new EMMessage(type, Direct.SEND);
        message.from = EMClient.getInstance().getCurrentUser();
        message.to = username;
        return message;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public Direct direct() {
        return direct;
    }

    public void setDirection(Direct direct) {
        this.direct = direct;
    }

    public Type getType() {
        return type;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public void addBody(EMMessageBody body) {
        this.body = body;
    }

    public Status status() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, boolean value) {
        attributes.put(key, value);
    }

    public String getStringAttribute(String key, String defaultValue) {
        Object value = attributes.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    /** The partner of a single chat: the receiver of a sent message, the sender of a received one. */
    String partner() {
        return direct == Direct.SEND ? to : from;
    }

    /** The message as the IM server's message object; with storage fields when {@code local} is set. */
    JSONObject toJson(boolean local) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("msg_id", msgId);
        object.put("from", from == null ? "" : from);
        object.put("to", to == null ? "" : to);
        object.put("timestamp", msgTime);
        JSONObject bodyJson = new JSONObject();
        if (body instanceof EMTextMessageBody) {
            bodyJson.put("type", "txt");
            bodyJson.put("msg", ((EMTextMessageBody) body).getMessage());
        } else if (body instanceof EMFileMessageBody) {
            EMFileMessageBody fileBody = (EMFileMessageBody) body;
            bodyJson.put("type", fileBody.wireType());
            bodyJson.put("url", fileBody.remoteUrl == null ? "" : fileBody.remoteUrl);
            bodyJson.put("filename", fileBody.fileName == null ? "" : fileBody.fileName);
            if (fileBody instanceof EMVoiceMessageBody) {
                bodyJson.put("length", ((EMVoiceMessageBody) fileBody).length);
            }
            if (local && fileBody.localUrl != null) {
                bodyJson.put("local", fileBody.localUrl);
            }
        } else {
            bodyJson.put("type", type == Type.IMAGE ? "img" : type == Type.VOICE ? "voice" : "txt");
        }
        JSONObject ext = new JSONObject();
        for (Map.Entry<String, Object> entry : attributes.entrySet()) {
            ext.put(entry.getKey(), entry.getValue());
        }
        JSONObject payload = new JSONObject();
        payload.put("bodies", new JSONArray().put(bodyJson));
        payload.put("ext", ext);
        object.put("payload", payload);
        if (local) {
            object.put("direct", direct.name());
            object.put("status", status.name());
            object.put("unread", unread);
        }
        return object;
    }

    /** Reads a server message object (or a stored one); {@code me} decides the direction of server messages. */
    static EMMessage fromJson(JSONObject object, String me) {
        JSONObject payload = object.optJSONObject("payload");
        JSONObject bodyJson = null;
        if (payload != null && payload.optJSONArray("bodies") != null) {
            bodyJson = payload.optJSONArray("bodies").optJSONObject(0);
        }
        if (bodyJson == null) {
            bodyJson = new JSONObject();
        }
        String wireType = bodyJson.optString("type", "txt");
        Type type = "img".equals(wireType) ? Type.IMAGE : "voice".equals(wireType) ? Type.VOICE : Type.TXT;
        String from = object.optString("from", "");
        Direct direct;
        if (object.has("direct")) {
            direct = Direct.valueOf(object.optString("direct"));
        } else {
            direct = from.equals(me) ? Direct.SEND : Direct.RECEIVE;
        }
        EMMessage message = new EMMessage(type, direct);
        message.msgId = object.optString("msg_id", message.msgId);
        message.from = from;
        message.to = object.optString("to", "");
        message.msgTime = object.optLong("timestamp", message.msgTime);
        message.status = object.has("status") ? Status.valueOf(object.optString("status")) : Status.SUCCESS;
        message.unread = object.optBoolean("unread", false);
        if (type == Type.TXT) {
            message.body = new EMTextMessageBody(bodyJson.optString("msg", ""));
        } else {
            String local = bodyJson.optString("local", "");
            File file = local.length() > 0 ? new File(local) : null;
            EMFileMessageBody fileBody = type == Type.IMAGE ? new EMImageMessageBody(file)
                    : new EMVoiceMessageBody(file, bodyJson.optInt("length", 0));
            String url = bodyJson.optString("url", "");
            fileBody.remoteUrl = url.length() > 0 ? url : null;
            String name = bodyJson.optString("filename", "");
            if (name.length() > 0) {
                fileBody.fileName = name;
            }
            message.body = fileBody;
        }
        JSONObject ext = payload == null ? null : payload.optJSONObject("ext");
        if (ext != null) {
            Iterator<String> keys = ext.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = ext.opt(key);
                if (value instanceof Boolean) {
                    message.attributes.put(key, value);
                } else if (value != null && value != JSONObject.NULL) {
                    message.attributes.put(key, value.toString());
                }
            }
        }
        return message;
    }
}
