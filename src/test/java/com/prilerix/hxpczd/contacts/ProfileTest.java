/*
 * Exercises a friend's page from both sides: a doctor on a patient's record (PatientDataActivity)
 * and a patient on a doctor's profile (DoctorInformationActivity). Each test makes the friendship,
 * opens the 我的好友 group on the relation screen, and taps the row that rowOf finds by name. Each
 * action on the page is then checked against the server's per-direction contact records from
 * contact(owner, other). In those records, "focus" holds the follow flag and "note" the remark.
 * Deleting from either page leaves the server records null.
 */
package com.prilerix.hxpczd.contacts;

import android.content.Intent;

import org.junit.Test;

import standin.phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** A friend's record or profile, 特别关心, remark, call, delete */
public class ProfileTest extends ContactsTestBase {

    /** A doctor reads a patient's record and photos, follows, sets a remark and calls */
    @Test
    public void doctorOnPatientRecord() {
        befriend(PATIENT, DOCTOR);
        // Seeds a symptom record whose two pictures are joined by ";"; the record tab later shows
        // them as the two rows of hlv_record.
        call("addExistingSymptoms", "phone", PATIENT, "cough", "1", "diagnosisType", "支气管哮喘",
                "picture1", "seed-banner-1.png;seed-banner-2.png");
        Phone p = relation(DOCTOR);
        // Before any remark is set, the group row shows the seeded diagnosis beside the name.
        openGroup(p, "我的好友", 1, "王小乐 | 支气管哮喘");
        // The row is looked up by its text, so the test does not depend on the row's position in
        // the expandable list.
        p.list("explistview", rowOf(p, "explistview", "王小乐"));
        waitForActivity(p, "PatientDataActivity");
        waitForText(p, "tv_patient_name TextView \"王小乐\"");

        p.tap("data");
        waitForText(p, "hlv_record HorizontalListView (2 rows)");
        // Row 1 is the second of the two pictures, so the viewer opens on "2/2".
        p.list("hlv_record", 1);
        waitForActivity(p, "ShowImageActivity");
        waitForText(p, "2/2");
        p.back();

        p.tap("iv_focus");
        // The half-second pause lets the follow request reach the server before the record is read
        // back.
        p.waitSeconds(0.5);
        // Following is one-sided: the doctor's record of the patient gets focus 1, while the
        // patient's record of the doctor keeps 0.
        assertEquals(1, contact(DOCTOR, PATIENT).get("focus").getAsInt());
        assertEquals(0, contact(PATIENT, DOCTOR).get("focus").getAsInt());

        p.tap("iv_change_note");
        waitForActivity(p, "SetNoteActivity");
        p.type("et_note", "小乐");
        p.tap("tv_send");
        waitForActivity(p, "PatientDataActivity");
        assertEquals("小乐", contact(DOCTOR, PATIENT).get("note").getAsString());

        p.tap("rl_call_patient");
        // The call leaves the app, so the outgoing intent is checked: ACTION_CALL to "tel:"
        // followed by the patient's phone.
        Intent call = p.outside();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + PATIENT, call.getDataString());

        p.back();
        // After the follow and the remark, the patient is listed under 特别关心, and the row now shows
        // the remark "小乐" where the diagnosis was.
        openGroup(p, "特别关心", 1, "王小乐 | 小乐");
    }

    /** Deleting the patient from the record page; both sides lose the friendship */
    @Test
    public void doctorDeletesPatient() {
        befriend(PATIENT, DOCTOR);
        Phone p = relation(DOCTOR);
        openGroup(p, "我的好友", 1, "王小乐");
        p.list("explistview", rowOf(p, "explistview", "王小乐"));
        waitForActivity(p, "PatientDataActivity");
        p.tap("btn_delete");
        waitForText(p, "确定删除好友？");
        // Tapping button2 in the 确定删除好友？ dialog goes ahead with the deletion, as the null records
        // below show.
        p.tap("button2");
        waitForActivity(p, "MainActivity");
        // The 我的好友 count drops to 0 once the only friend is gone.
        waitForText(p, "] 我的好友 | 0");
        assertNull(contact(DOCTOR, PATIENT));
        assertNull(contact(PATIENT, DOCTOR));
    }

    /** A patient reads a doctor's profile, follows and unfollows, sets a remark, opens the chat */
    @Test
    public void patientOnDoctorProfile() {
        befriend(DOCTOR, PATIENT);
        Phone p = relation(PATIENT);
        openGroup(p, "我的好友", 1, "张明");
        p.list("explistview", rowOf(p, "explistview", "张明"));
        waitForActivity(p, "DoctorInformationActivity");
        waitForText(p, "市儿童医院");

        p.tap("iv_follow");
        p.waitSeconds(0.5);
        assertEquals(1, contact(PATIENT, DOCTOR).get("focus").getAsInt());
        // A second tap toggles the flag back, so focus returns from 1 to 0.
        p.tap("iv_follow");
        p.waitSeconds(0.5);
        assertEquals(0, contact(PATIENT, DOCTOR).get("focus").getAsInt());

        p.tap("tv_note");
        waitForActivity(p, "SetNoteActivity");
        p.type("et_note", "张主任");
        p.tap("tv_send");
        waitForActivity(p, "DoctorInformationActivity");
        // The remark shows on the profile as well as in the server record.
        waitForText(p, "tv_note TextView \"张主任\"");
        assertEquals("张主任", contact(PATIENT, DOCTOR).get("note").getAsString());

        p.tap("btn_send_message");
        waitForActivity(p, "ECChatActivity");
        // Back from the chat returns to the profile, so the delete button can be tapped from
        // there.
        p.back();
        waitForActivity(p, "DoctorInformationActivity");
        p.tap("btn_delete");
        p.tap("button2");
        waitForActivity(p, "MainActivity");
        // Deleting from the patient's side also removes the doctor's record of the patient.
        assertNull(contact(DOCTOR, PATIENT));
    }
}
