/*
 * Receives Firebase data messages and turns them into a single system notification, and reports
 * new registration tokens to a server. onMessageReceived first uses stored preferences to decide
 * whether to show anything at all: there is a master switch and an optional daily quiet window. It
 * then decodes the title, body and optional links, builds an intent that opens IntroActivity with
 * those links as extras, and posts the notification. onNewToken saves a changed token and, if an
 * advertising ID is available, posts both to the server through sendPushId, whose callback stores
 * the user ID the server returns.
 */
package com.cydavia.btscam.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.messaging.RemoteMessage;
import com.cydavia.btscam.R;
import com.cydavia.btscam.net.NetworkListener;
import com.cydavia.btscam.net.WebParam;
import com.cydavia.btscam.support.CLog;
import com.cydavia.btscam.support.PrefUtil;
import com.cydavia.btscam.ui.IntroActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            CLog.d("JEH","PUSH - onMessageReceived call");
            Context context = getApplicationContext();

            boolean isShowNoti = false;

            // Only an explicit "N" turns pushes off; the empty default for an unset key falls
            // through to the enabled branch.
            String pushOn = PrefUtil.getStringSharedPreference(context,"pushon");

            if("N".equals(pushOn)){
                isShowNoti = false;
            }else{
                //앱푸쉬 - ON
                CLog.d("PUSH_ON");
                String pushTimeOn = PrefUtil.getStringSharedPreference(context,"pushtimeon");

                // With the time option on, the default is to show, and the stored start and end
                // values mark a window in which the notification is suppressed.
                if("Y".equals(pushTimeOn)){
                    //푸쉬시간 ON
                    CLog.d("PUSH_TIME_ON");
                    isShowNoti = true;
                    //현재시간과 설정된 시간을 확인한다.

                    int tStartAlertH = PrefUtil.getIntSharedPreference(getApplicationContext(),"pushtimestarth");
                    int tStartAlertM = PrefUtil.getIntSharedPreference(getApplicationContext(),"pushtimestartm");
                    int tEndAlertH = PrefUtil.getIntSharedPreference(getApplicationContext(),"pushtimeendh");
                    int tEndAlertM = PrefUtil.getIntSharedPreference(getApplicationContext(),"pushtimeendm");

                    CLog.d(tStartAlertH+" , "+tStartAlertM+" , "+tEndAlertH+" , "+tEndAlertM);

                    // PrefUtil returns -1 for an unset int key, so if any of the four values was
                    // never saved, the window check is skipped and the notification is shown.
                    if(tStartAlertH > -1 && tStartAlertM > -1 && tEndAlertH > -1 && tEndAlertM > -1){

                        Calendar cal = Calendar.getInstance();
                        int tCurHOfDay = cal.get(Calendar.HOUR_OF_DAY);
                        int tCurMOfDay = cal.get(Calendar.MINUTE);

                        // Parsing all three times with one format puts them on the same base date,
                        // so only hour and minute decide the comparison.
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.KOREA);

                        Date now = sdf.parse(String.format("%02d:%02d:%02d", tCurHOfDay, tCurMOfDay, 0));
                        Date startTime = sdf.parse(String.format("%02d:%02d:%02d", tStartAlertH, tStartAlertM, 0));
                        Date endTime = sdf.parse(String.format("%02d:%02d:%02d", tEndAlertH, tEndAlertM,0));

                        // A start later than the end means the window wraps past midnight, so
                        // being after the start or before the end counts: with 22:00 to 07:00,
                        // 23:30 is suppressed and 12:00 is shown. Comparisons are strict, so
                        // exactly 22:00 still shows, and equal start and end never suppress.
                        if(startTime.after(endTime) ? (now.after(startTime) || now.before(endTime)) : (now.after(startTime) && now.before(endTime))){
                            isShowNoti = false;
                        }

                    }

                }else{
                    isShowNoti = true;
                }
            }

            CLog.d("isShowNoti : "+isShowNoti);

            if(isShowNoti) {

                Map<String, String> data = remoteMessage.getData();
                // A missing pushTit or pushCtt makes decode throw NullPointerException, which the
                // outer catch swallows, so no notification is posted.
                String pushTit = URLDecoder.decode((data.get("pushTit")),"EUC-KR");
                String pushCtt = URLDecoder.decode((data.get("pushCtt")),"EUC-KR");

                Intent newIntent = new Intent();
                newIntent.setClass(context, IntroActivity.class);
                newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // NEW_TASK is needed to start an activity from this service context, which has no
                // task of its own.
                newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                if (!TextUtils.isEmpty(data.get("videoLink"))) {
                    String videoLink = URLDecoder.decode((data.get("videoLink")), "EUC-KR");
                    URLDecoder.decode((data.get("channelId")), "EUC-KR");
                    newIntent.putExtra("videoLink", videoLink);
                    newIntent.putExtra("pushCtt", pushCtt);

                }

                // Reset here so an image from an earlier message never attaches to this one.
                bigPicture = null;

                if(!TextUtils.isEmpty(data.get("imgLink"))){
                    String imgLink = URLDecoder.decode((data.get("imgLink")), "EUC-KR");
                    newIntent.putExtra("imgLink", imgLink);

                    try {
                        URL url = new URL(imgLink);
                        String protocol = url.getProtocol();
                        // Only http and https links are fetched; any other scheme, a failed
                        // connection or an undecodable stream leaves bigPicture null, and the
                        // notification stays text only.
                        if ("http".equalsIgnoreCase(protocol) || "https".equalsIgnoreCase(protocol)) {
                            URLConnection conn = url.openConnection();
                            InputStream is = conn.getInputStream();
                            bigPicture = BitmapFactory.decodeStream(is);
                            is.close();
                        }
                    } catch(Exception e) {
                    }
                }

                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each
                // message overwrites the extras that an older notification would deliver.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "cydavia.btscam");
                notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
                notificationBuilder.setContentTitle(pushTit);
                notificationBuilder.setContentText(pushCtt);

                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.setBigContentTitle(pushTit);
                bigTextStyle.bigText(pushCtt);

                notificationBuilder.setStyle(bigTextStyle);

                notificationBuilder.setContentIntent(pendingIntent);
                notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
                notificationBuilder.setAutoCancel(true);

                // When an image was loaded, BigPictureStyle replaces the big-text style set above,
                // because a builder holds only one style.
                if (bigPicture != null) {
                    NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();

                    bigPictureStyle.bigPicture(bigPicture);
                    notificationBuilder.setStyle(bigPictureStyle);
                }

                Notification notification = notificationBuilder.build();
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The fixed ID 6628 makes each new notification replace the previous one instead
                // of stacking.
                notificationManager.notify(6628, notification);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onNewToken(String token) {
        Log.d("FirebaseMsgService", "Refreshed token");

        //기존 아이디와 다를경우만 저장 및 처리.
        String pushId = PrefUtil.getStringSharedPreference(getApplicationContext(),"pushId");
        // An unchanged token ends here; a new one is stored at once, before the server is
        // contacted.
        if(!token.equals(pushId)){
            PrefUtil.setStringSharedPreference(getApplicationContext(),"pushId",token);
        }else{
           return;
        }

        String deviceId = getGAID();

        // getGAID returns an empty string when the lookup fails, and in that case nothing is sent.
        if(!TextUtils.isEmpty(deviceId)) {
            HashMap<String, Object> paramMap = new HashMap<>();
            paramMap.put("deviceToken", token);
            paramMap.put("packageName", getPackageName());
            paramMap.put("deviceId", deviceId);
            CLog.d(paramMap.toString());
            sendPushId("http://api.example/checkToken", paramMap);
        }

    }

    /**
     * Blocking Google Play services lookup of the advertising ID; any exception is logged and
     * leaves the empty initial value.
     */
    private String getGAID(){
        String deviceId = "";

        try {
            deviceId = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext()).getId();
        }catch (Exception e){
            CLog.d("JEH", "getGaID : " + e.getMessage());
        }

        return deviceId;
    }

    /**
     * Written by the image download and read by the style choice in onMessageReceived.
     */
    Bitmap bigPicture = null;

    private void sendPushId(String url, Map<String, Object> paramMap) {
        new WebParam(url, paramMap, new NetworkListener() {
            @Override
            public void onResult(int resultCode, String data) {
                CLog.d("sendPushId :"+resultCode+" , "+data);

                // Only a 200 response is parsed; invalid JSON or a missing integer "id" is
                // ignored, which leaves any earlier USERID in place.
                if (resultCode == HttpURLConnection.HTTP_OK){
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String userId = String.valueOf(jsonObject.getInt("id"));
                        PrefUtil.setStringSharedPreference(FirebaseMessagingService.this.getApplicationContext(),"USERID",userId);
                    }catch (Exception e){
                        //Do Nothing!
                    }

                }
            }
        });
    }
}
