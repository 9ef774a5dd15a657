package com.solbetro.roprocam.vo;

/**
 * One download task passed between a list adapter and its download manager. downloadState: 0 not
 * downloaded, 2 downloading, 3 done, 4 waiting; downloadSize is the percent done.
 */
public class DownloadFile {
	public int downloadID;
	public String filename;
	public String filepath;
	public String timecode;
	public String localname;
	public int downloadState;
	public int downloadSize;
	public int totalSize;
}
