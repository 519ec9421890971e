// Stand-in for the LFRecyclerView library's SizeUtils (com.liuyi.library): dp to px.
package com.liuyi.library.utils;

import android.content.Context;

public final class SizeUtils {

    private SizeUtils() {
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
