// Stand-in for the Mob SMSSDK (cn.smssdk): a local SMS gateway; codes are written to the log instead of sent.
package cn.smssdk;

import cn.qqtheme.framework.util.LogUtils;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {

    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    private static final String TAG = "SMSSDK";
    private static final List<EventHandler> HANDLERS = new CopyOnWriteArrayList<EventHandler>();
    private static final Map<String, String> CODES = new HashMap<String, String>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private SMSSDK() {
    }

    public static void registerEventHandler(EventHandler handler) {
        if (handler != null) {
            HANDLERS.add(handler);
        }
    }

    public static void unregisterAllEventHandler() {
        HANDLERS.clear();
    }

    /** Makes a new 4-digit code for the phone and "sends" it: the log line is the SMS. */
    public static void getVerificationCode(String country, String phone) {
        if (!validPhone(country, phone)) {
            answer(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, error("手机号码格式错误"));
            return;
        }
        String code = String.valueOf(1000 + RANDOM.nextInt(9000));
        synchronized (CODES) {
            CODES.put(country + " " + phone, code);
        }
        LogUtils.debug(TAG, "验证码 " + phone + ": " + code);
        // The stub always answers FALSE here, as an ordinary SMS send. The real SMSSDK may answer
        // TRUE when the number passes smart verification without a code.
        answer(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
    }

    /** Checks the code last sent to the phone; a correct code is used up. */
    public static void submitVerificationCode(String country, String phone, String code) {
        String key = country + " " + phone;
        String expected;
        synchronized (CODES) {
            expected = CODES.get(key);
            if (expected != null && expected.equals(code)) {
                CODES.remove(key);
            }
        }
        if (expected == null) {
            answer(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, error("请先获取验证码"));
        } else if (!expected.equals(code)) {
            answer(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, error("验证码错误"));
        } else {
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("country", country);
            data.put("phone", phone);
            answer(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
        }
    }

    private static boolean validPhone(String country, String phone) {
        if (phone == null || !phone.matches("\\d{5,15}")) {
            return false;
        }
        return !"86".equals(country) || phone.matches("1\\d{10}");
    }

    private static Throwable error(String detail) {
        return new Throwable("{\"detail\":\"" + detail + "\"}");
    }

    private static void answer(final int event, final int result, final Object data) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (EventHandler handler : HANDLERS) {
                    handler.afterEvent(event, result, data);
                }
            }
        }, TAG);
        thread.setDaemon(true);
        thread.start();
    }
}
