package com.solbetro.roprocam.fragment;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JzvdStd;

/**
 * Base of the app's Jzvd player. Jzvd clones the player for fullscreen through the public
 * (Context) constructor.
 */
public class MYKJJzvdStd extends JzvdStd {

    public MYKJJzvdStd(Context context) {
        super(context);
    }

    public MYKJJzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
