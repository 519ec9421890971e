/*
 * Stores and reads a user's phone, type and head image in the private SharedPreferences file named
 * user_info. Each static method opens that file from the Context passed in. Every setter saves
 * with commit(), which writes synchronously on the calling thread, so a get made right after a set
 * sees the new value.
 */
package com.prilerix.hxpczd.bean;

import android.content.Context;
import android.content.SharedPreferences;

public class UserInfo {

    /**
     * getType's fallback of -1 is neither of these values, so a caller can tell that no type was
     * saved.
     */
    public static int TYPE_DOCOTR = 0;
    public static int TYPE_PATIENT = 1;

    public static void setHeadImage(Context context, String headImage) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("headImage", headImage).commit();

    }

    public static String getHeadImage(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Returns the empty default when no headImage has been stored.
        return sharedPreferences.getString("headImage", "");
    }

    /**
     * Writes phone and type in two separate edits, each committed on its own, and keeps the
     * preferences handle in the static prefs field.
     */
    public static void setUserInfo(Context context, String phone, int type) {
        prefs = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        prefs.edit().putString("phone", phone).commit();
        prefs.edit().putInt("type", type).commit();

    }

    public static void setPhone(Context context, String phone) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("phone", phone).commit();
    }

    public static String getPhone(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        return sharedPreferences.getString("phone", "");
    }

    public static void setType(Context context, int type) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt("type", type).commit();
    }

    public static int getType(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("type",-1);
    }

    /**
     * Set only by setUserInfo; the other methods ask the Context for their own handle each time.
     */
    private static SharedPreferences prefs;
    private static String phone,headImage;
    private static int type;

}
