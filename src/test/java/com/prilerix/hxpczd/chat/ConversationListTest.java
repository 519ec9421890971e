/*
 * Drives the conversation list under the relation tab for both roles. The server is prepared
 * through befriend, call and imSend, the app is opened with conversations, and each result is
 * checked on screen, in the chat SDK's unread counts and in the server's history. The patient test
 * opens a conversation, then cancels and confirms a delete; the doctor test watches a new
 * conversation appear while the list is open and opens it with the keyboard.
 */
package com.prilerix.hxpczd.chat;

import android.view.KeyEvent;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;

import org.junit.Test;

import standin.phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The conversation list under relation → 消息, with the follow-up counts of the role on top */
public class ConversationListTest extends ChatTestBase {

    @Test
    public void patientOpensAndDeletesAConversation() {
        befriend(DOCTOR, PATIENT);
        assertEquals("0", call("sendFollowUp", "dtPhone", DOCTOR, "ptPhone", PATIENT, "plan_id", "1",
                "advice", "按时用药").get("result").getAsString());
        imSend(DOCTOR, PATIENT, "复诊请带上病历", System.currentTimeMillis());
        Phone p = conversations(PATIENT);
        waitForText(p, "复诊请带上病历");
        waitForText(p, "未填写随访(1)");
        waitForText(p, "已填写随访(0)");
        // One message from the doctor has arrived and nothing has been opened yet, so the local
        // conversation counts exactly one unread message.
        assertEquals(1, EMClient.getInstance().chatManager().getConversation(DOCTOR).getUnreadMsgCount());

        p.list("ease_conversation_list", 1);
        waitForActivity(p, "ECChatActivity");
        assertTrue(p.screen().contains("复诊请带上病历"));
        p.tap("ease_title_back");
        waitForActivity(p, "MainActivity");
        assertEquals(0, EMClient.getInstance().chatManager().getConversation(DOCTOR).getUnreadMsgCount());

        // The first long press is dismissed with button1 and the row must still be there; the
        // second is answered with button2, which deletes it.
        p.longList("ease_conversation_list", 1);
        waitForText(p, "确定删除该条记录？");
        p.tap("button1");
        assertTrue(p.screen().contains("复诊请带上病历"));
        p.longList("ease_conversation_list", 1);
        p.tap("button2");
        // One row is left after the delete, the counts header that rows() includes; the server
        // still has the message, so the delete is local only.
        assertEquals(1, rows(p.view("ease_conversation_list")));
        assertEquals(1, texts(DOCTOR, PATIENT).size());
    }

    @Test
    public void doctorSeesCountsAndANewConversation() {
        befriend(DOCTOR, PATIENT);
        call("sendFollowUp", "dtPhone", DOCTOR, "ptPhone", PATIENT, "plan_id", "1", "advice", "");
        // The expected questionnaire count is read from the server's planList rather than fixed,
        // so it follows whatever plans the server holds.
        int plans = call("planList", "createTime", "0").get("count").getAsInt();
        Phone p = conversations(DOCTOR);
        waitForText(p, "已发送随访(1)");
        waitForText(p, "查看随访问卷(" + plans + ")");
        waitForText(p, "已回复随访(0)");
        // One row before the message, which is the counts header, and two after it: the
        // conversation row appears without reloading the list.
        assertEquals(1, rows(p.view("ease_conversation_list")));
        imSend(PATIENT, DOCTOR, "问卷收到了", System.currentTimeMillis());
        waitForText(p, "问卷收到了");
        assertEquals(2, rows(p.view("ease_conversation_list")));

        // with a keyboard the counts on top are not a row to choose: the first one is the conversation
        ListView list = (ListView) p.view("ease_conversation_list");
        // The list takes focus first, since a ListView acts on ENTER only for a focused list's
        // selected item; the down and up events are both sent because the click comes on the key's
        // release.
        list.requestFocus();
        list.setSelection(0);
        p.settle();
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        p.settle();
        waitForActivity(p, "ECChatActivity");
        assertTrue(p.screen().contains("问卷收到了"));
    }
}
