// Stand-in for Kakao AdFit's BannerAdView (not served here): an empty banner view; the app only resumes, pauses and destroys it.
package com.kakao.adfit.ads.ba;

import android.content.Context;
import android.view.View;

public class BannerAdView extends View {
    public BannerAdView(Context context) {
        super(context);
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
