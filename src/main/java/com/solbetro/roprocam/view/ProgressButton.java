/*
 * Draws a progress bar across a button behind its own text and reports stop, continue and finish
 * to one optional listener. setProgress clamps to 0-100 and fires onFinish once a run reaches 100.
 * Taps toggle between stopped and running only between the first progress and the finish.
 * initState clears progress and both flags for a new run, and each change calls invalidate so
 * onDraw repaints.
 */
package com.solbetro.roprocam.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button that fills with its progress (0-100) behind its text. Reaching 100 finishes it and calls
 * OnStateListener.onFinish(); a tap while running stops or continues it.
 */
public class ProgressButton extends Button {

    public interface OnStateListener {
        void onStop();

        void onFinish();

        void onContinue();
    }

    private int progress = 0;
    private boolean isStop = false;
    private boolean isFinish = false;
    private OnStateListener onStateListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ProgressButton(Context context) {
        super(context);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnStateListener(OnStateListener onStateListener) {
        this.onStateListener = onStateListener;
    }

    public void setProgress(int progress) {
        // Clamps the value, so 150 is stored as 100 and -5 as 0.
        this.progress = Math.max(0, Math.min(100, progress));
        // isFinish lets onFinish fire once; later calls with 100 are ignored until initState or
        // setFinish(false) clears it.
        if (this.progress == 100 && !isFinish) {
            isFinish = true;
            if (onStateListener != null) {
                onStateListener.onFinish();
            }
        }
        invalidate();
    }

    public void setStop(boolean stop) {
        isStop = stop;
        invalidate();
    }

    public void setFinish(boolean finish) {
        isFinish = finish;
    }

    public void initState() {
        progress = 0;
        isStop = false;
        isFinish = false;
        invalidate();
    }

    @Override
    public boolean performClick() {
        // At progress 0 or after finishing, a tap changes nothing here and only reaches super.
        if (progress > 0 && !isFinish) {
            isStop = !isStop;
            if (onStateListener != null) {
                if (isStop) {
                    onStateListener.onStop();
                } else {
                    onStateListener.onContinue();
                }
            }
            invalidate();
        }
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (progress > 0) {
            paint.setColor(isStop ? 0x66888888 : 0x6633AA33);
            // The width scales with progress: a 200 px button at 35 gives a 70 px bar.
            canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
        }
        // The bar is drawn first so the text lands on top of it.
        super.onDraw(canvas);
    }
}
