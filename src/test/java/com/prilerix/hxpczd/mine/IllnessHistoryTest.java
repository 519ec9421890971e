/*
 * Fills the related medical history dialogs from Mine, edits one answer, and checks the record and
 * the doctor's page after each save. Yes/no answers go through answer, list choices through wheel,
 * and free text through et_number. btn_next moves to the next question.
 */
package com.prilerix.hxpczd.mine;

import com.google.gson.JsonObject;

import org.junit.Test;

import standin.phone.Phone;

import static org.junit.Assert.assertEquals;

/** The related medical history, added then changed from Mine; the doctor sees it */
public class IllnessHistoryTest extends MineTestBase {

    @Test
    public void patientAddsThenChangesHistoryAndDoctorSeesIt() {
        befriend(PATIENT, DOCTOR);
        Phone p = mine(PATIENT);
        p.tap("ll_mine_history");
        waitForActivity(p, "IllnessHistoryActivity");
        p.tap("ll_born_early");
        answer(p, true);
        assertEquals("孕周", p.text("tv_title"));
        // Row 16 of this wheel is stored as gestational age 36, so the wheel's first row is 20.
        wheel(p, "wheel_view_wv", 16);
        p.tap("btn_next");
        // Of these four answers, the second and fourth are yes. Tuberculosis comes out 0 and
        // allergic rhinitis 1, and the allergy name step follows.
        answer(p, false, true, false, true);
        assertEquals("过敏性疾病名称", p.text("tv_title"));
        p.type("et_number", "花粉过敏");
        p.tap("btn_next");
        // The second btn_next leaves the other-history step as shown, which saves 无.
        p.tap("btn_next");
        answer(p, true);
        // Yes plus row 1 gives 母亲 for family asthma, and yes plus row 0 below gives 父亲 for
        // smoking.
        wheel(p, "wheel_view_wv", 1);
        p.tap("btn_next");
        answer(p, true);
        wheel(p, "wheel_view_wv", 0);
        p.tap("btn_next");
        assertEquals("喂养史", p.text("tv_title"));
        wheel(p, "wheel_view_wv", 1);
        p.tap("btn_next");
        assertEquals("母亲", p.text("tv_asthma_history_name"));
        p.tap("tv_submit_info");
        waitForActivity(p, "MainActivity");

        JsonObject r = record(PATIENT);
        assertEquals("1", value(r, "historyPretermbirth"));
        assertEquals("36", value(r, "gestationalage"));
        assertEquals("0", value(r, "tuberculosis"));
        assertEquals("1", value(r, "allergicrhinitis"));
        assertEquals("花粉过敏", value(r, "diseaseName"));
        assertEquals("无", value(r, "otherMedicalhistory"));
        assertEquals("母亲", value(r, "isHistoryAsthma"));
        assertEquals("父亲", value(r, "isSmoke"));
        assertEquals("母乳喂养", value(r, "historyFeeding"));
        String id = value(r, "relevantMedicalHistory_id");

        p.waitSeconds(0.5);
        p.tap("ll_mine_history");
        waitForActivity(p, "IllnessHistoryActivity");
        assertEquals("有", p.text("tv_born_early"));
        assertEquals("花粉过敏", p.text("tv_allergy_name"));
        p.tap("ll_isSmoke");
        // Answering no to smoking skips the who-smokes wheel and goes straight to the feeding
        // step.
        answer(p, false);
        assertEquals("喂养史", p.text("tv_title"));
        // Feeding is passed without turning the wheel. The record then holds 人工喂养 in place of the
        // earlier choice, so the wheel does not reopen on the saved value.
        p.tap("btn_next");
        p.tap("tv_submit_info");
        waitForActivity(p, "MainActivity");
        // The same add-success toast appears on an update; the unchanged id below shows that it
        // was one.
        waitForText(p, "添加相关病史成功");
        r = record(PATIENT);
        assertEquals(id, value(r, "relevantMedicalHistory_id"));
        assertEquals("0", value(r, "parentsSmoke"));
        // Answering no to smoking clears the smoker field to an empty string and sets parentsSmoke
        // to 0.
        assertEquals("", value(r, "isSmoke"));
        assertEquals("人工喂养", value(r, "historyFeeding"));
        assertEquals("花粉过敏", value(r, "diseaseName"));

        switchTo(p, DOCTOR);
        openPatientData(p);
        // The doctor's page adds 周 to the gestational age and shows 无 for no smoking.
        waitForText(p, "tv_patient_gestationalage", "36周");
        assertEquals("花粉过敏", p.text("tv_patient_history_allergicdisease_name"));
        assertEquals("母亲", p.text("tv_patient_family_history_asthma_name"));
        assertEquals("无", p.text("tv_patient_family_history_smoking"));
        assertEquals("人工喂养", p.text("tv_patient_history_feeding"));
    }
}
