package com.solbetro.hisi;

/**
 * SD card space of an mstar camera, kept as the texts the settings page shows (sizes in GB).
 */
public class LuSDInfoModel {
    public String freeCapacity;
    public String totalCapacity;

    public LuSDInfoModel(int free, int total) {
        freeCapacity = free + "G";
        totalCapacity = total + "G";
    }
}
