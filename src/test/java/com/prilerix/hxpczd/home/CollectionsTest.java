/*
 * Covers the collection list: its order, swipe-to-delete, reading and toggling a collected
 * article, sharing it, an empty list for another user, and the last list shown offline.
 * Collections are added with addCollection before login, and each test reads the server back
 * through collected or count.
 */
package com.prilerix.hxpczd.home;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import standin.phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** My collections (swipe to delete) and a collected article (read, un-collect, collect, share) */
public class CollectionsTest extends HomeTestBase {

    /**
     * Logs in as the given user, goes through the mine tab and returns the phone on the collection
     * screen.
     */
    private Phone openCollections(String phone) {
        Phone p = loginToHome(phone);
        openMine(p);
        p.tap("ll_mine_collection");
        waitForActivity(p, "MyCollectionActivity");
        return p;
    }

    @Test
    public void collectionsNewestFirstAndSwipeMenuDeletesOne() {
        call("addCollection", "phone", PATIENT, "consulting_id", "101");
        call("addCollection", "phone", PATIENT, "consulting_id", "202");
        Phone p = openCollections(PATIENT);
        waitForText(p, "(2 rows)");
        String screen = p.screen();
        // Newest first: 202 was added after 101, so its title is row 0.
        assertTrue(screen, screen.contains("[0] 如何正确使用吸入装置") && screen.contains("[1] 门诊时间调整通知"));
        // A left drag of 150 on row 0 uncovers its delete button.
        p.dragRow("recycler_view", 0, -150, 0);
        p.tapIn("recycler_view", 0, "删除");
        waitForText(p, "(1 rows)");
        assertEquals("已删除", p.toast());
        // Only 101 is left on the server.
        assertEquals(Arrays.asList("101"), collected(PATIENT));
    }

    @Test
    public void collectedArticleIsReadUncollectedCollectedAndShared() {
        call("addCollection", "phone", PATIENT, "consulting_id", "201");
        Phone p = openCollections(PATIENT);
        waitForText(p, "(1 rows)");
        p.list("recycler_view", 0);
        waitForActivity(p, "CollectionDetailsActivity");
        waitForText(p, "花粉浓度高时减少户外活动");
        // The collection's details screen counts a read as the home one does, raising 201's XREAD
        // to 241.
        assertEquals(241, count(p, "2", "201", "XREAD", 241));

        p.tap("iv_information_details_collection");
        waitForText(p, "已取消");
        assertEquals(Collections.<String>emptyList(), collected(PATIENT));
        p.tap("iv_information_details_collection");
        waitForText(p, "收藏成功");
        assertEquals(Arrays.asList("201"), collected(PATIENT));

        p.tap("iv_information_details_share");
        p.tap("tv_share_wechat");
        p.waitSeconds(1);
        // The share sheet has closed after choosing the WeChat entry.
        assertFalse(p.screen().contains("微信好友"));
        // The share is counted once on the server.
        assertEquals(1, count(p, "2", "201", "XSHARE", 1));
        p.tap("iv_back");
        waitForText(p, "(1 rows)");
    }

    @Test
    public void anotherUserSeesNoneOfThemAndTheEmptyNotice() {
        call("addCollection", "phone", PATIENT, "consulting_id", "201");
        // DOCTOR opens the list while the only collection belongs to PATIENT.
        Phone p = openCollections(DOCTOR);
        waitForText(p, "暂无收藏");
        assertTrue(p.screen().contains("(0 rows)"));
    }

    @Test
    public void collectionsComeFromTheLastListWhenTheNetworkIsDown() {
        call("addCollection", "phone", PATIENT, "consulting_id", "103");
        // Opening once while online loads the list that is shown later offline.
        Phone p = openCollections(PATIENT);
        waitForText(p, "(1 rows)");
        p.tap("iv_back");
        System.setProperty("hxpczd.server", "http://127.0.0.1:1");
        p.tap("ll_mine_collection");
        waitForActivity(p, "MyCollectionActivity");
        waitForText(p, "[0] 哮喘日义诊活动预告");
        p.waitSeconds(1);
        // Still one row after a second, so the failed request did not clear the list.
        assertTrue(p.screen().contains("(1 rows)"));
    }
}
