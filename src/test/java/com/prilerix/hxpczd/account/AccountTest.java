/*
 * Drives the login and registration screens through Phone and checks the outcome on screen and on
 * the server. It covers roles after login, refusal of a wrong password, registration and password
 * reset with an SMS code read from the log, and a password change from the Mine tab. Each case
 * starts from the seeded doctor and patient accounts.
 */
package com.prilerix.hxpczd.account;

import com.prilerix.hxpczd.AppTestBase;
import com.prilerix.hxpczd.activity.LoginActivity;
import com.prilerix.hxpczd.bean.UserInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Log in, register, forgotten and changed passwords, terms */
public class AccountTest extends AppTestBase {

    /**
     * A number outside the seeded accounts, so registering it creates a new user.
     */
    private static final String NEW_PHONE = "13912345678";

    @Test
    public void doctorAndPatientLogInWithTheirRoles() {
        Phone doctor = login(DOCTOR, PASSWORD);
        assertEquals(UserInfo.TYPE_DOCOTR, UserInfo.getType(RuntimeEnvironment.getApplication()));
        // The contacts tab is labelled with the other role, so a doctor's tab lists patients.
        assertEquals("患者", doctor.text("tv_main_contacts"));
        Phone patient = login(PATIENT, PASSWORD);
        assertEquals(UserInfo.TYPE_PATIENT, UserInfo.getType(RuntimeEnvironment.getApplication()));
        assertEquals("医生", patient.text("tv_main_contacts"));
    }

    @Test
    public void wrongPasswordShowsTheServersRemark() {
        Phone p = Phone.launch(LoginActivity.class);
        p.type("et_login_phone", DOCTOR);
        p.type("et_login_password", "wrong1");
        p.tap("btn_login");
        p.waitSeconds(1);
        assertEquals("LoginActivity", p.current().getClass().getSimpleName());
        assertTrue(p.toast(), p.toast().contains("密码"));
    }

    @Test
    public void registerWithSmsCodeOpensMain() {
        Phone p = openRegister("tv_login_register");
        p.tap("tv_register_clause");
        assertEquals("AgreementActivity", p.current().getClass().getSimpleName());
        p.tap("iv_back");
        p.type("et_register_username", NEW_PHONE);
        p.tap("tv_register_send_code");
        // A code sure to differ from the one sent, which keeps the user on the registration
        // screen.
        p.type("et_register_code", wrongCode(smsCode(p)));
        p.type("et_register_password", "abc123");
        p.tap("rl_register_register");
        p.waitSeconds(1);
        assertEquals("RegisterActivity", p.current().getClass().getSimpleName());
        // smsCode returns the same code again, since no new one was requested.
        p.type("et_register_code", smsCode(p));
        p.tap("rl_register_register");
        waitForActivity(p, "MainActivity");
        // Self-registered users come in as patients.
        assertEquals(UserInfo.TYPE_PATIENT, UserInfo.getType(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void forgottenPasswordIsReplaced() {
        // The forgotten-password link reuses RegisterActivity, which is told apart only by its
        // title.
        Phone p = openRegister("tv_login_forget");
        assertEquals("忘记密码", p.text("tv_title_bar_title"));
        p.type("et_register_username", PATIENT);
        p.tap("tv_register_send_code");
        p.type("et_register_code", smsCode(p));
        p.type("et_register_password", "new456");
        p.tap("rl_register_register");
        waitForActivity(p, "LoginActivity");
        assertLoginRefused(PATIENT, PASSWORD);
        login(PATIENT, "new456");
    }

    @Test
    public void changedPasswordIsNeededNextTime() {
        Phone p = login(DOCTOR, PASSWORD);
        p.tap("tv_main_mine");
        // The Mine tab may first open coach marks that cover it.
        closeGuides(p);
        p.tap("ll_mine_update_password");
        p.type("et_old_password", PASSWORD);
        p.type("et_new_password", "654321");
        p.type("et_new_password_confirm", "654321");
        p.tap("tv_send");
        p.waitSeconds(1);
        assertLoginRefused(DOCTOR, PASSWORD);
        login(DOCTOR, "654321");
    }

    private Phone openRegister(String link) {
        Phone p = Phone.launch(LoginActivity.class);
        p.tap(link);
        assertEquals("RegisterActivity", p.current().getClass().getSimpleName());
        return p;
    }

    private void assertLoginRefused(String phone, String password) {
        Phone p = Phone.launch(LoginActivity.class);
        p.type("et_login_phone", phone);
        p.type("et_login_password", password);
        p.tap("btn_login");
        p.waitSeconds(1);
        assertEquals("LoginActivity", p.current().getClass().getSimpleName());
    }

    /** The SMS stand-in logs the code it "sends" */
    private String smsCode(Phone p) {
        // Waits so the app can log the code. If several codes were logged the last one wins, and
        // null is returned when none was.
        p.waitSeconds(0.5);
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.startsWith("验证码")) {
                // The code is the message's last four characters.
                code = item.msg.substring(item.msg.length() - 4);
            }
        }
        return code;
    }

    private String wrongCode(String code) {
        // Any code other than the real one: 0000, unless that is the real code, in which case
        // 1111.
        return code.equals("0000") ? "1111" : "0000";
    }
}
