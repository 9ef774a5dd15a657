// Stand-in for the live555 JNI wrapper (com.live555.ctl.liveRtsp): a plain RTSP client over TCP (RTP interleaved)
// that hands every RTP payload it receives to the callback. Frames are not decoded, so the display view stays dark.
package com.live555.ctl;

import android.util.Log;

import com.ui.displayview.xDisplayManagerView;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class liveRtsp {
    private static final String TAG = "liveRtsp";
    private static final int TIMEOUT_MS = 3000;
    private static liveRtsp instance;

    private volatile IVideoDataCallCack mCallback;
    private Socket mSocket;
    private int mCSeq = 0;

    public static synchronized liveRtsp getInstance() {
        if (instance == null) {
            instance = new liveRtsp();
        }
        return instance;
    }

    /** The native library needs setting up once; plain Java needs nothing. */
    public void InitRTSP() {
    }

    public void setCallBackData(IVideoDataCallCack callback, xDisplayManagerView display) {
        mCallback = callback;
    }

    /** Opens the stream at url (rtsp://host[:port]/path) and starts reading it; a failure calls rtspPlayFailed. */
    public synchronized void StartVideo(byte[] url) {
        StopVideo();
        String address = new String(url);
        Socket socket = new Socket();
        mSocket = socket;
        try {
            URI uri = URI.create(address);
            socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort() > 0 ? uri.getPort() : 554), TIMEOUT_MS);
            socket.setSoTimeout(TIMEOUT_MS);
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            OutputStream out = socket.getOutputStream();
            request(in, out, "OPTIONS", address, "");
            Map<String, String> reply = request(in, out, "DESCRIBE", address, "Accept: application/sdp\r\n");
            String base = reply.containsKey("content-base") ? reply.get("content-base") : address;
            reply = request(in, out, "SETUP", controlUrl(base, reply.get("")),
                    "Transport: RTP/AVP/TCP;unicast;interleaved=0-1\r\n");
            String session = reply.containsKey("session") ? reply.get("session").split(";")[0] : "";
            request(in, out, "PLAY", address, "Session: " + session + "\r\nRange: npt=0.000-\r\n");
            new Thread(() -> read(socket, in, address), TAG).start();
        } catch (Exception e) {
            Log.w(TAG, "cannot open " + address + ": " + e);
            close(socket);
            failed(socket);
        }
    }

    public synchronized void StopVideo() {
        Socket socket = mSocket;
        mSocket = null;
        close(socket);
    }

    private Map<String, String> request(DataInputStream in, OutputStream out, String method, String url, String headers)
            throws IOException {
        String text = method + " " + url + " RTSP/1.0\r\nCSeq: " + (++mCSeq) + "\r\n" + headers + "\r\n";
        out.write(text.getBytes("US-ASCII"));
        out.flush();
        String status = in.readLine();
        if (status == null || !status.matches("RTSP/1\\.0 2\\d\\d.*")) {
            throw new IOException(method + " answered " + status);
        }
        Map<String, String> reply = new HashMap<>();
        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                reply.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
            }
        }
        byte[] body = new byte[reply.containsKey("content-length") ? Integer.parseInt(reply.get("content-length")) : 0];
        in.readFully(body);
        reply.put("", new String(body, "US-ASCII"));
        return reply;
    }

    /** The a=control of the SDP's first media, made absolute against base. */
    private static String controlUrl(String base, String sdp) {
        int media = sdp.indexOf("\nm=");
        if (media < 0) {
            return base;
        }
        for (String line : sdp.substring(media).split("\r?\n")) {
            if (line.startsWith("a=control:")) {
                String control = line.substring(10).trim();
                if (control.startsWith("rtsp://")) {
                    return control;
                } else if (!control.equals("*")) {
                    return base + (base.endsWith("/") ? "" : "/") + control;
                }
            }
        }
        return base;
    }

    /** Reads '$'-framed packets until the stream ends or StopVideo closes it; RTCP channels are skipped. */
    private void read(Socket socket, DataInputStream in, String url) {
        try {
            while (true) {
                if (in.readUnsignedByte() != '$') {
                    continue;
                }
                int channel = in.readUnsignedByte();
                byte[] packet = new byte[in.readUnsignedShort()];
                in.readFully(packet);
                IVideoDataCallCack callback = mCallback;
                if (channel % 2 != 0 || packet.length < 12 || callback == null) {
                    continue;
                }
                ByteBuffer rtp = ByteBuffer.wrap(packet);
                int offset = 12 + 4 * (packet[0] & 0x0f);
                if ((packet[0] & 0x10) != 0 && packet.length >= offset + 4) {
                    offset += 4 + 4 * (rtp.getShort(offset + 2) & 0xffff);
                }
                int end = packet.length - ((packet[0] & 0x20) != 0 ? packet[packet.length - 1] & 0xff : 0);
                if (offset > end) {
                    continue;
                }
                ByteBuffer payload = ByteBuffer.wrap(packet, offset, end - offset).slice();
                callback.OnCallbackFunForDataServer(url, payload, payload.remaining(), packet[1] & 0x7f,
                        rtp.getShort(2) & 0xffff, rtp.getInt(4));
            }
        } catch (IOException e) {
            Log.i(TAG, "stream ended: " + e);
        }
        close(socket);
        failed(socket);
    }

    /** Reports a stream that broke while it was still wanted. */
    private void failed(Socket socket) {
        IVideoDataCallCack callback = mCallback;
        boolean wanted;
        synchronized (this) {
            wanted = mSocket == socket;
        }
        if (wanted && callback != null) {
            callback.rtspPlayFailed();
        }
    }

    private static void close(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.w(TAG, "close: " + e);
            }
        }
    }
}
