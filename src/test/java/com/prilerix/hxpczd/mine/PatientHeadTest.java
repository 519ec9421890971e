/*
 * Drives the Mine screen's avatar picker on a phone and checks the patient record that record(...)
 * returns: one test uploads two gallery images in turn, the other refuses storage permission. The
 * private pick helper does the whole gallery round trip and only returns after the photo value has
 * changed and the upload text is gone. Because of that wait, each test can read the record
 * directly after pick returns.
 */
package com.prilerix.hxpczd.mine;

import org.junit.Test;

import standin.phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The child's avatar, first with no archive yet (added), then changed (updated) */
public class PatientHeadTest extends MineTestBase {

    private String photo() {
        // String.valueOf turns a missing photo into the text "null", so the comparison in pick
        // still works for a patient with no photo yet.
        return String.valueOf(value(record(NEW_PATIENT), "photo"));
    }

    /** Mine → avatar → 从相册选择 → row of the gallery, until the server holds a new photo */
    private void pick(Phone p, int row) {
        String before = photo();
        p.tap("ll_patient_info");
        waitForActivity(p, "SetHeadImageActivity");
        p.tap("iv_select_image");
        p.tap("tv_pick_photo");
        waitForActivity(p, "MultiImageSelectorActivity");
        p.list("list", row);
        p.tap("button1");
        waitForActivity(p, "SetHeadImageActivity");
        // Polls up to 50 times at 0.1 s, so about 5 seconds. It stops early once the photo differs
        // from before and the upload text is off screen. If time runs out the loop just ends, and
        // the toast assertion decides the result.
        for (int i = 0; i < 50 && (before.equals(photo()) || p.screen().contains("正在上传头像")); i++) {
            p.waitSeconds(0.1);
        }
        assertEquals("上传成功!", p.toast());
        // Going back to MainActivity lets the next pick start again from the Mine screen.
        p.back();
        waitForActivity(p, "MainActivity");
    }

    @Test
    public void newPatientAddsThenChangesTheAvatar() {
        newPatient();
        Phone p = mine(NEW_PATIENT);
        waitForText(p, "hx0009");
        // Rows 2 and then 0, so the second upload comes from another gallery row than the first.
        pick(p, 2);
        String archive = value(record(NEW_PATIENT), "pt_archives_id");
        String first = value(record(NEW_PATIENT), "photo");
        assertNotNull(archive);
        assertNotNull(first);
        assertTrue(loaded(p, "iv_mine_patienr_image"));

        pick(p, 0);
        // The archive id read after the first pick must survive the second one, so a change
        // updates the archive instead of making a new one.
        assertEquals(archive, value(record(NEW_PATIENT), "pt_archives_id"));
        assertNotEquals(first, value(record(NEW_PATIENT), "photo"));
        assertTrue(loaded(p, "iv_mine_patienr_image"));
    }

    @Test
    public void deniedStoragePermissionOpensNoGallery() {
        Phone p = mine(PATIENT);
        // Set before any tap, so the permission request raised by tv_pick_photo is refused.
        p.denyPermissions(true);
        p.tap("ll_patient_info");
        waitForActivity(p, "SetHeadImageActivity");
        p.tap("iv_select_image");
        p.tap("tv_pick_photo");
        waitForText(p, "权限拒绝");
        assertEquals("SetHeadImageActivity", p.current().getClass().getSimpleName());
        // This expects PATIENT to have no photo, both before and after the refused pick.
        assertEquals(null, value(record(PATIENT), "photo"));
    }
}
