// Stand-in for Cauly's CaulyAdView (not served here): an empty banner view that shows no ad.
package com.fsn.cauly;

import android.content.Context;
import android.view.View;

public class CaulyAdView extends View {
    public CaulyAdView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    public void setAdInfo(CaulyAdInfo adInfo) {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
