/*
 * Holds one date group of the album: its key, its files as a list of AlbumItem, and the group's
 * show and select flags, all behind plain getters and setters.
 */
package com.solbetro.roprocam.vo;

import java.util.ArrayList;

/**
 * One date group of the local album: the 8-character date key and its files.
 */
public class AlbumDate {
    private String date;
    private ArrayList<AlbumItem> albumItems;
    private boolean is_show;
    /**
     * This field is public, so the flag can also be read and set directly without the setter.
     */
    public boolean is_select;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ArrayList<AlbumItem> getAlbumItems() {
        return albumItems;
    }

    public void setAlbumItems(ArrayList<AlbumItem> albumItems) {
        this.albumItems = albumItems;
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
