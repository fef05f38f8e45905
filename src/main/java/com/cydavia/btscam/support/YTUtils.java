/*
 * Formats a count with digit grouping and a "views" or "watching" suffix, so 1234567 becomes
 * "1,234,567 views" in a comma-grouping locale.
 */
package com.cydavia.btscam.support;

import java.text.DecimalFormat;

public class YTUtils {
    public static String getViewCnt( long viewCnt) {
        DecimalFormat numFormat   = new DecimalFormat("#,###");
        return numFormat.format(viewCnt) + " views";
    }
    public static String getLiveViewCnt( long viewCnt) {
        DecimalFormat numFormat   = new DecimalFormat("#,###");
        return numFormat.format(viewCnt) + " watching";
    }
}
