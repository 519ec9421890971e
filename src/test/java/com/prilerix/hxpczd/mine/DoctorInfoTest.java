/*
 * Checks the doctor's profile screen in three ways: editing fields one dialog at a time, refusing
 * a blank value, and uploading an avatar picked from the per-test gallery. Each edit is verified
 * on the screen and in the server's dtInformation record. The name is also checked on the Mine
 * card and in the patient's friend list. The avatar test reads the uploaded file back from the
 * server store and compares its bytes.
 */
package com.prilerix.hxpczd.mine;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import standin.phone.Phone;
import standin.server.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The doctor's profile and the doctor's avatar */
public class DoctorInfoTest extends MineTestBase {

    @Test
    public void doctorEditsProfileAndPatientsSeeIt() {
        befriend(PATIENT, DOCTOR);
        Phone p = mine(DOCTOR);
        p.tap("ll_doctor_info");
        waitForText(p, "市儿童医院");

        p.tap("ll_hospital");
        assertEquals("设置医院", p.text("tv_title"));
        // The edit dialog opens prefilled with the current value.
        assertEquals("市儿童医院", p.text("et_info"));
        p.type("et_info", "省妇幼保健院");
        p.tap("tv_confirm");
        waitForActivity(p, "DoctorInfoActivity");
        waitForText(p, "省妇幼保健院");

        p.tap("ll_name");
        p.type("et_info", "李华");
        p.tap("tv_confirm");
        waitForActivity(p, "DoctorInfoActivity");
        p.tap("ll_sex");
        // Choosing the radio button saves at once, with no confirm tap.
        p.tap("rb_women");
        waitForText(p, "tv_doctor_sex", "女");
        assertEquals("李华", p.text("tv_doctor_name"));

        JsonObject dt = doctor(DOCTOR);
        assertEquals("省妇幼保健院", value(dt, "hospital"));
        assertEquals("李华", value(dt, "name"));
        assertEquals("女", value(dt, "sex"));
        // Fields that were not touched, such as the title, stay as they were.
        assertEquals("主任医师", value(dt, "appellation"));

        p.back();
        waitForText(p, "李华");
        assertEquals("李华", p.text("tv_mine_username"));

        switchTo(p, PATIENT);
        p.tap("tv_main_relation");
        p.waitSeconds(0.5);
        closeGuides(p);
        // Row 2 of the patient's relation list opens the friends group, which lists the doctor
        // under the new name.
        p.list("explistview", 2);
        waitForText(p, "李华");
    }

    @Test
    public void emptyProfileValueIsNotSent() {
        Phone p = mine(DOCTOR);
        p.tap("ll_doctor_info");
        waitForText(p, "张明");
        p.tap("ll_introduction");
        // A spaces-only value counts as empty: the dialog stays open and the server keeps the old
        // introduction.
        p.type("et_info", "   ");
        p.tap("tv_confirm");
        p.waitSeconds(0.5);
        assertEquals("SetDoctorInfoActivity", p.current().getClass().getSimpleName());
        assertTrue(value(doctor(DOCTOR), "introduction").startsWith("从事儿童呼吸疾病"));
    }

    @Test
    public void doctorPicksAvatarFromGallery() throws Exception {
        Phone p = mine(DOCTOR);
        p.tap("ll_doctor_info");
        waitForText(p, "张明");
        p.tap("ll_doctor_head");
        waitForActivity(p, "SetDoctorHeadActivity");
        p.tap("iv_select_image");
        p.tap("tv_pick_photo");
        waitForActivity(p, "MultiImageSelectorActivity");
        // Gallery row 1 is b.jpg, one of the three files written before each test; button1
        // confirms the selection.
        p.list("list", 1);
        p.tap("button1");
        waitForActivity(p, "SetDoctorHeadActivity");
        waitForText(p, "上传成功!");

        String photo = value(doctor(DOCTOR), "photo");
        Store.Req get = new Store.Req();
        get.ep = "loadImg";
        get.query.put("path", photo);
        // The request goes straight to the store's loadImg handler. Equal bytes show that the file
        // was stored unchanged.
        assertArrayEquals(Files.readAllBytes(new File(gallery.getRoot(), "b.jpg").toPath()),
                server.store().handle(get).body);

        p.back();
        waitForActivity(p, "DoctorInfoActivity");
        // loaded polls until Glide has put a real bitmap in place, both on the info screen and on
        // the Mine card.
        assertTrue(loaded(p, "iv_doctor_head"));
        p.back();
        assertTrue(loaded(p, "iv_mine_user_image"));
    }
}
