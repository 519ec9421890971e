/*
 * Drives the app screens through a simulated phone to check system messages, feedback and the
 * about page. Each test logs in, taps views by their id names, and waits for an activity or text
 * before it asserts. The feedback test also reads what the server's store received.
 * openSystemMessages is the shared path into the message list, and it returns once the list shows
 * three rows.
 */
package com.prilerix.hxpczd.home;

import com.google.gson.JsonObject;
import com.prilerix.hxpczd.activity.SplashActivity;

import org.junit.Test;

import java.util.List;

import standin.phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** System messages, feedback, about us */
public class MessagesTest extends HomeTestBase {

    /**
     * Reaches the list through the relation tab and then its follow-up sub-tab, closing the coach
     * marks each one opens. In this flow, tapping iv_scanner is what opens SystemMessageActivity.
     * Waiting for the three-row text keeps callers from tapping a list that is still loading.
     */
    private Phone openSystemMessages() {
        Phone p = loginToHome(PATIENT);
        p.tap("tv_main_relation");
        closeGuides(p);
        p.tap("tv_fragment_relation_follow_up");
        closeGuides(p);
        p.tap("iv_scanner");
        waitForActivity(p, "SystemMessageActivity");
        waitForText(p, "(3 rows)");
        return p;
    }

    @Test
    public void systemMessagesNewestFirstOpenAndAreMarkedRead() {
        Phone p = openSystemMessages();
        String screen = p.screen();
        // The ● after a row index marks an unread message, so both of these rows start unread.
        assertTrue(screen, screen.contains("[0] ● | 欢迎使用") && screen.contains("[1] ● | 版本更新"));
        p.list("lf_list", 1);
        waitForActivity(p, "SystemMessageDetailsActivity");
        assertEquals("版本更新", p.text("tv_title"));
        assertEquals("新版本支持医生公告与快捷回复，欢迎体验。", p.text("tv_content"));
        p.tap("iv_back");
        screen = p.screen();
        // After going back, only the opened row has lost its ●. Reading marks just that one
        // message, and the list is refreshed on return.
        assertTrue(screen, screen.contains("[1] 版本更新") && screen.contains("[0] ● | 欢迎使用"));
    }

    @Test
    public void readingASystemMessageKeepsTheSavedLogin() {
        Phone p = openSystemMessages();
        p.list("lf_list", 0);
        waitForActivity(p, "SystemMessageDetailsActivity");
        // A fresh launch from the splash screen reaches MainActivity straight after tv_next. This
        // shows the saved login survived opening a message; a login screen instead would make the
        // wait fail.
        Phone again = Phone.launch(SplashActivity.class);
        again.tap("tv_next");
        waitForActivity(again, "MainActivity");
    }

    @Test
    public void feedbackRefusesEmptyTextAndTheServerStoresTheSentOne() {
        Phone p = loginToHome(PATIENT);
        openMine(p);
        p.tap("ll_mine_opinion");
        waitForActivity(p, "FeedbackActivity");
        // Text of spaces only counts as empty: the toast appears and the feedback screen stays
        // open.
        p.type("et_option", "   ");
        p.tap("tv_send");
        assertEquals("请输入反馈内容", p.toast());
        assertEquals("FeedbackActivity", p.current().getClass().getSimpleName());
        p.type("et_option", "希望增加用药提醒");
        p.tap("tv_send");
        waitForActivity(p, "MainActivity");
        assertEquals("意见反馈成功", p.toast());
        List<JsonObject> sent = server.store().received("feedback");
        // Exactly one stored feedback shows that the blank attempt sent nothing to the server.
        assertEquals(1, sent.size());
        assertEquals(PATIENT, sent.get(0).get("phone").getAsString());
        assertEquals("希望增加用药提醒", sent.get(0).get("content").getAsString());
    }

    @Test
    public void aboutUsShowsTheAppNameAndVersion() {
        Phone p = loginToHome(DOCTOR);
        openMine(p);
        p.tap("ll_mine_about_us");
        waitForActivity(p, "AboutUsActivity");
        assertEquals("哮喘随访", p.text("tv_about_us_name"));
        assertEquals("版本号：1.0", p.text("tv_about_us_version"));
    }
}
