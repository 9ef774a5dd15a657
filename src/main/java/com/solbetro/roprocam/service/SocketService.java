/*
 * Runs a background thread that holds a TCP link to the camera's event port while the detected
 * device type is nvt, cuts the incoming text into complete messages and rebroadcasts each one
 * inside the app. onStartCommand starts at most one live worker, and listen repeats connect, read,
 * report and a one-second wait until the static stop flag is set, which onDestroy does.
 */
package com.solbetro.roprocam.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.solbetro.roprocam.util.LuLog;
import com.solbetro.roprocam.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Keeps the nvt camera's notification link (TCP port 3333, or camera.nvt.notify.port) while an nvt
 * camera is connected. Each <Function>...</Function> message it pushes is sent inside the app as the broadcast
 * "com.jia.Socket.ReceiveStr" with action "RcvStr" and the XML as content. When an open link
 * breaks, action "HeartBeat" (content "disconnect") is sent, unless needIgnoreHeart or isHidden.
 */
public class SocketService extends Service {
    private static final String TAG = "SocketService";
    private static final String SOCKER_RCV = "com.jia.Socket.ReceiveStr";
    private static final String END = "</Function>";

    /**
     * Static and volatile so that other classes can set these flags without a reference to the
     * service, and the worker sees the change on its next check.
     */
    public static volatile boolean stop = false;
    public static volatile boolean isHidden = false;
    public static volatile boolean needIgnoreHeart = false;

    private Thread worker;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cleared first so a restart after onDestroy lets the loop run again; if the old worker is
        // still alive, it carries on and no second one starts.
        stop = false;
        if (worker == null || !worker.isAlive()) {
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    listen();
                }
            });
            worker.start();
        }
        // If the system kills the service, it is not recreated until something starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stop = true;
        super.onDestroy();
    }

    private void listen() {
        // The address may carry a ":port" suffix, which is cut off so that only the host is used.
        String host = System.getProperty("camera.nvt.address", "192.168.1.254").split(":")[0];
        int port = Integer.getInteger("camera.nvt.notify.port", 3333);
        while (!stop) {
            // While the device is of another type, the thread stays idle and checks again once a
            // second.
            if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
                boolean linked = false;
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(host, port), 3000);
                    // Reads wake every second so the stop flag is checked even when the camera is
                    // silent; such a timeout is not treated as an error.
                    socket.setSoTimeout(1000);
                    // Set only after connect succeeds, so a failed attempt never reports a
                    // disconnect.
                    linked = true;
                    LuLog.i(TAG, "linked to " + host + ":" + port);
                    InputStream in = socket.getInputStream();
                    StringBuilder buf = new StringBuilder();
                    byte[] bytes = new byte[1024];
                    while (!stop) {
                        int n;
                        try {
                            n = in.read(bytes);
                        } catch (SocketTimeoutException e) {
                            continue;
                        }
                        if (n < 0) {
                            break;
                        }
                        buf.append(new String(bytes, 0, n, "UTF-8"));
                        int end;
                        // A read can carry part of a message or several messages; each complete
                        // one, up to and including the end tag, is cut off, and any rest waits for
                        // the next read.
                        while ((end = buf.indexOf(END)) >= 0) {
                            String content = buf.substring(0, end + END.length()).trim();
                            buf.delete(0, end + END.length());
                            LuLog.i(TAG, "event " + content);
                            send("RcvStr", content);
                        }
                    }
                } catch (IOException e) {
                    LuLog.d(TAG, "link: " + e.getMessage());
                }
                if (linked && !stop && !needIgnoreHeart && !isHidden) {
                    send("HeartBeat", "disconnect");
                }
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void send(String action, String content) {
        Intent intent = new Intent(SOCKER_RCV);
        intent.putExtra("action", action);
        intent.putExtra("content", content);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}
