/*
 * Launches SplashActivity and follows where it leads. Tapping the ad opens a web page that the
 * countdown does not cover, and back during the countdown leaves nothing open. The intro screen
 * appears only on the first run, and a saved login goes straight to the main screen.
 */
package com.prilerix.hxpczd.account;

import android.content.Context;

import com.prilerix.hxpczd.AppTestBase;
import com.prilerix.hxpczd.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash screen and where it leads */
public class EntryTest extends AppTestBase {

    @Test
    public void splashAdOpensItsPageAndStaysUntilBack() {
        Phone p = Phone.launch(SplashActivity.class);
        p.waitSeconds(1.5);
        // After 1.5 s the skip button shows its countdown label.
        assertTrue(p.text("tv_next").startsWith("跳过"));
        p.tap("iv_splash_bg");
        assertEquals("WebViewActivity", p.current().getClass().getSimpleName());
        // Waits longer than the countdown, to show that it does not push another screen over the
        // ad page.
        p.waitSeconds(6);
        assertEquals("SplashActivity > WebViewActivity", p.stack());
        p.back();
        waitForActivity(p, "FirstActivity");
    }

    /** Back during the countdown closes the app: nothing opens later and an ad that answers late is dropped */
    @Test
    public void backDuringCountdownLeavesTheAppClosed() {
        network("publicity", 1000, false);
        Phone p = Phone.launch(SplashActivity.class);
        p.back();
        p.waitSeconds(6);
        assertNull(p.current());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void firstRunShowsIntroOnceThenLogin() {
        Phone p = Phone.launch(SplashActivity.class);
        p.tap("tv_next");
        waitForActivity(p, "FirstActivity");
        p.tap("btn_first_start");
        waitForActivity(p, "LoginActivity");

        Phone again = Phone.launch(SplashActivity.class);
        // Waits out the countdown; this second launch skips the intro.
        again.waitSeconds(5.5);
        waitForActivity(again, "LoginActivity");
    }

    @Test
    public void savedLoginGoesStraightToMain() {
        Phone p = login(PATIENT, PASSWORD);
        p.back();
        // After back and reopen, the saved login in the config preferences alone must reach the
        // main screen.
        p.reopen();
        p.waitSeconds(5.5);
        waitForActivity(p, "MainActivity");
        assertEquals("医生", p.text("tv_main_contacts"));
        assertEquals(PATIENT, RuntimeEnvironment.getApplication()
                .getSharedPreferences("config", Context.MODE_PRIVATE).getString("username", ""));
    }
}
