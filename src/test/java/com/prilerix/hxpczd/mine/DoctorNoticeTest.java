/*
 * Checks the doctor's notice screen: publishing, editing with the show switch turned off, and
 * refusing blank or over-long text. Results are read from the server's dtNoticeDetail endpoint and
 * from dtNoticeList as a befriended patient sees it. switchIcon reports which drawable resource
 * the switch image was built from, so the on or off state can be asserted.
 */
package com.prilerix.hxpczd.mine;

import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.prilerix.hxpczd.R;

import org.junit.Test;

import standin.phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The doctor publishes, edits and hides his notice */
public class DoctorNoticeTest extends MineTestBase {

    /**
     * Robolectric's shadow records the resource id the drawable was created from, so it can be
     * compared with R.drawable ids.
     */
    private int switchIcon(Phone p) {
        return shadowOf(((ImageView) p.view("iv_switch")).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void doctorPublishesThenHidesNotice() {
        befriend(PATIENT, DOCTOR);
        Phone p = mine(DOCTOR);
        p.tap("ll_mine_notice");
        waitForActivity(p, "SetDoctorNoticeActivity");
        // A new notice starts switched on.
        assertEquals(R.drawable.icon_open, switchIcon(p));
        p.type("et_option", "本周三下午停诊");
        p.tap("tv_send");
        waitForActivity(p, "MainActivity");
        waitForText(p, "添加成功");
        JsonObject notice = call("dtNoticeDetail", "phone", DOCTOR).getAsJsonObject("dtNoticeDetail");
        assertEquals("本周三下午停诊", value(notice, "content"));
        assertEquals("1", value(notice, "isShow"));
        // A shown notice (isShow 1) appears in the friend patient's list; the befriend call above
        // is what makes it reach that list.
        assertEquals("本周三下午停诊", value(call("dtNoticeList", "phone", PATIENT)
                .getAsJsonArray("list").get(0).getAsJsonObject(), "content"));

        p.tap("ll_mine_notice");
        waitForText(p, "et_option", "本周三下午停诊");
        assertEquals(R.drawable.icon_open, switchIcon(p));
        p.type("et_option", "本周三下午停诊，周四照常");
        // Tapping the switch flips the icon at once, but the change is sent only with tv_send.
        p.tap("iv_switch");
        assertEquals(R.drawable.icon_close, switchIcon(p));
        p.tap("tv_send");
        waitForActivity(p, "MainActivity");
        waitForText(p, "修改成功");
        notice = call("dtNoticeDetail", "phone", DOCTOR).getAsJsonObject("dtNoticeDetail");
        assertEquals("本周三下午停诊，周四照常", value(notice, "content"));
        assertEquals("0", value(notice, "isShow"));
        // A hidden notice drops out of the patient's list entirely.
        assertEquals(0, call("dtNoticeList", "phone", PATIENT).getAsJsonArray("list").size());

        p.tap("ll_mine_notice");
        waitForText(p, "et_option", "本周三下午停诊，周四照常");
        assertEquals(R.drawable.icon_close, switchIcon(p));
    }

    @Test
    public void emptyOrTooLongNoticeIsRefused() {
        Phone p = mine(DOCTOR);
        p.tap("ll_mine_notice");
        waitForActivity(p, "SetDoctorNoticeActivity");
        p.tap("tv_send");
        waitForText(p, "公告内容不能为空");
        StringBuilder text = new StringBuilder();
        // 301 characters is one past the 300 limit that the refusal message names.
        for (int i = 0; i < 301; i++) {
            text.append('字');
        }
        p.type("et_option", text.toString());
        p.tap("tv_send");
        waitForText(p, "公告内容应在300字以内");
        p.waitSeconds(0.3);
        assertEquals("SetDoctorNoticeActivity", p.current().getClass().getSimpleName());
        // The detail is still a plain empty string rather than an object, so neither attempt
        // stored a notice.
        assertEquals("", call("dtNoticeDetail", "phone", DOCTOR).get("dtNoticeDetail").getAsString());
    }
}
