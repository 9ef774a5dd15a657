// Stand-in for LibVLC's engine (org.videolan.libvlc.LibVLC, native VLC); players built on it hand on to android.media.MediaPlayer.
package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

public class LibVLC {
    final Context mContext;
    /** Audio gain from the "--gain=" option, VLC's range 0..8 (1 = unchanged). */
    float mGain = 1f;

    public LibVLC(Context context, List<String> options) {
        mContext = context.getApplicationContext();
        if (options != null) {
            for (String option : options) {
                if (option.startsWith("--gain=")) {
                    mGain = Float.parseFloat(option.substring(7));
                }
            }
        }
    }

    public void release() {
    }
}
