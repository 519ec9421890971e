/*
 * Covers adding a friend by phone for each search outcome: a malformed number, an unknown number,
 * one's own number, an existing friend, and a new account of either role. addFriendScreen walks
 * from the relation tab's scanner menu to the phone search screen, and search types a number and
 * submits it with the field's enter action. Each test then follows the screens the app opens and
 * reads the other side's 新朋友 list back from the server.
 */
package com.prilerix.hxpczd.contacts;

import com.google.gson.JsonObject;

import org.junit.Test;

import standin.phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Adding a doctor or a patient by phone */
public class AddByPhoneTest extends ContactsTestBase {

    /** Opens 添加好友 → phone field and searches the phone */
    private void search(Phone p, String phone) {
        p.type("et_search_phone", phone);
        p.enter("et_search_phone");
    }

    private Phone addFriendScreen(String me) {
        Phone p = relation(me);
        p.tap("iv_scanner");
        p.tap("tv_pop_add_friend");
        waitForActivity(p, "AddRoleActivity");
        p.tap("et_add_role_phone");
        waitForActivity(p, "AddFriendActivity");
        return p;
    }

    /** A doctor asks a new patient (malformed phone refused first); the patient sees the request */
    @Test
    public void doctorAddsPatientWhoSeesTheRequest() {
        register(PATIENT2);
        Phone p = addFriendScreen(DOCTOR);
        // A seven-digit number is answered with a prompt and the screen stays open, so the next
        // search runs on the same screen.
        search(p, "1390000");
        waitForText(p, "请输入正确的手机号码！");
        search(p, PATIENT2);
        waitForActivity(p, "PatientActivity");
        waitForText(p, "hx0002");
        p.tap("btn_send_message");
        waitForActivity(p, "VerificationInformationActivity");
        waitForText(p, "分组  我的好友");
        p.tap("tv_send");
        waitForText(p, "请先填写验证信息");
        p.type("et_information", "我是张医生");
        p.tap("tv_send");
        waitForText(p, "好友请求发送成功");
        waitForActivity(p, "PatientActivity");

        JsonObject request = call("newMyDoctorsOrPatients", "phone", PATIENT2).getAsJsonArray("list")
                .get(0).getAsJsonObject();
        assertEquals(DOCTOR, request.get("originator").getAsString());
        // The server keeps the request with the doctor as originator, the typed verification
        // message and state 2.
        assertEquals(2, request.get("state").getAsInt());
        assertEquals("我是张医生", request.get("verifyMsg").getAsString());

        // The same phone logs out and back in as the new patient, whose 新朋友 entry then shows the
        // one pending request.
        switchTo(p, PATIENT2);
        waitForText(p, "新朋友 | 1 |");
        p.tap("tv_new_friends");
        waitForText(p, "张明 | 新的医生");
    }

    /** A patient can't add a patient: the server's -3 is told */
    @Test
    public void patientAddingPatientIsRefused() {
        register(PATIENT2);
        Phone p = addFriendScreen(PATIENT);
        waitForText(p, "请输入手机号");
        search(p, PATIENT2);
        waitForActivity(p, "PatientActivity");
        p.tap("btn_send_message");
        waitForActivity(p, "VerificationInformationActivity");
        p.type("et_information", "交个朋友");
        p.tap("tv_send");
        waitForText(p, "患者不能添加患者");
        // When the server refuses, no request reaches the other patient.
        assertEquals(0, call("newMyDoctorsOrPatients", "phone", PATIENT2).getAsJsonArray("list").size());
    }

    /** A patient searching a doctor who is already a friend gets the doctor's profile instead */
    @Test
    public void friendAlreadyAddedOpensProfile() {
        befriend(DOCTOR, PATIENT);
        Phone p = addFriendScreen(PATIENT);
        // Searching one's own number is refused on the same screen before the friend's number is
        // searched.
        search(p, PATIENT);
        waitForText(p, "不能添加自己为好友");
        search(p, DOCTOR);
        waitForActivity(p, "DoctorInformationActivity");
        waitForText(p, "市儿童医院");
        // The profile is pushed on top of the search screen, so going back returns to searching.
        assertTrue(p.stack(), p.stack().endsWith("AddFriendActivity > DoctorInformationActivity"));
    }

    /** A phone nobody registered */
    @Test
    public void unknownPhoneIsNotFound() {
        Phone p = addFriendScreen(DOCTOR);
        search(p, "13977777777");
        // An unregistered number leaves the search screen current.
        waitForText(p, "没有找到该用户");
        assertEquals("AddFriendActivity", p.current().getClass().getSimpleName());
    }
}
