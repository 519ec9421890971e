package com.prilerix.hxpczd.contacts;

import com.google.gson.JsonObject;

import org.junit.Test;

import standin.phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Answering friend requests in 新朋友 */
public class RequestTest extends ContactsTestBase {

    /** A patient accepts a doctor's request; both then list each other */
    @Test
    public void patientAcceptsDoctor() {
        call("addMyDoctorsOrPatients", "originator", DOCTOR, "recipient", PATIENT, "verifyMsg", "我是张医生");
        Phone p = relation(PATIENT);
        p.tap("tv_new_friends");
        waitForText(p, "张明 | 新的医生");
        network("dtInformation", 500, false);
        p.list("lv_new_friends_list", 0);
        waitForActivity(p, "VerifyDoctorActivity");
        p.back();   // before the doctor's data has come: it is dropped
        p.waitSeconds(1);
        p.list("lv_new_friends_list", 0);
        waitForActivity(p, "VerifyDoctorActivity");
        waitForText(p, "我是张医生");
        waitForText(p, "主任医师");
        p.tap("tv_user_info");
        waitForActivity(p, "DoctorIndormationActivity");
        waitForText(p, "儿童哮喘、慢性咳嗽的诊断与长期管理");
        p.back();
        network("dtInformation", 500, false);
        p.tap("btn_agree");
        waitForActivity(p, "FriendDoctorActivity");
        waitForText(p, "我的好友");
        p.back();   // before the doctor's data has come
        waitForText(p, "张明 | 已接受");

        JsonObject doctor = contact(PATIENT, DOCTOR);
        assertNotNull(doctor);
        assertEquals(0, doctor.get("type").getAsInt());
        assertEquals(1, contact(DOCTOR, PATIENT).get("type").getAsInt());

        switchTo(p, DOCTOR);
        openGroup(p, "我的好友", 1, "王小乐");
    }

    /** The doctor's side: refusing a patient's request removes it; the patient never becomes a friend */
    @Test
    public void doctorRefusesPatient() {
        call("addMyDoctorsOrPatients", "originator", PATIENT, "recipient", DOCTOR, "verifyMsg", "王小乐的家长");
        Phone p = relation(DOCTOR);
        waitForText(p, "新朋友 | 1 |");
        p.tap("tv_new_friends");
        waitForText(p, "王小乐 | 新的患者");
        network("ptInformation", 500, false);
        p.list("lv_new_friends_list", 0);
        waitForActivity(p, "VerifyPatientActivity");
        p.back();   // before the patient's data has come: it is dropped
        p.waitSeconds(1);
        p.list("lv_new_friends_list", 0);
        waitForActivity(p, "VerifyPatientActivity");
        waitForText(p, "王小乐的家长");
        p.tap("tv_user_info");
        waitForActivity(p, "PatientDetilesActivity");
        waitForText(p, "北京市海淀区");
        p.back();
        p.tap("btn_refuse");
        waitForActivity(p, "NewFriendsActivity");
        waitForText(p, "lv_new_friends_list ListView (0 rows)");
        assertEquals(0, call("newMyDoctorsOrPatients", "phone", DOCTOR).getAsJsonArray("list").size());
        assertNull(contact(PATIENT, DOCTOR));
        p.back();
        waitForText(p, "] 我的好友 | 0");
        assertFalse(p.screen(), p.screen().contains("新朋友 | 1"));
    }

    /** A long press clears an accepted row (the app uses refused, so the friendship ends too) */
    @Test
    public void clearAcceptedRow() {
        befriend(PATIENT, DOCTOR);
        Phone p = relation(DOCTOR);
        p.tap("tv_new_friends");
        waitForText(p, "王小乐 | 已接受");
        p.longList("lv_new_friends_list", 0);
        waitForText(p, "是否清除该条记录");
        p.tap("button2");
        waitForText(p, "删除成功");
        waitForText(p, "lv_new_friends_list ListView (0 rows)");
        assertEquals(0, call("newMyDoctorsOrPatients", "phone", DOCTOR).getAsJsonArray("list").size());
    }

    /** A pending row can't be cleared by a long press; it stays */
    @Test
    public void pendingRowIsNotCleared() {
        call("addMyDoctorsOrPatients", "originator", PATIENT, "recipient", DOCTOR, "verifyMsg", "你好");
        Phone p = relation(DOCTOR);
        p.tap("tv_new_friends");
        waitForText(p, "王小乐 | 新的患者");
        p.longList("lv_new_friends_list", 0);
        assertFalse(p.screen(), p.screen().contains("是否清除该条记录"));
        assertEquals(1, call("newMyDoctorsOrPatients", "phone", DOCTOR).getAsJsonArray("list").size());
    }
}
