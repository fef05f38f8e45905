package com.cydavia.btscam.support;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.cydavia.btscam.R$styleable;

/**
 * A row of bars that rise and fall while animateBars() is in force and stand still, low, after
 * stopBars(). Attribute 0 of R$styleable.EqualizerView is the animation duration in ms, attribute
 * 1 the bar colour.
 */
public class EqualizerView extends LinearLayout {

    private static final float LOW = 0.2f;
    private static final int FRAME_MS = 50;

    private final int duration;
    private long elapsed = 0;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            elapsed += FRAME_MS;
            for (int i = 0; i < getChildCount(); i++) {
                // Each bar swings up and down at its own pace, so the row does not move in step.
                long period = duration / (2 + i % 3) + 37L * i;
                float phase = (float) (elapsed % period) / period;
                getChildAt(i).setScaleY(LOW + (1f - LOW) * (1f - Math.abs(2f * phase - 1f)));
            }
            postDelayed(this, FRAME_MS);
        }
    };

    public EqualizerView(Context context, AttributeSet attrs) {
        this(context, attrs, 5);
    }

    EqualizerView(Context context, AttributeSet attrs, int bars) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R$styleable.EqualizerView);
        duration = a.getInt(0, 3000);
        int color = a.getColor(1, 0xFF9C27B0);
        a.recycle();

        setOrientation(HORIZONTAL);
        for (int i = 0; i < bars; i++) {
            View bar = new View(context);
            bar.setBackgroundColor(color);
            bar.setScaleY(LOW);
            LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            lp.setMargins(2, 0, 2, 0);
            addView(bar, lp);
        }
    }

    public void animateBars() {
        removeCallbacks(frame);
        post(frame);
    }

    public void stopBars() {
        removeCallbacks(frame);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setScaleY(LOW);
        }
    }
}
