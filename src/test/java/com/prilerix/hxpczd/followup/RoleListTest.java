/*
 * Covers the contacts tab for both roles: the A–Z list, search, and the new-request screen where a
 * request is accepted, refused or cleared. Each test creates accounts, archives and requests
 * through server calls and logs in as the receiving side. It checks both the screens and the
 * server lists: newMyDoctorsOrPatients for requests, myDoctorsOrPatients for accepted
 * relationships. Accepting leads on to the other side's profile; refusing returns to the request
 * list.
 */
package com.prilerix.hxpczd.followup;

import com.google.gson.JsonObject;
import com.prilerix.hxpczd.activity.NewRoleActivity;

import org.junit.Test;

import standin.phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The role tab's A–Z list, its search and the new-request screens, for a doctor and a patient. */
public class RoleListTest extends FollowUpTestBase {

    /**
     * A second patient account with no relationship until a test sends its request.
     */
    private static final String NEW_PATIENT = "13900000002";
    /**
     * A second doctor account, used by the patient-side test to send a request to PATIENT.
     */
    private static final String NEW_DOCTOR = "13800000002";

    /** 患者 tab A–Z, 搜索; 新的患者 → accept → 患者资料 → 患者详细资料, 发消息 (with the follow-up menu) */
    @Test
    public void doctorPatientListAndNewPatient() {
        befriend(DOCTOR, PATIENT);
        call("register", "phone", NEW_PATIENT, "password", PASSWORD);
        // The archive supplies the name, card number and clan name that the request and profile
        // screens show.
        call("addPtarchives", "phone", NEW_PATIENT, "name", "李小明", "sex", "男", "cardnum", "C20170714",
                "clanname", "李华", "clinictime", "1500000000");
        // The request goes from the new patient to DOCTOR, so it appears in the doctor's
        // new-patient list.
        call("addMyDoctorsOrPatients", "originator", NEW_PATIENT, "recipient", DOCTOR, "verifyMsg", "张医生您好");
        Phone p = login(DOCTOR, PASSWORD);
        p.tap("tv_main_contacts");
        // The already befriended patient is listed under W before anything is accepted.
        waitForText(p, "W | 王小乐");
        p.tap("ll_notification");
        waitForActivity(p, "NewRoleActivity");
        waitForText(p, "李小明 | 新的患者");
        p.list("rv_new_contact", 0);
        waitForActivity(p, "SelectPatientActivity");
        waitForText(p, "C20170714");
        p.tap("btn_accept");
        waitForActivity(p, "PatientInfoActivity");
        waitForText(p, "李华");
        JsonObject rel = call("newMyDoctorsOrPatients", "phone", DOCTOR).getAsJsonArray("list").get(0).getAsJsonObject();
        // After accepting, the request row reads state 3 on the server.
        assertEquals(3, rel.get("state").getAsInt());
        p.tap("ll_patient_detils");
        waitForActivity(p, "PatientInformationActivity");
        assertEquals(NEW_PATIENT, p.text("tv_phone"));
        p.back();
        p.tap("btn_send_message");
        waitForActivity(p, "ECChatActivity");
        p.tap("ease_more");
        // The extra menu is opened and searched for the follow-up plan entry, waiting up to 5 s.
        assertTrue("follow-up menu in the chat with the patient", p.waitFor("随访方案", 5));
        p.back();
        p.back();
        waitForActivity(p, "NewRoleActivity");
        // Back on the request list, the accepted row changes its label instead of disappearing.
        waitForText(p, "李小明 | 已接受");
        p.back();
        waitForText(p, "L | 李小明");
        // Rows sort by initial, so L for 李小明 comes before W for 王小乐.
        assertTrue(p.screen().indexOf("李小明") < p.screen().indexOf("王小乐"));
        p.tap("tv_search");
        // A single character is enough to find the existing patient by name.
        p.type("et_search_phone", "王");
        p.enter("et_search_phone");
        waitForText(p, "王小乐");
        p.list("lv_list", 0);
        waitForActivity(p, "PatientDetailsActivity");
        waitForText(p, "基本信息");
    }

    /** An accepted row is cleared from 新的患者 (removeAccepted) but the patient stays */
    @Test
    public void clearAcceptedRequestKeepsPatient() {
        // The doctor's request list then holds one row, already accepted.
        befriend(PATIENT, DOCTOR);
        Phone p = login(DOCTOR, PASSWORD);
        start(p, NewRoleActivity.class);
        waitForText(p, "王小乐 | 已接受");
        // A long press asks for confirmation before the row is cleared.
        p.longList("rv_new_contact", 0);
        p.tap("button2");                     // 确定
        waitForText(p, "暂无新患者");
        // The request is gone while the one relationship remains.
        assertEquals(0, call("newMyDoctorsOrPatients", "phone", DOCTOR).getAsJsonArray("list").size());
        assertEquals(1, call("myDoctorsOrPatients", "phone", DOCTOR).getAsJsonArray("list").size());
    }

    /** Refusing a new patient ends the request */
    @Test
    public void refuseNewPatient() {
        // Only a name is given, without the other archive fields.
        call("addPtarchives", "phone", PATIENT, "name", "王小乐");
        call("addMyDoctorsOrPatients", "originator", PATIENT, "recipient", DOCTOR, "verifyMsg", "你好");
        Phone p = login(DOCTOR, PASSWORD);
        p.tap("tv_main_contacts");
        waitForText(p, "新的患者");
        p.tap("ll_notification");
        waitForActivity(p, "NewRoleActivity");
        p.list("rv_new_contact", 0);
        waitForActivity(p, "SelectPatientActivity");
        p.tap("tv_refuse");
        waitForActivity(p, "NewRoleActivity");
        waitForText(p, "暂无新患者");
        // Refusing creates no relationship.
        assertEquals(0, call("myDoctorsOrPatients", "phone", DOCTOR).getAsJsonArray("list").size());
        assertFalse("the refused row is gone", p.screen().contains("王小乐"));
        p.back();
        waitForActivity(p, "MainActivity");
        // The wait lets the main screen refresh its request state before the bar and the dot are
        // checked.
        p.waitSeconds(1);
        assertFalse("no 新的患者 bar or red dot after the last request",
                p.screen().contains("新的患者") || p.screen().contains("iv_main_point"));
    }

    /** 医生 tab → 新的医生 → accept → 医生资料 → 查看医生资料 (the 医生 tab, both doctors A–Z) */
    @Test
    public void patientDoctorListAndNewDoctor() {
        befriend(DOCTOR, PATIENT);
        call("register", "phone", NEW_DOCTOR, "password", PASSWORD);
        // The new doctor has no profile set up here and appears as hx0002 in the lists below.
        call("addMyDoctorsOrPatients", "originator", NEW_DOCTOR, "recipient", PATIENT, "verifyMsg", "我是李医生");
        Phone p = login(PATIENT, PASSWORD);
        p.tap("tv_main_contacts");
        waitForText(p, "Z | 张明");
        p.tap("ll_notification");
        waitForActivity(p, "NewRoleActivity");
        assertEquals("新的医生", p.text("tv_new_role_title"));
        waitForText(p, "hx0002 | 新的医生");
        // Holds back the dtInformation reply so the detail screen can be left before the doctor's
        // data has come.
        network("dtInformation", 500, false);
        p.list("rv_new_contact", 0);
        waitForActivity(p, "SelectDoctorActivity");
        p.back();   // the waiting dialog, then the screen, before the doctor's data has come: it is dropped
        p.back();
        // The late reply arrives after its screen is gone; the same request must still open and be
        // accepted afterwards.
        p.waitSeconds(1);
        p.list("rv_new_contact", 0);
        waitForActivity(p, "SelectDoctorActivity");
        p.tap("btn_accept");
        waitForActivity(p, "DoctorFriendInfoActivity");
        p.tap("btn_to_doctor_list");
        waitForActivity(p, "MainActivity");
        waitForText(p, "H | hx0002");
        waitForText(p, "Z | 张明");
        // Accepting gives the patient two doctors, listed under H and Z.
        assertEquals(2, call("myDoctorsOrPatients", "phone", PATIENT).getAsJsonArray("list").size());
    }
}
