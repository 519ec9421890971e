/*
 * Builds a two-message chat, one message received and one sent, and waits until the server has
 * both. It then copies the received message through the long-press menu and deletes the sent one,
 * checking the clipboard, the list, the local conversation and the server history.
 */
package com.prilerix.hxpczd.chat;

import android.content.ClipboardManager;
import android.content.Context;

import com.hyphenate.chat.EMClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Long press on a text message: copy it, or delete it from this phone */
public class MessageMenuTest extends ChatTestBase {

    @Test
    public void copyAndDeleteAMessage() {
        befriend(DOCTOR, PATIENT);
        imSend(PATIENT, DOCTOR, "请问雾化每天几次？", System.currentTimeMillis() - 1000);
        Phone p = chatWithFriend(DOCTOR);
        send(p, "每天两次");
        waitForServer(p, DOCTOR, PATIENT, 2);

        // Row 0 is the received message, which was sent a second before the chat opened; row 1 is
        // the doctor's reply.
        longPressBubble(p, 0);
        p.tap("tv_copy_message");
        assertEquals("消息已复制到粘贴板", p.toast());
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("请问雾化每天几次？", clipboard.getText().toString());

        longPressBubble(p, 1);
        p.tap("tv_delete_message");
        assertFalse(p.screen().contains("每天两次"));
        assertEquals(1, rows(messages(p)));
        assertEquals(1, EMClient.getInstance().chatManager().getConversation(PATIENT).getAllMsgCount());
        // The server history still holds both messages, so deleting from the menu only removes the
        // local copy.
        assertEquals(2, texts(DOCTOR, PATIENT).size());
        assertTrue(p.screen().contains("请问雾化每天几次？"));
    }
}
