package com.solbetro.roprocam.vo;

/**
 * One option of a SettingItem: the index the camera takes as par, and its name.
 */
public class SettingItemList {
    private String index;
    private String value;

    public SettingItemList(String index, String value) {
        this.index = index;
        this.value = value;
    }

    public String getIndex() {
        return index;
    }

    public String getValue() {
        return value;
    }
}
