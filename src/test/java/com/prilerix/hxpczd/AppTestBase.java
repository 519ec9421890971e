package com.prilerix.hxpczd;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prilerix.hxpczd.activity.LoginActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Response;
import standin.phone.Phone;
import standin.server.StandInServer;
import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Each test gets a fresh stand-in server (seed accounts: a doctor and a patient, password 123456) and the app
 * pointed at it through the setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final String DOCTOR = "13800000001";
    protected static final String PATIENT = "13900000001";
    protected static final String PASSWORD = "123456";

    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("hxpczd.server", "http://127.0.0.1:" + server.port());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The app's next request to that endpoint answers only after delayMs, or with fail not at all (off line) */
    protected void network(final String endpoint, final long delayMs, final boolean fail) {
        final boolean[] done = {false};
        OkHttpUtils.initClient(OkHttpUtils.getInstance().getOkHttpClient().newBuilder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                if (!done[0] && chain.request().url().encodedPath().endsWith("/" + endpoint)) {
                    done[0] = true;
                    try {
                        Thread.sleep(delayMs);
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                    if (fail) {
                        throw new IOException("off line");
                    }
                }
                return chain.proceed(chain.request());
            }
        }).build());
    }

    /** Logs in through the login screen and waits for the main screen */
    protected Phone login(String phone, String password) {
        Phone p = Phone.launch(LoginActivity.class);
        p.type("et_login_phone", phone);
        p.type("et_login_password", password);
        p.tap("btn_login");
        waitForActivity(p, "MainActivity");
        return p;
    }

    /** Dismisses the first-use coach marks that a screen opens */
    protected void closeGuides(Phone p) {
        while (p.current().getClass().getSimpleName().equals("GuideActivity")) {
            p.tap("iv_img");
        }
    }

    protected void waitForActivity(Phone p, String simpleName) {
        for (int i = 0; i < 100 && !p.current().getClass().getSimpleName().equals(simpleName); i++) {
            p.waitSeconds(0.1);
        }
        assertEquals(simpleName, p.current().getClass().getSimpleName());
    }

    /** Calls an endpoint of the stand-in server with a json of string pairs (k1, v1, k2, v2, ...) */
    protected JsonObject call(String ep, String... pairs) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            m.put(pairs[i], pairs[i + 1]);
        }
        Store.Req req = new Store.Req();
        req.ep = ep;
        req.json = new JsonParser().parse(new Gson().toJson(m)).getAsJsonObject();
        return new JsonParser().parse(new String(server.store().handle(req).body, StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    /** from asks to, to accepts: friends on both sides */
    protected void befriend(String from, String to) {
        assertEquals("0", call("addMyDoctorsOrPatients", "originator", from, "recipient", to, "verifyMsg", "你好")
                .get("result").getAsString());
        for (JsonElement e : call("newMyDoctorsOrPatients", "phone", to).getAsJsonArray("list")) {
            JsonObject request = e.getAsJsonObject();
            if (from.equals(request.get("originator").getAsString())) {
                assertEquals("0", call("accept", "relationship_id", request.get("relationship_id").getAsString())
                        .get("result").getAsString());
            }
        }
    }

    /** Waits until the view with that id shows exactly text */
    protected void waitForText(Phone p, String id, String text) {
        for (int i = 0; i < 100 && !text.equals(p.text(id)); i++) {
            p.waitSeconds(0.1);
        }
        assertEquals(text, p.text(id));
    }

    protected void waitForText(Phone p, String text) {
        assertTrue("not shown: " + text + "\n" + p.screen(), p.waitFor(text, 10));
    }
}
