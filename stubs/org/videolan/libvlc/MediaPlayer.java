// Stand-in for LibVLC's org.videolan.libvlc.MediaPlayer: plays its Media through android.media.MediaPlayer
// onto the attached view and reports LibVLC events on the main thread.
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.videolan.libvlc.interfaces.IVLCVout;

public class MediaPlayer {

    public static class Event {
        public static final int Opening = 0x102;
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;
        public static final int TimeChanged = 0x10b;

        public final int type;
        private final long mTime;

        Event(int type, long time) {
            this.type = type;
            mTime = time;
        }

        /** Play time in ms of a TimeChanged event. */
        public long getTimeChanged() {
            return mTime;
        }

        @Override
        public String toString() {
            return "MediaPlayer.Event type=0x" + Integer.toHexString(type);
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private static final String TAG = "LibVLC";
    private static final int TIME_PERIOD_MS = 250;

    private final LibVLC mLibVLC;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Media mMedia;
    private volatile EventListener mListener;
    private android.media.MediaPlayer mPlayer;
    private boolean mPrepared;
    private SurfaceHolder mHolder;
    private Surface mSurface;
    private boolean mAttached;

    private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            synchronized (MediaPlayer.this) {
                showOn(mPlayer);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            synchronized (MediaPlayer.this) {
                hideFrom(mPlayer);
            }
        }
    };

    private final IVLCVout mVout = new IVLCVout() {
        @Override
        public void setVideoSurface(Surface surface, SurfaceHolder surfaceHolder) {
            synchronized (MediaPlayer.this) {
                mSurface = surface;
                mHolder = surfaceHolder;
            }
        }

        @Override
        public void setVideoView(SurfaceView videoSurfaceView) {
            setVideoSurface(videoSurfaceView.getHolder().getSurface(), videoSurfaceView.getHolder());
        }

        @Override
        public void attachViews() {
            synchronized (MediaPlayer.this) {
                mAttached = true;
                if (mHolder != null) {
                    mHolder.addCallback(mSurfaceCallback);
                }
                showOn(mPlayer);
            }
        }

        @Override
        public void detachViews() {
            synchronized (MediaPlayer.this) {
                if (mHolder != null) {
                    mHolder.removeCallback(mSurfaceCallback);
                }
                hideFrom(mPlayer);
                mAttached = false;
            }
        }

        /** android.media.MediaPlayer scales to the surface by itself. */
        @Override
        public void setWindowSize(int width, int height) {
        }
    };

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                dispatch(Event.TimeChanged, getTime());
                mHandler.postDelayed(this, TIME_PERIOD_MS);
            }
        }
    };

    public MediaPlayer(LibVLC libVLC) {
        mLibVLC = libVLC;
    }

    public IVLCVout getVLCVout() {
        return mVout;
    }

    public synchronized void setMedia(Media media) {
        releasePlayer();
        mMedia = media;
    }

    public void setEventListener(EventListener listener) {
        mListener = listener;
    }

    /** Opens the media, or resumes it when it is paused or has ended. */
    public synchronized void play() {
        if (mMedia == null) {
            return;
        }
        if (mPlayer != null) {
            if (mPrepared && !mPlayer.isPlaying()) {
                mPlayer.start();
                playing();
            }
            return;
        }
        android.media.MediaPlayer player = new android.media.MediaPlayer();
        mPlayer = player;
        player.setOnPreparedListener(mp -> {
            synchronized (MediaPlayer.this) {
                if (mPlayer == mp) {
                    mPrepared = true;
                    mp.start();
                    playing();
                }
            }
        });
        player.setOnCompletionListener(mp -> dispatch(Event.EndReached, 0));
        player.setOnErrorListener((mp, what, extra) -> {
            Log.w(TAG, "playback error " + what + "/" + extra + " on " + mMedia.mUri);
            synchronized (MediaPlayer.this) {
                if (mPlayer == mp) {
                    releasePlayer();
                }
            }
            dispatch(Event.EncounteredError, 0);
            return true;
        });
        try {
            player.setDataSource(mLibVLC.mContext, mMedia.mUri);
            float volume = Math.min(mLibVLC.mGain, 1f);
            player.setVolume(volume, volume);
            showOn(player);
            dispatch(Event.Opening, 0);
            player.prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, "cannot open " + mMedia.mUri, e);
            releasePlayer();
            dispatch(Event.EncounteredError, 0);
        }
    }

    public synchronized void pause() {
        if (isPlaying()) {
            mPlayer.pause();
            dispatch(Event.Paused, 0);
        }
    }

    public synchronized void stop() {
        if (mPlayer != null) {
            releasePlayer();
            dispatch(Event.Stopped, 0);
        }
    }

    public synchronized boolean isPlaying() {
        return mPrepared && mPlayer.isPlaying();
    }

    /** Play time in ms. */
    public synchronized long getTime() {
        return mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    /** Length in ms, -1 when unknown (not opened yet, or a live stream). */
    public synchronized long getLength() {
        return mPrepared ? mPlayer.getDuration() : -1;
    }

    public synchronized void setTime(long time) {
        if (mPrepared) {
            mPlayer.seekTo((int) time);
        }
    }

    public synchronized void release() {
        mListener = null;
        releasePlayer();
    }

    private void playing() {
        dispatch(Event.Playing, 0);
        mHandler.removeCallbacks(mTick);
        mHandler.postDelayed(mTick, TIME_PERIOD_MS);
    }

    private void dispatch(final int type, final long time) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                EventListener listener = mListener;
                if (listener != null) {
                    listener.onEvent(new Event(type, time));
                }
            }
        });
    }

    private void showOn(android.media.MediaPlayer player) {
        Surface surface = mHolder != null ? mHolder.getSurface() : mSurface;
        if (player == null || !mAttached || surface == null || !surface.isValid()) {
            return;
        }
        try {
            if (mHolder != null) {
                player.setDisplay(mHolder);
            } else {
                player.setSurface(surface);
            }
        } catch (Exception e) {
            Log.w(TAG, "cannot show video", e);
        }
    }

    private void hideFrom(android.media.MediaPlayer player) {
        if (player != null) {
            try {
                player.setDisplay(null);
            } catch (Exception e) {
                Log.w(TAG, "cannot detach video", e);
            }
        }
    }

    private void releasePlayer() {
        mHandler.removeCallbacks(mTick);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
    }
}
