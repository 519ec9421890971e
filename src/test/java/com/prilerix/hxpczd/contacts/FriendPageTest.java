/*
 * Accepts a request from the 新朋友 list and then works on the friend's page for each role. The
 * doctor moves the patient into a group created on the server and sets a remark; the patient saves
 * a remark with the page's submit button. Each change is checked on screen and in the server's
 * contact row, and both tests end by opening the chat.
 */
package com.prilerix.hxpczd.contacts;

import org.junit.Test;

import standin.phone.Phone;

import static org.junit.Assert.assertEquals;

/** The page of a just-accepted friend: remark, group, message */
public class FriendPageTest extends ContactsTestBase {

    /**
     * Looks the group's id up by name among owner's groups, so that the server's contact row can
     * be compared with it; a missing name fails the test.
     */
    private String groupId(String owner, String name) {
        for (com.google.gson.JsonElement e : call("myGroups", "phone", owner).getAsJsonArray("list")) {
            if (name.equals(e.getAsJsonObject().get("group_name").getAsString())) {
                return e.getAsJsonObject().get("group_id").getAsString();
            }
        }
        throw new AssertionError("no group " + name);
    }

    /** A doctor accepts a patient, then sets the remark, moves the patient to another group and opens the chat */
    @Test
    public void doctorSetsRemarkGroupAndMessages() {
        // An empty relationships array makes a group with no members, giving the move a target.
        call("createGroup", "phone", DOCTOR, "group_name", "哮喘组", "relationships", "[]");
        call("addMyDoctorsOrPatients", "originator", PATIENT, "recipient", DOCTOR, "verifyMsg", "你好");
        Phone p = relation(DOCTOR);
        p.tap("tv_new_friends");
        waitForText(p, "王小乐 | 新的患者");
        p.list("lv_new_friends_list", 0);
        waitForActivity(p, "VerifyPatientActivity");
        p.tap("btn_agree");
        waitForActivity(p, "FriendPatientActivity");
        // Right after accepting, the page shows the default group as the patient's group.
        waitForText(p, "tv_move_group TextView \"我的好友\"");

        p.tap("tv_move_group");
        waitForActivity(p, "SetGroupActivity");
        waitForText(p, "哮喘组");
        p.list("lv_group_list", rowOf(p, "lv_group_list", "哮喘组"));
        p.tap("tv_submit");
        waitForActivity(p, "FriendPatientActivity");
        waitForText(p, "tv_move_group TextView \"哮喘组\"");
        assertEquals(groupId(DOCTOR, "哮喘组"), contact(DOCTOR, PATIENT).get("group_id").getAsString());

        p.tap("et_note");
        waitForActivity(p, "SetNoteActivity");
        p.type("et_note", "小乐");
        p.tap("tv_send");
        waitForActivity(p, "FriendPatientActivity");
        waitForText(p, "et_note TextView \"小乐\"");
        assertEquals("小乐", contact(DOCTOR, PATIENT).get("note").getAsString());

        p.tap("btn_send_message");
        waitForActivity(p, "ECChatActivity");
        // Three backs return to the relation tab, where openGroup finds the patient under the new
        // group, shown with the remark.
        p.back();
        p.back();
        p.back();
        openGroup(p, "哮喘组", 1, "王小乐 | 小乐");
    }

    /** The patient's side: a remark typed on the page is saved with 保存; the chat button opens the chat */
    @Test
    public void patientSavesRemarkAndMessages() {
        call("addMyDoctorsOrPatients", "originator", DOCTOR, "recipient", PATIENT, "verifyMsg", "我是张医生");
        Phone p = relation(PATIENT);
        p.tap("tv_new_friends");
        waitForText(p, "新的医生");
        p.list("lv_new_friends_list", 0);
        waitForActivity(p, "VerifyDoctorActivity");
        p.tap("btn_agree");
        waitForActivity(p, "FriendDoctorActivity");
        waitForText(p, "儿童呼吸科");
        p.tap("et_note");
        waitForActivity(p, "SetNoteActivity");
        // An empty remark is refused with a message and the editor stays open.
        p.tap("tv_send");
        waitForText(p, "备注不能为空");
        p.type("et_note", "张主任");
        p.tap("tv_send");
        waitForActivity(p, "FriendDoctorActivity");
        p.tap("tv_submit");
        waitForText(p, "修改成功");
        assertEquals("张主任", contact(PATIENT, DOCTOR).get("note").getAsString());
        // The remark is stored in the patient's own contact row only; the doctor's row for the
        // patient keeps an empty note.
        assertEquals("", contact(DOCTOR, PATIENT).get("note").getAsString());
        p.tap("btn_send_message");
        waitForActivity(p, "ECChatActivity");
    }
}
