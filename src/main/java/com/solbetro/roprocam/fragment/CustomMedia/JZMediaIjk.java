/*
 * Plays a Jzvd data source with IjkMediaPlayer. Each prepare() releases the previous player,
 * starts a new "JZVD" HandlerThread, and then creates and configures the player on that thread.
 * start, pause, seekTo and setVolume are posted to the same thread, so they run in order after the
 * player is built. Player callbacks are posted through a handler made on the thread that called
 * prepare(). SAVED_SURFACE links texture and player: the first texture triggers prepare, and
 * release clears it so that the next texture prepares again.
 */
package com.solbetro.roprocam.fragment.CustomMedia;

import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import cn.jzvd.JZMediaInterface;
import cn.jzvd.Jzvd;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The ijk kernel for Jzvd. Jzvd builds it by reflection through the public (Jzvd) constructor.
 * Player calls run on the media thread; events go back to the Jzvd on the main thread.
 */
public class JZMediaIjk extends JZMediaInterface implements IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnVideoSizeChangedListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnInfoListener, IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnSeekCompleteListener {

    /**
     * volatile because the media thread assigns it while other threads read it, as isPlaying and
     * getCurrentPosition do.
     */
    volatile IjkMediaPlayer ijkMediaPlayer;

    public JZMediaIjk(Jzvd jzvd) {
        super(jzvd);
    }

    @Override
    public void prepare() {
        release();
        mMediaHandlerThread = new HandlerThread("JZVD");
        mMediaHandlerThread.start();
        mMediaHandler = new Handler(mMediaHandlerThread.getLooper());
        // Made on the thread calling prepare, normally the main thread, so jzvd callbacks run
        // there.
        handler = new Handler();
        mMediaHandler.post(() -> {
            ijkMediaPlayer = new IjkMediaPlayer();
            ijkMediaPlayer.setOnPreparedListener(this);
            ijkMediaPlayer.setOnVideoSizeChangedListener(this);
            ijkMediaPlayer.setOnCompletionListener(this);
            ijkMediaPlayer.setOnErrorListener(this);
            ijkMediaPlayer.setOnInfoListener(this);
            ijkMediaPlayer.setOnBufferingUpdateListener(this);
            ijkMediaPlayer.setOnSeekCompleteListener(this);
            ijkMediaPlayer.setLooping(jzvd.jzDataSource.looping);
            try {
                ijkMediaPlayer.setDataSource(jzvd.jzDataSource.getCurrentUrl().toString());
                ijkMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                ijkMediaPlayer.setScreenOnWhilePlaying(true);
                ijkMediaPlayer.prepareAsync();
                // The surface is attached after prepareAsync, from the texture saved by
                // onSurfaceTextureAvailable.
                ijkMediaPlayer.setSurface(new Surface(SAVED_SURFACE));
            } catch (Exception e) {
                e.printStackTrace();
                // A failure reports error code 1 with extra 0 to Jzvd on the callback thread.
                handler.post(() -> jzvd.onError(1, 0));
            }
        });
    }

    @Override
    public void start() {
        mMediaHandler.post(() -> {
            // Nothing happens when the player is null.
            if (ijkMediaPlayer != null) {
                ijkMediaPlayer.start();
            }
        });
    }

    @Override
    public void pause() {
        mMediaHandler.post(() -> {
            if (ijkMediaPlayer != null) {
                ijkMediaPlayer.pause();
            }
        });
    }

    @Override
    public boolean isPlaying() {
        // Reads the player directly on the calling thread, without posting.
        return ijkMediaPlayer != null && ijkMediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(long time) {
        mMediaHandler.post(() -> {
            if (ijkMediaPlayer != null) {
                ijkMediaPlayer.seekTo(time);
            }
        });
    }

    @Override
    public void release() {
        // Runs only when a player exists, so calling it again after a release, or before any
        // prepare, does nothing.
        if (mMediaHandler != null && mMediaHandlerThread != null && ijkMediaPlayer != null) {
            HandlerThread thread = mMediaHandlerThread;
            // Captured locally because the fields are cleared or replaced, for example by the next
            // prepare, before the posted task runs.
            IjkMediaPlayer player = ijkMediaPlayer;
            // Cleared so the next available texture starts a new prepare instead of reusing this
            // one.
            SAVED_SURFACE = null;
            mMediaHandler.post(() -> {
                player.setSurface(null);
                player.release();
                // The player is released and its thread quit on that same thread, after any
                // commands already queued.
                thread.quit();
            });
            ijkMediaPlayer = null;
        }
    }

    @Override
    public long getCurrentPosition() {
        return ijkMediaPlayer != null ? ijkMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return ijkMediaPlayer != null ? ijkMediaPlayer.getDuration() : 0;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        if (mMediaHandler != null) {
            mMediaHandler.post(() -> {
                if (ijkMediaPlayer != null) {
                    ijkMediaPlayer.setVolume(leftVolume, rightVolume);
                }
            });
        }
    }

    @Override
    public void setSpeed(float speed) {
        // Called directly on the calling thread, so a player must already exist.
        ijkMediaPlayer.setSpeed(speed);
    }

    @Override
    public void setSurface(Surface surface) {
        ijkMediaPlayer.setSurface(surface);
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        handler.post(() -> jzvd.onPrepared());
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
        handler.post(() -> jzvd.onVideoSizeChanged(width, height));
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        handler.post(() -> jzvd.onAutoCompletion());
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        handler.post(() -> jzvd.onError(what, extra));
        // true marks the error as handled, so the player does not go on to report completion.
        return true;
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        handler.post(() -> jzvd.onInfo(what, extra));
        return false;
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        handler.post(() -> jzvd.setBufferProgress(percent));
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        handler.post(() -> jzvd.onSeekComplete());
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The first texture starts the player; a later one (fullscreen clone) reuses the saved texture.
        if (SAVED_SURFACE == null) {
            SAVED_SURFACE = surface;
            prepare();
        } else {
            // The new TextureView is given the saved texture, so the running player keeps drawing
            // without a new prepare.
            jzvd.textureView.setSurfaceTexture(SAVED_SURFACE);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // false keeps the texture alive after its view goes away, so it can be attached to another
        // view.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
