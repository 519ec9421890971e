// Stand-in for the IndexView library (cn.zhikaizhang.indexview): orders names by pinyin, '#' names last.
package cn.zhikaizhang.indexview;

import java.util.Comparator;

public abstract class PinyinComparator<T> implements Comparator<T> {

    /** Compares two names character by character: index letter, then pinyin order within it. */
    public int compare(String a, String b) {
        String s1 = a == null ? "" : a;
        String s2 = b == null ? "" : b;
        int n = Math.min(s1.length(), s2.length());
        for (int i = 0; i < n; i++) {
            char c1 = s1.charAt(i);
            char c2 = s2.charAt(i);
            if (c1 == c2) {
                continue;
            }
            int r = rank(Util.indexOf(c1)) - rank(Util.indexOf(c2));
            if (r != 0) {
                return r;
            }
            // Latin letters before Chinese characters of the same initial; level-1 GB2312 order is pinyin order.
            r = Util.gbCode(c1) - Util.gbCode(c2);
            if (r != 0) {
                return r;
            }
            r = Character.toUpperCase(c1) - Character.toUpperCase(c2);
            if (r != 0) {
                return r;
            }
            return c1 - c2;
        }
        if (s1.length() != s2.length()) {
            return s1.length() - s2.length();
        }
        return 0;
    }

    private static int rank(char index) {
        return index == '#' ? 'Z' + 1 : index;
    }
}
