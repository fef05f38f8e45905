// Stand-in for Cauly's CaulyInterstitialAd (not served here): every request answers "no ad".
package com.fsn.cauly;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class CaulyInterstitialAd {
    private CaulyInterstitialAdListener listener;

    public void setAdInfo(CaulyAdInfo adInfo) {
    }

    public void setInterstialAdListener(CaulyInterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Every request fails with code 200 posted on the main looper; the real class requests an ad.
     */
    public void requestInterstitialAd(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onFailedToReceiveInterstitialAd(this, 200, "No filled AD"));
    }

    public void show() {
    }

    public void onActivityResumed(Activity activity) {
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityDestroyed(Activity activity) {
    }
}
