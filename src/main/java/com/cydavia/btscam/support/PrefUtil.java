/*
 * Thin wrappers over the app-private "gspref" preferences file, reopened on every call. A missing
 * string reads as "" and a missing int as -1, and callers test for those values to detect unset
 * keys. Writes use apply, so the new value is visible in memory at once while the disk write
 * happens asynchronously.
 */
package com.cydavia.btscam.support;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtil {
    public static String getStringSharedPreference(Context context, String key){
        SharedPreferences pref = context.getSharedPreferences("gspref", Context.MODE_PRIVATE);
        return pref.getString(key,"");
    }

    public static void setStringSharedPreference(Context context, String key, String value){
        SharedPreferences pref = context.getSharedPreferences("gspref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key,value);
        editor.apply();
    }

    public static int getIntSharedPreference(Context context, String key){
        SharedPreferences pref = context.getSharedPreferences("gspref", Context.MODE_PRIVATE);
        return pref.getInt(key,-1);
    }

    public static void setIntSharedPreference(Context context, String key, int value){
        SharedPreferences pref = context.getSharedPreferences("gspref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key,value);
        editor.apply();
    }
}
