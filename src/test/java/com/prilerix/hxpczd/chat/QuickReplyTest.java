/*
 * Exercises the doctor's quick replies, reached from the chat's extend menu: an add with a
 * blank-content refusal, an edit, putting a reply into the chat's input by tapping it, and a
 * delete. Each step is checked on screen and through the server's fastReplyList. A second test
 * fills the list to thirty on the server and checks that a further add is refused before any
 * editor opens.
 */
package com.prilerix.hxpczd.chat;

import com.google.gson.JsonArray;
import com.prilerix.hxpczd.activity.ReplyListActivity;

import org.junit.Test;

import standin.phone.Phone;

import static org.junit.Assert.assertEquals;

/** The doctor's quick replies, from the chat's + menu */
public class QuickReplyTest extends ChatTestBase {

    @Test
    public void doctorAddsEditsInsertsAndDeletesAReply() {
        befriend(DOCTOR, PATIENT);
        Phone p = chatWithFriend(DOCTOR);
        p.tap("ease_more");
        waitForText(p, "快捷回复");
        p.tap("ease_extend_item_103");
        waitForActivity(p, "ReplyListActivity");
        p.tap("tv_add_reply");
        waitForActivity(p, "ChangeQuickReplyActivity");
        assertEquals("添加", p.text("tv_title"));
        // Two spaces count as empty content, so the save is refused and the editor stays the
        // current activity.
        p.type("et_option", "  ");
        p.tap("tv_send");
        assertEquals("快捷回复内容不能为空", p.toast());
        assertEquals("ChangeQuickReplyActivity", p.current().getClass().getSimpleName());
        p.type("et_option", "请按时雾化");
        p.tap("tv_send");
        waitForActivity(p, "ReplyListActivity");
        waitForText(p, "请按时雾化");

        p.tap("tv_edit");
        waitForActivity(p, "ChangeQuickReplyActivity");
        assertEquals("编辑", p.text("tv_title"));
        p.type("et_option", "请每天雾化两次");
        p.tap("tv_send");
        waitForActivity(p, "ReplyListActivity");
        waitForText(p, "请每天雾化两次");
        JsonArray replies = replies();
        assertEquals(1, replies.size());
        assertEquals("请每天雾化两次", replies.get(0).getAsJsonObject().get("content").getAsString());

        // Tapping the reply's text goes back to the chat and puts the text into the input field.
        p.tap("tv_content");
        waitForActivity(p, "ECChatActivity");
        assertEquals("请每天雾化两次", p.text("ease_input"));

        p.tap("ease_extend_item_103");
        waitForActivity(p, "ReplyListActivity");
        waitForText(p, "请每天雾化两次");
        p.tap("tv_delete");
        waitForText(p, "删除成功");
        assertEquals(0, rows(p.view("lv_reply_list")));
        assertEquals(0, replies().size());
    }

    @Test
    public void noMoreThanThirtyReplies() {
        for (int i = 1; i <= 30; i++) {
            call("addFastReply", "phone", DOCTOR, "content", "回复" + i);
        }
        login(DOCTOR, PASSWORD);
        // The list activity is launched on its own after logging in, since the chat isn't needed
        // to reach the limit check.
        Phone p = Phone.launch(ReplyListActivity.class);
        waitForText(p, "回复30");
        p.tap("tv_add_reply");
        // At thirty replies the add button only shows a toast and the list stays the current
        // activity.
        assertEquals("最多只能设置30条快捷回复", p.toast());
        assertEquals("ReplyListActivity", p.current().getClass().getSimpleName());
        assertEquals(30, replies().size());
    }

    /**
     * Reads the doctor's replies from the server, so the tests check what was stored and not only
     * what is shown.
     */
    private JsonArray replies() {
        return call("fastReplyList", "phone", DOCTOR).getAsJsonArray("list");
    }
}
