package com.cydavia.btscam.support;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The equalizer of a record list row: three bars.
 */
public class EqualizerViewSmall extends EqualizerView {

    public EqualizerViewSmall(Context context, AttributeSet attrs) {
        super(context, attrs, 3);
    }
}
