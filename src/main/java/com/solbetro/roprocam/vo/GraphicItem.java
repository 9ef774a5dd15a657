/*
 * Represents one selectable option with an id, a display name and a selected flag, and can be
 * serialized. The first constructor call fills a shared static table that maps raw setting names
 * to text from the app's string resources. Each constructor call then stores the mapped text as
 * the name, or the raw name when the table has no match. getNameDescription can swap some raw
 * video-mode names for fixed labels on one OEM and device-type combination.
 */
package com.solbetro.roprocam.vo;

import android.content.Context;

import com.garretro.campalviper.R;
import com.exception.MainApplication;
import com.solbetro.roprocam.util.Utils;

import java.io.Serializable;
import java.util.HashMap;

public class GraphicItem implements Serializable {
    private static final long serialVersionUID = 2679943068600087815L;

    private String id;
    private String name;
    private boolean isSelect;

    /**
     * Stays null until the first GraphicItem is built; every later instance reuses the same map.
     */
    public static HashMap<String, String> localizableDict;
    public GraphicItem(String id, String name, boolean is_sel) {
        this.id = id;
        this.isSelect = is_sel;

        if (localizableDict == null){
            Context ctx = MainApplication.getContextObject();
            localizableDict = new HashMap<>();
            // Adds keys 1 to 30 in both upper and lower case, so "5MIN" and "5min" both map to "5
            // " followed by the min resource string.
            for(int i=1;i<=30;i++) {
                localizableDict.put(String.format("%dMIN",i), String.format("%d %s",i,ctx.getResources().getString(R.string.min)));
                localizableDict.put(String.format("%dmin",i), String.format("%d %s",i,ctx.getResources().getString(R.string.min)));
            }

            localizableDict.put("OFF", ctx.getResources().getString(R.string.setting_describ_off));
            localizableDict.put("LOW", ctx.getResources().getString(R.string.setting_describ_low));
            localizableDict.put("MIDDLE", ctx.getResources().getString(R.string.setting_describ_med));
            // "MIDDLE" and "MED" map to the same text.
            localizableDict.put("MED", ctx.getResources().getString(R.string.setting_describ_med));
            localizableDict.put("HIGH", ctx.getResources().getString(R.string.setting_describ_high));
            localizableDict.put("ON", ctx.getResources().getString(R.string.setting_describ_on));
            localizableDict.put("6H", ctx.getResources().getString(R.string.setting_describ_6h));
            localizableDict.put("12H", ctx.getResources().getString(R.string.setting_describ_12h));
            localizableDict.put("24H", ctx.getResources().getString(R.string.setting_describ_24h));
        }
        // Unmapped names such as "1080P30MAX" are kept unchanged, so getNameDescription can still
        // match them later.
        if (localizableDict.containsKey(name))
            this.name = localizableDict.get(name);
        else
            this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNameDescription()
    {
        // Only this OEM on the mstar device type gets the fixed labels; any other case returns the
        // stored name.
        if (Utils.g_current_oem== Utils.g_oem_neoline)
        {
            if (Utils.g_deviceType== Utils.LuDeviceType_mstar){
                if (name.equals("1080P30MAX")){
                    return "FULL HD MAX";
                }
                if (name.equals("1080P30ECO")){
                    return "FULL HD ECO";
                }
                if (name.equals("720P30")){
                    return "HD 30FPS";
                }
            }
        }
        return name;
    }

    public String getName() {
        return name;
    }

    /**
     * Stores the value as given, with no table lookup.
     */
    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
