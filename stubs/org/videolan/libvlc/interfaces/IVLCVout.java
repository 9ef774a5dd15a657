// Stand-in for LibVLC's org.videolan.libvlc.interfaces.IVLCVout: the video output of a MediaPlayer.
package org.videolan.libvlc.interfaces;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public interface IVLCVout {
    void setVideoSurface(Surface surface, SurfaceHolder surfaceHolder);

    void setVideoView(SurfaceView videoSurfaceView);

    void attachViews();

    void detachViews();

    void setWindowSize(int width, int height);
}
