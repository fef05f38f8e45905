/*
 * Holds app-wide settings as public static fields: a logging flag, an ad flag, the app type, a
 * video counter, title and channel label arrays, ad unit IDs and two version strings. Every field
 * except APP_TITLE can be reassigned by any code, with no synchronization.
 */
package com.cydavia.btscam;

@SuppressWarnings("ALL")
public class Common {
    public static boolean IS_LOG = false;
    public static boolean IS_AD_REAL = true;
    public static int APPTYPE = 0;
    public static int SHOW_VIDEO_CNT = 0;
    public final static String[] APP_TITLE = {"Fancam TV", "Fun:Community", "Joy:Karaoke"};

    public static String[] CHANNEL_NAME1 = {"FAN Cam", "Song &\n MV", "Goods", "Library"};
    public static String[] CHANNEL_NAME2 = {"Photo", "Comment"};
    public static String[] CHANNEL_NAME3 = {"Karaoke"};
    /**
     * Null until some code assigns it.
     */
    public static String[] CHANNEL_NAME4;

    /**
     * ETC_CHANNEL_NAME and ETC_CHANNEL_ID both hold 12 entries, so one index picks an entry from
     * each.
     */
    public static String[] ETC_CHANNEL_NAME = {
            "RM (알엠)", "JUNGKOOK (정국)", "JIMIN (지민)", "V (뷔)", "SUGA (슈가)", "J-HOPE (제이홉)", "JIN (진)",
            "ALL Member", "BTS MV", "BTS Medley",
            "BANGTAN TV", "Big Hit Labels"
    };
    public static String[] ETC_CHANNEL_ID = {
            "bts rm 직캠", "bts 정국 직캠", "bts rm 지민", "bts rm 뷔", "bts rm 슈가", "bts rm 제이홉", "bts rm 진",
            "방탄소년단 직캠", "PL_Cqw69_m_yz4JcOfmZb2IDWwIuej1xfN", "방탄소년단 노래모음",
            "UCLkAepWjdylmXSltofFvsYQ", "UC3IZKseVpdzPSBaWxBxundA"
    };

    /**
     * The ad unit IDs start as null and stay null until assigned elsewhere.
     */
    public static String FB_BANNER_AD_ID;
    public static String FB_RECT_AD_ID;
    public static String FB_FULL_AD_ID;

    public static String FB_FULL_AD_ID2;

    public static String CAULY_AD_ID;
    public static String ADFIT_AD_ID;
    /**
     * Both version strings start as "0" rather than null.
     */
    public static String SERVER_VER = "0";
    public static String POPUP_VER = "0";
}
