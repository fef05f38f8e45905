// Stand-in for Kakao AdFit's BannerAdView (not served here): the app never makes one; it only resumes, pauses and destroys it.
package com.kakao.adfit.ads.ba;

public class BannerAdView {
    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
