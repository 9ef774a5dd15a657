package com.solbetro.roprocam.okhttp;

/**
 * Upload progress of a request body written by {@link OkHttpUtil}.
 */
public interface ProgressListener {
    void onProgress(long bytesWritten, long contentLength, boolean done);
}
