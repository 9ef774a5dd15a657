/*
 * Holds one camera file's fields plus its download and selection state for the list screens.
 * Entries come either from the no-argument constructor plus setters or from a JSON object. setPath
 * fills the name from the path unless a name is already set, so callers that know the name set it
 * first. The name's extension decides isVideo and isImage, and compareTo orders by time, then by
 * name, both descending.
 */
package com.solbetro.roprocam.vo;

import com.solbetro.roprocam.util.FileUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One file on the camera's SD card (nvt, mstar or jieli list entry) and its download state in the
 * lists. Lists sort newest first.
 */
public class SDCardFileEntity implements Comparable<SDCardFileEntity> {
    private String name;
    private String path;
    /**
     * These defaults keep size, time and timecode non-null for entries whose source lacks them.
     */
    private String size = "0";
    private String time = "";
    private String timecode = "";
    private String attr;
    private String thumbURL;
    private String localname;
    private int id;
    private int downloadStatus;
    private int downProgress;
    private boolean select;
    private boolean selectMode;

    public SDCardFileEntity() {
    }

    /**
     * A jieli file_list entry: f = device path, s = size in bytes, t = yyyyMMddHHmmss, attr.
     */
    public SDCardFileEntity(JSONObject json) throws JSONException {
        setPath(json.getString("f"));
        // A missing s or t gives "0" or "", but a missing f makes getString throw JSONException.
        size = json.optString("s", "0");
        timecode = json.optString("t", "");
        // A t of 14 or more characters such as "12345678901234" becomes "1234/56/78 90:12:34";
        // anything shorter is kept unchanged.
        time = timecode.length() >= 14 ? timecode.substring(0, 4) + "/" + timecode.substring(4, 6) + "/"
                + timecode.substring(6, 8) + " " + timecode.substring(8, 10) + ":"
                + timecode.substring(10, 12) + ":" + timecode.substring(12, 14) : timecode;
        attr = json.optString("attr", "");
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    /** Also sets the name to the last part of the path when no name is set yet. */
    public void setPath(String path) {
        this.path = path;
        if (name == null) {
            // Takes the text after the last / or \. For example, "A:\Movie\X.MP4" gives "X.MP4",
            // and a path with neither separator is used whole, since -1 + 1 is 0.
            name = path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
        }
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTimecode() {
        return timecode;
    }

    public void setTimecode(String timecode) {
        this.timecode = timecode;
    }

    public String getAttr() {
        return attr;
    }

    public void setAttr(String attr) {
        this.attr = attr;
    }

    public String getThumbURL() {
        return thumbURL;
    }

    public void setThumbURL(String thumbURL) {
        this.thumbURL = thumbURL;
    }

    /** Local file for a jieli video cover, named after the device path. */
    public String getPreviewPath() {
        // Both separators become underscores, so "/DCIM/1.MOV" gives "_DCIM_1.MOV.jpg" under the
        // thumb folder; a null path yields the text null.
        return FileUtil.THUMB_FILE_PATH + String.valueOf(path).replace('/', '_').replace('\\', '_') + ".jpg";
    }

    private String extension() {
        String n = name == null ? "" : name;
        // Returns the upper-cased text after the last dot, so "a.mp4" gives "MP4"; a name without
        // a dot is returned whole, and a null name gives "".
        return n.substring(n.lastIndexOf('.') + 1).toUpperCase();
    }

    public boolean isVideo() {
        String ext = extension();
        return ext.equals("MP4") || ext.equals("MOV") || ext.equals("AVI") || ext.equals("TS");
    }

    public boolean isImage() {
        String ext = extension();
        return ext.equals("JPG") || ext.equals("JPEG");
    }

    public String getLocalname() {
        return localname;
    }

    public void setLocalname(String localname) {
        this.localname = localname;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getDownProgress() {
        return downProgress;
    }

    public void setDownProgress(int downProgress) {
        this.downProgress = downProgress;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    @Override
    public int compareTo(SDCardFileEntity o) {
        // Comparing o to this reverses the order, so later times sort first. String.valueOf turns
        // a null time or name into "null" instead of throwing. Times sort chronologically only
        // while all of them share one fixed-width format.
        int c = String.valueOf(o.time).compareTo(String.valueOf(time));
        return c != 0 ? c : String.valueOf(o.name).compareTo(String.valueOf(name));
    }
}
