/*
 * Gets a video's cover image from the jieli camera through the shared LuJieLiDataCenter client,
 * writes the bytes to the entity's preview path and reports the result to an OnRequestListener on
 * the main looper. prepare() creates a single-thread executor, and destroy() shuts it down and
 * drops it. requestVideoCoverThumb checks that executor under the same lock, so a request made
 * before prepare() or after destroy() gets onFailure("not prepared") on the caller's thread,
 * without onStart.
 */
package com.solbetro.jieli.stream.dv.running2.util;

import android.os.Handler;
import android.os.Looper;

import com.jieli.lib.dv.control.connect.response.Response;
import com.solbetro.roprocam.util.LuLog;
import com.solbetro.roprocam.vo.SDCardFileEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches jieli video covers one at a time, saves each to the entity's preview path and answers
 * on the main thread. Requests made outside prepare()/destroy() fail at once.
 */
public class DeviceThumbHelper {
    private static DeviceThumbHelper instance;
    /**
     * Bound to the main looper, so listener results land on the UI thread whatever thread the SDK
     * answers on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ExecutorService executor;

    public static synchronized DeviceThumbHelper getInstance() {
        if (instance == null) {
            instance = new DeviceThumbHelper();
        }
        return instance;
    }

    public synchronized void prepare() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    public synchronized void destroy() {
        if (executor != null) {
            // shutdownNow interrupts the running task and drops queued ones, so listeners of
            // dropped requests hear nothing after their onStart.
            executor.shutdownNow();
            executor = null;
        }
    }

    public synchronized void requestVideoCoverThumb(final SDCardFileEntity entity, final OnRequestListener<SDCardFileEntity> listener) {
        if (executor == null) {
            listener.onFailure("not prepared");
            return;
        }
        // onStart runs on the caller's thread before the work is queued.
        listener.onStart();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                LuJieLiDataCenter.shareInstance().getDeviceClient().tryToGetVideoThumbnail(entity.getPath(), new Response<byte[]>() {
                    @Override
                    public void onResponse(final byte[] data) {
                        // Stays false when the camera returns null or the write throws; both cases
                        // end in onFailure naming the camera path.
                        boolean saved = false;
                        if (data != null) {
                            File file = new File(entity.getPreviewPath());
                            // Creates the preview folder if needed; the mkdirs result is ignored,
                            // so a folder that cannot be made shows up as an exception from
                            // FileOutputStream below.
                            file.getParentFile().mkdirs();
                            try (FileOutputStream out = new FileOutputStream(file)) {
                                out.write(data);
                                saved = true;
                            } catch (Exception e) {
                                LuLog.w("DeviceThumbHelper", "save failed: " + e.getMessage());
                            }
                        }
                        // A final copy so the posted Runnable can read the outcome.
                        final boolean ok = saved;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (ok) {
                                    listener.onCompleted(entity, data);
                                } else {
                                    listener.onFailure("no cover for " + entity.getPath());
                                }
                            }
                        });
                    }
                });
            }
        });
    }
}
