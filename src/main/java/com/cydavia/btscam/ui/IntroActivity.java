/*
 * Runs the launch screen. It prepares the favor table and the notification channel, and registers
 * the push token with the server. It then fetches the ad unit ids and the server app version. If
 * the server version is newer, it asks the user to update. Otherwise it starts loading a
 * full-screen ad, Facebook first and Cauly as fallback, while it fetches the product list into
 * AliAdManager.goods. The flags isLoadSucc, isLoadFail and isIntroEnd join these two races:
 * whichever of ad loading and product fetching ends last shows the ad or moves on. Closing the ad
 * opens SelectActivity.
 */
package com.cydavia.btscam.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.fsn.cauly.CaulyAdInfo;
import com.fsn.cauly.CaulyAdInfoBuilder;
import com.fsn.cauly.CaulyInterstitialAd;
import com.fsn.cauly.CaulyInterstitialAdListener;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.cydavia.btscam.Common;
import com.cydavia.btscam.R;
import com.cydavia.btscam.entity.AliAdManager;
import com.cydavia.btscam.entity.AliAdModel;
import com.cydavia.btscam.net.NetworkListener;
import com.cydavia.btscam.net.WebParam;
import com.cydavia.btscam.support.CLog;
import com.cydavia.btscam.support.DownloaderImpl;
import com.cydavia.btscam.support.PrefUtil;
import com.cydavia.btscam.support.SqliteQuery;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.schabi.newpipe.extractor.NewPipe;

public class IntroActivity extends Activity {
    /**
     * Firebase push token, kept so GetAdidAsyncTask can send it with the advertising id.
     */
    private String mToken;
    /**
     * Set when the Cauly ad fails or no ad id is configured; showAd and the Cauly failure callback
     * then go straight to the next screen.
     */
    private boolean isLoadFail = false;
    /**
     * Set when either network has an ad ready to show.
     */
    private boolean isLoadSucc = false;
    /**
     * Set by showAd once the product list fetch has ended. Ad callbacks that arrive after this
     * show the ad or move on by themselves.
     */
    private boolean isIntroEnd = false;
    private InterstitialAd interstitialAd = null;
    private CaulyInterstitialAd interstial = null;
    /**
     * True once the Facebook ad failed and Cauly took over, so showAd shows interstial instead of
     * interstitialAd.
     */
    private boolean FBLoadFail = false;
    /**
     * Set when the user leaves the screen and cleared in onResume, which then calls showAd again.
     * While it is set, showAd and the Facebook load callback hold the ad back.
     */
    private boolean isHomeMove = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Audience Network is initialized before setFacebookAd can load an InterstitialAd.
        AudienceNetworkAds.initialize(getApplicationContext());

        setContentView(R.layout.intro_activity);

        if(!TextUtils.isEmpty(getIntent().getStringExtra("videoLink"))) {
            CLog.d("CALLED PUSH");
            String title = getIntent().getStringExtra("pushCtt");
            String call = getIntent().getStringExtra("videoLink");
            String img = getIntent().getStringExtra("imgLink");
        }
        else {
            CLog.d("NOT PUSH");
        }

        // Creates the favor table on first run so later favorite queries have a table to read.
        SqliteQuery sq = new SqliteQuery(this, "ganseok5st.db");
        if(!sq.isTable("favor")) {
            sq.favorTableCreate();
        }
        PrefUtil.setStringSharedPreference(getApplicationContext(), "startFloating", "N");
        setNotificationChannel();

        // The token request is asynchronous. Its callback starts the advertising-id lookup, which
        // then sends both to the server. This chain runs apart from the ad flow and never holds up
        // moving on.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    Log.w("JEH", "getInstanceId failed", task.getException());
                    return;
                }

                mToken = task.getResult().getToken();
                CLog.d("token : " + (mToken != null ? "received" : "null"));
                if (mToken != null) {
                    PrefUtil.setStringSharedPreference(getApplicationContext(), "pushId", mToken);
                    // The advertising id lookup has to run off the main thread, hence the
                    // AsyncTask.
                    new GetAdidAsyncTask().execute();
                }
            }
        });

        NewPipe.init(DownloaderImpl.init(null));

        // Starts the main chain: ad key info, then checkVersion, then the ad load and product
        // list, then showAd.
        webParam("http://api.example/getAdKeyInfo/"+getPackageName());

        Common.SHOW_VIDEO_CNT = 0;

    }

    /**
     * Posts the token, package name and advertising id to the server. On HTTP 200 it stores the
     * integer id field of the JSON reply, as a string, under USERID. A reply that is not JSON or
     * lacks an integer id is dropped, and any earlier USERID stays.
     */
    private void sendPushId(String surl, Map<String, Object> params) {
        new WebParam(surl, params, new NetworkListener() {
            @Override
            public void onResult(int netCode, String retBody) {
                CLog.d( "netCode :" + netCode + " , " + retBody );
                if(netCode == HttpURLConnection.HTTP_OK) {
                    try {
                        JSONObject jb = new JSONObject(retBody);
                        String userId = String.valueOf(jb.getInt("id"));
                        PrefUtil.setStringSharedPreference(getApplicationContext(), "USERID", userId);

                    }catch (Exception e) {
                    }
                }
            }
        });
    }

    private void goNext() {
        // putExtras copies the launch intent's extras, such as the push fields, on to
        // SelectActivity.
        startActivity(new Intent(IntroActivity.this, SelectActivity.class).putExtras(getIntent()));
        // Finishing keeps the intro off the back stack.
        finish();
    }

    /**
     * Notification channels exist from Android 8.0 (API 26), so older versions skip this. The
     * channel is created only when the manager does not already have it.
     */
    private void setNotificationChannel() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel channel = nm.getNotificationChannel("cydavia.btscam");
            if(channel==null){
                CLog.d("JEH", "getChannel ID == null");
                channel = new NotificationChannel("cydavia.btscam", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
                nm.createNotificationChannel(channel);
            }else{
                CLog.d("JEH", "getChannel ID != null");
            }
        }
    }

    /**
     * Fetches a JSON array of products and files each item as an AliAdModel by type: 1 goes to
     * banner, 2 to full, and any other value to goods. On success only type 3 calls showAd. A
     * non-200 status or a parse error calls showAd for every type, so the intro never waits on a
     * failed fetch. Items parsed before an error stay: if item 2 of 5 lacks a title, items 0 and 1
     * are kept and the catch calls showAd.
     */
    private void getAliAd(String surl, final int type) {
        CLog.d("JEH3","webParam => "+surl);
        new WebParam(surl, null, new NetworkListener() {
            @Override
            public void onResult(int netCode, String retBody) {
                CLog.d("JEH3", "netCode :" + netCode + " , " + retBody);
                if(netCode == HttpURLConnection.HTTP_OK) {
                    try {
                        JSONArray jArrInfo = new JSONArray(retBody);
                        int cnt = jArrInfo.length();
                        CLog.d("channelArr cnt : "+cnt);
                        for (int i=0; i<cnt; i++) {
                            final JSONObject jb = jArrInfo.getJSONObject(i);
                            AliAdModel aliAdModel = new AliAdModel();
                            aliAdModel.imgurl = jb.getString("img_url");
                            aliAdModel.link = jb.getString("promotion_link");
                            jb.getString("discount");
                            aliAdModel.title = jb.getString("title");
                            jb.getString("ori_price");
                            aliAdModel.salePrice = jb.getString("sale_price");

                            if(type == 1) {
                                AliAdManager.INSTANCE.banner.add(aliAdModel);
                            }
                            else if(type == 2) {
                                AliAdManager.INSTANCE.full.add(aliAdModel);
                            }
                            else {
                                AliAdManager.INSTANCE.goods.add(aliAdModel);
                            }
                        }
                        CLog.d("JEH3","goods size => "+AliAdManager.INSTANCE.goods.size());
                        if(type == 3) {
                            showAd();
                        }
                    }catch (Exception e) {
                        showAd();
                    }
                }
                else {
                    showAd();
                }
            }
        });
    }

    /**
     * Reads the ad unit ids, server version and popup value from a JSON object. The fields are
     * copied only when Common.IS_AD_REAL is set; otherwise the values Common already holds stay.
     * Every outcome ends in checkVersion, including success, bad JSON, a missing key and a non-200
     * status. A key missing partway leaves the fields before it updated.
     */
    private void webParam(String surl) {
        CLog.d("webParam => " + surl);
        new WebParam(surl, null, new NetworkListener() {
            @Override
            public void onResult(int netCode, String retBody) {
                CLog.d( "netCode :" + netCode + " , " + retBody );
                if(netCode == HttpURLConnection.HTTP_OK) {
                    try {
                        JSONObject jb = new JSONObject(retBody);
                        if(Common.IS_AD_REAL) {
                            Common.FB_FULL_AD_ID = jb.getString("f_front");
                            Common.FB_FULL_AD_ID2 = jb.getString("f_front2");
                            Common.FB_BANNER_AD_ID = jb.getString("f_banner");
                            Common.FB_RECT_AD_ID = jb.getString("f_end");
                            Common.CAULY_AD_ID = jb.getString("cauly");
                            Common.ADFIT_AD_ID = jb.getString("adfit");
                            Common.SERVER_VER = jb.getString("app_ver");
                            Common.POPUP_VER = jb.getString("popup");
                        }
                        checkVersion();
                    }catch (Exception e) {
                        checkVersion();
                    }
                }
                else {
                    checkVersion();
                }

            }
        });
    }

    /**
     * With SERVER_VER "12" and an installed version of 10, the update dialog shows and the launch
     * stops there. With "10", or a value that won't parse (serverVer stays 0), the launch goes on
     * to the ads.
     */
    private void checkVersion() {
        CLog.d("JEH", "server : "+Common.SERVER_VER+" , client : "+getVersionCode());
        int serverVer = 0;
        try {
            serverVer = Integer.parseInt(Common.SERVER_VER);
        } catch (Exception e) {
        }
        if(serverVer > getVersionCode()) {

            showUpdateDlg();
        }
        else {
            // Ad setup is posted to the UI thread. Facebook is tried when it has an id, otherwise
            // Cauly. With neither id, isLoadFail lets showAd go straight on.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if(!TextUtils.isEmpty(Common.FB_FULL_AD_ID)) {
                        setFacebookAd();
                    }
                    else if(!TextUtils.isEmpty(Common.CAULY_AD_ID)){
                        setCaulyAd();
                    }
                    else {
                        isLoadFail = true;
                    }
                }
            });
            // Clears earlier products so a repeat launch does not append duplicates. The end of
            // the fetch calls showAd.
            AliAdManager.INSTANCE.goods.clear();
            getAliAd("http://api.example/getAliProductList?aliId=ali.p.bts&limit=100", 3);
        }
    }

    private int getVersionCode() {
        // Falls back to 1 if the package info can't be read, so a server version of 2 or more
        // would then prompt an update.
        int ver = 1;
        try {
            ver = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
        }
        return ver;
    }

    private void showUpdateDlg() {
        runOnUiThread(new Runnable() {
            public void run() {
                // A screen the user has left has no window to show the dialog in.
                if(isFinishing() || isDestroyed()) {
                    return;
                }
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder( IntroActivity.this );
                String dlgMsg = "New Version Available. Please update to use!";
                String posBtn = "UPDATE NOW";
                String negBtn = "LATER";

                // Neither button goes on to SelectActivity: UPDATE opens the store page and leaves
                // the intro open, and LATER finishes it.
                dialogBuilder.setMessage(dlgMsg)
                        .setPositiveButton(posBtn, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    // The market scheme needs a store app. Without one,
                                    // ActivityNotFoundException is caught and the tap does
                                    // nothing.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ getPackageName())));
                                } catch (ActivityNotFoundException e) {
                                }
                            }
                        })
                        .setNegativeButton(negBtn,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        finish();
                                    }
                                });
                AlertDialog alert = dialogBuilder.create();
                alert.show();
            }
        });
    }

    /**
     * Loads a Facebook interstitial. It shows itself on load only if the product fetch has already
     * ended and the user hasn't left; otherwise showAd shows it later. Errors and invalidated ads
     * hand over to Cauly, with FBLoadFail set.
     */
    private void setFacebookAd() {

        interstitialAd = new InterstitialAd(this, Common.FB_FULL_AD_ID);
        InterstitialAdListener listener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                CLog.d("JEH", "FB onInterstitialDisplayed");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial ad dismissed callback
                CLog.d("JEH", "FB onInterstitialDismissed");
                // Closing the ad is the normal way forward to the selection screen.
                goNext();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                CLog.d("JEH", "FB onError : "+adError.getErrorCode() + " , "+adError.getErrorMessage());
                FBLoadFail = true;
                // Cauly takes over, and FBLoadFail tells showAd which ad object to show.
                setCaulyAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                CLog.d("JEH", "FB onAdLoaded");
                // An ad that loaded but is already invalidated can't be shown, so it is treated as
                // a failure.
                if(interstitialAd.isAdInvalidated()) {
                    CLog.d("JEH", "FB isAdInvalidated true");
                    FBLoadFail = true;
                    setCaulyAd();
                }
                else {
                    isLoadSucc = true;
                    if(isIntroEnd && !isHomeMove) {
                        interstitialAd.show();
                    }
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                CLog.d("JEH", "FB onAdClicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                CLog.d("JEH", "FB onLoggingImpression");
            }
        };

        InterstitialAd.InterstitialLoadAdConfig loadAdConfig = interstitialAd.buildLoadAdConfig()
                .withAdListener(listener)
                .build();
        interstitialAd.loadAd(loadAdConfig);
    }

    /**
     * Requests a Cauly interstitial with the id from Common. On success it shows at once if the
     * intro has ended. On failure it sets isLoadFail and moves on if the intro has ended;
     * otherwise it leaves that to showAd. Closing the ad moves on.
     */
    private void setCaulyAd() {
        CaulyAdInfo adInfo = new CaulyAdInfoBuilder(Common.CAULY_AD_ID).build();

        interstial = new CaulyInterstitialAd();
        interstial.setAdInfo(adInfo);
        interstial.setInterstialAdListener(new CaulyInterstitialAdListener(){
            @Override
            public void onReceiveInterstitialAd(CaulyInterstitialAd caulyInterstitialAd, boolean isChargeableAd) {
                CLog.d("JEH", "Cauly onReceiveInterstitialAd");
                isLoadSucc = true;
                if(isIntroEnd) {
                    interstial.show();
                }

            }

            @Override
            public void onFailedToReceiveInterstitialAd(CaulyInterstitialAd caulyInterstitialAd, int errorCode, String errorMsg) {
                CLog.d("JEH", "Cauly onFailedToReceiveInterstitialAd");
                isLoadFail = true;
                if(isIntroEnd) {
                    goNext();
                }
            }

            @Override
            public void onClosedInterstitialAd(CaulyInterstitialAd caulyInterstitialAd) {
                CLog.d("JEH", "Cauly onClosedInterstitialAd");
                goNext();
            }

            @Override
            public void onLeaveInterstitialAd(CaulyInterstitialAd caulyInterstitialAd) {
                CLog.d("JEH", "Cauly onLeaveInterstitialAd");
            }

        });
        interstial.requestInterstitialAd(this);
    }

    /**
     * Called when the product fetch ends, and again from onResume after the user returns. It marks
     * the intro as ended, then does one of three things. It goes on if loading failed, shows the
     * ready ad if one loaded and the user is present, or otherwise does nothing yet and leaves it
     * to the ad callbacks.
     */
    private void showAd() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isIntroEnd = true;
                if(isLoadFail) {
                    goNext();
                }
                else if(isLoadSucc && !isHomeMove) {
                    CLog.d("JEH", "load data finished. show ad");
                    // After a Facebook failure only interstial was loaded, so FBLoadFail picks
                    // that object.
                    if(FBLoadFail) {
                        interstial.show();
                    }
                    else {
                        interstitialAd.show();
                    }
                }
            }
        });
    }

    /**
     * Looks up the Google advertising id on a background thread, then sends it with the push token
     * on the main thread. A failed lookup yields an empty string, and nothing is sent.
     */
    private class GetAdidAsyncTask extends AsyncTask<Void, Void, String> {
        AdvertisingIdClient.Info adInfo = null;
        @Override
        protected String doInBackground(Void... voids) {
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
            } catch (Exception e) {}

            return adInfo==null ? "" : adInfo.getId();
        }

        @Override
        protected void onPostExecute(String adid) {

            if(!TextUtils.isEmpty(adid)) {
                Map<String, Object> params = new HashMap<>();
                params.put("deviceToken", mToken);
                params.put("packageName", getPackageName());
                params.put("deviceId", adid);
                CLog.d(params.keySet().toString());

                sendPushId("http://api.example/checkToken", params);
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Cauly interstitial is told of lifecycle changes; it stays null until setCaulyAd
        // runs.
        if(interstial != null) {
            interstial.onActivityResumed(this);
        }

        // Retries showing after the user returns, since showAd held the ad back while isHomeMove
        // was set.
        if(isHomeMove) {
            isHomeMove = false;
            showAd();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Called when the user sends the screen to the background by choice, such as pressing
        // home.
        isHomeMove = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(interstial != null) {
            interstial.onActivityPaused(this);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(interstitialAd!=null) {
            // Releases the Facebook ad's resources.
            interstitialAd.destroy();
        }
        if(interstial != null) {
            interstial.onActivityDestroyed(this);
        }
    }
}
