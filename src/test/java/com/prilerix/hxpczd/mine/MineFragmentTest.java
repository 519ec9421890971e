/*
 * Checks the Mine tab itself: the doctor's first-visit coach mark, the rows each role gets, and
 * the patient card without a record. It also checks logging out against the IM client, the local
 * contact table, saved preferences and the activity stack.
 */
package com.prilerix.hxpczd.mine;

import android.content.Context;
import android.content.SharedPreferences;

import com.hyphenate.chat.EMClient;
import com.prilerix.hxpczd.dao.ContactDAO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The Mine card and rows, its coach mark; log out */
public class MineFragmentTest extends MineTestBase {

    @Test
    public void doctorSeesOwnCardAndRowsAfterTheCoachMark() {
        Phone p = login(DOCTOR, PASSWORD);
        p.tap("tv_main_mine");
        // The first Mine visit as a doctor opens GuideActivity, and tapping its image returns to
        // the main screen.
        waitForActivity(p, "GuideActivity");
        p.tap("iv_img");
        waitForActivity(p, "MainActivity");
        waitForText(p, "张明");
        assertEquals(value(doctor(DOCTOR), "appellation"), p.text("tv_mine_user_job"));
        assertEquals(value(doctor(DOCTOR), "department"), p.text("tv_mine_station"));
        p.view("ll_mine_notice");
        // The screen dump lists view ids, so a missing id means the doctor gets no archives row.
        assertFalse(p.screen().contains("ll_mine_archives"));

        p.tap("tv_main_home");
        p.tap("tv_main_mine");
        p.waitSeconds(0.3);
        // A second visit stays on MainActivity because the guide flag checked below is now set.
        assertEquals("MainActivity", p.current().getClass().getSimpleName());
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("guide", 0)
                .getBoolean("doctorFirstMine", false));
    }

    @Test
    public void patientSeesTheChildCardOrTheDefaultName() {
        Phone p = mine(PATIENT);
        waitForText(p, "王小乐");
        p.view("ll_mine_archives");
        p.view("ll_mine_now_symptom");
        assertFalse(p.screen().contains("ll_mine_notice"));

        newPatient();
        switchTo(p, NEW_PATIENT);
        // A patient with no record gets an empty ptInformation, and the card falls back to a
        // default name.
        waitForText(p, "hx0009");
        assertEquals(0, record(NEW_PATIENT).size());
    }

    @Test
    public void logOutAsksThenLeavesImAndClearsLocalContacts() {
        befriend(PATIENT, DOCTOR);
        Phone p = login(DOCTOR, PASSWORD);
        p.tap("tv_main_relation");
        p.waitSeconds(0.5);
        closeGuides(p);
        p.waitSeconds(0.5);
        // Visiting the relation tab fills the local contact table with the befriended patient.
        ContactDAO dao = new ContactDAO(RuntimeEnvironment.getApplication());
        assertNotNull(dao.queryContact(PATIENT));
        assertTrue(EMClient.getInstance().isLoggedInBefore());

        p.tap("tv_main_mine");
        closeGuides(p);
        p.tap("ll_exit");
        waitForText(p, "您确定退出吗？");
        // button1 in the confirm dialog cancels and stays on MainActivity; button2 below logs out.
        p.tap("button1");
        assertEquals("MainActivity", p.current().getClass().getSimpleName());

        p.tap("ll_exit");
        p.tap("button2");
        waitForActivity(p, "LoginActivity");
        // Only LoginActivity remains on the stack.
        assertEquals("LoginActivity", p.stack());
        assertFalse(EMClient.getInstance().isLoggedInBefore());
        assertEquals(0, dao.getAllContact().size());
        SharedPreferences config = RuntimeEnvironment.getApplication()
                .getSharedPreferences("config", Context.MODE_PRIVATE);
        assertNull(config.getString("password", null));
        // Logging out removes the saved password but keeps the phone number filled in.
        assertEquals(DOCTOR, p.text("et_login_phone"));
    }
}
