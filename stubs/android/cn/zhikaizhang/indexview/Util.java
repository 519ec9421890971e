// Stand-in for the IndexView library (cn.zhikaizhang.indexview): index letter of a name (pinyin initial for Chinese).
package cn.zhikaizhang.indexview;

import java.io.UnsupportedEncodingException;

public final class Util {

    /** GB2312 codes where the level-1 characters (ordered by pinyin) of each initial begin. */
    private static final int[] BOUNDS = {
            0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC,
            0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9,
            0xD4D1, 0xD7FA};
    private static final char[] INITIALS = "ABCDEFGHJKLMNOPQRSTWXYZ".toCharArray();

    private Util() {
    }

    /** Upper-case first letter, the pinyin initial of a first Chinese character, or '#'. */
    public static char getIndex(String s) {
        if (s == null || s.length() == 0) {
            return '#';
        }
        return indexOf(s.charAt(0));
    }

    static char indexOf(char c) {
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return Character.toUpperCase(c);
        }
        int code = gbCode(c);
        for (int i = 0; i < INITIALS.length; i++) {
            if (code >= BOUNDS[i] && code < BOUNDS[i + 1]) {
                return INITIALS[i];
            }
        }
        return '#';
    }

    /** Two-byte GB2312 code of a Chinese character, 0 for anything else. */
    static int gbCode(char c) {
        if (c < 0x80) {
            return 0;
        }
        try {
            byte[] bytes = String.valueOf(c).getBytes("GB2312");
            if (bytes.length != 2) {
                return 0;
            }
            return ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
        } catch (UnsupportedEncodingException e) {
            return 0;
        }
    }
}
