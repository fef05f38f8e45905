/*
 * Debug logging that does nothing unless Common.IS_LOG is set, and otherwise prefixes each message
 * with a timestamp plus the calling file and method name.
 */
package com.cydavia.btscam.support;

import android.util.Log;

import com.cydavia.btscam.Common;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class CLog {
    private static String TAG = "JEH";
    public static void d(String log){
        if(Common.IS_LOG){

            Log.d(TAG, buildLogMsg(log));
        }
    }

    public static void d(String tag, String log){
        if(Common.IS_LOG){
            Log.d(tag, buildLogMsg(log));
        }
    }

    private static String buildLogMsg(String message) {

        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA).format(
                System.currentTimeMillis());

        // Index 4 skips the frames of the stack-trace lookup itself, buildLogMsg and d, so it
        // names the code that called d.
        StackTraceElement ste = Thread.currentThread().getStackTrace()[4];

        StringBuilder sb = new StringBuilder();
        sb.append("[ ");
        sb.append(now+" ");
        sb.append(ste.getFileName().replace(".java", ""));
        sb.append("_");
        sb.append(ste.getMethodName());
        sb.append("() ]");
        sb.append(message);

        return sb.toString();
    }


}
