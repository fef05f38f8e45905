// Stand-in for Cauly's CaulyNativeAdView (not served here): an empty view whose request answers "no ad".
package com.fsn.cauly;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class CaulyNativeAdView extends View {
    private CaulyNativeAdViewListener listener;

    public CaulyNativeAdView(Context context) {
        super(context);
    }

    public void setAdInfo(CaulyAdInfo adInfo) {
    }

    public void setAdViewListener(CaulyNativeAdViewListener listener) {
        this.listener = listener;
    }

    public void request() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onFailedToReceiveNativeAd(this, 200, "No filled AD"));
    }

    public void destroy() {
    }
}
