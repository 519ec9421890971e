/*
 * Drives follow-up screens that are reached only by starting them by name, through start with
 * string extras such as dtPhone and name. Each test first prepares the relationship and follow-ups
 * with server calls, then logs in and walks the screen. It checks the outcome on screen and by
 * reading the follow-up lists back from the server. The repeat-count and repeat-time screens need
 * no prepared data: they check their refusals and, for the count, the result handed back.
 */
package com.prilerix.hxpczd.followup;

import com.prilerix.hxpczd.activity.PatientFillInActivity;
import com.prilerix.hxpczd.activity.PatientUnFillinActivity;
import com.prilerix.hxpczd.activity.SetRepeatCountActivity;
import com.prilerix.hxpczd.activity.SetRepeatTimeActivity;
import com.prilerix.hxpczd.activity.WriteFollowUpListActivity;

import org.junit.Test;
import org.robolectric.Shadows;

import standin.phone.Phone;

import static org.junit.Assert.assertEquals;

/** The older follow-up screens no button opens; the start reaches them by name (./start NAME login=… key=value). */
public class LegacyFollowUpTest extends FollowUpTestBase {

    /** WriteFollowUpListActivity → WriteFollowUpActivity: answers stored, the form turns read only */
    @Test
    public void writeFollowUpFromList() {
        befriend(DOCTOR, PATIENT);
        // Plan 3 is the one whose list title and Q3-5 questions the test then waits for.
        sendPlan(DOCTOR, PATIENT, "3", "注意保暖");
        Phone p = login(PATIENT, PASSWORD);
        start(p, WriteFollowUpListActivity.class, "dtPhone", DOCTOR, "name", "张明");
        waitForText(p, "慢性咳嗽症状评分");
        p.list("lf_list", 0);
        waitForActivity(p, "WriteFollowUpActivity");
        waitForText(p, "Q3-5");
        p.tapIn("rv_list", 0, "B、偶有短暂咳嗽");
        p.tap("tv_send");
        // Only the first answer is given, so the check stops at question 2, the first one still
        // empty.
        assertEquals("第2题为必填题, 请先填写答案后提交!", p.toast());
        p.tapIn("rv_list", 1, "B、入睡时短暂咳嗽");
        p.tapIn("rv_list", 2, "B、2-4周");
        p.typeIn("rv_list", 3, "et_answer", "20");
        p.tap("tv_send");
        // Polls for up to 50 × 0.1 s = 5 s until the send button is gone, which is how the form
        // shows it has turned read only; the assertion below fails if it never went.
        for (int i = 0; i < 50 && p.screen().contains("tv_send"); i++) {
            p.waitSeconds(0.1);
        }
        assertEquals(false, p.screen().contains("tv_send"));
        // Each answer is followed by "$", so four answers give four separators, and the typed 20
        // is stored as text.
        assertEquals("偶有短暂咳嗽$入睡时短暂咳嗽$2-4周$20$",
                followUps(DOCTOR, PATIENT, "2").get(0).getAsJsonObject().get("answer").getAsString());
        // The one follow-up sent has left the unanswered state "1".
        assertEquals(0, followUps(DOCTOR, PATIENT, "1").size());
    }

    /** PatientUnFillinActivity lists the unanswered ones, PatientFillInActivity the answered ones */
    @Test
    public void unfilledAndFilledLists() {
        befriend(DOCTOR, PATIENT);
        // Plan 1 is answered at once and plan 2 is left open, so each list has exactly one row to
        // open.
        answerPlan1(sendPlan(DOCTOR, PATIENT, "1", "多喝水"));
        sendPlan(DOCTOR, PATIENT, "2", "");
        Phone p = login(PATIENT, PASSWORD);
        start(p, PatientUnFillinActivity.class, "dtPhone", DOCTOR, "name", "张明");
        waitForText(p, "哮喘日常随访问卷");
        p.list("lf_list", 0);
        waitForActivity(p, "WriteFollowUpActivity");
        waitForText(p, "Q2-8");
        // Two backs close the questionnaire and the unanswered list before the answered list is
        // started.
        p.back();
        p.back();
        start(p, PatientFillInActivity.class, "dtPhone", DOCTOR, "name", "张明");
        waitForText(p, "哮喘控制评估");
        p.list("lf_list", 0);
        waitForActivity(p, "FollowUpInfoActivity");
        // The first stored answer, 从未出现, shows as the checked choice.
        waitForText(p, "E、从未出现 [checked]");
        assertEquals("多喝水", p.text("tv_advice"));
    }

    /** SetRepeatCountActivity: nothing picked is refused; a picked count goes back with result 101 */
    @Test
    public void setRepeatCount() {
        Phone p = login(DOCTOR, PASSWORD);
        start(p, SetRepeatCountActivity.class);
        p.tap("tv_confirm");
        assertEquals("请先选择重复次数", p.toast());
        // A shorter wait would tap the wheel before it is shown.
        p.waitSeconds(1.2);                       // the wheel opens by itself after a second
        p.tap("wv_week:3");
        // This confirm belongs to the wheel popup and only copies the pick into tv_count.
        p.tap("tv_confirm");                      // the popup's
        assertEquals("3", p.text("tv_count"));
        // The screen is kept in a variable so its result can still be read through its shadow
        // after the last confirm.
        android.app.Activity screen = p.current();
        p.tap("tv_confirm");
        assertEquals(101, Shadows.shadowOf(screen).getResultCode());
        assertEquals("3", Shadows.shadowOf(screen).getResultIntent().getStringExtra("count"));
    }

    /** SetRepeatTimeActivity: confirming before a period is picked is refused */
    @Test
    public void repeatTimeNeedsAPick() {
        Phone p = login(DOCTOR, PASSWORD);
        start(p, SetRepeatTimeActivity.class);
        p.tap("tv_confirm");
        assertEquals("请先选择重复时间", p.toast());
        // The refusal leaves the user on the same screen.
        assertEquals("SetRepeatTimeActivity", p.current().getClass().getSimpleName());
    }
}
