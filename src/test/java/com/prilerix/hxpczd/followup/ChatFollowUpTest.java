/*
 * Follows a follow-up plan sent through chat, from the doctor's chat menu to the patient's answers
 * and back to the doctor. The doctor picks a plan from the chat's 随访方案 extension, sets repeat
 * interval, count and advice, and sends it as a card. followUps(doctor, patient, state) then reads
 * the stored records from the server; after sending, state "1" lists the record marked "未答题", and
 * after answering, state "2" lists the one with answers and a score. The second test logs in as
 * doctor, patient, then doctor again, each on its own Phone, and checks both cards and the score
 * screens.
 */
package com.prilerix.hxpczd.followup;

import com.google.gson.JsonObject;

import org.junit.Test;

import standin.phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Chat path: a plan sent in chat reaches the patient, is answered there and comes back. */
public class ChatFollowUpTest extends FollowUpTestBase {

    /** Chat + → 随访方案 → plan → repeat time (wheels), count, advice → 发送 → the follow-up card */
    @Test
    public void doctorSendsPlanInChat() {
        befriend(DOCTOR, PATIENT);
        Phone p = login(DOCTOR, PASSWORD);
        // Opens the doctor's chat with the patient; the title bar appearing shows the chat screen
        // is up.
        openChat(p, DOCTOR, PATIENT);
        waitForText(p, "ease_title");
        p.tap("ease_more");
        // The 随访方案 entry of the plus menu is awaited for up to 5 seconds before its tile is
        // tapped.
        assertTrue(p.waitFor("随访方案", 5));
        p.tap("ease_extend_item_101");
        waitForText(p, "慢性咳嗽症状评分");
        p.list("lf_list", 0);
        closeGuides(p);
        waitForActivity(p, "QuestionnaireDetailsActivity");
        waitForText(p, "Q1-6");

        p.tap("ll_repeat_time");
        p.waitSeconds(1.2);                       // the wheels open by themselves after a second
        // Selecting 2 on the week wheel and 天 on the unit wheel gives an interval of every 2 days.
        p.tap("wv_week:2");
        p.tap("wv_unit:天");
        p.tap("tv_confirm");                      // the popup's
        // The popup's confirm writes "2天" into tv_week, and the screen's confirm then turns it
        // into "每2天" for tv_repeat_time.
        assertEquals("2天", p.text("tv_week"));
        p.tap("tv_confirm");                      // the screen's
        assertEquals("每2天", p.text("tv_repeat_time"));

        p.tap("ll_repeat_count");
        // A count of 0 is refused as not more than once.
        p.type("et_number", "0");
        p.tap("btn_next");
        assertEquals("重复次数应该大于一次", p.toast());
        // 99999999999 exceeds Java's int maximum of 2,147,483,647 and is refused as too large; 3
        // is then accepted and shown as "3次".
        p.type("et_number", "99999999999");
        p.tap("btn_next");
        assertEquals("重复次数过大", p.toast());
        p.type("et_number", "3");
        p.tap("btn_next");
        assertEquals("3次", p.text("tv_repeat_count"));

        p.tap("ll_advice");
        // The advice screen is titled with the patient's name.
        assertEquals("王小乐", p.text("tv_title"));
        p.type("et_advice", "按时用药，两周后复诊");
        p.tap("tv_confirm");
        assertEquals("按时用药，两周后复诊", p.text("tv_advice"));

        p.tap("tv_send");
        waitForActivity(p, "ECChatActivity");
        waitForText(p, "随访问卷 | 哮喘控制评估");
        // The stored record mirrors each choice: plan_id "1", repeatTime 2 with timeUnit 天,
        // repeatNum 3, and the advice text.
        JsonObject f = followUps(DOCTOR, PATIENT, "1").get(0).getAsJsonObject();
        assertEquals("1", f.get("plan_id").getAsString());
        assertEquals(2, f.get("repeatTime").getAsInt());
        assertEquals("天", f.get("timeUnit").getAsString());
        assertEquals(3, f.get("repeatNum").getAsInt());
        assertEquals("按时用药，两周后复诊", f.get("advice").getAsString());
    }

    /** The patient opens the card, must answer the required questions, sees the score; the report card
     *  goes back to the doctor, who opens it and sees the score, the answers and the advice */
    @Test
    public void followUpGoesToPatientAndBack() {
        befriend(DOCTOR, PATIENT);
        Phone d = login(DOCTOR, PASSWORD);
        openChat(d, DOCTOR, PATIENT);
        d.tap("ease_more");
        assertTrue(d.waitFor("随访方案", 5));
        d.tap("ease_extend_item_101");
        waitForText(d, "哮喘控制评估");
        d.list("lf_list", 0);
        closeGuides(d);
        d.tap("ll_advice");
        d.type("et_advice", "多喝水");
        d.tap("tv_confirm");
        d.tap("tv_send");
        // Only the advice is set here; repeat time and count keep whatever the details screen
        // starts with.
        waitForText(d, "随访问卷 | 哮喘控制评估");

        Phone p = login(PATIENT, PASSWORD);
        openMessages(p);
        // The patient's message list counts one unfilled follow-up; row 1 of the conversation list
        // is the chat with the doctor.
        waitForText(p, "未填写随访(1)");
        p.list("ease_conversation_list", 1);
        waitForActivity(p, "ECChatActivity");
        waitForText(p, "随访问卷 | 哮喘控制评估");
        p.tap("ease_more");
        // The patient opens the same plus menu, but 随访方案 must not be in it.
        assertFalse("a patient gets no follow-up menu", p.screen().contains("随访方案"));
        // The card is the first message, so tapping row 0's bubble opens the answer screen.
        p.tapIn("ease_message_list", 0, "ease_bubble");
        waitForActivity(p, "ChatWriteFollowUpActivity");
        waitForText(p, "Q1-6");
        assertEquals("多喝水", p.text("tv_advice"));
        p.tap("tv_send");
        // Submitting with nothing answered is refused, naming question 1, and the server record
        // stays "未答题".
        assertEquals("第1题为必填题, 请先填写答案后提交!", p.toast());
        assertEquals("未答题", followUps(DOCTOR, PATIENT, "1").get(0).getAsJsonObject().get("state").getAsString());
        // fillPlan1 answers plan 1's questions inside the recyclerview, so the next submit passes
        // the required check.
        fillPlan1(p, "recyclerview");
        p.tap("tv_send");
        waitForActivity(p, "ShowScoreActivity");
        waitForText(p, "总分：25分");
        // The answers score 23 out of a total of 25.
        assertEquals("23", p.text("tv_score"));
        JsonObject f = followUps(DOCTOR, PATIENT, "2").get(0).getAsJsonObject();
        // The answers are stored as one string joined by "$", one per question in order, six for
        // Q1-6.
        assertEquals("从未出现$偶尔$没有影响$未使用$控制良好$最近睡得好", f.get("answer").getAsString());
        assertEquals("23", f.get("totalScore").getAsString());
        p.tap("tv_complete");
        waitForActivity(p, "ECChatActivity");
        // Completing returns to the chat, where a 随访报告 card now follows the questionnaire card.
        waitForText(p, "随访报告 | 哮喘控制评估");

        Phone d2 = login(DOCTOR, PASSWORD);
        openMessages(d2);
        waitForText(d2, "已回复随访(1)");
        d2.list("ease_conversation_list", 1);
        waitForText(d2, "随访报告 | 哮喘控制评估");
        // The questionnaire card is row 0 and the report card row 1 of the doctor's message list.
        d2.tapIn("ease_message_list", 1, "ease_bubble");
        waitForActivity(d2, "ShowScoreActivity");
        waitForText(d2, "总分：25分");
        assertEquals("23", d2.text("tv_score"));
        // A score of 23 falls in the 20-25 band, so that band's text is shown.
        waitForText(d2, "20-25 哮喘控制良好，请继续保持");
        d2.tap("tv_questionnaire_details");
        waitForActivity(d2, "ChatLookFollowUpActivity");
        waitForText(d2, "E、从未出现 [checked]");
        d2.tap("ll_advice");
        waitForActivity(d2, "ChatLookAdviceActivity");
        assertEquals("多喝水", d2.text("tv_advice"));
    }
}
