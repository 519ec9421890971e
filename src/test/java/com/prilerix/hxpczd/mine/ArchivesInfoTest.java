/*
 * Walks the patient through each step dialog of the child's archive screen. It then checks the
 * saved record on the server and the same values on the doctor's patient page. Each btn_next moves
 * to the next question, and iv_cancel closes the dialog while keeping the answers already given.
 * Dates are compared as epoch seconds in text form, as the record stores them, through seconds.
 */
package com.prilerix.hxpczd.mine;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.text.SimpleDateFormat;

import standin.phone.Phone;

import static org.junit.Assert.assertEquals;

/** The child's archive, edited from Mine through its dialogs; the doctor sees it */
public class ArchivesInfoTest extends MineTestBase {

    /**
     * Parses the day as local midnight and divides the milliseconds by 1000, which gives the
     * whole-second timestamp the record keeps.
     */
    private static long seconds(String day) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd").parse(day).getTime() / 1000;
    }

    @Test
    public void patientEditsArchiveAndDoctorSeesIt() throws Exception {
        befriend(PATIENT, DOCTOR);
        Phone p = mine(PATIENT);
        p.tap("ll_mine_archives");
        waitForActivity(p, "ArchivesInfoActivity");
        assertEquals("A20150101", p.text("tv_visit_card_number"));

        p.tap("ll_visit_date");
        date(p, 2024, 3, 5);
        p.tap("btn_next");
        assertEquals("A20150101", p.text("et_number"));
        // Cancelling at the card-number step still keeps the visit date picked just before, as the
        // clinictime check below shows.
        p.tap("iv_cancel");

        p.tap("ll_id_number");
        // This number differs from the accepted one only in its last character, and it is refused
        // with an ID-number error.
        p.type("et_number", "110101201501015678");
        p.tap("btn_next");
        waitForText(p, "身份证号码有误");
        p.type("et_number", "110101201501015672");
        p.tap("btn_next");
        assertEquals("生日", p.text("tv_title"));
        p.tap("btn_next");
        assertEquals("孩子身高(cm)", p.text("tv_title"));
        // Row 75 must come out as height 115 and row 19 below as weight 20. So the height wheel's
        // first row is 40 and the weight wheel's first row is 1.
        wheel(p, "wheel_view_wv", 75);
        p.tap("btn_next");
        wheel(p, "wheel_view_wv", 19);
        p.tap("btn_next");

        // After the weight step the address is chosen on its own screen: province row 3 and city
        // row 1, with the third level left as shown.
        waitForActivity(p, "SelectAddressActivity");
        p.tap("et_number");
        waitForText(p, "wv_province");
        wheel(p, "wv_province", 3);
        wheel(p, "wv_city", 1);
        p.tap("tv_confirm");
        assertEquals("浙江省宁波市海曙区", p.text("et_number"));
        p.tap("btn_next");
        waitForActivity(p, "ArchivesInfoActivity");
        assertEquals("浙江省宁波市海曙区", p.text("tv_address"));

        assertEquals("您的姓名", p.text("tv_title"));
        p.type("et_number", "王强");
        p.tap("btn_next");
        wheel(p, "wheel_view_wv", 1);
        p.tap("btn_next");
        p.tap("btn_pre");                             // back from the phone to the relationship
        assertEquals("您与孩子的关系", p.text("tv_title"));
        // The row picked after going back is the one stored; it becomes the relationship value
        // asserted below.
        wheel(p, "wheel_view_wv", 1);
        p.tap("btn_next");
        // A five-digit number is refused, and the dialog stays on the phone step.
        p.type("et_number", "12345");
        p.tap("btn_next");
        waitForText(p, "请输入正确的电话号码");
        p.type("et_number", "13912345678");
        p.tap("btn_next");
        date(p, 2019, 6, 1);
        p.tap("btn_next");
        p.tap("btn_step");
        p.tap("iv_cancel");

        p.tap("tv_submit_info");
        waitForActivity(p, "MainActivity");
        waitForText(p, "添加成功");

        // The child's name and card number were never edited, so they keep their existing values.
        JsonObject r = record(PATIENT);
        assertEquals("王小乐", value(r, "name"));
        assertEquals("A20150101", value(r, "cardnum"));
        assertEquals("110101201501015672", value(r, "idcard"));
        assertEquals(String.valueOf(seconds("2024-03-05")), value(r, "clinictime"));
        assertEquals(String.valueOf(seconds("2015-01-01")), value(r, "birthday"));
        assertEquals(String.valueOf(seconds("2019-06-01")), value(r, "firstAsthmaTime"));
        assertEquals("115", value(r, "height"));
        assertEquals("20", value(r, "weight"));
        assertEquals("浙江省宁波市海曙区", value(r, "address"));
        assertEquals("王强", value(r, "clanname"));
        assertEquals("祖孙", value(r, "relationship"));
        assertEquals("13912345678", value(r, "contactphone"));

        // The doctor's page shows dates as day strings and the height with a cm suffix, unlike the
        // raw values in the record.
        switchTo(p, DOCTOR);
        openPatientData(p);
        waitForText(p, "tv_patient_address", "浙江省宁波市海曙区");
        assertEquals("2024-03-05", p.text("tv_patient_date"));
        assertEquals("祖孙", p.text("tv_patient_relation"));
        assertEquals("王强", p.text("tv_parent_name"));
        assertEquals("115cm", p.text("tv_patient_height"));
        assertEquals("2019-06-01", p.text("tv_patient_first_asthma"));
    }
}
