package com.prilerix.hxpczd.home;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.prilerix.hxpczd.AppTestBase;

import java.util.ArrayList;
import java.util.List;

import standin.phone.Phone;

/** Home and content tests: server-side effects are read through the stand-in server's own endpoints */
public abstract class HomeTestBase extends AppTestBase {

    /** The article as the server lists it now (first page of its type) */
    protected JsonObject article(String type, String id) {
        for (JsonElement e : call("list", "type", type, "createTime", "0").getAsJsonArray("list")) {
            if (id.equals(e.getAsJsonObject().get("CONSULTING_ID").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no article " + id);
    }

    /** The article's count (XREAD, XSHARE) on the server once it reaches n, or after 5 s what it is then */
    protected int count(Phone p, String type, String id, String key, int n) {
        int c = article(type, id).get(key).getAsInt();
        for (int i = 0; i < 50 && c < n; i++) {
            p.waitSeconds(0.1);
            c = article(type, id).get(key).getAsInt();
        }
        return c;
    }

    /** The article ids the user has collected, newest first */
    protected List<String> collected(String phone) {
        List<String> ids = new ArrayList<String>();
        for (JsonElement e : call("collectionList", "phone", phone, "createTime", "0").getAsJsonArray("list")) {
            ids.add(e.getAsJsonObject().get("consulting_id").getAsString());
        }
        return ids;
    }

    protected Phone loginToHome(String phone) {
        Phone p = login(phone, PASSWORD);
        waitForText(p, "线上随访功能上线");
        waitForText(p, "如何正确使用吸入装置");
        return p;
    }

    protected void openMine(Phone p) {
        p.tap("tv_main_mine");
        closeGuides(p);
    }

    /** The pager inside the home banner */
    protected ViewPager bannerPager(Phone p) {
        ViewGroup banner = (ViewGroup) p.view("fragment_information_banner");
        for (int i = 0; i < banner.getChildCount(); i++) {
            if (banner.getChildAt(i) instanceof ViewPager) {
                return (ViewPager) banner.getChildAt(i);
            }
        }
        throw new AssertionError("no pager in the banner");
    }
}
