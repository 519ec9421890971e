package com.prilerix.hxpczd.account;

import com.prilerix.hxpczd.AppTestBase;
import com.prilerix.hxpczd.activity.LoginActivity;
import com.prilerix.hxpczd.bean.UserInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.phone.Phone;

import static org.junit.Assert.assertEquals;

public class LoginTest extends AppTestBase {

    @Test
    public void doctorLogsIn() {
        Phone p = login(DOCTOR, PASSWORD);
        assertEquals(UserInfo.TYPE_DOCOTR, UserInfo.getType(RuntimeEnvironment.getApplication()));
        System.out.println(p.screen());
    }
}
