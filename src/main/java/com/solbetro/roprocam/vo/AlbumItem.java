/*
 * Holds one local album file's details: time, path, name, a formatted size, show and select flags,
 * and a video length. getTimeLeng reads that length from the file on the first call and keeps it.
 */
package com.solbetro.roprocam.vo;

import android.media.MediaMetadataRetriever;

import java.util.Locale;

/**
 * One file of the local album. setFileSize fills fileSizeStr; getTimeLeng reads the video
 * duration from the file once and keeps it.
 */
public class AlbumItem {
    private String time;
    private String path;
    private String file_name;
    /**
     * Starts empty, so a file whose size was never set shows no size.
     */
    public String fileSizeStr = "";
    private String timeLeng;
    private boolean is_show;
    private boolean is_select;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    /**
     * 1536 bytes give "1.50KB", 5 MB give "5.00MB".
     */
    public void setFileSize(long fileSize) {
        // The switch is at 1 MiB: 1048575 bytes give "1024.00KB" and 1048576 give "1.00MB".
        if (fileSize >= 1024 * 1024) {
            fileSizeStr = String.format(Locale.US, "%.2fMB", fileSize / 1048576f);
        } else {
            fileSizeStr = String.format(Locale.US, "%.2fKB", fileSize / 1024f);
        }
    }

    /**
     * "mm:ss", or "h:mm:ss" from one hour on; "" when the file has no readable duration.
     */
    public String getTimeLeng() {
        // null means the length has not been read yet; "" is stored before reading, so a file that
        // fails keeps "" and is not read again.
        if (timeLeng == null) {
            timeLeng = "";
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (ms != null) {
                    // Milliseconds truncate to whole seconds, so 59999 gives 59 s, shown as
                    // "00:59".
                    long sec = Long.parseLong(ms) / 1000;
                    if (sec >= 3600) {
                        // 3725 s gives "1:02:05"; under an hour the minutes are not wrapped, so
                        // 3599 s gives "59:59".
                        timeLeng = String.format(Locale.US, "%d:%02d:%02d", sec / 3600, sec / 60 % 60, sec % 60);
                    } else {
                        timeLeng = String.format(Locale.US, "%02d:%02d", sec / 60, sec % 60);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // Release runs even when reading failed, and its own failure is only logged.
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return timeLeng;
    }

    public boolean is_show() {
        return is_show;
    }

    public void setIs_show(boolean is_show) {
        this.is_show = is_show;
    }

    public boolean is_select() {
        return is_select;
    }

    public void setIs_select(boolean is_select) {
        this.is_select = is_select;
    }
}
