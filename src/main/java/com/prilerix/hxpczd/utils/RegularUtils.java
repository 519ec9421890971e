/*
 * Validates mobile numbers, landline numbers and identity card numbers with anchored regular
 * expressions. Null input always yields false. 18-digit ID numbers must also pass a weighted
 * checksum on their last character.
 */
package com.prilerix.hxpczd.utils;

/**
 * 手机号、电话号码、身份证号校验
 */
public final class RegularUtils {

    /** 手机号：11 位，以 1 开头，第二位 3-9 */
    private static final String REGEX_MOBILE_EXACT = "^1[3-9]\\d{9}$";
    /** 固定电话：可带区号（0 开头 3-4 位，可用 - 连接），本地号码 7-8 位 */
    private static final String REGEX_TEL = "^(0\\d{2,3}-?)?[1-9]\\d{6,7}$";
    /** 15 位身份证：地区 6 位 + 出生日期 yyMMdd + 顺序码 3 位 */
    private static final String REGEX_ID_CARD15 = "^[1-9]\\d{7}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}$";
    /** 18 位身份证：地区 6 位 + 出生日期 yyyyMMdd + 顺序码 3 位 + 校验码 */
    private static final String REGEX_ID_CARD18 = "^[1-9]\\d{5}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[0-9Xx]$";

    /**
     * One weight for each of the first 17 digits of an 18-digit ID, applied in order.
     */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Holds the expected last character, indexed by the weighted sum mod 11.
     */
    private static final char[] ID_CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    private RegularUtils() {
    }

    public static boolean isMobileExact(String input) {
        return input != null && input.matches(REGEX_MOBILE_EXACT);
    }

    public static boolean isTel(String input) {
        return input != null && input.matches(REGEX_TEL);
    }

    /**
     * 15 位或 18 位身份证号；18 位时核对最后一位校验码（X 大小写均可）
     */
    public static boolean isIDCard(String input) {
        if (input == null) {
            return false;
        }
        if (input.length() == 15) {
            return input.matches(REGEX_ID_CARD15);
        }
        // Passing REGEX_ID_CARD18 guarantees that the first 17 characters are digits, so charAt(i)
        // - '0' below is always a value from 0 to 9.
        if (input.length() != 18 || !input.matches(REGEX_ID_CARD18)) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (input.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // The last character is upper-cased, so 'x' and 'X' both equal the 'X' entry; for example,
        // a sum of 112 gives 112 % 11 = 2, which selects 'X'.
        return Character.toUpperCase(input.charAt(17)) == ID_CHECK_CODES[sum % 11];
    }
}
