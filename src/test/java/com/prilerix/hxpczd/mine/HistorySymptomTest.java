/*
 * Checks the past-symptom screen from Mine in three stages: a first save, an edit of the same
 * record, and the doctor's view of it. answer feeds a run of yes/no taps through the question
 * dialogs. The record is read back from ptInformation after each save.
 */
package com.prilerix.hxpczd.mine;

import com.google.gson.JsonObject;

import org.junit.Test;

import standin.phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The past symptoms, added then changed from Mine; they come back with suffix 2 */
public class HistorySymptomTest extends MineTestBase {

    @Test
    public void patientAddsThenChangesPastSymptomsAndDoctorSeesThem() {
        befriend(PATIENT, DOCTOR);
        Phone p = mine(PATIENT);
        p.tap("ll_mine_history_symptom");
        waitForActivity(p, "HistorySymptomActivity");
        p.tap("ll_cough");
        // Of these fourteen answers only the first and the thirteenth are yes; cough and diarrhea
        // are the ones stored as 1.
        answer(p, true, false, false, false, false, false, false, false, false, false, false, false, true, false);
        assertEquals("有", p.text("tv_diarrhea"));
        p.tap("tv_submit_info");
        waitForActivity(p, "MainActivity");

        JsonObject r = record(PATIENT);
        // Most answers come back under keys ending in 2. Diarrhea also appears under the plain
        // key, and bloody appears only under the plain key. The plain cough key stays null.
        assertEquals("1", value(r, "cough2"));
        assertEquals("0", value(r, "breathing2"));
        assertEquals("1", value(r, "diarrhea2"));
        assertEquals("1", value(r, "diarrhea"));
        assertEquals("0", value(r, "bloody"));
        assertNull(value(r, "cough"));
        // The id is kept to prove that the second save updates this record instead of adding a new
        // one.
        String id = value(r, "historySymptoms_id");

        p.waitSeconds(0.5);
        p.tap("ll_mine_history_symptom");
        waitForActivity(p, "HistorySymptomActivity");
        assertEquals("有", p.text("tv_cough"));
        assertEquals("无", p.text("tv_breathing"));
        p.tap("ll_breathing");
        // One answer followed by iv_cancel changes only breathing; the other answers stay as
        // saved.
        answer(p, true);
        p.tap("iv_cancel");
        p.tap("tv_submit_info");
        waitForActivity(p, "MainActivity");
        waitForText(p, "修改成功");
        r = record(PATIENT);
        assertEquals(id, value(r, "historySymptoms_id"));
        assertEquals("1", value(r, "breathing2"));
        assertEquals("1", value(r, "cough2"));

        switchTo(p, DOCTOR);
        openPatientData(p);
        waitForText(p, "tv_patient_breathing2", "有");
        assertEquals("有", p.text("tv_patient_cough2"));
        assertEquals("无", p.text("tv_patient_stuffy2"));
        assertEquals("有", p.text("tv_patient_diarrhea"));
        assertEquals("无", p.text("tv_patient_bloody"));
    }
}
