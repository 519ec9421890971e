package com.prilerix.hxpczd.mine;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.prilerix.hxpczd.AppTestBase;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import java.io.FileOutputStream;
import java.io.IOException;

import standin.phone.Phone;

import static org.junit.Assert.assertEquals;

/**
 * Mine tab tests: the own card and its rows, the child's record screens. Server-side effects are read through the
 * stand-in server's own endpoints; pictures are picked from a gallery folder (a.jpg, b.jpg, c.jpg) made per test.
 */
public abstract class MineTestBase extends AppTestBase {

    /** A patient account without any record, registered by newPatient() */
    protected static final String NEW_PATIENT = "13900000009";

    @Rule
    public TemporaryFolder gallery = new TemporaryFolder();

    @Before
    public void makeGallery() throws IOException {
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < colors.length; i++) {
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colors[i]);
            FileOutputStream out = new FileOutputStream(gallery.newFile((char) ('a' + i) + ".jpg"));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        }
        System.setProperty("hxpczd.gallery", gallery.getRoot().getAbsolutePath());
    }

    // ---------------------------------------------------------------- server side


    /** The patient's record as ptInformation gives it (empty when there is none) */
    protected JsonObject record(String phone) {
        JsonElement info = call("ptInformation", "phone", phone).get("ptInformation");
        return info.isJsonObject() ? info.getAsJsonObject() : new JsonObject();
    }

    protected JsonObject doctor(String phone) {
        return call("dtInformation", "phone", phone).getAsJsonObject("dtInformation");
    }

    protected static String value(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    protected void newPatient() {
        assertEquals("0", value(call("register", "phone", NEW_PATIENT, "password", PASSWORD), "result"));
    }


    // ---------------------------------------------------------------- the phone

    /** Logs in and opens the Mine tab (its coach mark tapped away) */
    protected Phone mine(String phone) {
        Phone p = login(phone, PASSWORD);
        p.tap("tv_main_mine");
        closeGuides(p);
        p.waitSeconds(0.3);
        return p;
    }

    /** Back to the main screen, Mine → 退出登录 → 确定, and in again as phone (on the Mine tab) */
    protected void switchTo(Phone p, String phone) {
        while (!p.current().getClass().getSimpleName().equals("MainActivity")) {
            p.back();
        }
        p.tap("tv_main_mine");
        closeGuides(p);
        p.tap("ll_exit");
        p.tap("button2");
        waitForActivity(p, "LoginActivity");
        p.type("et_login_phone", phone);
        p.type("et_login_password", PASSWORD);
        p.tap("btn_login");
        waitForActivity(p, "MainActivity");
        p.tap("tv_main_mine");
        closeGuides(p);
        p.waitSeconds(0.3);
    }

    /** As the doctor: relation tab → 我的好友 → the only friend → PatientDataActivity, all parts opened */
    protected void openPatientData(Phone p) {
        p.tap("tv_main_relation");
        p.waitSeconds(0.5);
        closeGuides(p);
        p.waitSeconds(0.3);
        p.list("explistview", 2);
        p.list("explistview", 3);
        waitForActivity(p, "PatientDataActivity");
        p.waitSeconds(0.5);
        for (String part : new String[]{"patient_info", "now_symptom", "data", "history"}) {
            p.tap(part);
        }
    }


    /** Taps row n (0 = first item) of the wheel with that id, as a finger on the wheel */
    protected void wheel(Phone p, String id, int n) {
        ViewGroup rows = (ViewGroup) ((ViewGroup) p.view(id)).getChildAt(0);
        int offset = ((com.prilerix.hxpczd.view.WheelView) p.view(id)).getOffset();
        rows.getChildAt(offset + n).performClick();
        p.settle();
    }

    /** Turns the date picker shown to that day (month 1-12) */
    protected void date(Phone p, int year, int month, int day) {
        ((DatePicker) p.view("dp_date")).updateDate(year, month - 1, day);
        p.settle();
    }

    /** Answers the 有/无 question shown, one tap per answer */
    protected void answer(Phone p, boolean... yes) {
        for (boolean y : yes) {
            p.tap(y ? "ll_sex_male" : "ll_sex_female");
        }
    }

    /** True when the image view shows (or fades in) a picture loaded by Glide, not its placeholder or error drawable */
    protected boolean loaded(Phone p, String id) {
        for (int i = 0; i < 40; i++) {
            Drawable d = ((ImageView) p.view(id)).getDrawable();
            if (d instanceof TransitionDrawable) {
                d = ((TransitionDrawable) d).getDrawable(1);
            }
            if (d instanceof GlideBitmapDrawable) {
                return true;
            }
            p.waitSeconds(0.1);
        }
        return false;
    }

    protected static View child(View v, int... path) {
        for (int i : path) {
            v = ((ViewGroup) v).getChildAt(i);
        }
        return v;
    }
}
