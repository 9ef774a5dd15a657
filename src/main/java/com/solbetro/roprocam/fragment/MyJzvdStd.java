/*
 * Extends the MYKJJzvdStd player view with the jz_layout_std layout, logs user actions such as
 * button clicks, seeks and screen changes, and forwards playback progress and auto-completion to
 * an optional Callback. Most overrides only call super. changeUiToError does not call super and
 * sets control visibility itself for the normal and fullscreen screens.
 */
package com.solbetro.roprocam.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.garretro.campalviper.R;
import com.solbetro.roprocam.util.LuLog;

public class MyJzvdStd extends MYKJJzvdStd {

    /**
     * Null until the owner assigns it, and checked before each forward, so playback works without
     * a listener.
     */
    public Callback callback = null;

    /**
     * Both methods receive the player's values unchanged, after the superclass has handled them.
     */
    public interface Callback {
        void onProgress(int progress, long position, long duration);

        void onStateAutoComplete();
    }

    public MyJzvdStd(Context context) {
        super(context);
    }

    public MyJzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jz_layout_std;
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.fullscreen) {
            LuLog.i("JZVD", "onClick: fullscreen button");
        } else if (i == androidx.legacy.v4.R.id.start) {
            LuLog.i("JZVD", "onClick: start button");
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // super.onTouch runs first, so the superclass flags mChangePosition and mChangeVolume are
        // read after it has handled the event; logging happens only on ACTION_UP. False is
        // returned whatever super returned, so the event is never reported as consumed here.
        super.onTouch(v, event);
        int id = v.getId();
        if (id == R.id.surface_container) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    if (mChangePosition) {
                        LuLog.i("JZVD", "Touch screen seek position" );
                    }
                    if (mChangeVolume) {
                        LuLog.i("JZVD", "Touch screen change volume" );
                    }
                    break;
            }
        }
        return false;
    }


    @Override
    public void startVideo() {
        super.startVideo();
        LuLog.i("JZVD", "startVideo");
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        super.onStopTrackingTouch(seekBar);
        LuLog.i("JZVD", "Seek position " );
    }

    @Override
    public void gotoScreenFullscreen() {
        super.gotoScreenFullscreen();
        LuLog.i("JZVD", "goto Fullscreen");
    }

    @Override
    public void gotoScreenNormal() {
        super.gotoScreenNormal();
        LuLog.i("JZVD", "quit Fullscreen" );
    }

    @Override
    public void autoFullscreen(float x) {
        super.autoFullscreen(x);
        LuLog.i("JZVD", "auto Fullscreen" );
    }

    @Override
    public void onClickUiToggle() {
        super.onClickUiToggle();
        LuLog.i("JZVD", "click blank");
    }

    @Override
    public void onStateNormal() {
        super.onStateNormal();
    }

    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
    }

    @Override
    public void onStateError() {
        super.onStateError();
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        LuLog.i("JZVD", "Auto complete");

        // Forwarded after the superclass has handled completion.
        if (callback != null) {
            callback.onStateAutoComplete();
        }
    }

    @Override
    public void onProgress(int progress, long position, long duration) {
        super.onProgress(progress, position, duration);
        // Called on every progress update the superclass delivers; the values are passed through
        // unchanged.
        if (callback != null) {
            callback.onProgress(progress, position, duration);
        }
    }

    @Override
    public void changeUiToNormal() {
        super.changeUiToNormal();
    }

    @Override
    public void changeUiToPreparing() {
        super.changeUiToPreparing();
    }

    @Override
    public void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
    }

    @Override
    public void changeUiToPlayingClear() {
        super.changeUiToPlayingClear();
    }

    @Override
    public void changeUiToPauseShow() {
        super.changeUiToPauseShow();
    }

    @Override
    public void changeUiToPauseClear() {
        super.changeUiToPauseClear();
    }

    @Override
    public void changeUiToComplete() {
        super.changeUiToComplete();
    }

    @Override
    public void changeUiToError() {
        // Only SCREEN_NORMAL and SCREEN_FULLSCREEN are handled; any other screen value leaves the
        // controls as they were. Both cases make the third control visible, fullscreen also the
        // first, and each then refreshes the start image.
        switch (screen) {
            case SCREEN_NORMAL:
                setAllControlsVisiblity(View.INVISIBLE, View.INVISIBLE, View.VISIBLE,
                        View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
                updateStartImage();
                break;
            case SCREEN_FULLSCREEN:
                setAllControlsVisiblity(View.VISIBLE, View.INVISIBLE, View.VISIBLE,
                        View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
                updateStartImage();
                break;
        }
    }

    @Override
    public void onInfo(int what, int extra) {
        super.onInfo(what, extra);
    }

    @Override
    public void onError(int what, int extra) {
        super.onError(what, extra);
    }

}
