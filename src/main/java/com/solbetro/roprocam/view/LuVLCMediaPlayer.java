/*
 * Stacks, from bottom to top, a video SurfaceView, a thumbnail, a centred start/pause button and a
 * bottom bar with time, seek bar and fullscreen toggle. setUp stores the path, and startVideo
 * creates the LibVLC instance and player on first use and starts playback. Player events arrive in
 * onEvent, which updates the controls and reports to the host callback. releaseAllVideos frees
 * both native objects; a later startVideo builds them again. pausedByHost lets goOnPlayOnResume
 * restart only playback that goOnPlayOnPause stopped.
 */
package com.solbetro.roprocam.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garretro.campalviper.R;
import com.solbetro.roprocam.util.LuLog;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Plays one video file through LibVLC, with a thumbnail shown until playback starts, a start/pause
 * button, a seek bar and a fullscreen button. The host does the fullscreen layout itself when told
 * through willEnterFullscreen.
 */
public class LuVLCMediaPlayer extends FrameLayout implements MediaPlayer.EventListener {
    private static final String TAG = "LuVLCMediaPlayer";

    /**
     * onProgress gets a percent from 0 to 100 with times in milliseconds on each TimeChanged
     * event; onStateAutoComplete fires at the end of the file; willEnterFullscreen receives the
     * new fullscreen state.
     */
    public interface LuVLCMediaPlayerCallback {
        void onProgress(int percent, long nowMs, long durationMs);

        void onStateAutoComplete();

        void willEnterFullscreen(boolean landscape);
    }

    /**
     * Public so the host can set the image; it covers the surface until the Playing event hides
     * it.
     */
    public ImageView thumbImageView;
    /**
     * Public and optional; every call through it is null-checked.
     */
    public LuVLCMediaPlayerCallback mInterface;

    private SurfaceView surfaceView;
    private ImageView startButton;
    private SeekBar seekBar;
    private TextView timeText;
    private LibVLC mLibVLC;
    private MediaPlayer mMediaPlayer;
    private String mPath;
    private boolean isFullscreen = false;
    /**
     * True only between a goOnPlayOnPause that actually paused playback and the next
     * goOnPlayOnResume, setUp or stopVideo.
     */
    private boolean pausedByHost = false;

    public LuVLCMediaPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        surfaceView = new SurfaceView(context);
        // The order of addView sets the drawing order, so each later child is drawn over the
        // earlier ones.
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        thumbImageView = new ImageView(context);
        thumbImageView.setBackgroundColor(Color.BLACK);
        addView(thumbImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // A 48dp button size; a quarter of it, 12dp, is reused as padding in the bottom bar.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles: a playing player pauses. In every other case (no player yet, paused,
                // stopped or ended) startVideo runs, creating the player if needed.
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                } else {
                    startVideo();
                }
            }
        });
        addView(startButton, new LayoutParams(size, size, Gravity.CENTER));

        LinearLayout bottomBar = new LinearLayout(context);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL);
        bottomBar.setBackgroundColor(0x80000000);
        timeText = new TextView(context);
        timeText.setTextColor(Color.WHITE);
        timeText.setPadding(size / 4, 0, 0, 0);
        // Shows "00:00 / 00:00" until the first TimeChanged event.
        timeText.setText(time(0) + " / " + time(0));
        bottomBar.addView(timeText);
        seekBar = new SeekBar(context);
        // Progress is kept as a percent, 0 to 100.
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Seeks only when the thumb is released, not while dragging, and only once the
                // length is known. For example, a length of 90000 ms with progress 50 gives
                // setTime(45000); the product is taken in long before dividing.
                if (mMediaPlayer != null && mMediaPlayer.getLength() > 0) {
                    mMediaPlayer.setTime(mMediaPlayer.getLength() * bar.getProgress() / 100);
                    LuLog.i(TAG, "seek to " + bar.getProgress() + "%");
                }
            }
        });
        bottomBar.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        final TextView fullscreenButton = new TextView(context);
        fullscreenButton.setTextColor(Color.WHITE);
        fullscreenButton.setGravity(Gravity.CENTER);
        fullscreenButton.setPadding(size / 4, 0, size / 4, 0);
        fullscreenButton.setText(R.string.vlc_fullscreen);
        fullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the label and the flag change here; resizing the view is left to the host
                // through the callback.
                isFullscreen = !isFullscreen;
                fullscreenButton.setText(isFullscreen ? R.string.vlc_exit_fullscreen : R.string.vlc_fullscreen);
                if (mInterface != null) {
                    mInterface.willEnterFullscreen(isFullscreen);
                }
            }
        });
        bottomBar.addView(fullscreenButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, size));
        addView(bottomBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /** Sets the file to play; a player already open switches to it on the next start. */
    public void setUp(String path) {
        mPath = path;
        // Cleared so that a later goOnPlayOnResume does not start the new file on its own.
        pausedByHost = false;
        if (mMediaPlayer != null) {
            // An existing player gets the new media now; otherwise startVideo picks up mPath when
            // it creates the player.
            mMediaPlayer.setMedia(new Media(mLibVLC, path));
        }
        showStopped();
    }

    public void startVideo() {
        // Nothing happens until setUp has given a path.
        if (mPath == null) {
            return;
        }
        if (mMediaPlayer == null) {
            // One LibVLC instance, with an empty option list, is reused by every player until
            // releaseAllVideos frees it.
            if (mLibVLC == null) {
                mLibVLC = new LibVLC(getContext(), new ArrayList<String>());
            }
            mMediaPlayer = new MediaPlayer(mLibVLC);
            // The video output is bound to the surface before the media and the event listener are
            // set; events come back to this view's onEvent.
            mMediaPlayer.getVLCVout().setVideoView(surfaceView);
            mMediaPlayer.getVLCVout().attachViews();
            mMediaPlayer.setMedia(new Media(mLibVLC, mPath));
            mMediaPlayer.setEventListener(this);
        }
        LuLog.i(TAG, "startVideo " + mPath);
        // Also continues after a pause, and plays again after the end or after stopVideo.
        mMediaPlayer.play();
    }

    /** Stops playback and shows the thumbnail again; safe to call when nothing plays. */
    public void stopVideo() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
        // Cleared so a later goOnPlayOnResume cannot restart what was just stopped.
        pausedByHost = false;
        showStopped();
    }

    /**
     * The views are detached before the player is released, and the LibVLC instance is released
     * last. Both fields go back to null, so the next startVideo creates new objects.
     */
    public void releaseAllVideos() {
        if (mMediaPlayer != null) {
            mMediaPlayer.getVLCVout().detachViews();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mLibVLC != null) {
            mLibVLC.release();
            mLibVLC = null;
        }
    }

    /** Pauses for the host (onPause, a dialog); goOnPlayOnResume continues only what this paused. */
    public void goOnPlayOnPause() {
        // Only a playing player is paused, so the flag is set only when this call did the pausing.
        // A pause the user made leaves it false, and resume will not override it.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            pausedByHost = true;
        }
    }

    public void goOnPlayOnResume() {
        // The flag is cleared before play, so each host pause is resumed at most once.
        if (pausedByHost && mMediaPlayer != null) {
            pausedByHost = false;
            mMediaPlayer.play();
        }
    }

    @Override
    public void onEvent(MediaPlayer.Event event) {
        switch (event.type) {
            case MediaPlayer.Event.Playing:
                // The thumbnail is hidden once playback starts and shown again by showStopped.
                thumbImageView.setVisibility(View.GONE);
                startButton.setImageResource(android.R.drawable.ic_media_pause);
                break;
            case MediaPlayer.Event.Paused:
                startButton.setImageResource(android.R.drawable.ic_media_play);
                break;
            case MediaPlayer.Event.TimeChanged:
                long now = event.getTimeChanged();
                long duration = mMediaPlayer != null ? mMediaPlayer.getLength() : 0;
                // For example, now 30000 and duration 120000 give 25 and the text "00:30 / 02:00".
                // A duration of 0 gives 0 and no division.
                int percent = duration > 0 ? (int) (now * 100 / duration) : 0;
                seekBar.setProgress(percent);
                timeText.setText(time(now) + " / " + time(duration));
                if (mInterface != null) {
                    mInterface.onProgress(percent, now, duration);
                }
                break;
            case MediaPlayer.Event.EndReached:
                showStopped();
                // showStopped resets the bar to 0, so it is set back to 100 to show the end.
                seekBar.setProgress(100);
                if (mInterface != null) {
                    mInterface.onStateAutoComplete();
                }
                break;
            case MediaPlayer.Event.EncounteredError:
                // Errors restore the thumbnail and play icon, but the host callback is not told.
                LuLog.e(TAG, "cannot play " + mPath);
                showStopped();
                break;
        }
    }

    /**
     * Resets only the controls; it does not stop the player.
     */
    private void showStopped() {
        thumbImageView.setVisibility(View.VISIBLE);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        seekBar.setProgress(0);
    }

    /**
     * Negative times show as 00:00. Minutes do not roll over into hours: 3725000 ms is 3725 s,
     * which shows as "62:05". Locale.US keeps the digits ASCII.
     */
    private static String time(long ms) {
        long s = Math.max(0, ms) / 1000;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
