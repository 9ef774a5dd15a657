// Stand-in for LibVLC's org.videolan.libvlc.Media: names what a MediaPlayer opens.
package org.videolan.libvlc;

import android.net.Uri;

import java.io.File;

public class Media {
    final LibVLC mLibVLC;
    final Uri mUri;

    public Media(LibVLC libVLC, Uri uri) {
        mLibVLC = libVLC;
        mUri = uri;
    }

    /** A local file path. */
    public Media(LibVLC libVLC, String path) {
        this(libVLC, Uri.fromFile(new File(path)));
    }

    /** android.media.MediaPlayer chooses its decoder itself. */
    public void setHWDecoderEnabled(boolean enabled, boolean force) {
    }

    /** VLC input options (":network-caching=..."); android.media.MediaPlayer has no such settings. */
    public void addOption(String option) {
    }

    /** Holds no native media to free. */
    public void release() {
    }
}
