/*
 * Tests the doctor's follow-up screens on data seeded through the server rather than through the
 * UI. sendPlan(doctor, patient, plan, advice) stores a follow-up, and passing its result to
 * answerPlan1 answers it. Each test therefore starts from a known mix of answered and unanswered
 * follow-ups. The tests walk the dashboard counts, the sent and replied lists, a patient's own
 * page, and the read-only template list. The last test starts DoctorQuestionNaireActivity with
 * "flag" and reads its result intent through Robolectric's shadowOf.
 */
package com.prilerix.hxpczd.followup;

import android.app.Activity;
import android.content.Intent;

import com.prilerix.hxpczd.activity.DoctorQuestionNaireActivity;

import org.junit.Test;

import standin.phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Doctor: dashboard, unanswered / replied follow-ups, one patient's lists, sending from the patient's
 *  page, questionnaire templates. */
public class DoctorFollowUpTest extends FollowUpTestBase {

    /** 随访 tab and the 消息 header count sent / replied follow-ups and plans */
    @Test
    public void dashboardCounts() {
        befriend(DOCTOR, PATIENT);
        // Three plans are sent and plan 1 is answered, leaving 2 sent and unanswered and 1
        // replied, which the counts below show.
        answerPlan1(sendPlan(DOCTOR, PATIENT, "1", ""));
        sendPlan(DOCTOR, PATIENT, "2", "");
        sendPlan(DOCTOR, PATIENT, "3", "");
        Phone p = login(DOCTOR, PASSWORD);
        p.tap("tv_main_follow_up");
        waitForText(p, "已发送随访(2)");
        waitForText(p, "已回复随访(1)");
        waitForText(p, "随访问卷(3)");
        openMessages(p);
        // The 消息 header repeats the same counts in one row.
        waitForText(p, "已发送随访(2) | 已回复随访(1) | 查看随访问卷(3)");
    }

    /** 已发送随访 → the patient → the follow-up → its advice */
    @Test
    public void unansweredFollowUpAndAdvice() {
        befriend(DOCTOR, PATIENT);
        answerPlan1(sendPlan(DOCTOR, PATIENT, "1", "多喝水"));
        // Plan 1 is answered and plan 3 is not, so the sent list holds only plan 3 for this
        // patient, and its advice is "注意保暖".
        sendPlan(DOCTOR, PATIENT, "3", "注意保暖");
        Phone p = login(DOCTOR, PASSWORD);
        p.tap("tv_main_follow_up");
        p.tap("ll_unread");
        waitForText(p, "王小乐");
        p.list("lf_list", 0);
        waitForActivity(p, "PatientDetailsActivity");
        waitForText(p, "慢性咳嗽症状评分");
        // The view is cast to RecyclerView so its adapter's item count can confirm exactly one
        // unanswered follow-up.
        assertEquals(1, ((android.support.v7.widget.RecyclerView) p.view("lf_data")).getAdapter().getItemCount());
        p.list("lf_data", 0);
        waitForActivity(p, "FollowUpInfoActivity");
        waitForText(p, "Q3-5");
        p.tap("ll_advice");
        waitForActivity(p, "LookAdviceActivity");
        assertEquals("王小乐", p.text("tv_look_advice_name"));
        assertEquals("注意保暖", p.text("tv_look_advice_content"));
    }

    /** 已回复随访 marks replies read → the patient → score → answers → advice */
    @Test
    public void repliedFollowUpScoreAndAdvice() {
        befriend(DOCTOR, PATIENT);
        answerPlan1(sendPlan(DOCTOR, PATIENT, "1", "多喝水"));
        Phone p = login(DOCTOR, PASSWORD);
        p.tap("tv_main_follow_up");
        p.tap("ll_read");
        waitForText(p, "王小乐");
        // Opening 已回复随访 brings the server's beenRead count for the doctor to "0".
        assertEquals("0", call("beenRead", "dtPhone", DOCTOR).get("count").getAsString());
        p.list("lf_list", 0);
        waitForActivity(p, "PatientDetailsActivity");
        waitForText(p, "哮喘控制评估");
        p.list("lf_data", 0);
        waitForActivity(p, "ShowScoreActivity");
        assertEquals("23", p.text("tv_score"));
        assertEquals("总分：25分", p.text("tv_total_score"));
        p.tap("tv_questionnaire_details");
        waitForActivity(p, "ChatLookFollowUpActivity");
        waitForText(p, "D、偶尔 [checked]");
        p.tap("ll_advice");
        waitForActivity(p, "ChatLookAdviceActivity");
        assertEquals("多喝水", p.text("tv_advice"));
    }

    /** Patient list → patient page 随访 → 发送问卷 (no chat message); 未答题 / 未回馈 lists */
    @Test
    public void patientPageSendsAndListsFollowUps() {
        befriend(DOCTOR, PATIENT);
        answerPlan1(sendPlan(DOCTOR, PATIENT, "1", ""));
        Phone p = login(DOCTOR, PASSWORD);
        p.tap("tv_main_contacts");
        waitForText(p, "王小乐");
        p.list("listview", 0);
        waitForActivity(p, "PatientDetailsActivity");
        p.tap("tv_follow_up");
        // A follow-up already exists for this patient, so the tab must not show the empty note.
        assertTrue(!p.screen().contains("暂无数据"));
        p.tap("ll_send_questionnaire");
        waitForText(p, "慢性咳嗽症状评分");
        // Row 2 is plan 3, whose questions are numbered Q3-5; the later plan_id check confirms it.
        p.list("lf_list", 2);
        closeGuides(p);
        waitForText(p, "Q3-5");
        p.tap("tv_send");
        waitForActivity(p, "SendQuestionnaireActivity");
        // Plan 1 was answered earlier, so the first unanswered record is the one just sent, with
        // plan_id "3".
        assertEquals("3", followUps(DOCTOR, PATIENT, "1").get(0).getAsJsonObject().get("plan_id").getAsString());
        p.back();
        p.tap("ll_no_answer");
        waitForActivity(p, "SendFollowUpActivity");
        waitForText(p, "慢性咳嗽症状评分");
        p.list("lf_list", 0);
        waitForActivity(p, "FollowUpInfoActivity");
        waitForText(p, "Q3-5");
        p.back();
        // Two back presses leave FollowUpInfoActivity and SendFollowUpActivity and return to the
        // patient page.
        p.back();
        p.tap("ll_no_feedback");
        waitForActivity(p, "PatientFeedBackActivity");
        waitForText(p, "哮喘控制评估");
        p.list("lf_list", 0);
        // The 未回馈 list holds the answered plan 1 (哮喘控制评估), whose answers show with their checked
        // option.
        waitForText(p, "E、从未出现 [checked]");
    }

    /** 查看随访问卷 → a template's questions, read only */
    @Test
    public void questionnaireTemplates() {
        Phone p = login(DOCTOR, PASSWORD);
        openMessages(p);
        p.tap("ll_questionnaire");
        waitForActivity(p, "DoctorQuestionNaireActivity");
        waitForText(p, "哮喘日常随访问卷");
        p.list("lf_list", 1);
        waitForActivity(p, "LookQuestionnaireActivity");
        assertEquals("哮喘日常随访问卷", p.text("tv_title_bar_title"));
        waitForText(p, "Q2-8");
        // Tapping option A on row 3 of the template must not mark it checked.
        p.tapIn("rv_look_questionnaire", 3, "A、有");
        assertTrue("read only", !p.screen().contains("A、有 [checked]"));
    }

    /** 已发送随访 with nothing sent: the empty note */
    @Test
    public void noFollowUpsShowsEmptyList() {
        Phone p = login(DOCTOR, PASSWORD);
        p.tap("tv_main_follow_up");
        waitForText(p, "已发送随访(0)");
        p.tap("ll_unread");
        // With no follow-up sent, the list shows the 暂无数据 note.
        waitForText(p, "暂无数据");
    }

    /** A template picked for a result (the "flag" branch) comes back under "planID", as its readers read it */
    @Test
    public void pickedTemplateReturnsPlanId() {
        Phone p = login(DOCTOR, PASSWORD);
        // The "flag" extra opens the template list as a picker that returns a result.
        p.current().startActivity(new Intent(p.current(), DoctorQuestionNaireActivity.class).putExtra("flag", true));
        p.settle();
        // The picker is kept in a variable so its result intent can be read after the row tap,
        // whichever activity is current then.
        Activity picker = p.current();
        waitForText(p, "慢性咳嗽症状评分");
        p.list("lf_list", 2);
        Intent result = shadowOf(picker).getResultIntent();
        // Row 2 returns planID "3" with the title 慢性咳嗽症状评分.
        assertEquals("3", result.getStringExtra("planID"));
        assertEquals("慢性咳嗽症状评分", result.getStringExtra("title"));
    }
}
