/*
 * Walks a new patient through the whole first-time record wizard on one phone, then checks the
 * stored record and the doctor's side. It opens the verification screen directly with an Intent
 * naming DOCTOR and sends a request text. From then on SetInfoActivity comes back after each
 * submitted stage with a message and a btn_start for the next stage: archive, illness history,
 * past symptoms, present symptoms. Only after the last submit does it read the record and the
 * doctor's list, then backs out to MainActivity and checks the name on the Mine tab.
 */
package com.prilerix.hxpczd.mine;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.prilerix.hxpczd.activity.VerificationInformationActivity;

import org.junit.Test;

import standin.phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The first-time record wizard after a new patient's first friend request */
public class WizardTest extends MineTestBase {

    @Test
    public void newPatientFillsTheRecordStepByStep() {
        newPatient();
        Phone p = login(NEW_PATIENT, PASSWORD);
        p.current().startActivity(new Intent(p.current(), VerificationInformationActivity.class)
                .putExtra("recipient", DOCTOR));
        // startActivity only queues the screen, so settle lets it come up before typing into it.
        p.settle();
        p.type("et_information", "我是王小明的家长");
        p.tap("tv_send");
        waitForActivity(p, "SetInfoActivity");

        p.tap("btn_start");
        waitForActivity(p, "ArchivesInfoActivity");
        // Each btn_next moves one step, and et_number is reused for a different field on each
        // step: number, child's name, then later the parent's name.
        date(p, 2024, 3, 5);
        p.tap("btn_next");
        p.type("et_number", "B001");
        p.tap("btn_next");
        p.type("et_number", "王小明");
        p.tap("btn_next");
        p.tap("ll_sex_female");
        date(p, 2016, 5, 20);
        p.tap("btn_next");
        // These steps are passed with no input, and the second leads to SelectAddressActivity.
        // Nothing is chosen there, so the address asserted at the end comes from what that screen
        // offers unchanged.
        p.tap("btn_next");
        p.tap("btn_next");
        waitForActivity(p, "SelectAddressActivity");
        p.tap("btn_next");
        waitForActivity(p, "ArchivesInfoActivity");
        p.type("et_number", "王大明");
        p.tap("btn_next");
        p.tap("btn_next");
        p.tap("btn_next");
        p.tap("btn_step");
        p.tap("btn_step");
        p.tap("btn_next");
        p.tap("btn_next");
        p.tap("tv_submit_info");
        waitForActivity(p, "SetInfoActivity");
        waitForText(p, "王小明的个人档案已经建立");

        p.tap("btn_start");
        waitForActivity(p, "IllnessHistoryActivity");
        // The three pages get one, four and two values, matching each page in turn.
        answer(p, false);
        p.tap("btn_next");
        answer(p, false, false, false, false);
        p.tap("btn_next");
        answer(p, false, false);
        p.tap("btn_next");
        p.tap("tv_submit_info");
        waitForActivity(p, "SetInfoActivity");
        waitForText(p, "相关病史已经提交成功");

        p.tap("btn_start");
        waitForActivity(p, "HistorySymptomActivity");
        // Fourteen values on one page; only the first two are true.
        answer(p, true, true, false, false, false, false, false, false, false, false, false, false, false, false);
        p.tap("tv_submit_info");
        waitForActivity(p, "SetInfoActivity");
        waitForText(p, "请继续告知我们现有症状");

        p.tap("btn_start");
        waitForActivity(p, "NowSymptomActivity");
        p.tap("ll_disease");
        p.tap("ll_sex_female");
        p.tap("tv_submit_info");
        // button1 is the platform id of a dialog's positive button, which confirms the submit.
        p.tap("button1");
        waitForText(p, "提交成功");

        JsonObject r = record(NEW_PATIENT);
        assertEquals("王小明", value(r, "name"));
        assertEquals("女", value(r, "sex"));
        assertEquals("四川省成都市武侯区", value(r, "address"));
        assertEquals("0", value(r, "historyPretermbirth"));
        assertEquals("人工喂养", value(r, "historyFeeding"));
        assertEquals("1", value(r, "breathing2"));
        assertEquals("婴幼儿哮喘", value(r, "diagnosisType"));
        assertNotNull(value(r, "existingSymptoms_id"));
        // Exactly one entry is expected in DOCTOR's list, the one made by the request sent at
        // tv_send.
        assertEquals(1, call("newMyDoctorsOrPatients", "phone", DOCTOR).getAsJsonArray("list").size());

        // Backs out however many wizard screens are still stacked above MainActivity.
        while (!p.current().getClass().getSimpleName().equals("MainActivity")) {
            p.back();
        }
        p.tap("tv_main_mine");
        closeGuides(p);
        waitForText(p, "tv_patient_name", "王小明");
    }
}
