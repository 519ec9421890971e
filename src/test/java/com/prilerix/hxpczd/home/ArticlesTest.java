package com.prilerix.hxpczd.home;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import standin.phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** All notices, the encyclopedia (paged by CREATETIME), reading and collecting an article */
public class ArticlesTest extends HomeTestBase {

    @Test
    public void noticesNewestFirstLoadMoreEndsAndARowOpensTheNotice() {
        Phone p = loginToHome(PATIENT);
        p.tap("tv_infomation_more_notification");
        waitForText(p, "(3 rows)");
        String screen = p.screen();
        assertTrue(screen, screen.contains("[0] 门诊时间调整通知") && screen.contains("[2] 哮喘日义诊活动预告"));
        // Dragging up by 150 asks for the next page; with only three notices, the list ends
        // without new rows.
        p.drag("rv_notification_list", 0, -150);
        waitForText(p, "没有更多了");
        assertTrue(p.screen().contains("(3 rows)"));
        p.list("rv_notification_list", 2);
        waitForActivity(p, "InformationDetailsActivity");
        waitForText(p, "儿童呼吸科专家将在门诊大厅开展义诊");
        // Opening notice 103 counts a read; count polls for up to 5 s until XREAD reaches 103.
        assertEquals(103, count(p, "1", "103", "XREAD", 103));
        p.back();
        waitForText(p, "103浏览");
        System.setProperty("hxpczd.server", "http://127.0.0.1:1");   // offline: the first page comes from the cache
        p.back();
        p.tap("tv_infomation_more_notification");
        waitForText(p, "(3 rows)");
    }

    @Test
    public void encyclopediaLoadsOlderPageByCursorAndRefreshesToFirstPage() {
        Phone p = loginToHome(PATIENT);
        p.tap("tv_infomation_more_encyclopedia");
        waitForText(p, "(10 rows)");
        // Drags up at most five times, stopping once the older page has added the eleventh row.
        for (int i = 0; i < 5 && !p.screen().contains("(11 rows)"); i++) {
            p.drag("rv_encyclopedia_list", 0, -400);
            p.waitSeconds(0.3);
        }
        waitForText(p, "[10] 季节交替如何预防哮喘");
        // The toast is not the no-more-data message, so the older page really loaded.
        assertNotEquals("没有更多数据了", p.toast());
        assertTrue(p.screen().contains("[9] 如何识别哮喘急性发作"));
        // Drags back to the top so the pull-to-refresh starts from the first row.
        p.drag("rv_encyclopedia_list", 0, 3000);
        p.pull("rv_encyclopedia_list");
        waitForText(p, "(10 rows)");
        // A refresh keeps only the first page, so the eleventh article is gone.
        assertFalse(p.screen().contains("季节交替如何预防哮喘"));
    }

    @Test
    public void articleDetailsCountTheReadAndCollectThenUncollect() {
        Phone p = loginToHome(PATIENT);
        p.tap("ll_encyclopedia1");
        waitForActivity(p, "InformationDetailsActivity");
        waitForText(p, "花粉浓度高时减少户外活动");
        // Opening article 201 raises its XREAD to 241.
        assertEquals(241, count(p, "2", "201", "XREAD", 241));
        p.tap("iv_information_details_collection");
        waitForText(p, "收藏成功");
        assertEquals(Arrays.asList("201"), collected(PATIENT));

        p.tap("iv_back");
        p.tap("ll_encyclopedia1");
        waitForActivity(p, "InformationDetailsActivity");
        p.waitSeconds(0.5);
        p.tap("iv_information_details_collection");
        waitForText(p, "已取消");
        // The second tap on the same article removes it from the collection.
        assertEquals(Collections.<String>emptyList(), collected(PATIENT));
    }

    @Test
    public void noticesComeFromTheCacheWhenTheNetworkIsDown() {
        Phone p = loginToHome(PATIENT);
        // The server is made unreachable before this test opens the list at all.
        System.setProperty("hxpczd.server", "http://127.0.0.1:1");
        p.tap("tv_infomation_more_notification");
        waitForText(p, "(3 rows)");
        p.waitSeconds(1);
        String screen = p.screen();
        // Checking after a second gives a failed request time to replace the rows with the empty
        // notice, if it were going to.
        assertTrue(screen, screen.contains("[1] 线上随访功能上线") && !screen.contains("暂无数据"));
    }
}
