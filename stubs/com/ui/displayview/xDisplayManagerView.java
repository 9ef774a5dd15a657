// Stand-in for the vendor display view (com.ui.displayview.xDisplayManagerView) that liveRtsp draws into:
// one dark window that reports the start of each touch; frames are not decoded here.
package com.ui.displayview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class xDisplayManagerView extends View {
    private IOnDisplayManagerViewListener mListener;

    public xDisplayManagerView(Context context) {
        super(context);
    }

    public xDisplayManagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Split layout; the stand-in always shows one window. */
    public void setLayout(int layout) {
    }

    /** Number of windows; the stand-in always shows one. */
    public void setDisplayNum(int num) {
    }

    /** Whether one window may fill the view; the stand-in's one window always does. */
    public void setExclusive(boolean exclusive) {
    }

    public void setOnDisplayManagerViewListener(IOnDisplayManagerViewListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && mListener != null) {
            mListener.onTouchStart();
        }
        return super.onTouchEvent(event);
    }
}
