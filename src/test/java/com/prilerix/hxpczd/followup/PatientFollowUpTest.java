/*
 * Walks the patient's side of follow-ups: the counts on the follow-up tab and the message header,
 * answering from the unanswered list, reviewing an answered one with its score and advice,
 * doctors' notices, and a doctor's profile. Follow-ups, answers and notices are created through
 * server calls before login. Results are checked on screen and by reading the server back. Where a
 * score is checked, plan 1 is used: answerPlan1 gives 23 marks, while the test's own answers give
 * 13.
 */
package com.prilerix.hxpczd.followup;

import com.google.gson.JsonObject;

import org.junit.Test;

import standin.phone.Phone;

import static org.junit.Assert.assertEquals;

/** Patient: dashboard, filling in from the unanswered list, answered ones, notices, my doctor. */
public class PatientFollowUpTest extends FollowUpTestBase {

    /** 随访 tab and the 消息 header count unfilled / filled follow-ups */
    @Test
    public void dashboardCounts() {
        befriend(DOCTOR, PATIENT);
        // One answered and two unanswered follow-ups give the counts 2 and 1 waited for below.
        answerPlan1(sendPlan(DOCTOR, PATIENT, "1", ""));
        sendPlan(DOCTOR, PATIENT, "2", "");
        sendPlan(DOCTOR, PATIENT, "3", "");
        Phone p = login(PATIENT, PASSWORD);
        p.tap("tv_main_follow_up");
        waitForText(p, "未填写随访(2)");
        waitForText(p, "已填写随访(1)");
        // The header is checked only after openMessages has pulled the list down, since its count
        // requests can otherwise be cancelled.
        openMessages(p);
        waitForText(p, "未填写随访(2) | 已填写随访(1) | 医生公告");
    }

    /** 未填写随访 → my doctor → the follow-up → answers (a slider at its far end) → score */
    @Test
    public void fillInFromUnansweredList() {
        befriend(DOCTOR, PATIENT);
        sendPlan(DOCTOR, PATIENT, "1", "多喝水");
        Phone p = login(PATIENT, PASSWORD);
        p.tap("tv_main_follow_up");
        p.tap("ll_unreply");
        waitForText(p, "张明");
        p.list("lf_list", 0);
        waitForActivity(p, "DoctorDetailsActivity");
        waitForText(p, "哮喘控制评估");
        p.list("lf_data", 0);
        waitForActivity(p, "ChatWriteFollowUpActivity");
        waitForText(p, "Q1-6");
        p.tapIn("recyclerview", 0, "A、每天都有");
        p.tapIn("recyclerview", 1, "A、每晚");
        p.tapIn("recyclerview", 2, "A、完全受限");
        p.typeIn("recyclerview", 3, "seekbar", "4");
        // Question 5's slider is still untouched and counts as unanswered, so the send is refused.
        p.tap("tv_send");
        assertEquals("第5题为必填题, 请先填写答案后提交!", p.toast());
        p.typeIn("recyclerview", 4, "seekbar", "4");
        p.tap("tv_send");
        waitForActivity(p, "ShowScoreActivity");
        // Three A choices and both sliders at 4 score 13, which falls in the 5-15 band whose
        // advice is waited for.
        assertEquals("13", p.text("tv_score"));
        waitForText(p, "5-15 哮喘未控制，请及时复诊");
        JsonObject f = followUps(DOCTOR, PATIENT, "2").get(0).getAsJsonObject();
        // Both sliders at 4 are stored as their far-end texts, and the empty optional text leaves
        // nothing after the fifth separator.
        assertEquals("每天都有$每晚$完全受限$未使用$完全控制$", f.get("answer").getAsString());
        // A fresh answer still awaits the doctor's reply, so its state reads 未回馈.
        assertEquals("未回馈", f.get("state").getAsString());
        p.back();
        waitForActivity(p, "DoctorDetailsActivity");
        // Once answered, the doctor's list of open follow-ups for this patient is empty.
        waitForText(p, "lf_data LFRecyclerView (0 rows)");
    }

    /** 已填写随访 → my doctor → score → answers → the doctor's advice */
    @Test
    public void answeredFollowUpScoreAndAdvice() {
        befriend(DOCTOR, PATIENT);
        // Answered through the server with advice, so the row opens straight onto the score screen
        // showing 23.
        answerPlan1(sendPlan(DOCTOR, PATIENT, "1", "多喝水"));
        Phone p = login(PATIENT, PASSWORD);
        openMessages(p);
        p.tap("ll_reply");
        waitForText(p, "张明");
        p.list("lf_list", 0);
        waitForActivity(p, "DoctorDetailsActivity");
        waitForText(p, "哮喘控制评估");
        p.list("lf_data", 0);
        waitForActivity(p, "ShowScoreActivity");
        assertEquals("23", p.text("tv_score"));
        p.tap("tv_questionnaire_details");
        waitForActivity(p, "ChatLookFollowUpActivity");
        // The third stored answer is shown checked on the read-only questionnaire.
        waitForText(p, "E、没有影响 [checked]");
        p.tap("ll_advice");
        waitForActivity(p, "ChatLookAdviceActivity");
        waitForText(p, "tv_name", "张明");
        assertEquals("多喝水", p.text("tv_advice"));
    }

    /** 医生公告 lists my doctors' shown notices; a notice opens in full */
    @Test
    public void doctorNotices() {
        befriend(DOCTOR, PATIENT);
        // A second doctor is registered but never befriended, so its notice must stay out of the
        // list.
        call("register", "phone", "13800000002", "password", PASSWORD);
        call("addDtNotice", "phone", DOCTOR, "content", "本周六门诊暂停一次", "isShow", "1");
        call("addDtNotice", "phone", "13800000002", "content", "不是我的医生的公告", "isShow", "1");
        Phone p = login(PATIENT, PASSWORD);
        openMessages(p);
        p.tap("ll_notice");
        waitForActivity(p, "DoctorNoticeActivity");
        waitForText(p, "本周六门诊暂停一次");
        // The adapter holds only the notice of the patient's own doctor.
        assertEquals(1, ((android.widget.ListView) p.view("lv_list")).getAdapter().getCount());
        p.list("lv_list", 0);
        waitForActivity(p, "NoticeDetialsActivity");
        assertEquals("张明", p.text("tv_name"));
        assertEquals("本周六门诊暂停一次", p.text("tv_content"));
    }

    /** 医生 tab → my doctor's profile → follow (特别关心) */
    @Test
    public void doctorProfileAndFollow() {
        befriend(DOCTOR, PATIENT);
        Phone p = login(PATIENT, PASSWORD);
        p.tap("tv_main_contacts");
        waitForText(p, "Z | 张明");
        p.list("listview", 1);
        waitForActivity(p, "DoctorDetailsActivity");
        waitForText(p, "市儿童医院");
        assertEquals("主任医师", p.text("tv_appellation"));
        p.tap("iv_follow");
        // Half a second lets the follow request reach the server before it is read back.
        p.waitSeconds(0.5);
        // The patient has a single doctor, so row 0 is that doctor.
        JsonObject doctor = call("myDoctorsOrPatients", "phone", PATIENT).getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals(1, doctor.get("focus").getAsInt());
        p.back();
        waitForText(p, "张明");
    }
}
