/*
 * Builds a dark title bar entirely in code. newText makes three centred white TextViews, each as
 * tall as the bar: the left and right ones are padded and pinned to the bar's ends, and the bold
 * title is centred. They carry ids from R, so callers and tests find them with findViewById. The
 * public setters only change those three views' text, compound drawables, visibility and click
 * listeners, while setTitleTopMaging pads the whole bar.
 */
package com.solbetro.roprocam.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretro.campalviper.R;

/**
 * Title bar: left button, centred title, right button. Each button shows text, an image, or both.
 */
public class TitleBarView extends RelativeLayout {

    /**
     * These are created once in the constructor, and every setter writes to them.
     */
    private final TextView btnLeft, titleText, btnRight;

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0x22, 0x2B, 0x36));
        int barHeight = dp(48);
        int pad = dp(12);

        btnLeft = newText(context, R.id.title_bar_left, 16);
        btnLeft.setPadding(pad, 0, pad, 0);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, barHeight);
        lp.addRule(ALIGN_PARENT_LEFT);
        addView(btnLeft, lp);

        btnRight = newText(context, R.id.title_bar_right, 16);
        btnRight.setPadding(pad, 0, pad, 0);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, barHeight);
        lp.addRule(ALIGN_PARENT_RIGHT);
        addView(btnRight, lp);

        // The title is added after both buttons, so where a long title overlaps one it draws over
        // it.
        titleText = newText(context, R.id.title_bar_title, 18);
        titleText.setTypeface(Typeface.DEFAULT_BOLD);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, barHeight);
        lp.addRule(CENTER_HORIZONTAL);
        addView(titleText, lp);
    }

    private TextView newText(Context context, int id, int sp) {
        TextView tv = new TextView(context);
        tv.setId(id);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    private int dp(int v) {
        // Converts dp to pixels by screen density and truncates the result: at density 2.625,
        // dp(48) is 126 px.
        return (int) (v * getResources().getDisplayMetrics().density);
    }

    /** Visibility of the left button, the title and the right button. */
    public void setCommonTitle(int leftVisibility, int titleVisibility, int rightVisibility) {
        btnLeft.setVisibility(leftVisibility);
        titleText.setVisibility(titleVisibility);
        btnRight.setVisibility(rightVisibility);
    }

    public void setTitleText(int resId) {
        titleText.setText(resId);
    }

    public void setTitleTextStr(String text) {
        titleText.setText(text);
    }

    /** Pushes the bar down by px, to clear a translucent status bar. */
    public void setTitleTopMaging(int px) {
        // Only the top padding changes; the other three sides are read back and kept.
        setPadding(getPaddingLeft(), px, getPaddingRight(), getPaddingBottom());
    }

    public void setBtnLeft(int resId) {
        btnLeft.setText(resId);
    }

    public void setBtnLeft(String text) {
        btnLeft.setText(text);
    }

    /** The image is a plain placeholder, so a button with no text also gets a word. */
    public void setBtnLeftImage(int resId) {
        // The drawable goes on the left of the text at its intrinsic size, and calling again
        // replaces it.
        btnLeft.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        // A button with empty text gets the back label, while one that already has text keeps it.
        if (btnLeft.length() == 0)
            btnLeft.setText(R.string.album_back);
    }

    public void removeBtnLeftImage() {
        // Clears the drawable only; any label that setBtnLeftImage added stays.
        btnLeft.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    public void setBtnLeftOnclickListener(OnClickListener listener) {
        btnLeft.setOnClickListener(listener);
    }

    public void setBtnRight(int resId) {
        btnRight.setText(resId);
    }

    public void setBtnRightText(String text) {
        btnRight.setText(text);
    }

    /** Clears the right button's text. */
    public void setBtnRightEmpty() {
        btnRight.setText("");
    }

    public void setBtnRightImage(int resId) {
        btnRight.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        // Follows the same rule as the left button, but with the select label.
        if (btnRight.length() == 0)
            btnRight.setText(R.string.select);
    }

    public void removeBtnRightImage() {
        btnRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    public void setBtnRightOnclickListener(OnClickListener listener) {
        btnRight.setOnClickListener(listener);
    }
}
