/*
 * Checks the relation tab's contact list against accounts prepared on the server. It covers
 * friends shown under the default group and 特别关心, a pending request shown as a badge, and the
 * local contact table written from the list. It also checks a fresh account's groups, and a friend
 * deletion that must clear both sides on the server, the local table and the chat SDK's
 * conversation.
 */
package com.prilerix.hxpczd.contacts;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.prilerix.hxpczd.bean.ContactsBean;
import com.prilerix.hxpczd.dao.ContactDAO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The relation tab's contact list */
public class ContactListTest extends ContactsTestBase {

    /** Contacts by group with 特别关心, the new-request badge, the local contact table */
    @Test
    public void contactsByGroupWithFocusAndBadge() {
        register(PATIENT2);
        register("13900000003");
        befriend(PATIENT, DOCTOR);
        befriend(PATIENT2, DOCTOR);
        // With the focus flag set on the patient, 特别关心 lists that patient while 我的好友 still counts
        // both friends.
        call("focusDoctorsOrPatients", "relationship_id", contact(DOCTOR, PATIENT).get("relationship_id")
                .getAsString(), "focus", "1");
        // The third account only sends a request, so it adds the badge's one but no row in any
        // group.
        call("addMyDoctorsOrPatients", "originator", "13900000003", "recipient", DOCTOR, "verifyMsg", "你好");

        Phone p = relation(DOCTOR);
        waitForText(p, "新朋友 | 1 |");
        openGroup(p, "特别关心", 1, "王小乐");
        openGroup(p, "我的好友", 2, "hx0002");

        // The local contact table is read straight through the DAO, to see that opening the tab
        // stored both friends with their names.
        List<ContactsBean> local = new ContactDAO(RuntimeEnvironment.getApplication()).getAllContact();
        StringBuilder phones = new StringBuilder();
        for (ContactsBean c : local) {
            phones.append(c.getRecipient()).append(' ').append(c.getName()).append(';');
        }
        assertTrue(phones.toString(), phones.indexOf(PATIENT + " 王小乐;") >= 0);
        assertTrue(phones.toString(), phones.indexOf(PATIENT2 + " hx0002;") >= 0);
    }

    /** The other role on a fresh account: only the server-made default group, no badge */
    @Test
    public void newPatientHasOnlyTheDefaultGroup() {
        register(PATIENT2);
        Phone p = relation(PATIENT2);
        waitForText(p, "] 我的好友 | 0");
        assertTrue(p.screen(), p.screen().contains("] 特别关心 | 0"));
        assertFalse(p.screen(), p.screen().contains("新朋友 | 1"));
        // The server holds a single group for the new account, so the 特别关心 row on screen is not
        // one of the server's groups.
        assertEquals(1, call("myGroups", "phone", PATIENT2).getAsJsonArray("list").size());
    }

    /** Deleting a friend from the list ends the friendship on both sides, drops the local row and the chat */
    @Test
    public void deleteFriendFromList() {
        befriend(DOCTOR, PATIENT);
        Phone p = relation(PATIENT);
        openGroup(p, "我的好友", 1, "张明");
        // A message is sent through the chat SDK directly, so that a local conversation exists for
        // the delete to remove.
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("医生您好", DOCTOR));
        p.waitSeconds(0.5);
        assertTrue(EMClient.getInstance().chatManager().getAllConversations().containsKey(DOCTOR));

        // The delete button sits inside the friend's row, so the row number is first read from the
        // screen.
        p.tapIn("explistview", rowOf(p, "explistview", "张明"), "btnDelete");
        waitForText(p, "是否删除好友");
        p.tap("button2");
        waitForText(p, "删除成功");
        waitForText(p, "] 我的好友 | 0");
        assertNull(contact(PATIENT, DOCTOR));
        assertNull(contact(DOCTOR, PATIENT));
        assertNull(new ContactDAO(RuntimeEnvironment.getApplication()).queryContact(DOCTOR));
        assertFalse(EMClient.getInstance().chatManager().getAllConversations().containsKey(DOCTOR));
    }
}
