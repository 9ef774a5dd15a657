package com.solbetro.roprocam.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * One setting of an nvt camera as listed by cmd=3031: the command that changes it and its options.
 */
public class SettingItem {
    private String cmd;
    private List<SettingItemList> options = new ArrayList<SettingItemList>();

    public SettingItem(String cmd) {
        this.cmd = cmd;
    }

    public String getCmd() {
        return cmd;
    }

    public List<SettingItemList> getOptions() {
        return options;
    }
}
