/*
 * Drives two screens that no menu opens, starting each directly on the doctor's phone with the
 * extras a caller would pass. The first test seeds a pending friend request through a server call.
 * It then starts EmptyActivity with a push message and checks that the dialog's btn_ok routes to
 * NewFriendsActivity, while a different message routes to MainActivity. The second test makes two
 * friendships and checks that SelectChatPeopleActivity offers only the patient. It then starts
 * MultiChatActivity with a ContactsBean built from the server's contact record and sends a
 * message.
 */
package com.prilerix.hxpczd.contacts;

import android.content.Intent;

import com.google.gson.Gson;
import com.hyphenate.chat.EMMessage;
import com.prilerix.hxpczd.activity.EmptyActivity;
import com.prilerix.hxpczd.activity.MultiChatActivity;
import com.prilerix.hxpczd.activity.SelectChatPeopleActivity;
import com.prilerix.hxpczd.bean.ContactsBean;

import org.junit.Test;

import standin.phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Screens no menu opens (the push popup, group chat), started as their callers would */
public class PopupAndGroupChatTest extends ContactsTestBase {

    /** The friend-request popup's 去查看 opens 新朋友; another message is only acknowledged */
    @Test
    public void friendRequestPopup() {
        // The request is stored on the server first, so NewFriendsActivity, reached through the
        // popup, has the 新的患者 row to show.
        call("addMyDoctorsOrPatients", "originator", PATIENT, "recipient", DOCTOR, "verifyMsg", "你好");
        Phone p = relation(DOCTOR);
        p.current().startActivity(new Intent(p.current(), EmptyActivity.class)
                .putExtra("message", "王小乐请求添加您为好友"));
        p.settle();
        waitForText(p, "王小乐请求添加您为好友");
        p.tap("btn_ok");
        waitForActivity(p, "NewFriendsActivity");
        waitForText(p, "王小乐 | 新的患者");
        p.back();

        // A second push text gives a different dialog body, and its button leads to MainActivity
        // instead of the new-friends screen.
        p.current().startActivity(new Intent(p.current(), EmptyActivity.class)
                .putExtra("message", "您收到了医生的随访"));
        p.settle();
        waitForText(p, "您有新的未填写随访，请及时查看");
        p.tap("btn_ok");
        waitForActivity(p, "MainActivity");
    }

    /** Choosing people lists only the doctor's patients; the group chat screen sends */
    @Test
    public void choosePeopleAndMultiChat() {
        register(DOCTOR2);
        befriend(PATIENT, DOCTOR);
        befriend(DOCTOR2, DOCTOR);
        Phone p = relation(DOCTOR);
        p.current().startActivity(new Intent(p.current(), SelectChatPeopleActivity.class));
        p.settle();
        // DOCTOR has two friends, PATIENT and DOCTOR2, yet the picker lists one row, and the
        // screen must not contain "hx0002".
        waitForText(p, "lv_group_member_list ListView (1 rows)");
        assertFalse(p.screen(), p.screen().contains("hx0002"));
        p.list("lv_group_member_list", 0);
        waitForText(p, "[checked] | 王小乐");
        p.tap("btn_ok");
        // With one person checked, btn_ok leaves the screen on SelectChatPeopleActivity rather
        // than moving on.
        assertEquals("SelectChatPeopleActivity", p.current().getClass().getSimpleName());
        p.back();

        // The doctor's stored contact record for the patient is read as JSON and parsed by Gson
        // into the ContactsBean the chat screen takes under "bean".
        ContactsBean bean = new Gson().fromJson(contact(DOCTOR, PATIENT), ContactsBean.class);
        p.current().startActivity(new Intent(p.current(), MultiChatActivity.class).putExtra("userId", PATIENT)
                .putExtra("chatType", EMMessage.ChatType.Chat).putExtra("bean", bean));
        p.settle();
        waitForActivity(p, "MultiChatActivity");
        p.type("ease_input", "大家好");
        p.tap("ease_send");
        // The typed text appearing in the message list is what shows the group screen sent it.
        waitForText(p, "大家好");
    }
}
