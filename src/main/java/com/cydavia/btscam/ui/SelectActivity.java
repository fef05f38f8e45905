/*
 * Start screen where each of three image buttons sets the global Common.APPTYPE to 0, 1 or 2 and
 * opens MainActivity with this screen's intent extras. It also preloads a rectangle ad for the
 * exit dialog. The Facebook ad is tried first when its id is set, and the Cauly native ad is used
 * when that id is empty or the Facebook ad fails or comes back invalidated. A loaded ad is placed
 * inside dialogView, which the back key shows in a confirm dialog whose buttons close the
 * activity, dismiss the dialog or open the app's store page.
 */
package com.cydavia.btscam.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.fsn.cauly.CaulyAdInfo;
import com.fsn.cauly.CaulyNativeAdInfoBuilder;
import com.fsn.cauly.CaulyNativeAdView;
import com.fsn.cauly.CaulyNativeAdViewListener;
import com.cydavia.btscam.Common;
import com.cydavia.btscam.R;
import com.cydavia.btscam.support.CLog;

public class SelectActivity extends Activity implements View.OnClickListener{

    private CaulyNativeAdView caulyRectView;
    private AdView fbRectView;
    /**
     * Inflated only once an ad loads; until then it stays null and the exit dialog has no body
     * view.
     */
    private View dialogView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.select_activity);
        findViewById(R.id.ivType1).setOnClickListener(this);
        findViewById(R.id.ivType2).setOnClickListener(this);
        findViewById(R.id.ivType3).setOnClickListener(this);
        // Cauly is requested here only when the Facebook id is empty; otherwise it is requested
        // later, as the fallback.
        if(!TextUtils.isEmpty(Common.FB_RECT_AD_ID)){
            setFinishFBAd();
        }else if(!TextUtils.isEmpty(Common.CAULY_AD_ID)){
            setFinishCaulyAd();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivType1:
                Common.APPTYPE = 0;
                startMain(null);
                break;
            case R.id.ivType2:
                Common.APPTYPE = 1;
                startMain(null);
                break;
            case R.id.ivType3:
                Common.APPTYPE = 2;
                startMain(null);
                break;
        }
    }

    private void startMain(String mType){
        Intent intent = new Intent(SelectActivity.this, MainActivity.class);
        // Copies every extra of the intent that opened this screen, then removes "videoLink" from
        // that intent so a later choice does not pass the same link again.
        intent.putExtras(getIntent());
        getIntent().removeExtra("videoLink");
        // Every caller in this class passes null, so "mData" is never added from here.
        if(mType != null) {
            intent.putExtra("mData", mType);
        }
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    private void setFinishCaulyAd(){
        // Builds a native ad that renders into exit_nativie_dialog_view, with its main image in
        // R.id.icon at a 300x300 ratio.
        CaulyAdInfo adInfo = new CaulyNativeAdInfoBuilder(Common.CAULY_AD_ID).layoutID(R.layout.exit_nativie_dialog_view).mainImageID(R.id.icon)
                .adRatio("300x300")
                .build();
        caulyRectView = new CaulyNativeAdView(this);
        caulyRectView.setAdInfo(adInfo);

        caulyRectView.setAdViewListener(new CaulyNativeAdViewListener() {
            @Override
            public void onReceiveNativeAd(CaulyNativeAdView caulyNativeAdView, boolean isChargeableAd) {
                CLog.d("JEH", "onReceiveNativeAd");
                // A received ad goes into a fresh dialog body; a failed request leaves dialogView
                // as it was.
                addFinishAdView(caulyRectView);
            }

            @Override
            public void onFailedToReceiveNativeAd(CaulyNativeAdView caulyNativeAdView, int errorCode, String errorMsg) {
            }
        });

        caulyRectView.request();

    }

    private void setFinishFBAd(){
        fbRectView = new AdView(this, Common.FB_RECT_AD_ID, AdSize.RECTANGLE_HEIGHT_250);
        fbRectView.loadAd(fbRectView.buildLoadAdConfig()
                .withAdListener(new AdListener() {

                    // falls back to the Cauly ad when the Facebook ad fails to load
                    @Override
                    public void onError(Ad ad, AdError error) {
                        CLog.d("JEH", "FB onError : "+error.getErrorCode()+" , "+error.getErrorMessage());
                        setFinishCaulyAd();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        CLog.d("JEH", "FB onAdLoaded");
                        // An invalidated ad counts as a failure and also falls back to Cauly.
                        if (fbRectView.isAdInvalidated()) {
                            setFinishCaulyAd();
                        } else {
                            addFinishAdView(fbRectView);
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        CLog.d("JEH", "FB onAdClicked");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        CLog.d("JEH", "FB onLoggingImpression");
                    }
                })
                .build());
    }

    private void addFinishAdView(View adView){
        try{
            // Each call inflates a new body and replaces dialogView, so the last ad to load is the
            // one shown; an error while inflating or adding is swallowed, and dialogView may then
            // hold a body without the ad.
            dialogView = getLayoutInflater().inflate(R.layout.exit_dialog_view, null);
            RelativeLayout rlAdParent = dialogView.findViewById(R.id.rlAdParent);
            rlAdParent.addView(adView);
        }catch (Exception e){
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(caulyRectView != null) {
            // Releases whichever of the two ad views was created.
            caulyRectView.destroy();
        }
        if(fbRectView != null) {
            fbRectView.destroy();
        }
    }

    private void showExitDialog() {
        TextView textView = new TextView(this);
        textView.setText("앱을 종료하시겠습니까?");
        textView.setTextSize(18f);
        textView.setPadding(30, 30, 30, 30);

        // dialogView may still be attached to the previous dialog's layout; detaching it first
        // lets setView add it again without the error a view that already has a parent would
        // raise.
        if(dialogView != null && dialogView.getParent() != null){
            ((ViewGroup)dialogView.getParent()).removeView(dialogView);
        }


        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCustomTitle(textView);
        alertDialog.setView(dialogView);
        // Not cancelable, so only the three buttons close it.
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("확인",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        alertDialog.setNegativeButton("취소",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.setNeutralButton("리뷰남기기",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the store page for this package through the market: scheme; when
                        // no app handles it, the exception is ignored and the dialog closes as
                        // usual.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                        }
                    }
                });
        alertDialog.show();
    }
}
