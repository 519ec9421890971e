/*
 * Checks the home tab's content and the two kinds of banner: one that opens a web page and one
 * that opens a survey for plan 1. The survey test reads what the server received through
 * server.store() and checks that a refused send stores nothing.
 */
package com.prilerix.hxpczd.home;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.List;

import standin.phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The home tab, a banner's web page, a banner's survey */
public class HomeTest extends HomeTestBase {

    @Test
    public void homeShowsBannerAndLatestTwoNoticesAndArticlesWithMoreLinks() {
        Phone p = loginToHome(PATIENT);
        assertEquals("门诊时间调整通知", p.text("tv_notification_title1"));
        // The notice's read count shows as 35 followed by 浏览.
        assertEquals("35浏览", p.text("tv_notification_read_count1"));
        assertEquals("线上随访功能上线", p.text("tv_notification_title2"));
        // Only the two newest notices are shown, so the third is absent.
        assertFalse(p.screen().contains("哮喘日义诊活动预告"));
        assertEquals("春季过敏高发，做好防护", p.text("tv_encyclopedia_title1"));
        assertEquals("如何正确使用吸入装置", p.text("tv_encyclopedia_title2"));
        // The banner pager holds three pages.
        assertEquals(3, bannerPager(p).getAdapter().getCount());
        p.tap("tv_infomation_more_notification");
        waitForActivity(p, "NotificationActivity");
        p.tap("iv_notification_back");
        p.tap("tv_infomation_more_encyclopedia");
        waitForActivity(p, "EncyclopediaActivity");
    }

    @Test
    public void bannerWithoutPlanOpensItsWebPage() {
        Phone p = loginToHome(PATIENT);
        // Page 1 is a banner without a plan, so tapping it opens the web page; page 0, shown by
        // default, opens the survey in the next test.
        bannerPager(p).setCurrentItem(1, false);
        p.settle();
        p.tap("fragment_information_banner");
        waitForActivity(p, "WebViewActivity");
        waitForText(p, "花粉浓度高时减少户外活动");
        p.tap("iv_title_bar_back");
        waitForActivity(p, "MainActivity");
    }

    @Test
    public void bannerSurveyChecksRequiredQuestionsAndStoresTheAnswers() {
        Phone p = loginToHome(PATIENT);
        p.tap("fragment_information_banner");
        waitForActivity(p, "BannerQuestionnaireActivity");
        waitForText(p, "其他需要告诉医生的情况");
        p.tapIn("rv_list", 0, "C、每周1-3天");
        p.tapIn("rv_list", 1, "D、偶尔");
        p.tapIn("rv_list", 2, "E、没有影响");
        p.typeIn("rv_list", 3, "seekbar", "2");
        p.tap("tv_send");
        // Question 5's slider is still untouched, so the send is refused and nothing reaches the
        // server.
        assertEquals("第5题为必填题, 请先填写答案后提交!", p.toast());
        assertTrue(server.store().received("theirPapers").isEmpty());

        p.typeIn("rv_list", 4, "seekbar", "3");
        p.typeIn("rv_list", 5, "et_answer", "夜里偶尔咳嗽");
        p.tap("tv_send");
        waitForActivity(p, "MainActivity");
        assertEquals("提交成功", p.toast());
        List<JsonObject> papers = server.store().received("theirPapers");
        assertEquals(1, papers.size());
        assertEquals("1", papers.get(0).get("plan_id").getAsString());
        assertEquals(PATIENT, papers.get(0).get("respondents").getAsString());
        // Sliders at 2 and 3 are stored as their texts; unlike the follow-up answers, this string
        // has no separator after the last answer.
        assertEquals("每周1-3天$偶尔$没有影响$每周数次$控制良好$夜里偶尔咳嗽", papers.get(0).get("answer").getAsString());
    }
}
