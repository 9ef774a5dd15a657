/*
 * Runs a single worker thread that takes queued camera files in order, fetches each over HTTP from
 * a URL built for the current device type and reports progress to a handler. startDownload, the
 * stop methods and the worker's dequeue all lock the manager, so a task added while the worker is
 * finishing starts a new worker and is not lost.
 */
package com.solbetro.roprocam.util;

import android.os.Handler;

import com.solbetro.jieli.stream.dv.running2.util.LuJieLiDataCenter;
import com.solbetro.mstar.LuMstarDataCenter;
import com.solbetro.roprocam.vo.DownloadFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Downloads camera files one at a time into getFolder() (videos: FileUtil.VIDEO_FILE_PATH) under
 * their bare name. Each step goes to the handler set last as a Message whose obj is a copy of the
 * DownloadFile: state 2 with the percent in downloadSize, then 3 with localname set, or 0 when
 * stopped or failed. A file is written as name + ".temp" and renamed when complete.
 */
public class DownloadManager2 {
	private static final String TAG = "DownloadManager2";
	private static DownloadManager2 instance;

	private final LinkedList<DownloadFile> queue = new LinkedList<DownloadFile>();
	private volatile Handler handler;
	/**
	 * The task being downloaded, null between tasks; stop requests compare their id against it.
	 */
	private DownloadFile current;
	private volatile boolean stopCurrent;
	private Thread worker;

	protected DownloadManager2() {
	}

	public static synchronized DownloadManager2 getInstance() {
		if (instance == null) {
			instance = new DownloadManager2();
		}
		return instance;
	}

	protected String getFolder() {
		return FileUtil.VIDEO_FILE_PATH;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public synchronized void startDownload(DownloadFile file) {
		queue.add(file);
		// The worker clears this under the same lock when it finds the queue empty, so at most one
		// worker runs.
		if (worker == null) {
			worker = new Thread(new DownloadThread());
			worker.start();
		}
	}

	/**
	 * Stops the running download, which is then reported as state 0.
	 */
	public synchronized void stopIngDownload() {
		if (current != null) {
			stopCurrent = true;
		}
	}

	/**
	 * Drops the waiting task with this id, or stops it if it has just started.
	 */
	public synchronized void stopDownload(int downloadID) {
		Iterator<DownloadFile> it = queue.iterator();
		while (it.hasNext()) {
			// Every queued task with this id is removed, duplicates included.
			if (it.next().downloadID == downloadID) {
				it.remove();
			}
		}
		if (current != null && current.downloadID == downloadID) {
			stopCurrent = true;
		}
	}

	public synchronized void stopAllDownloadTask() {
		queue.clear();
		stopIngDownload();
	}

	private String getUrl(String path) {
		if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
			// "A:\CARDV\MOVIE\x.MP4" -> "http://192.168.1.254/CARDV/MOVIE/x.MP4"
			return HttpUtils.downLoadVideoFile.replace("FileNameXXX",
					path.substring(3).replace("\\", "/"));
		} else if (Utils.g_deviceType == Utils.LuDeviceType_mstar) {
			// Mstar paths are appended to the address as given; other devices go through the
			// helper on port 8080.
			return "http://" + LuMstarDataCenter.ADDRESS + path;
		}
		return LuJieLiDataCenter.formatUrl(LuJieLiDataCenter.DEVICE_IP, 8080, path);
	}

	private void post(DownloadFile file) {
		Handler h = handler;
		if (h == null) {
			return;
		}
		// The handler gets a copy, so later changes made by the worker do not alter a message
		// still waiting in its queue.
		DownloadFile copy = new DownloadFile();
		copy.downloadID = file.downloadID;
		copy.filename = file.filename;
		copy.filepath = file.filepath;
		copy.timecode = file.timecode;
		copy.localname = file.localname;
		copy.downloadState = file.downloadState;
		copy.downloadSize = file.downloadSize;
		copy.totalSize = file.totalSize;
		h.obtainMessage(copy.downloadState, copy).sendToTarget();
	}

	private boolean download(DownloadFile file) {
		File target = new File(getFolder(), file.filename);
		File temp = new File(getFolder(), file.filename + ".temp");
		HttpURLConnection conn = null;
		try {
			target.getParentFile().mkdirs();
			String url = getUrl(file.filepath);
			LuLog.i(TAG, "download " + url);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LuLog.w(TAG, "download failed, code " + conn.getResponseCode());
				return false;
			}
			// This is -1 when the server sends no length; the listed size is used instead, and if
			// that is not positive either, the percent stays 0.
			long total = conn.getContentLength();
			if (total <= 0) {
				total = file.totalSize;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buffer = new byte[8192];
				long done = 0;
				int percent = -1;
				int len;
				while ((len = in.read(buffer)) != -1) {
					if (stopCurrent) {
						return false;
					}
					out.write(buffer, 0, len);
					done += len;
					// 500000 of 2000000 bytes gives 25, and min caps it at 100 if more arrives
					// than announced. Posting only on change keeps it to about 101 messages per
					// file.
					int p = total > 0 ? (int) Math.min(100, done * 100 / total) : 0;
					if (p != percent) {
						percent = p;
						file.downloadState = 2;
						file.downloadSize = p;
						post(file);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// A stop after the last block still counts as a failure; the rename moves only a
			// complete file into place.
			return !stopCurrent && temp.renameTo(target);
		} catch (Exception e) {
			LuLog.w(TAG, "download failed: " + e);
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			// After a successful rename the temp file is gone and this does nothing; otherwise it
			// removes the partial file.
			temp.delete();
		}
	}

	class DownloadThread implements Runnable {
		@Override
		public void run() {
			while (true) {
				DownloadFile file;
				synchronized (DownloadManager2.this) {
					if (queue.isEmpty()) {
						current = null;
						worker = null;
						return;
					}
					file = queue.removeFirst();
					current = file;
					// Reset for each file so a stop aimed at the previous file does not cancel
					// this one.
					stopCurrent = false;
				}
				boolean ok = download(file);
				synchronized (DownloadManager2.this) {
					current = null;
				}
				file.downloadState = ok ? 3 : 0;
				file.downloadSize = ok ? 100 : 0;
				file.localname = ok ? file.filename : null;
				post(file);
			}
		}
	}
}
