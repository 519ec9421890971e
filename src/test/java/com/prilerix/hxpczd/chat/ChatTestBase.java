package com.prilerix.hxpczd.chat;

import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prilerix.hxpczd.AppTestBase;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.phone.Phone;
import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Chat tests: the other side of a conversation is a second login on the same server, or is prepared through the
 * stand-in server's own endpoints (friendship, IM send, chat history).
 */
public abstract class ChatTestBase extends AppTestBase {


    private String raw(String ep, String json) {
        Store.Req req = new Store.Req();
        req.ep = ep;
        req.json = new JsonParser().parse(json).getAsJsonObject();
        return new String(server.store().handle(req).body, StandardCharsets.UTF_8);
    }


    /** A text message sent through the IM server from another phone of "from", at the given time (ms) */
    protected void imSend(String from, String to, String text, long timestamp) {
        JsonObject body = new JsonObject();
        body.addProperty("type", "txt");
        body.addProperty("msg", text);
        JsonArray bodies = new JsonArray();
        bodies.add(body);
        JsonObject payload = new JsonObject();
        payload.add("bodies", bodies);
        payload.add("ext", new JsonObject());
        JsonObject m = new JsonObject();
        m.addProperty("from", from);
        m.addProperty("to", to);
        m.addProperty("timestamp", timestamp);
        m.add("payload", payload);
        assertEquals("0", new JsonParser().parse(raw("im/send", m.toString())).getAsJsonObject()
                .get("result").getAsString());
    }

    /** The conversation of a and b as the server keeps it (pullChatRecord), oldest first */
    protected JsonArray history(String a, String b) {
        JsonObject q = new JsonObject();
        q.addProperty("timestamp", String.valueOf(System.currentTimeMillis() + 60000));
        q.addProperty("from", a);
        q.addProperty("to", b);
        return new JsonParser().parse(raw("pullChatRecord", q.toString())).getAsJsonArray();
    }

    /** The texts of the conversation of a and b on the server */
    protected List<String> texts(String a, String b) {
        List<String> out = new ArrayList<String>();
        for (JsonElement e : history(a, b)) {
            JsonObject body = e.getAsJsonObject().getAsJsonObject("payload").getAsJsonArray("bodies").get(0)
                    .getAsJsonObject();
            out.add(body.has("msg") ? body.get("msg").getAsString() : "[" + body.get("type").getAsString() + "]");
        }
        return out;
    }

    /** Waits until the server's conversation of a and b has n messages */
    protected void waitForServer(Phone p, String a, String b, int n) {
        for (int i = 0; i < 100 && history(a, b).size() < n; i++) {
            p.waitSeconds(0.1);
        }
        assertEquals(n, history(a, b).size());
    }

    /** Logs in and opens the relation tab */
    protected Phone relation(String phone) {
        Phone p = login(phone, PASSWORD);
        closeGuides(p);
        p.tap("tv_main_relation");
        p.waitSeconds(0.5);
        closeGuides(p);
        return p;
    }

    /** Logs in and opens relation → 消息 (the conversation list) */
    protected Phone conversations(String phone) {
        Phone p = relation(phone);
        p.tap("tv_fragment_relation_follow_up");
        closeGuides(p);
        // the coach marks stop the main screen, which cancels the header's count requests: pull to load them
        p.pull("ease_conversation_refresh");
        p.waitSeconds(1);
        return p;
    }

    /** Logs in, opens the only friend from relation → 好友 and taps 发消息 */
    protected Phone chatWithFriend(String phone) {
        Phone p = relation(phone);
        p.waitSeconds(0.5);
        p.list("explistview", 2);
        p.tap("ll_child_main");
        p.waitSeconds(0.5);
        closeGuides(p);
        p.tap("btn_send_message");
        waitForActivity(p, "ECChatActivity");
        p.waitSeconds(0.5);
        return p;
    }

    protected void send(Phone p, String text) {
        p.type("ease_input", text);
        p.tap("ease_send");
    }

    /** The chat's message list */
    protected ListView messages(Phone p) {
        return (ListView) p.view("ease_message_list");
    }

    /** The views with that content description in row n of the chat */
    protected View inRow(Phone p, int n, String name) {
        ListView list = messages(p);
        View row = list.getChildAt(n - list.getFirstVisiblePosition());
        ArrayList<View> found = new ArrayList<View>();
        row.findViewsWithText(found, name, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertTrue("no " + name + " in row " + n, !found.isEmpty());
        return found.get(0);
    }

    /** Long-presses the bubble of row n of the chat */
    protected void longPressBubble(Phone p, int n) {
        inRow(p, n, "ease_bubble").performLongClick();
        p.settle();
    }

    /** Taps the avatar of row n of the chat */
    protected void tapAvatar(Phone p, int n) {
        inRow(p, n, "ease_avatar").performClick();
        p.settle();
    }

    /** Rows of a list (header rows included) */
    protected int rows(View list) {
        return ((ListView) list).getAdapter().getCount();
    }
}
