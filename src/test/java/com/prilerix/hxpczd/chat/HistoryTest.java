/*
 * Checks that pulling down in a chat loads older messages from the server, then reports that none
 * are left. It also checks that the loaded history is shown but not stored in the local
 * conversation.
 */
package com.prilerix.hxpczd.chat;

import com.hyphenate.chat.EMClient;

import org.junit.Test;

import standin.phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Pull down in a chat shows older messages from the server (pullChatRecord) */
public class HistoryTest extends ChatTestBase {

    @Test
    public void pullShowsOlderMessagesFromTheServerThenNoMore() {
        befriend(DOCTOR, PATIENT);
        // Three messages an hour apart, all older than the chat opening; only the patient's
        // message reaches this phone, hence one row before the first pull.
        long hour = 3600 * 1000L;
        long now = System.currentTimeMillis();
        // written by the doctor on another phone: only the server has them
        imSend(DOCTOR, PATIENT, "上周的检查结果正常", now - 3 * hour);
        imSend(DOCTOR, PATIENT, "继续用药两周", now - 2 * hour);
        imSend(PATIENT, DOCTOR, "好的", now - hour);
        Phone p = chatWithFriend(DOCTOR);
        waitForText(p, "好的");
        assertEquals(1, rows(messages(p)));

        p.pull("ease_message_list");
        waitForText(p, "上周的检查结果正常");
        assertEquals(3, rows(messages(p)));
        assertTrue(p.screen().contains("继续用药两周"));

        p.pull("ease_message_list");
        p.waitSeconds(1);
        assertEquals("没有更多了", p.toast());
        assertEquals(3, rows(messages(p)));

        p.tap("ease_title_back");
        waitForActivity(p, "PatientDataActivity");
        // Back on the patient page, the local conversation still counts one message: the rows
        // loaded by pulling were shown but not stored.
        assertEquals(1, EMClient.getInstance().chatManager().getConversation(PATIENT).getAllMsgCount());
    }

    @Test
    public void emptyChatHasNoHistory() {
        befriend(DOCTOR, PATIENT);
        Phone p = chatWithFriend(PATIENT);
        p.pull("ease_message_list");
        p.waitSeconds(1);
        assertEquals("没有更多了", p.toast());
        assertEquals(0, rows(messages(p)));
    }
}
