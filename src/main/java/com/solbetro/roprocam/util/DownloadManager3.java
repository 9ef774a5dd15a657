package com.solbetro.roprocam.util;

/**
 * DownloadManager2 for the camera's locked files: its own queue and handler, saving into
 * FileUtil.LOCAL_FILE_PATH.
 */
public class DownloadManager3 extends DownloadManager2 {
	private static DownloadManager3 instance;

	public static synchronized DownloadManager3 getInstance() {
		if (instance == null) {
			instance = new DownloadManager3();
		}
		return instance;
	}

	@Override
	protected String getFolder() {
		return FileUtil.LOCAL_FILE_PATH;
	}
}
